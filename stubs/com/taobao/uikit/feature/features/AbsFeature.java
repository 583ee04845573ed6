// Stand-in for the Taobao UI kit feature views (not served by any registry): a behaviour added to a view.
package com.taobao.uikit.feature.features;

public abstract class AbsFeature<T> {
    private T host;

    public T getHost() {
        return host;
    }

    public void setHost(T host) {
        this.host = host;
    }
}
