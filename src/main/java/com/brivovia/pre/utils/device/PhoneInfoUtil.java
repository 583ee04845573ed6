/*
 * Gathers device and network facts for the rest of the SDK. Many static getters forward to one
 * shared Delegate instance, while the memory figures, the inode lookup, the operator-to-ISP
 * mapping and the manufacturer check run directly here. getISP builds on getOperator, which asks
 * getSimState first, so operator data appears only while the SIM reports ready. The delegate
 * computes the install ID once and then reuses it; on old platform levels it falls back to the
 * inode of the app's lib directory.
 */
package com.brivovia.pre.utils.device;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.brivovia.pre.utils.base.AppContextHelper;
import com.brivovia.pre.utils.log.UCLog;
import com.brivovia.pre.utils.net.ISP;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;

public class PhoneInfoUtil {
    private static final String CLASS_NAME = "PhoneInfoUtil";
    /**
     * Shared by every forwarding getter. Because getInstallID caches into it, the install ID lives
     * as long as this class stays loaded.
     */
    private static Delegate mDelegate = new Delegate();

    /**
     * Looks up FileUtils and its FileStatus by name at runtime. A missing class, method or field,
     * or any failure in the call, lands in the catch and leaves the result at -1.
     */
    public static int getiNode(String filePath) {
        int iNode = -1;

        try {
            Class<?> filesUtils = Class.forName("android.os.FileUtils");
            Class<?> fileStatusClazz = Class.forName("android.os.FileUtils$FileStatus");
            Method getFileStatus = filesUtils.getMethod("getFileStatus", String.class, fileStatusClazz);
            Object fileStatus = fileStatusClazz.newInstance();
            // The call fills the status object in place, and its ino field is read only when the
            // call reports true. A false result also returns -1.
            if ((Boolean)getFileStatus.invoke(filesUtils.newInstance(), filePath, fileStatus)) {
                iNode = fileStatusClazz.getField("ino").getInt(fileStatus);
            }
        } catch (Throwable t) {
            final String methodName = "getiNode";
            final String msg = "failed to get inode of " + filePath;
            UCLog.warn(CLASS_NAME, methodName, msg);
        }

        return iNode;
    }

    public static String getMAC() {
        return mDelegate.getMAC();
    }

    public static String getIMEI() {
        return mDelegate.getIMEI();
    }

    public static String getIMSI() {
        return mDelegate.getIMSI();
    }

    public static boolean getSimState() {
        return mDelegate.getSIMState();
    }

    public static String getOperator() {
        return mDelegate.getOperator();
    }

    public static String getICCID() {
        return "";
    }

    public static String getMobileNum() {
        return "";
    }

    public static String getAvailMemory() {
        ActivityManager am = (ActivityManager) AppContextHelper.appContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem + "";
    }

    public static String getAndroidId() {
        return mDelegate.getAndroidID();
    }

    /**
     * Lines that do not split into exactly three whitespace-separated tokens are skipped. If the
     * file cannot be opened or read, the IOException is printed and the method returns the entries
     * parsed so far, possibly none.
     */
    public static HashMap<String, String> getMemoryInfo() {
        HashMap<String, String> result = new HashMap();
        BufferedReader bufferedReader = null;

        try {
            try {
                FileReader fileReader = new FileReader("/proc/meminfo");
                bufferedReader = new BufferedReader(fileReader, 4096);

                // Lines look like "MemTotal:   123456 kB"; the key drops the trailing colon
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    String[] parts = line.split("\\s+");
                    if (parts != null && parts.length == 3) {
                        // Long.valueOf normalises the number before it becomes a string. So
                        // "MemFree:  004096 kB" stores MemFree mapped to 4096, still in the file's
                        // kB unit.
                        result.put(parts[0].substring(0, parts[0].length() - 1),
                                "" + Long.valueOf(parts[1]).longValue());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            // Runs on every path out of the try, so the file handle is released. A failed close is
            // only printed and does not change the result.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

        }

        return result;
    }

    @TargetApi(9)
    public static String getInstallId() {
        return mDelegate.getInstallID();
    }

    /**
     * Compares the SIM operator code (country and network digits) against fixed values. For
     * example, 46007 returns CMCC, while an empty code, as given when no SIM is ready, falls
     * through to UNKNOWN.
     */
    public static ISP getISP() {
        String operator = getOperator();
        if (!TextUtils.isEmpty(operator)) {
            if (operator.equals("46003")) {
                return ISP.CTCC;
            }

            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                return ISP.CMCC;
            }

            if (operator.equals("46001")) {
                return ISP.CUCC;
            }
        }

        return ISP.UNKNOWN;
    }

    public static boolean isMeitu() {
        String manufacturer = Build.MANUFACTURER;
        // Case-insensitive substring match on the manufacturer string reported by the platform.
        return manufacturer.toLowerCase().contains("meitu");
    }

    public static String getIP(boolean isIPV4) {
        return mDelegate.getIP(isIPV4);
    }

    public static class Delegate {
        private String mInstallId;

        public Delegate() {
        }

        public String getOperator() {
            // Goes through the static getSimState, which consults the shared delegate rather than
            // this instance. Both a not-ready SIM and a null operator map to an empty string.
            if (PhoneInfoUtil.getSimState()) {
                String operator = AppContextHelper.telephonyManager().getSimOperator();
                if (null != operator) {
                    return operator;
                }
            }

            return "";
        }

        public String getIMEI() {
            return "";
        }

        public String getIMSI() {
            return "";
        }

        public boolean getSIMState() {
            int simState = AppContextHelper.telephonyManager().getSimState();
            // 5 is TelephonyManager.SIM_STATE_READY, so any other state, including an absent or
            // locked SIM, yields false.
            return simState == 5;
        }

        public String getMAC() {
            return "";
        }

        /**
         * Walks interfaces and their addresses in enumeration order and returns the first
         * non-loopback host address. With isIPv4 set, only an Inet4Address matches; otherwise the
         * first address of either family wins. Any exception, or no match at all, yields an empty
         * string.
         */
        public String getIP(boolean isIPv4) {
            try {
                Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces();
                while (en != null && en.hasMoreElements()) {
                    NetworkInterface intf = en.nextElement();
                    Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            String ipAddress = inetAddress.getHostAddress();
                            if (isIPv4) {
                                if (inetAddress instanceof Inet4Address) {
                                    return ipAddress;
                                }
                            } else {
                                return ipAddress;
                            }
                        }
                    }
                }
            } catch (Throwable t) {

            }
            return "";
        }

        public String getInstallID() {
            // Once set, even to an empty string, the cached value is returned, so a failed lookup
            // is not retried on later calls.
            if (null != mInstallId) {
                return mInstallId;
            }

            // Levels above GINGERBREAD use the package's firstInstallTime, in milliseconds since
            // the epoch, as the ID. On failure only a warning is logged and the value stays null.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                try {
                    String packageName = AppContextHelper.appContext().getPackageName();
                    PackageInfo packageInfo =
                            AppContextHelper.appContext().getPackageManager().getPackageInfo(packageName, 0);
                    long firstInstallTime = packageInfo.firstInstallTime;
                    mInstallId = String.valueOf(firstInstallTime);
                } catch (PackageManager.NameNotFoundException e) {
                    final String methodName = "getInstallID";
                    final String msg = "firstInstallTime NOT FOUND";

                    UCLog.warn(CLASS_NAME, methodName, msg);
                } catch (Throwable t) {
                    final String methodName = "getInstallID";
                    final String msg = t.getMessage();

                    UCLog.warn(CLASS_NAME, methodName, msg);
                }

            } else {
                // This is the data directory's own lib folder, not PathUtil.getNativePath, which
                // sits under the main folder. If the inode lookup fails, the stored ID is the
                // string -1.
                String path = Storage.getDataPath() + File.separator + "lib";
                mInstallId = String.valueOf(PhoneInfoUtil.getiNode(path));
            }

            if (null == mInstallId) {
                mInstallId = "";
            }

            return mInstallId;
        }

        public String getAndroidID() {
            return "";
        }

    }

}
