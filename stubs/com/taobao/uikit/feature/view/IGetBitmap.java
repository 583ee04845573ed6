// Stand-in for the Taobao UI kit feature views (not served by any registry): a drawable that can hand over its bitmap.
package com.taobao.uikit.feature.view;

import android.graphics.Bitmap;

public interface IGetBitmap {
    Bitmap getBitmap();
}
