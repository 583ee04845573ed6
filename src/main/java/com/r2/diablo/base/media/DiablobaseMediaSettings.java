package com.r2.diablo.base.media;

import androidx.annotation.NonNull;

import com.norrirel.videoplayer.api.Constant;
import com.r2.diablo.base.components.Preconditions;

/**
 * Values are copied from the Builder in build(). The fields stay public and writable afterwards.
 */
public final class DiablobaseMediaSettings {

    /**
     * local player,use system media player
     */
    public boolean isLocalPlayer;

    /**
     * Read by DiablobaseMedia.initialize(settings). It is null unless the builder set it.
     */
    @Constant.PlayerType
    public String mediaLibraryType;

    /**
     * If true,local player will be used
     */
    public boolean isLocalPlayer() {
        return isLocalPlayer;
    }

    @NonNull
    @Override
    public String toString() {
        // Only isLocalPlayer is printed; mediaLibraryType is left out.
        return "DiablobaseMediaSettings{" +
                "isLocalPlayer=" + isLocalPlayer +
                '}';
    }

    /**
     * public apis
     */
    public static final class Builder {
        public boolean isLocalPlayer;

        @Constant.PlayerType
        public String mediaLibraryType;

        public Builder() {
        }

        /**
         * Copy constructor. checkNotNull rejects a null source before any field is read.
         */
        public Builder(@NonNull DiablobaseMediaSettings diablobaseMediaSettings) {
            Preconditions.checkNotNull(diablobaseMediaSettings, "Provided settings must not be null.");
            isLocalPlayer = diablobaseMediaSettings.isLocalPlayer;
            mediaLibraryType = diablobaseMediaSettings.mediaLibraryType;
        }

        @Constant.PlayerType
        public String getMediaLibraryType() {
            return mediaLibraryType;
        }

        public boolean isLocalPlayer() {
            return isLocalPlayer;
        }

        /**
         * Set whether the system local media player is used
         *
         * @param localPlayer true, the system local media player will be used
         */
        public Builder setLocalPlayer(boolean localPlayer) {
            isLocalPlayer = localPlayer;
            return this;
        }


        /**
         * Set which type of media library will be used
         *
         * @param mediaLibraryType a {@link Constant.PlayerType} value
         */
        public Builder setMediaLibraryType(@Constant.PlayerType String mediaLibraryType) {
            this.mediaLibraryType = mediaLibraryType;
            return this;
        }

        /**
         * Build a {@link DiablobaseMediaSettings} object using the parameters set in this builder.
         */
        @NonNull
        public DiablobaseMediaSettings build() {
            // Each call returns a new object. Builder changes made later do not affect objects
            // already built.
            return new DiablobaseMediaSettings(this);
        }
    }

    /**
     * Private, so instances can only come from Builder.build().
     */
    private DiablobaseMediaSettings(Builder builder) {
        isLocalPlayer = builder.isLocalPlayer;
        mediaLibraryType = builder.mediaLibraryType;
    }
}
