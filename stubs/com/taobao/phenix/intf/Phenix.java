// Stand-in for the Phenix image library (not served by any registry): the image loader. It is set up once (with, the HTTP loader, build); load(url) then makes a
// request that fetches the bytes (HTTP through the configured loader; file://, asset:// and
// res:// from the device), decodes them with Pexode, applies the bitmap processors and hands the
// result to the request's listeners on the main thread. A memory cache answers repeats.
package com.taobao.phenix.intf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.taobao.pexode.Pexode;
import com.taobao.phenix.loader.network.HttpLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Phenix {
    private static final Phenix INSTANCE = new Phenix();

    final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(32 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "phenix");
        thread.setDaemon(true);
        return thread;
    });
    private final Builder<HttpLoader> httpLoaderBuilder = new Builder<>();
    private final Builder<Pexode.BytesPool> bytesPoolBuilder = new Builder<>();
    Context context;
    HttpLoader httpLoader;

    /** Holds the module that Phenix is given; build() gives it, or null when none was given. */
    public static class Builder<T> {
        T module;

        public Builder<T> with(T module) {
            this.module = module;
            return this;
        }

        public T build() {
            return module;
        }
    }

    public static Phenix instance() {
        return INSTANCE;
    }

    public Phenix with(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public Builder<HttpLoader> httpLoaderBuilder() {
        return httpLoaderBuilder;
    }

    public Builder<Pexode.BytesPool> bytesPoolBuilder() {
        if (bytesPoolBuilder.module == null) {
            bytesPoolBuilder.with(new Pexode.BytesPool());
        }
        return bytesPoolBuilder;
    }

    /** Takes the HTTP loader into use, with the library's timeouts. */
    public synchronized void build() {
        httpLoader = httpLoaderBuilder.build();
        if (httpLoader != null) {
            httpLoader.connectTimeout(10000);
            httpLoader.readTimeout(15000);
        }
    }

    public PhenixCreator load(String url) {
        return new PhenixCreator(this, url);
    }
}
