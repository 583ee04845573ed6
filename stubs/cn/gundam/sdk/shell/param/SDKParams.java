// Stand-in for the UC game SDK (not served by any registry): the parameters of an SDK call.
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
