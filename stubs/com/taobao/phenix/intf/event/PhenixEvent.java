// Stand-in for the Phenix image library (not served by any registry): an event of one image request.
package com.taobao.phenix.intf.event;

public class PhenixEvent {
}
