// Stand-in for the Phenix image library (not served by any registry): an animated image. This stand-in decodes the first frame only and makes none of these.
package com.taobao.phenix.animate;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class AnimatedImageDrawable extends BitmapDrawable {
    public AnimatedImageDrawable(Resources res, Bitmap frame) {
        super(res, frame);
    }

    /** One frame: there is nothing to run. */
    public void start() {
    }

    public void stop() {
    }
}
