// Stand-in for Orange (remote config SDK): the listener told of a namespace's new configs.
package com.taobao.orange;

import java.util.Map;

public interface OConfigListener {
    void onConfigUpdate(String namespace, Map<String, String> args);
}
