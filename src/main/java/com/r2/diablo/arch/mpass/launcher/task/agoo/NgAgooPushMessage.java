/*
 * Initializes the cloud messaging SDK synchronously, with one observer entry and a stat reporter
 * whose callbacks do nothing. Any failure during setup is logged and swallowed, so startup
 * continues without push.
 */
package com.r2.diablo.arch.mpass.launcher.task.agoo;

import android.content.Context;

import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.arch.mpass.launcher.task.agoo.push.YzPushMsgObserver;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.cloudmessage.DiablobaseMessagingSettings;
import com.r2.diablo.base.cloudmessage.DiablobaseMesssaging;
import com.r2.diablo.base.cloudmessage.stat.IMessageStat;

import java.util.HashMap;
import java.util.Map;

public class NgAgooPushMessage {

  public static void initSync(Context context) {
    try {
      // All three callbacks are empty, so stat events raised by the messaging SDK are dropped.
      IMessageStat mMsgStat =
          new IMessageStat() {

            @Override
            public void statAction(String page) {
            }

            @Override
            public void statAction(String page, Map<String, String> data) {
            }

            @Override
            public void statTraceExpAlarm(
                String page, String arg1, String arg2, String errorPage) {
            }
          };

      Map observerMap = new HashMap<>(3);
      // The single entry keys YzPushMsgObserver under a one-element array holding "YZ".
      observerMap.put(new String[]{"YZ"}, YzPushMsgObserver.getInstance());
      // The options uuid is passed both as the device uuid and as the bound user id.
      // setSyncInit(true) asks for initialization on the calling thread.
      DiablobaseMessagingSettings settings =
          new DiablobaseMessagingSettings.Builder()
              .setAgooAppKey("YOUR_AGOO_APP_KEY")
              .setPackageName("com.example.app")
              .setUuid(DiablobaseApp.getInstance().getOptions().getUuid())
              .setBindUserId(DiablobaseApp.getInstance().getOptions().getUuid())
              .setTtid("YOUR_TTID")
              .setMessageStat(mMsgStat)
              .setObserverMap(observerMap)
              .setSyncInit(true)
              .build();
      DiablobaseMesssaging.getInstance().initialize(settings);
    } catch (Exception e) {
      L.e(e);
    }
  }
}
