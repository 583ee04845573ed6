// Stand-in for the Pexode image decoders (not served by any registry): decodes image bytes with the installed decoders.
package com.taobao.pexode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taobao.pexode.decoder.SystemDecoder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Pexode {
    private static final List<SystemDecoder> decoders = new CopyOnWriteArrayList<>();
    private static BytesPool bytesPool;

    /** Reusable byte buffers; this stand-in reads each image into its own array. */
    public static class BytesPool {
    }

    public static void installDecoder(SystemDecoder decoder) {
        decoders.add(decoder);
    }

    public static void setBytesPool(BytesPool pool) {
        bytesPool = pool;
    }

    public static void prepare(Context context) {
    }

    /** The first installed decoder's bitmap, or null when none reads the bytes (or none is installed). */
    public static Bitmap decode(byte[] data, BitmapFactory.Options options) {
        for (SystemDecoder decoder : decoders) {
            Bitmap bitmap = decoder.decode(data, options);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }
}
