// Stand-in for the Phenix image library (not served by any registry): the memory cache doesn't hold the image, so it is fetched.
package com.taobao.phenix.intf.event;

public class MemCacheMissPhenixEvent extends PhenixEvent {
}
