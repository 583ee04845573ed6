/*
 * Lets page script control the hosting page through the "navigation" bridge channel: closing,
 * reloading, going back, titles, action bar, pull-to-refresh and back interception. It also
 * reaches app features such as opening windows or apps, photos, clipboard and upgrades. Calls that
 * change the page go straight to the IWVBridgeSource, while app-level features are passed to the
 * bridge set handler of DiablobaseWebView. The same method names can arrive through handleAsync,
 * which passes a callback, or handleSync, which returns a string at once. Many sync actions are
 * posted to the UI thread.
 */
package com.r2.diablo.base.webview.handler;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor;
import com.r2.diablo.base.webview.DiablobaseWebView;
import com.r2.diablo.base.webview.IWVBridgeSource;

public class WVNavigationBridgeHandler extends BaseBridgeHandler {
  private static final String HANDLER_NAME = "navigation";

  public WVNavigationBridgeHandler() {
    super(new Builder().setHandleName(HANDLER_NAME)
        .addMethod("closeWindow")
        .addMethod("openThirdApp")
        .addMethod("openUrlWithSystemBrowser")
        .addMethod("upgradeApp")
        .addMethod("closeWindow")
        .addMethod("isPageForeground")
        .addMethod("openWindow")
        .addMethod("onPageLoadComplete")
        .addMethod("goBack")
        .addMethod("clearTranslate")
        .addMethod("setActivityTranslate")
        .addMethod("isPullToRefresh")
        .addMethod("getStatusBarHeight")
        .addMethod("previewPhotos")
        .addMethod("selectPhotos")
        .addMethod("setPullToRefresh")
        .addMethod("hideActionBar")
        .addMethod("showActionBar")
        .addMethod("setTitle")
        .addMethod("reload")
        .addMethod("isThirdAppInstalled")
        .addMethod("copyToClipboard")
        .addMethod("toggleKeyboard")
        .addMethod("setBackIntercept")
        .addMethod("selectPhotosAndUpload")
        .setInnerObserver(true));
  }

  /**
   * 关闭页面
   */
  public void closeWindow(@NonNull final IWVBridgeSource source) {
    source.close();
  }

  /**
   * Only the ten names below are routed to the bridge set handler with the caller's callback.
   * Every other name, including the page actions handled in handleSync, is passed to the base
   * class.
   */
  @Override
  public void handleAsync(@NonNull IWVBridgeSource source, String name,
      JSONObject jsonObject, IWVBridgeHandler.Callback callback) {
    L.d("DiabloWVApi=>" + "handleAsync," + name + "," + jsonObject);
    if ("openWindow".equals(name)) {
      DiablobaseWebView.getInstance().getBridgeSetHandler().openWindow(source, jsonObject, callback);
    } else if ("selectPhotos".equals(name)) {
      DiablobaseWebView.getInstance().getBridgeSetHandler().selectPhotos(source, jsonObject, callback);
    } else if ("selectPhotosAndUpload".equals(name)) {
      DiablobaseWebView.getInstance().getBridgeSetHandler().selectPhotosUpload(source, jsonObject, callback);
    } else if ("previewPhotos".equals(name)) {
      DiablobaseWebView.getInstance().getBridgeSetHandler().previewPhoto(source, jsonObject, callback);
    } else if ("openThirdApp".equals(name)) {
      DiablobaseWebView.getInstance().getBridgeSetHandler().openThirdApp(source, jsonObject, callback);
    } else if ("openUrlWithSystemBrowser".equals(name)) {
      DiablobaseWebView.getInstance().getBridgeSetHandler().openUrlWithSystemBrowser(source, jsonObject, callback);
    } else if ("isThirdAppInstalled".equals(name)) {
      DiablobaseWebView.getInstance().getBridgeSetHandler().isAppInstalled(source, jsonObject, callback);
    } else if ("toggleKeyboard".equals(name)) {
      DiablobaseWebView.getInstance().getBridgeSetHandler().toggleKeyboard(source, jsonObject, callback);
    } else if ("copyToClipboard".equals(name)) {
      DiablobaseWebView.getInstance().getBridgeSetHandler().copyToClipboard(source, jsonObject, callback);
    } else if ("upgradeApp".equals(name)) {
      DiablobaseWebView.getInstance().getBridgeSetHandler().upgradeApp(source, jsonObject, callback);
    } else {
      super.handleAsync(source, name, jsonObject, callback);
    }
  }

  /**
   * Actions that touch views are posted with TaskExecutor.runTaskOnUiThread, and "true" is
   * returned before they run, so the result only means the action was queued. Queries such as
   * isPageForeground, getStatusBarHeight and isPullToRefresh are read on the calling thread.
   */
  @Override
  public String handleSync(@NonNull IWVBridgeSource source, String name,
      JSONObject jsonObject) {
    L.d("DiabloWVApi=>" + name + "," + jsonObject);
    if ("openWindow".equals(name)) {
      // A sync call has no script callback, so the result is only logged and "true" is returned
      // whatever happens.
      DiablobaseWebView.getInstance().getBridgeSetHandler().openWindow(source, jsonObject, new IWVBridgeHandler.Callback() {
        @Override
        public void onHandlerCallback(boolean data, String callbackName, Object value) {
          L.d("DiabloWVApi=>" + name + "," + data);
        }
      });
      return "true";
    } else if ("onPageLoadComplete".equals(name)) {
      TaskExecutor.runTaskOnUiThread(new Runnable() {
        @Override
        public void run() {
          source.onPageLoadComplete(null);
        }
      });
      return "true";
    } else if ("closeWindow".equals(name)) {
      TaskExecutor.runTaskOnUiThread(new Runnable() {
        @Override
        public void run() {
          closeWindow(source);
        }
      });
      return "true";
    } else if ("isPageForeground".equals(name)) {
      return source.isForeground() ? "true" : "false";
    }  else if ("showActionBar".equals(name)) {
      TaskExecutor.runTaskOnUiThread(new Runnable() {
        @Override
        public void run() {
          source.showActionBar();
        }
      });
      return "true";
    } else if ("hideActionBar".equals(name)) {
      TaskExecutor.runTaskOnUiThread(new Runnable() {
        @Override
        public void run() {
          source.hiddenActionBar();
        }
      });
      return "true";
    } else if ("reload".equals(name)) {
      TaskExecutor.runTaskOnUiThread(new Runnable() {
        @Override
        public void run() {
          source.reload();
        }
      });
      return "true";
    } else if ("setTitle".equals(name)) {
      // A null payload is refused at once. A payload without "title" still returns "true", but the
      // posted task then does nothing.
      if (jsonObject == null) {
        return "false";
      }
      TaskExecutor.runTaskOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (jsonObject.containsKey("title")) {
            source.setTitle(jsonObject.getString("title"));
          }
        }
      });
      return "true";
    } else if ("goBack".equals(name)) {
      TaskExecutor.runTaskOnUiThread(new Runnable() {
        @Override
        public void run() {
          source.goBack();
        }
      });
      return "true";
    } else if ("getStatusBarHeight".equals(name)) {
      // Heights and flags are returned as text, for example "true" or a decimal number.
      return String.valueOf(source.getStatusBarHeight());
    } else if ("isPullToRefresh".equals(name)) {
      return String.valueOf(source.isPullToRefresh());
    } else if ("clearTranslate".equals(name)) {
      TaskExecutor.runTaskOnUiThread(new Runnable() {
        @Override
        public void run() {
          source.clearTranslate();
        }
      });

      return "true";
    } else if ("setPullToRefresh".equals(name)) {
      if (jsonObject != null) {
        // Unlike the view actions above, pull-to-refresh and back interception are set directly on
        // the calling thread. A missing flag counts as false.
        source.setPullToRefresh(jsonObject.getBooleanValue("isPullToRefresh"));
        return "true";
      }
      return "false";
    } else if ("setBackIntercept".equals(name)) {
      if (jsonObject != null) {
        source.interceptBack(jsonObject.getBooleanValue("isBackIntercept"));
        return "true";
      }
      return "false";
    } else if ("setActivityTranslate".equals(name)) {
      if (jsonObject != null) {
        // Here the boolean from the bridge set handler is passed back to script, unlike the other
        // queued actions.
        return DiablobaseWebView.getInstance().getBridgeSetHandler().setActivityTranslate(source, jsonObject)
            ? "true" : "false";
      }
      return "false";
    }
    // Names served only by handleAsync, such as selectPhotos or copyToClipboard, end here with
    // null when called synchronously.
    return null;
  }

}
