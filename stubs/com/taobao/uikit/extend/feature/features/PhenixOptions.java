// Stand-in for the Taobao UI kit feature views (not served by any registry): the request settings an image view passes to Phenix.
package com.taobao.uikit.extend.feature.features;

import com.taobao.phenix.bitmap.BitmapProcessor;
import com.taobao.phenix.intf.PhenixCreator;

public class PhenixOptions {
    private BitmapProcessor[] processors;
    private Boolean skipCache;
    private Boolean onlyCache;

    public PhenixOptions bitmapProcessors(BitmapProcessor... processors) {
        this.processors = processors;
        return this;
    }

    public PhenixOptions skipCache(boolean skip) {
        skipCache = skip;
        return this;
    }

    public PhenixOptions onlyCache(boolean only) {
        onlyCache = only;
        return this;
    }

    /** Puts these settings on a request. */
    public void applyTo(PhenixCreator creator) {
        if (processors != null) {
            creator.bitmapProcessors(processors);
        }
        if (skipCache != null) {
            creator.skipCache(skipCache);
        }
        if (onlyCache != null) {
            creator.onlyCache(onlyCache);
        }
    }
}
