// Stand-in for the Pexode image decoders (not served by any registry): the decoder of the formats Android itself reads.
package com.taobao.pexode.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class SystemDecoder {
    public Bitmap decode(byte[] data, BitmapFactory.Options options) {
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
