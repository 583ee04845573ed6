/*
 * Adapts ImageAssist to Phenix: asset, file and resource references become Phenix URLs through
 * SchemeInfo. A drawable counts as animatable if it is either a platform Animatable or a Phenix
 * AnimatedImageDrawable.
 */
package com.r2.diablo.arch.component.imageloader.phenix;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import com.r2.diablo.arch.component.imageloader.ImageAssist;
import com.taobao.phenix.animate.AnimatedImageDrawable;
import com.taobao.phenix.request.SchemeInfo;

public class PhenixImageAssist implements ImageAssist {
    @Override
    public boolean animatable(Drawable drawable) {
        return (drawable instanceof Animatable || drawable instanceof AnimatedImageDrawable);
    }

    @Override
    public String wrapAsset(String fileName) {
        return SchemeInfo.wrapAsset(fileName);
    }

    @Override
    public String wrapFile(String filePath) {
        return SchemeInfo.wrapFile(filePath);
    }

    @Override
    public String wrapRes(int res) {
        return SchemeInfo.wrapRes(res);
    }
}
