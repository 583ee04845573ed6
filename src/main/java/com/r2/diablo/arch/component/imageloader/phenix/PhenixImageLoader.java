/*
 * Adapts the Phenix image library to the app's image loader interface. The init methods configure
 * Phenix, its disk cache, HTTP loader and Pexode decoders once. Each load then takes one of three
 * routes: handing the URL to an AGImageView, building a Phenix request that draws into a plain
 * ImageView, or fetching only a bitmap or drawable for a callback. Options supply placeholders,
 * error images, shape overlays, cache flags and callbacks, and the callbacks are wrapped in Phenix
 * listeners. The loading methods never check mHasInit, so they rely on init having run before the
 * first call.
 */
package com.r2.diablo.arch.component.imageloader.phenix;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.alibaba.youku.webp4pexode.WebpDecoder;
import com.r2.diablo.arch.component.imageloader.AGUrlInspector;
import com.r2.diablo.arch.component.imageloader.AbsImageLoader;
import com.r2.diablo.arch.component.imageloader.DefaultUrlInspector;
import com.r2.diablo.arch.component.imageloader.InitConfig;
import com.r2.diablo.arch.component.imageloader.InterceptCallback;
import com.r2.diablo.arch.component.imageloader.LoadImageCallback;
import com.r2.diablo.arch.component.imageloader.OnImageLoadListener;
import com.r2.diablo.arch.component.imageloader.Options;
import com.r2.diablo.arch.component.imageloader.StatSetting;
import com.r2.diablo.arch.library.base.GlobalConfig;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.arch.library.base.util.UrlUtil;
import com.taobao.pexode.Pexode;
import com.taobao.pexode.decoder.APngDecoder;
import com.taobao.pexode.decoder.SystemDecoder;
import com.taobao.phenix.animate.AnimatedImageDrawable;
import com.taobao.phenix.bitmap.BitmapProcessor;
import com.taobao.phenix.cache.memory.ReleasableBitmapDrawable;
import com.taobao.phenix.compat.Alivfs4Phenix;
import com.taobao.phenix.compat.StatMonitor4Phenix;
import com.taobao.phenix.compat.mtop.MtopHttpLoader;
import com.taobao.phenix.intf.Phenix;
import com.taobao.phenix.intf.PhenixCreator;
import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.MemCacheMissPhenixEvent;
import com.taobao.phenix.intf.event.PhenixEvent;
import com.taobao.phenix.intf.event.ProgressPhenixEvent;
import com.taobao.phenix.intf.event.SuccPhenixEvent;
import com.taobao.tcommon.log.FLog;
import com.taobao.uikit.extend.feature.features.PhenixOptions;
import com.taobao.uikit.extend.feature.view.TUrlImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhenixImageLoader implements AbsImageLoader {
    /**
     * Set only by init(InitConfig) and returned by getInterceptCallback; it stays null until that
     * overload has run.
     */
    private InterceptCallback mInterceptCallback;
    /**
     * Starts as a DefaultUrlInspector; setUrlInspector may replace it with any value, including
     * null, and the getter returns whatever was last set.
     */
    private AGUrlInspector mUrlInspector = new DefaultUrlInspector();

    /**
     * Returns true only when the drawable is non-null and holds a bitmap that exists and is not
     * recycled; requestImage uses this to decide whether the bitmap can be passed to the callback
     * as it is.
     */
    private boolean hasBitmap(BitmapDrawable drawable) {
        if (drawable == null) {
            return false;
        }

        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }

        return true;
    }

    /**
     * Two routes: an AGImageView is reset and configured through its own setters, while any other
     * ImageView gets a Phenix request built here. The processor reaches either route only when it
     * is non-null.
     */
    private void loadImageInternal(String url, ImageView imageView, BitmapProcessor processor, Options options) {
        // The quality parameter is appended before either route runs, so the view, the request and
        // every callback all see the changed URL.
        if (options != null && options.highQuality) {
            url = UrlUtil.addParam(url, "highQuality_", "1");
        }
        if (imageView instanceof AGImageView) {
            // Clears the URL, listeners, fade and options left by an earlier load, so a reused
            // view cannot fire old callbacks or keep old settings for the new image.
            final AGImageView imageView1 = (AGImageView) imageView;
            imageView1.setImageUrl(null);
            imageView1.succListener(null);
            imageView1.failListener(null);
            imageView1.setFadeIn(false);
            imageView1.setPhenixOptions(null);
            // With no options, only the URL is set, on the defaults that the reset above left in
            // place.
            if (options == null) {
                imageView1.setImageUrl(url);
            } else {
                imageView1.setFadeIn(options.fadeIn);
                imageView1.setErrorImageResId(options.errorRes);
                imageView1.setPlaceHoldImageResId(options.placeholderRes);
                if (options.placeholderDrawable != null) {
                    imageView1.setPlaceHoldForeground(options.placeholderDrawable);
                } else {
                    imageView1.setPlaceHoldImageResId(options.placeholderRes);
                }

                final LoadImageCallback listener = options.loadImageCallback;
                final String url1 = url;
                // Listeners are installed only when a callback exists; otherwise the nulls set
                // during the reset stay in place.
                if (listener != null) {
                    imageView1.succListener(new IPhenixListener<SuccPhenixEvent>() {
                        @Override
                        public boolean onHappen(SuccPhenixEvent succPhenixEvent) {
                            // Intermediate results are skipped, so onLoadingComplete or the
                            // null-drawable failure is reported once, for the final image.
                            if (!succPhenixEvent.isIntermediate()) {
                                BitmapDrawable bitmapDrawable = succPhenixEvent.getDrawable();
                                if (bitmapDrawable != null) {
                                    listener.onLoadingComplete(url1, bitmapDrawable.getBitmap());
                                } else {
                                    listener.onLoadingFailed(url1, new Exception("null drawable"));
                                }
                            }
                            return false;
                        }
                    });
                    imageView1.failListener(new IPhenixListener<FailPhenixEvent>() {
                        @Override
                        public boolean onHappen(FailPhenixEvent failPhenixEvent) {
                            listener.onLoadingFailed(url1, new Exception("Image load failed"));
                            return false;
                        }
                    });
                }

                // A circle takes precedence over rounded corners, and corners apply only if at
                // least one radius is positive. The call passes the radii in clockwise order:
                // left-top, right-top, right-bottom, left-bottom.
                if (options.circle) {
                    imageView1.setCircleOverView(options.borderWidth, options.borderColor, options.gravity);
                } else if (options.leftTopRadius > 0 || options.rightTopRadius > 0 || options.leftBottomRadius > 0 || options.rightBottomRadius > 0) {
                    imageView1.setRoundedCornersOverView(options.leftTopRadius, options.rightTopRadius, options.rightBottomRadius, options.leftBottomRadius, options.borderWidth, options.borderColor, options.gravity);
                }

                // toPhoenix may return null, which the null checks below allow for. A processor on
                // a non-GIF URL replaces this object with a new one holding only the processor, so
                // any settings from toPhoenix are dropped in that case.
                PhenixOptions phenixOptions = options.toPhoenix(false);
                if (processor != null && !isGif(url)) {  //gif not support processor
                    phenixOptions = new PhenixOptions();
                    phenixOptions.bitmapProcessors(processor);
                }
                // The cache flags are added to whichever options object is current, and one is
                // created if none exists yet.
                if (options.skipCache != null) {
                    if (phenixOptions == null) {
                        phenixOptions = new PhenixOptions();
                    }
                    phenixOptions.skipCache(options.skipCache);
                }
                if (options.onlyCache != null) {
                    if (phenixOptions == null) {
                        phenixOptions = new PhenixOptions();
                    }
                    phenixOptions.onlyCache(options.onlyCache);
                }
                imageView1.setImageUrl(url, phenixOptions);
            }
        } else {
            PhenixCreator creator = Phenix.instance().load(url);
            // The view is held weakly, so a pending request does not keep it alive; each listener
            // checks for null before touching it.
            final WeakReference<ImageView> intoImageRef = new WeakReference<>(imageView);
            if (options != null) {
                // The processor is handed to applyToCreator together with the creator, instead of
                // being set on the creator directly as in the branch without options.
                List<BitmapProcessor> processors = new ArrayList<>();
                if (processor != null) {
                    processors.add(processor);
                }
                options.applyToCreator(processors, creator, true);
                // Only positive resource ids are applied as placeholder or error images; zero or
                // negative ids are ignored.
                if (options.placeholderRes > 0) {
                    creator.placeholder(options.placeholderRes);
                }
                if (options.errorRes > 0) {
                    creator.error(options.errorRes);
                }
            } else {
                if (processor != null) {
                    creator.bitmapProcessors(processor);
                }
            }

            LoadImageCallback callback = null;
            if (options != null) {
                callback = options.loadImageCallback;
            }
            // With a callback, the request uses fetch and the listeners below update the view
            // themselves. Without one, into(imageView) binds the request to the view directly.
            if (callback != null) {
                final LoadImageCallback listener = callback;
                final String url1 = url;
                creator.succListener(new IPhenixListener<SuccPhenixEvent>() {
                    @Override
                    public boolean onHappen(SuccPhenixEvent succPhenixEvent) {
                        // There is no isIntermediate check on this route, so every success event
                        // reaches the callback. If the view is gone, the callback is told the load
                        // failed even though an image arrived.
                        ImageView result = intoImageRef.get();
                        if (result != null) {
                            BitmapDrawable bitmapDrawable = succPhenixEvent.getDrawable();
                            if (bitmapDrawable != null) {
                                listener.onLoadingComplete(url1, bitmapDrawable.getBitmap());
                            } else {
                                listener.onLoadingFailed(url1, new Exception("null drawable"));
                            }
                            // Runs even when the drawable is null, which leaves the view empty.
                            // Returning true here differs from the AGImageView route, whose
                            // listeners return false.
                            result.setImageDrawable(bitmapDrawable);
                            return true;
                        }
                        listener.onLoadingFailed(url1, new Exception("null ImageView"));
                        return false;
                    }
                });
                creator.failListener(new IPhenixListener<FailPhenixEvent>() {
                    @Override
                    public boolean onHappen(FailPhenixEvent failPhenixEvent) {
                        ImageView result = intoImageRef.get();
                        if (result != null) {
                            // options is non-null whenever this runs, because a callback can only
                            // come from options. An error id of 0 leaves the view unchanged.
                            if (options.errorRes != 0) {
                                result.setImageResource(options.errorRes);
                            }
                            listener.onLoadingFailed(url1, new Exception("Image load failed"));
                            return true;
                        }
                        listener.onLoadingFailed(url1, new Exception("Image load failed"));
                        return false;
                    }
                });
                creator.cancelListener(new IPhenixListener<PhenixEvent>() {
                    @Override
                    public boolean onHappen(PhenixEvent phenixEvent) {
                        listener.onLoadingCancelled(url1);
                        return false;
                    }
                });
                // hasStarted makes onLoadingStarted fire at most once, on the first progress event
                // with a value above zero; events reporting zero are ignored.
                creator.progressListener(1, new IPhenixListener<ProgressPhenixEvent>() {
                    public boolean hasStarted = false;

                    @Override
                    public boolean onHappen(ProgressPhenixEvent progressPhenixEvent) {
                        if (!hasStarted && progressPhenixEvent.getProgress() > 0) {
                            hasStarted = true;
                            if (listener != null) {
                                listener.onLoadingStarted(url1);
                            }
                        }
                        return false;
                    }
                });
                // On a memory-cache miss the placeholder is shown while the request continues. The
                // resource id wins over the drawable, and nothing is shown if both are unset.
                creator.memCacheMissListener(new IPhenixListener<MemCacheMissPhenixEvent>() {
                    @Override
                    public boolean onHappen(MemCacheMissPhenixEvent memCacheMissPhenixEvent) {
                        ImageView imageView = intoImageRef.get();
                        if (imageView != null) {
                            if (options.placeholderRes != 0) {
                                imageView.setImageResource(options.placeholderRes);
                            } else {
                                if (options.placeholderDrawable != null) {
                                    imageView.setImageDrawable(options.placeholderDrawable);
                                }
                            }
                            return true;
                        }
                        return false;
                    }
                });
                creator.fetch();
            } else {
                creator.into(imageView);
            }
        }
    }

    /**
     * Matching ignores case, covering both a ".gif" suffix and ".gif" followed by a query string.
     * For example, "a/B.GIF?x=1" becomes "a/b.gif?x=1", which contains ".gif?", so the result is
     * true. "a.gif#x" gives false, and a null or empty URL gives false.
     */
    private boolean isGif(String url) {
        boolean isGif = false;
        if (!TextUtils.isEmpty(url)) {
            url = url.toLowerCase();
            if (url.endsWith(".gif") || url.contains(".gif?")) {
                isGif = true;
            }
        }
        return isGif;
    }

    /**
     * Guards against repeated setup.
     */
    private boolean mHasInit = false;

    @Override
    public void init(@NonNull Application context) {
        init(context, null, null);
    }

    @Override
    public void init(@NonNull Application context, StatSetting statSetting, AGHttpLoader httpLoader) {
        // Later calls return at once. The flag is set after the try block even when it threw, so a
        // failed setup is never retried.
        if (mHasInit) return;
        try {
            // The log threshold is lowered during setup only in debug builds; afterwards it is set
            // to 5 in every build.
            FLog.setMinLevel(GlobalConfig.DEBUG ? 2 : 6);
            Phenix.instance().with(context);
            Alivfs4Phenix.setupDiskCache();
            // A supplied loader is used; otherwise an MtopHttpLoader built on the application is
            // used.
            if (httpLoader != null) {
                Phenix.instance().httpLoaderBuilder().with(httpLoader);
            } else {
                Phenix.instance().httpLoaderBuilder().with(new MtopHttpLoader(context));
            }
            // The context, disk cache and HTTP loader are configured before build.
            Phenix.instance().build();
            // The decoders are installed after Phenix is built, because the bytes pool given to
            // Pexode comes from Phenix's builder. prepare is called last, once every decoder is in
            // place.
            Pexode.installDecoder(new SystemDecoder());
            Pexode.installDecoder(new APngDecoder());
            Pexode.setBytesPool(Phenix.instance().bytesPoolBuilder().build());
            Pexode.installDecoder(new WebpDecoder());
            Pexode.prepare(context);
            // The flow monitor is set up only when stat settings are given.
            if (statSetting != null) {
                StatMonitor4Phenix.setupFlowMonitor(context, null, statSetting.statCoverage, statSetting.imageWarningSize);
            }
            TUrlImageView.registerActivityCallback(context);
            FLog.setMinLevel(5);
        } catch (Exception e) {
            L.w(e);
        }
        mHasInit = true;
    }

    @Override
    public void init(@NonNull InitConfig config) {
        // The intercept callback is stored after setup, even when that setup call returned early
        // because of an earlier init.
        init(config.application, config.statSetting, config.httpLoader);
        mInterceptCallback = config.interceptCallback;
    }

    @Override
    public void loadImage(String url, ImageView imageView, Options options) {
        // Always passes a null processor, so only the options shape the request.
        loadImageInternal(url, imageView, null, options);
    }

    @Override
    public void loadImage(String url, Options options) {
        // Without a view, the image is only fetched and its bitmap is handed to the callback.
        requestImage(url, options);
    }

    @Override
    public void loadDrawableImage(String url, Options options) {
        requestDrawableImage(url, options);
    }

    /**
     * Fetches a drawable and reports it through the options' drawable callback. Without options,
     * the request still runs, but nothing is notified.
     */
    private void requestDrawableImage(final String url, Options options) {
        PhenixCreator creator = Phenix.instance().load(url);
        final OnImageLoadListener callback;
        if (options != null) {
            callback = options.loadDrawableCallback;
        } else {
            callback = null;
        }
        if (options != null) {
            options.applyToCreator(creator, true);
        }
        creator.succListener(new IPhenixListener<SuccPhenixEvent>() {
            @Override
            public boolean onHappen(SuccPhenixEvent succPhenixEvent) {
                // Intermediate results are skipped here. On failure the message embeds the result
                // code; for example, a result code of 7 gives "Phenix: [7] load image fail.".
                if (callback != null && !succPhenixEvent.isIntermediate()) {
                    BitmapDrawable bitmapDrawable = succPhenixEvent.getDrawable();
                    if (bitmapDrawable != null) {
                        callback.onImageLoadFinish(url, bitmapDrawable);
                    } else {
                        callback.onImageLoadError(url, new RuntimeException("null drawable, " + url));
                    }
                }
                return false;
            }
        }).failListener(new IPhenixListener<FailPhenixEvent>() {
            @Override
            public boolean onHappen(FailPhenixEvent failPhenixEvent) {
                if (callback != null) {
                    String h = String.format("Phenix: [%d] load image fail.", failPhenixEvent.getResultCode());
                    callback.onImageLoadError(url, new RuntimeException(h));
                }
                return false;
            }
        }).fetch();
    }

    /**
     * Fetches an image for the bitmap callback and picks one of three outcomes on success: the
     * drawable's own bitmap, a frame rendered from an animated drawable, or a failure.
     */
    private void requestImage(final String url, Options options) {
        PhenixCreator creator = Phenix.instance().load(url);
        final LoadImageCallback callback;
        if (options != null) {
            callback = options.loadImageCallback;
        } else {
            callback = null;
        }
        if (options != null) {
            options.applyToCreator(creator, true);
        }
        creator.succListener(new IPhenixListener<SuccPhenixEvent>() {
            @Override
            public boolean onHappen(SuccPhenixEvent succPhenixEvent) {
                BitmapDrawable bitmapDrawable = succPhenixEvent.getDrawable();
                // A usable bitmap is passed directly. This route has no isIntermediate check, so
                // each success event is reported.
                if (hasBitmap(bitmapDrawable)) {
                    if (callback != null) {
                        callback.onLoadingComplete(url, bitmapDrawable.getBitmap());
                    }
                } else if (bitmapDrawable instanceof AnimatedImageDrawable) {
                    Bitmap bitmap = renderBitmap(bitmapDrawable);
                    AnimatedImageDrawable animatedDrawable = (AnimatedImageDrawable) bitmapDrawable;
                    animatedDrawable.stop();
                    if (bitmap != null) {
                        if (callback != null) {
                            callback.onLoadingComplete(url, bitmap);
                        }
                    } else {
                        if (callback != null) {
                            callback.onLoadingFailed(url, new RuntimeException("Phenix: Cannot fetch bitmap from AnimatedImageDrawable."));
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onLoadingFailed(url, new RuntimeException("Phenix: No valid bitmap."));
                    }
                }
                return false;
            }
        }).failListener(new IPhenixListener<FailPhenixEvent>() {
            @Override
            public boolean onHappen(FailPhenixEvent failPhenixEvent) {
                if (callback != null) {
                    String h = String.format("Phenix: [%d] load image fail.", failPhenixEvent.getResultCode());
                    callback.onLoadingFailed(url, new RuntimeException(h));
                }
                return false;
            }
        }).cancelListener(new IPhenixListener<PhenixEvent>() {
            @Override
            public boolean onHappen(PhenixEvent phenixEvent) {
                if (callback != null) {
                    callback.onLoadingCancelled(url);
                }
                return false;
            }
        }).progressListener(1, new IPhenixListener<ProgressPhenixEvent>() {
            public boolean hasStarted = false;

            @Override
            public boolean onHappen(ProgressPhenixEvent progressPhenixEvent) {
                // Every progress event is logged, even the ones that do not trigger
                // onLoadingStarted.
                Log.i("ImageLoader", "progressPhenixEvent: " + progressPhenixEvent.getProgress());
                if (!hasStarted && progressPhenixEvent.getProgress() > 0) {
                    hasStarted = true;
                    if (callback != null) {
                        callback.onLoadingStarted(url);
                    }
                }
                return false;
            }
        }).fetch();
    }

    @Override
    public void setUrlInspector(AGUrlInspector urlInspector) {
        mUrlInspector = urlInspector;
    }

    @Override
    public AGUrlInspector getUrlInspector() {
        return mUrlInspector;
    }

    @Override
    public InterceptCallback getInterceptCallback() {
        return mInterceptCallback;
    }

    /**
     * For an animated drawable, the animation is stopped, one frame is rendered, and the animation
     * is restarted so the source keeps playing. The frame is returned in a new BitmapDrawable
     * whose bounds match its size, or null if rendering failed. A ReleasableBitmapDrawable is
     * copied into a new BitmapDrawable, but the original is kept if rendering returns null. Any
     * other drawable is returned unchanged.
     */
    @Override
    public Drawable getFirstFrameIfGif(Drawable drawable) {
        if (drawable instanceof AnimatedImageDrawable) {
            AnimatedImageDrawable animatedImageDrawable = (AnimatedImageDrawable) drawable;
            animatedImageDrawable.stop();
            Bitmap bitmap = renderBitmap(animatedImageDrawable);
            animatedImageDrawable.start();
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            } else {
                Drawable bd = new BitmapDrawable(bitmap);
                bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
                drawable = bd;
            }
        } else if (drawable instanceof ReleasableBitmapDrawable) {
            ((ReleasableBitmapDrawable) drawable).getBitmap();
            Bitmap bitmap = renderBitmap(drawable);
            if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap);
            }
        }
        return drawable;
    }

    /**
     * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap. For example, a 100x50
     * drawable gives a 100x50 bitmap taking 20,000 bytes. It returns null for a null drawable, for
     * a drawable without a positive intrinsic width and height, or when allocation runs out of
     * memory.
     */
    public Bitmap renderBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable == null) {
            return null;
        }
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            try {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                // The bitmap is still null at this point, so an allocation failure returns null.
                return bitmap;
            }
            Canvas canvas = new Canvas(bitmap);
            // The caller's bounds are saved and then restored after drawing, so the drawable's
            // layout is not changed. The temporary bounds cover the full intrinsic size, so the
            // whole image is drawn.
            Rect originalBounds = drawable.copyBounds();
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            drawable.setBounds(originalBounds);
        }
        return bitmap;
    }
}
