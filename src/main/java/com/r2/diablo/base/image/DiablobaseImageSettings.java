/*
 * Holds the options initialize reads: openABT switches URL mapping on, statCoverage and
 * imageWarningSize decide whether and how a StatSetting is built, and httpLoader is handed to the
 * loader init. Instances come only from Builder.build, which copies the builder's fields, and a
 * Builder can be seeded from existing settings to change a few of them.
 */
package com.r2.diablo.base.image;

import androidx.annotation.NonNull;

import com.r2.diablo.arch.component.imageloader.phenix.AGHttpLoader;
import com.r2.diablo.base.components.Preconditions;

public class DiablobaseImageSettings {

    /**
     * Public and mutable; initialize stores this object itself, so flipping openABT afterwards
     * changes what filterUrl does.
     */
    public boolean openABT;
    public int statCoverage;
    /**
     * Zero makes initialize substitute 104857600 whenever statCoverage is positive.
     */
    public int imageWarningSize;
    public AGHttpLoader httpLoader;

    private DiablobaseImageSettings(Builder builder){
        openABT = builder.openABT;
        statCoverage = builder.statCoverage;
        imageWarningSize = builder.imageWarningSize;
        httpLoader = builder.httpLoader;
    }

    @NonNull
    @Override
    public String toString() {
        // Reports only openABT.
        return "DiablobaseLinksSettings{"
                + "openABT=" + openABT
                + '}';
    }
    
    public static final class Builder {

        /**
         * Defaults are false, 0, 0 and null until set, and with both numbers at zero initialize
         * passes no StatSetting.
         */
        public boolean openABT;
        public int statCoverage;
        public int imageWarningSize;
        public AGHttpLoader httpLoader;

        public Builder setOpenABT(boolean openABT) {
            this.openABT = openABT;
            return this;
        }

        public Builder setStatCoverage(int statCoverage) {
            this.statCoverage = statCoverage;
            return this;
        }

        public Builder setImageWarningSize(int imageWarningSize) {
            this.imageWarningSize = imageWarningSize;
            return this;
        }

        public Builder setHttpLoader(AGHttpLoader httpLoader) {
            this.httpLoader = httpLoader;
            return this;
        }

        public Builder() {
        }

        public Builder(@NonNull DiablobaseImageSettings backendSettings) {
            Preconditions.checkNotNull(backendSettings, "Provided settings must not be null.");
            // Copies field by field; httpLoader is a shared reference, not a duplicate.
            openABT = backendSettings.openABT;
            statCoverage = backendSettings.statCoverage;
            imageWarningSize = backendSettings.imageWarningSize;
            httpLoader = backendSettings.httpLoader;
        }

        @NonNull
        public DiablobaseImageSettings build() {
            // Each call makes a new settings object from the builder's current fields, so one
            // builder can produce several.
            return new DiablobaseImageSettings(this);
        }

        public boolean isOpenABT() {
            return openABT;
        }

        public int getStatCoverage() {
            return statCoverage;
        }

        public int getImageWarningSize() {
            return imageWarningSize;
        }

        public AGHttpLoader getHttpLoader() {
            return httpLoader;
        }
    }
}
