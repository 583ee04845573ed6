/*
 * Static helpers that compare two packages by signature set and by dotted version name. They also
 * read the afu_baseline meta-data value and store the current version id through PrefsFactory
 * preferences under one key.
 */
package alnevik.afu.core.version;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import alnevik.afu.core.utils.PrefsFactory;

public class VersionUtils {
    private static final String CURRENT_VERSION_KEY = "current_version_id";

    /**
     * Returns true when both signature arrays are null, and false when only one is null or the
     * first is empty. Otherwise it is true only when both hold the same set of signature strings,
     * ignoring order and duplicates: [A,B] matches [B,A], but [A] does not match [A,B].
     */
    public static boolean hasSameSignature(PackageInfo originPackageInfo, PackageInfo packageInfo){
        boolean result0;
        if(originPackageInfo.signatures == null && packageInfo.signatures == null){
            return true;
        }else if((originPackageInfo.signatures == null && packageInfo.signatures != null)
                || (originPackageInfo.signatures != null && packageInfo.signatures == null)){
            return false;
        }
        Set<String> sigs0 = new HashSet<String>();
        Signature[] signatures = originPackageInfo.signatures;
        int count = signatures.length;

        int index;
        Signature sig0;
        for(index = 0; index < count; ++index) {
            sig0 = signatures[index];
            sigs0.add(sig0.toCharsString());
        }

        Set<String> sigs1 = new HashSet<String>();
        signatures = packageInfo.signatures;
        count = signatures.length;

        for(index = 0; index < count; ++index) {
            sig0 = signatures[index];
            sigs1.add(sig0.toCharsString());
        }

        if (sigs0.isEmpty()) {
            result0 = false;
        } else {
            result0 = sigs0.size() == sigs1.size() && sigs0.containsAll(sigs1);
        }

        return result0;
    }

    public static final int compareVersionName(PackageInfo o1, PackageInfo o2) {
        return compareVersionNames(o1 == null ? null : o1.versionName, o2 == null ? null : o2.versionName);
    }

    /**
     * Compares dot-separated segments from left to right, padding the shorter name with zeros and
     * reading any segment with a non-digit as 0. An empty or null name is older than any non-empty
     * one. Example: 1.10 against 1.9.1 gives [1,10,0] against [1,9,1], so the result is 1 at the
     * second segment, while 1.0 against 1 gives 0.
     */
    public static final int compareVersionNames(final String nvs1, final String nvs2) {
        if (TextUtils.isEmpty(nvs1) && TextUtils.isEmpty(nvs2)) {
            return 0;
        } else if (!TextUtils.isEmpty(nvs1) && TextUtils.isEmpty(nvs2)) {
            return 1;
        } else if (TextUtils.isEmpty(nvs1) && !TextUtils.isEmpty(nvs2)) {
            return -1;
        } else {
            // Pattern.quote keeps the dot literal; otherwise split would read it as a regex
            // matching any character.
            final String[] vs1 = nvs1.split(Pattern.quote("."));
            final String[] vs2 = nvs2.split(Pattern.quote("."));
            final int len = Math.max(vs1.length, vs2.length);
            final int[] i1 = new int[len];
            final int[] i2 = new int[len];
            int i = 0;
            while (i < len) {
                String s1 = vs1.length > i ? vs1[i] : "0";
                if (null != s1 && TextUtils.isDigitsOnly(s1)) {
                    i1[i] = Integer.parseInt(s1);
                } else {
                    i1[i] = 0;
                }
                String s2 = vs2.length > i ? vs2[i] : "0";
                if (null != s2 && TextUtils.isDigitsOnly(s2)) {
                    i2[i] = Integer.parseInt(s2);
                } else {
                    i2[i] = 0;
                }
                ++i;
            }
            for (i = 0; i < len; ++i) {
                if(i1[i] > i2[i]){
                    return 1;
                }else if(i1[i] < i2[i]){
                    return -1;
                }
            }
            return 0;
        }
    }

    /**
     * Throws IllegalStateException when the package, its application record, the meta-data bundle
     * or a non-empty afu_baseline string is missing, so the default checker rejects packages
     * without a baseline.
     */
    public static final String getBaseline(final PackageInfo packageInfo) throws IllegalStateException {
        if(packageInfo == null || packageInfo.applicationInfo == null){
            throw new IllegalStateException("null package");
        }
        ApplicationInfo ai = packageInfo.applicationInfo;
        Bundle metaData = ai.metaData;
        if(metaData == null){
            throw new IllegalStateException("null meta data");
        }
        String baseline = metaData.getString("afu_baseline");
        if(TextUtils.isEmpty(baseline)){
            throw new IllegalStateException("no baseline");
        }
        return baseline;
    }


    /**
     * Same lookup, but any exception becomes null.
     */
    public static final String getBaselineOrNull(final PackageInfo packageInfo){
        String baselineOrNull;
        try{
            baselineOrNull = getBaseline(packageInfo);
        }catch(Exception e){
            baselineOrNull = null;
        }
        return baselineOrNull;
    }

    /**
     * Null when nothing has been saved yet, which makes the first isVersionChanged call report a
     * change.
     */
    public static String getCurrentVersionId(Context context) {
        return PrefsFactory.getPreferences(context).getStringOr(CURRENT_VERSION_KEY, null);
    }

    public static void saveCurrentVersionId(Context context, String versionId) {
        PrefsFactory.getPreferences(context).edit().putString(CURRENT_VERSION_KEY, versionId).commit();
    }
}
