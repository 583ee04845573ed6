/*
 * Contract for asynchronously delivering a list of connect nodes through a callback.
 */
package cn.selberix.ucc.core.connect.connectnode;

import cn.selberix.ucc.core.export.callback.DataCallback2;

import java.util.List;

public interface NodeFetcher {
    void fetch(DataCallback2<List<ConnectNode>> callback);
}
