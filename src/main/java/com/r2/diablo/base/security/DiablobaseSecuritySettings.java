/*
 * Carries the options that DiablobaseSecurity.initialize reads: a static key, whether to fetch a
 * UMID token, and the listener for that fetch. Values are copied field by field from the Builder
 * at build time, so later builder changes do not affect settings already built. Builder defaults
 * leave the key and the listener null and umid false, so a default build skips both the static key
 * and the UMID fetch.
 */
package com.r2.diablo.base.security;

import androidx.annotation.NonNull;

import com.r2.diablo.base.components.Preconditions;

/**
 * Common settings for {@link DiablobaseSecurity}.
 */
@SuppressWarnings("WeakerAccess")
public final class DiablobaseSecuritySettings {

    public String staticKey;
    /**
     * Boxed here but primitive in the Builder, so values from build are never null. A null
     * assigned directly makes initialize fail when it unboxes the value.
     */
    public Boolean umid;
    /**
     * When umid is true, this listener receives every UMID init result, success or failure,
     * including a cached token with code 200.
     */
    public SecurityUMIDInitListenerExt umidInitListenerExt;

    private DiablobaseSecuritySettings(@NonNull Builder builder) {
        this.staticKey = builder.staticKey;
        this.umid = builder.umid;
        this.umidInitListenerExt = builder.umidInitListenerExt;
    }

    public static final class Builder {

        public String staticKey;
        public boolean umid;
        public SecurityUMIDInitListenerExt umidInitListenerExt;

        public Builder() {

        }

        /**
         * Copying settings whose umid is null throws a NullPointerException when the value is
         * unboxed into the primitive field.
         */
        public Builder(@NonNull DiablobaseSecuritySettings settings) {

            Preconditions.checkNotNull(settings, "Provided settings must not be null.");

            this.staticKey = settings.staticKey;
            this.umid = settings.umid;
            this.umidInitListenerExt = settings.umidInitListenerExt;
        }

        /**
         * Only the key changes here, and umid keeps its current value.
         */
        public Builder setStaticKey(String staticKey) {
            this.staticKey = staticKey;
            this.umid = umid;
            return this;
        }

        public Builder setUmid(boolean umid) {
            this.umid = umid;
            return this;
        }

        public Builder setUmidInitListenerExt(SecurityUMIDInitListenerExt umidInitListenerExt) {
            this.umidInitListenerExt = umidInitListenerExt;
            return this;
        }

        @NonNull
        public DiablobaseSecuritySettings build() {
            return new DiablobaseSecuritySettings(this);
        }

        public String getStaticKey() {
            return staticKey;
        }

        public boolean isUmid() {
            return umid;
        }

        public SecurityUMIDInitListenerExt getUmidInitListenerExt() {
            return umidInitListenerExt;
        }
    }

    public String getStaticKey() {
        return staticKey;
    }

    public Boolean getUmid() {
        return umid;
    }

    public SecurityUMIDInitListenerExt getUmidInitListenerExt() {
        return umidInitListenerExt;
    }
}
