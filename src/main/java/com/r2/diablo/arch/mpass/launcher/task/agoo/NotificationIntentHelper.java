/*
 * Builds ACTION_VIEW intents whose data URI comes from Navigation.toPullUpUri plus a source tag,
 * and wraps them in activity PendingIntents. The single-argument and map overloads both tag the
 * intent with "tzl".
 */
package com.r2.diablo.arch.mpass.launcher.task.agoo;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.r2.diablo.arch.component.navigation.Navigation;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.log.L;

import java.util.Map;

public class NotificationIntentHelper {

  public static Intent createLaunchIntent(String url) {
    return createLaunchIntent(url, "tzl");
  }

  /**
   * With FLAG_UPDATE_CURRENT, a later call with the same requestCode replaces the extras of the
   * existing PendingIntent. Callers therefore pass per-message codes to keep notifications
   * independent.
   */
  public static PendingIntent from(Intent intent, int requestCode) {
    return PendingIntent.getActivity(EnvironmentSettings.getInstance().getApplication(), requestCode,
        intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  public static Intent createLaunchIntent(String url, Map<String, String> params) {
    try {
      Uri.Builder builder = Uri.parse(url).buildUpon();
      if (params != null) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
          builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
      }
      url = builder.build().toString();
    } catch (Exception e) {
    }
    return createLaunchIntent(url, "tzl");
  }

  /**
   * 外部调起本应用的Activity(内链或外链)
   *
   * @param pullUpFrom     调起来源
   */
  public static Intent createLaunchIntent(String targetLocation, String pullUpFrom) {
    Intent intent = null;
    try {
      intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      // If toPullUpUri throws, the error is logged and the intent is returned with its action but
      // no data.
      intent.setData(Navigation.toPullUpUri(targetLocation, pullUpFrom));
    } catch (Exception e) {
      L.e(e);
    }
    return intent;
  }


}
