/*
 * Maps a resource ID to the ID of the same-named entry in another package, with a variant that
 * returns a fallback instead of throwing.
 */
package alnevik.afu.core.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import alnevik.afu.core.log.AfuLog;

public class ResourceIdUtils {

    /**
     * Maps a resource id from one Resources to the id of the same entry in another package.
     */
    public static int translateResId(int resID, Resources src, Resources dst, String packageName) throws Resources.NotFoundException {
        int id = 0;

        // IDs of 0 or less skip the lookup and return 0.
        if (resID > 0) {
            // Framework resources keep the same ID in every app, so they are returned unchanged.
            if ("android".equals(src.getResourcePackageName(resID))) {
                return resID;
            } else {
                final String name = src.getResourceEntryName(resID);
                final String type = src.getResourceTypeName(resID);
                if (!TextUtils.isEmpty(name)) {
                    // For example, a source ID 0x7f020010 named drawable/ic_x resolves to whatever
                    // ID dst assigns drawable/ic_x in packageName; getIdentifier returns 0 when
                    // the entry is absent, which triggers the throw below.
                    id = dst.getIdentifier(name, type, packageName);
                }
                if (id <= 0) {
                    throw new Resources.NotFoundException("TransformResId unable to find resource ID #0x"
                            + Integer.toHexString(resID) + ", in resources:" + dst + ", for pkg:" + packageName);
                }
            }
        }
        return id;
    }

    /**
     * Any Exception, including NotFoundException for an unknown source ID, is logged and resID2 is
     * returned.
     */
    public static int translateResIdSafe(int resID, Resources src, Resources dst, String packageName, int resID2) {
        try {
            return translateResId(resID, src, dst, packageName);
        } catch (Exception e) {
            AfuLog.warn(e);
        }
        return resID2;
    }
}
