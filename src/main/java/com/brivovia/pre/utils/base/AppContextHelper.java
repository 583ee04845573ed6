/*
 * Holds process-wide static references to a Context, the application Context and the Application,
 * and hands out resources, package data and system services through them. init or initAppContext
 * must run before most accessors, because they dereference the stored application Context
 * directly. init keeps the first application Context it sees but replaces the plain Context on
 * every call. The telephony service is fetched once and cached, while the other services are
 * looked up on each call. Receiver registration and activity or service helpers return booleans
 * instead of throwing for empty actions or missing targets.
 */
package com.brivovia.pre.utils.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.brivovia.pre.utils.log.UCLog;

public class AppContextHelper {
	
	/**
	 * Set only by init and returned by context(); it may be a non-application Context such as an
	 * Activity.
	 */
	private static Context mContext;

    /**
     * Backs every resource and service lookup; init fills it only while it is still null, and
     * initAppContext always overwrites it.
     */
    private static Context mAppContext;

    /**
     * Set by initApplication, or by initAppContext when it is given an Application; init never
     * sets it.
     */
    private static Application mApplication;

    /**
     * Lazily filled cache for telephonyManager().
     */
    private static TelephonyManager mTelephonyManager;

    
    /**
     * please AppContextHelper.init(context) in your application's onCreate.
     */
    public static void init(Context context) {
    	mContext = context;
        // A value already set, for example by an earlier initAppContext call, is kept and not
        // replaced by this Context's application Context.
        if (mAppContext == null) {
        	mAppContext = context.getApplicationContext();
        }
    }

    public static void initAppContext(Context appContext) {
        mAppContext = appContext;
        // Only an Application instance updates mApplication; any other Context leaves the earlier
        // value in place.
        if (appContext instanceof Application) {
            mApplication = (Application)appContext;
        }
    }

    public static void initApplication(Application app) {
        mApplication = app;
    }

    public static Application application() {
        return mApplication;
    }
    
    public static Context context() {
    	Check.d(mAppContext != null, "you must call ContextHelper.init before use it.");
    	return mContext;
    }

    public static Context appContext() {
        Check.d(mAppContext != null, "you must call ContextHelper.init or initAppContext before use it.");
        return mAppContext;
    }

    public static Resources resources() {
        return mAppContext.getResources();
    }

    public static AssetManager assets() {
        return mAppContext.getAssets();
    }

    public static PackageManager packageManager() {
        return mAppContext.getPackageManager();
    }

    public static PackageInfo packageInfo(String packageName) {
    	if(packageName != null && packageName.length() != 0) {
    		// A slash points to a file path rather than a package name; the check and the warning
    		// fire, but the lookup still runs with the given string.
    		if(packageName.contains("/")) {
        		Check.d(false, "如果要获取指定apk文件的PackageInfo，请调用archivePackageInfo");
        		UCLog.warn("", "", "如果要获取指定apk文件的PackageInfo，请调用archivePackageInfo");
            }

            try {
                PackageManager packageManager = packageManager();
                // GET_ACTIVITIES fills the activities of the returned PackageInfo, and an unknown
                // package yields null instead of an exception.
                return packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
    	}
    	else {
    		return null;
    	}
    }

    public static PackageInfo archivePackageInfo(String archiveFilePath) {
        PackageManager packageManager = packageManager();
        // Parses an APK file on disk rather than an installed package, asking for its meta-data.
        return packageManager.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_META_DATA);
    }

    public static ApplicationInfo applicationInfo() {
        return mAppContext.getApplicationInfo();
    }

    public static String packageName() {
        return mAppContext.getPackageName();
    }

    public static ContentResolver contentResolver() {
        return mAppContext.getContentResolver();
    }

    public static WindowManager windowManager() {
    	
        return (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
    }

    public static boolean registerReceiver(BroadcastReceiver receiver, String... actions) {
        Check.r(receiver != null && actions != null && actions.length > 0);
        if (receiver != null && actions != null && actions.length != 0) {
            boolean success = false;
            IntentFilter intentFilter = new IntentFilter();
            String[] actionArray = actions;
            int actionCount = actions.length;

            // Empty or null actions are skipped; for example ("", "A") registers a filter holding
            // only A and returns true, while ("", null) registers nothing and returns false.
            for(int i = 0; i < actionCount; ++i) {
                String action = actionArray[i];
                if(!TextUtils.isEmpty(action)) {
                    intentFilter.addAction(action);
                    success = true;
                }
            }

            if(success) {
                // Registration goes through the application Context rather than any Context
                // supplied by the caller.
                mAppContext.registerReceiver(receiver, intentFilter);
            }

            return success;
        } else {
            return false;
        }
    }

    public static ActivityManager activityManager() {
        return (ActivityManager)mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
    }
    
    @SuppressLint("InlinedApi")
	public static InputMethodManager inputMethodManager(){
    	return (InputMethodManager)mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static ClipboardManager clipboardManager() {
    	// Below Honeycomb this returns null, so callers must handle a null manager.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    		return (ClipboardManager) mAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
    	else
    		return null;
    }

    @SuppressLint("InlinedApi")
	public static DownloadManager downloadManager() {
    	return (DownloadManager) mAppContext.getSystemService(Context.DOWNLOAD_SERVICE); 
    }
    
    public static SensorManager sensorManager(){
    	return (SensorManager) mAppContext.getSystemService(Context.SENSOR_SERVICE);
    }
    
    public static WifiManager wifiManager(){
    	return (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
    }
    
    public static TelephonyManager telephonyManager(){
    	// Looked up on the first call and cached, so later calls skip getSystemService.
    	if (mTelephonyManager == null) {
    	    mTelephonyManager = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
    	}
    	return mTelephonyManager;
    }

    public static ActivityManager getActivityManager() {
    	return (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
    }
    
    public static ConnectivityManager getConnectivityManager() {
    	return (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    
    public static KeyguardManager getKeyguardManager() {
    	return (KeyguardManager) mAppContext.getSystemService(Context.KEYGUARD_SERVICE);
    }
    
    public static NotificationManager getNotificationManager() {
    	return (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static boolean startActivity(Intent intent) {
        // NEW_TASK is needed because the launch goes through the application Context rather than
        // an Activity; the caller's Intent is changed in place.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mAppContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean startActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Check.d(false);
            return false;
        }

        // Unlike the single-argument form, no NEW_TASK flag is added here, so a non-Activity
        // context needs the caller to set it.
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Check.d(false);
            return false;
        }
    }

    public static boolean stopService(Intent intent) {
        // Any exception is reported as false, the same result stopService gives when no matching
        // service was running.
        try {
            return mAppContext.stopService(intent);
        } catch (Exception e) {
            return false;
        }
    }
}
