/*
 * Immutable bundle of link scheme, host, path, debug flag and navigation adapter, filled by a
 * chained Builder. build copies the builder's current values, so one builder can make several
 * settings.
 */
package com.r2.diablo.base.links;

import androidx.annotation.NonNull;

import com.r2.diablo.arch.component.navigation.Navigation;

/** The app's links: scheme://host/path of its own urls and the adapter that carries jumps out. */
public class DiablobaseLinksSettings {
    public final String host;
    public final String schema;
    public final String path;
    public final boolean debug;
    /**
     * initialize installs this into Navigation; if it is left null, Navigation has no adapter and
     * parse gives null.
     */
    public final Navigation.NavigationAdapter linksCallback;

    private DiablobaseLinksSettings(Builder builder) {
        host = builder.host;
        schema = builder.schema;
        path = builder.path;
        debug = builder.debug;
        linksCallback = builder.linksCallback;
    }

    @NonNull
    @Override
    public String toString() {
        return "DiablobaseLinksSettings{" + schema + "://" + host + "/" + path + ", debug=" + debug + "}";
    }

    public static final class Builder {
        /**
         * All fields start as null or false, and build checks none of them.
         */
        private String host;
        private String schema;
        private String path;
        private boolean debug;
        private Navigation.NavigationAdapter linksCallback;

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setSchema(String schema) {
            this.schema = schema;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setLinksCallback(Navigation.NavigationAdapter linksCallback) {
            this.linksCallback = linksCallback;
            return this;
        }

        @NonNull
        public DiablobaseLinksSettings build() {
            return new DiablobaseLinksSettings(this);
        }
    }
}
