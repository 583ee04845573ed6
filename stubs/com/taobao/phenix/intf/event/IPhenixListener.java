// Stand-in for the Phenix image library (not served by any registry): a listener of one kind of event; true means it has handled the event itself.
package com.taobao.phenix.intf.event;

public interface IPhenixListener<T extends PhenixEvent> {
    boolean onHappen(T event);
}
