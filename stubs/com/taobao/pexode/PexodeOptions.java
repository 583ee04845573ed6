// Stand-in for the Pexode image decoders (not served by any registry): the decoding settings.
package com.taobao.pexode;

import android.graphics.Bitmap;

public class PexodeOptions {
    public static final Bitmap.Config CONFIG = Bitmap.Config.ARGB_8888;
}
