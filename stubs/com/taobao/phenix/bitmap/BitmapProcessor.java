// Stand-in for the Phenix image library (not served by any registry): a step that turns the decoded bitmap into the one shown.
package com.taobao.phenix.bitmap;

import android.graphics.Bitmap;

public interface BitmapProcessor {
    /** Part of the memory cache key: processors with the same id give the same result. */
    String getId();

    Bitmap process(String url, BitmapSupplier supplier, Bitmap source);

    interface BitmapSupplier {
        Bitmap get(int width, int height, Bitmap.Config config);
    }
}
