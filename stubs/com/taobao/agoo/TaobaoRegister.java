// Stand-in for the Agoo push SDK's com.taobao.agoo.TaobaoRegister (outside SDK, not served): the
// click and dismiss receipts that the SDK would send back to the push service are logged only.
package com.taobao.agoo;

import android.content.Context;
import android.util.Log;

public class TaobaoRegister {

    public static void clickMessage(Context context, String messageId, String extData) {
        Log.d("TaobaoRegister", "clickMessage " + messageId);
    }

    public static void dismissMessage(Context context, String messageId, String extData) {
        Log.d("TaobaoRegister", "dismissMessage " + messageId);
    }
}
