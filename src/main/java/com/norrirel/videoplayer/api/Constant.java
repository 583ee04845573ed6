/*
 * Source-only constraints on which player-kind strings and render-kind ints may be passed where
 * these annotations are used. With SOURCE retention, the annotations exist only for lint checks
 * and are gone after compilation.
 */
package com.norrirel.videoplayer.api;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Player kinds: the system player and the two plugin players; render kinds of a video view.
 */
public final class Constant {

    private Constant() {
    }

    /**
     * A String annotated with PlayerType is expected to be one of these three literals.
     */
    @StringDef({"SYSTEM", "TAO_BAO", "ALI_YUN"})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerType {
    }

    /** 0: a TextureView. */
    @IntDef({0})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RenderType {
    }
}
