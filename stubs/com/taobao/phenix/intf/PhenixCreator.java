// Stand-in for the Phenix image library (not served by any registry): one image request, configured by chained calls and started by fetch() or into(view).
package com.taobao.phenix.intf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.taobao.pexode.Pexode;
import com.taobao.phenix.bitmap.BitmapProcessor;
import com.taobao.phenix.cache.memory.ReleasableBitmapDrawable;
import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.MemCacheMissPhenixEvent;
import com.taobao.phenix.intf.event.PhenixEvent;
import com.taobao.phenix.intf.event.ProgressPhenixEvent;
import com.taobao.phenix.intf.event.SuccPhenixEvent;
import com.taobao.phenix.loader.network.HttpLoader;
import com.taobao.phenix.request.SchemeInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;

public class PhenixCreator {
    private final Phenix phenix;
    private final String url;
    private int placeholderRes;
    private int errorRes;
    private BitmapProcessor[] processors;
    private int limitWidth;
    private int limitHeight;
    private boolean skipCache;
    private boolean onlyCache;
    private IPhenixListener<SuccPhenixEvent> succListener;
    private IPhenixListener<FailPhenixEvent> failListener;
    private IPhenixListener<PhenixEvent> cancelListener;
    private IPhenixListener<MemCacheMissPhenixEvent> memCacheMissListener;
    private IPhenixListener<ProgressPhenixEvent> progressListener;
    private volatile boolean cancelled;

    PhenixCreator(Phenix phenix, String url) {
        this.phenix = phenix;
        this.url = url;
    }

    public PhenixCreator placeholder(int resId) {
        placeholderRes = resId;
        return this;
    }

    public PhenixCreator error(int resId) {
        errorRes = resId;
        return this;
    }

    /** Applied in order; null means none. */
    public PhenixCreator bitmapProcessors(BitmapProcessor... processors) {
        this.processors = processors;
        return this;
    }

    /** The image is decoded at a power-of-two reduction that still covers width x height. */
    public PhenixCreator limitSize(int width, int height) {
        limitWidth = width;
        limitHeight = height;
        return this;
    }

    public PhenixCreator skipCache(boolean skip) {
        skipCache = skip;
        return this;
    }

    /** Answer from the memory cache only; a miss fails with 404. */
    public PhenixCreator onlyCache(boolean only) {
        onlyCache = only;
        return this;
    }

    public PhenixCreator succListener(IPhenixListener<SuccPhenixEvent> listener) {
        succListener = listener;
        return this;
    }

    public PhenixCreator failListener(IPhenixListener<FailPhenixEvent> listener) {
        failListener = listener;
        return this;
    }

    public PhenixCreator cancelListener(IPhenixListener<PhenixEvent> listener) {
        cancelListener = listener;
        return this;
    }

    public PhenixCreator memCacheMissListener(IPhenixListener<MemCacheMissPhenixEvent> listener) {
        memCacheMissListener = listener;
        return this;
    }

    /** The listener hears of the bytes as they arrive (every chunk; the step is not used here). */
    public PhenixCreator progressListener(int step, IPhenixListener<ProgressPhenixEvent> listener) {
        progressListener = listener;
        return this;
    }

    /** Stops the request: none of its listeners but the cancel one hears of it again. */
    public void cancel() {
        if (!cancelled) {
            cancelled = true;
            onMain(() -> {
                if (cancelListener != null) {
                    cancelListener.onHappen(new PhenixEvent());
                }
            });
        }
    }

    /** Shows the placeholder while fetching, then the image, or the error image. */
    public void into(final ImageView view) {
        final IPhenixListener<SuccPhenixEvent> succ = succListener;
        final IPhenixListener<FailPhenixEvent> fail = failListener;
        final IPhenixListener<MemCacheMissPhenixEvent> miss = memCacheMissListener;
        memCacheMissListener = event -> {
            if ((miss == null || !miss.onHappen(event)) && placeholderRes != 0) {
                view.setImageResource(placeholderRes);
            }
            return true;
        };
        succListener = event -> {
            if (succ == null || !succ.onHappen(event)) {
                view.setImageDrawable(event.getDrawable());
            }
            return true;
        };
        failListener = event -> {
            if ((fail == null || !fail.onHappen(event)) && errorRes != 0) {
                view.setImageResource(errorRes);
            }
            return true;
        };
        fetch();
    }

    /** A memory cache hit is answered at once, on the caller's thread; anything else on the main thread. */
    public void fetch() {
        final String key = cacheKey();
        Bitmap cached = skipCache ? null : phenix.memoryCache.get(key);
        if (cached != null) {
            succeed(cached);
            return;
        }
        if (memCacheMissListener != null) {
            memCacheMissListener.onHappen(new MemCacheMissPhenixEvent());
        }
        if (onlyCache) {
            onMain(() -> fail(404));
            return;
        }
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            HttpLoader loader = phenix.httpLoader;
            if (loader == null) {
                onMain(() -> fail(-1));
                return;
            }
            loader.load(url, new HashMap<String, String>(), new HttpLoader.FinishCallback() {
                @Override
                public void onProgress(int loaded, int total) {
                    progress(total > 0 ? loaded / (float) total : 0);
                }

                @Override
                public void onFinished(int httpCode, byte[] body) {
                    if (httpCode / 100 != 2) {
                        onMain(() -> fail(httpCode));
                    } else {
                        decodeAndDeliver(key, body);
                    }
                }

                @Override
                public void onError(Exception e) {
                    onMain(() -> fail(-1));
                }
            });
        } else {
            phenix.executor.execute(() -> {
                try {
                    if (url != null && url.startsWith(SchemeInfo.RES)) {
                        deliver(key, drawResource(Integer.parseInt(url.substring(SchemeInfo.RES.length()))));
                    } else {
                        decodeAndDeliver(key, readLocal());
                    }
                } catch (IOException | RuntimeException e) {
                    onMain(() -> fail(404));
                }
            });
        }
    }

    private String cacheKey() {
        StringBuilder key = new StringBuilder(String.valueOf(url));
        if (processors != null) {
            for (BitmapProcessor processor : processors) {
                key.append('#').append(processor.getId());
            }
        }
        return key.append('@').append(limitWidth).append('x').append(limitHeight).toString();
    }

    private byte[] readLocal() throws IOException {
        byte[] data;
        if (url.startsWith(SchemeInfo.FILE)) {
            data = Files.readAllBytes(new File(url.substring(SchemeInfo.FILE.length())).toPath());
        } else if (url.startsWith(SchemeInfo.ASSET)) {
            try (InputStream in = phenix.context.getAssets().open(url.substring(SchemeInfo.ASSET.length()))) {
                data = in.readAllBytes();
            }
        } else {
            throw new IOException("no scheme for " + url);
        }
        progress(1f);
        return data;
    }

    private Bitmap drawResource(int resId) {
        Drawable drawable = phenix.context.getDrawable(resId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void decodeAndDeliver(String key, byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (limitWidth > 0 && limitHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= limitWidth && options.outHeight / (sample * 2) >= limitHeight) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        Bitmap bitmap = Pexode.decode(data, options);
        if (bitmap == null) {
            onMain(() -> fail(-2));
        } else {
            deliver(key, bitmap);
        }
    }

    private void deliver(String key, Bitmap bitmap) {
        if (processors != null) {
            for (BitmapProcessor processor : processors) {
                bitmap = processor.process(url, (width, height, config) -> Bitmap.createBitmap(width, height, config), bitmap);
            }
        }
        phenix.memoryCache.put(key, bitmap);
        final Bitmap result = bitmap;
        onMain(() -> succeed(result));
    }

    private void succeed(Bitmap bitmap) {
        if (!cancelled && succListener != null) {
            Context context = phenix.context;
            Resources res = context != null ? context.getResources() : null;
            succListener.onHappen(new SuccPhenixEvent(new ReleasableBitmapDrawable(res, bitmap), false));
        }
    }

    private void fail(int resultCode) {
        if (!cancelled && failListener != null) {
            failListener.onHappen(new FailPhenixEvent(resultCode));
        }
    }

    private void progress(float value) {
        onMain(() -> {
            if (!cancelled && progressListener != null) {
                progressListener.onHappen(new ProgressPhenixEvent(value));
            }
        });
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
