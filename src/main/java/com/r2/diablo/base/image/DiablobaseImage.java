/*
 * Wraps the image loader as an app component: initialize() sets up the factory loader and stores
 * the settings, and every load method first passes its URL through filterUrl, which swaps in an
 * AB-mapped address only when the stored settings have openABT on. Circle and rounded-corner calls
 * reduce to two paths. One hands Options to a PhenixImageLoader. The other is loadImageInternal,
 * which drives a TUrlImageView or a Phenix request directly with an optional BitmapProcessor.
 * registerImageAb fills mImageAbMapping, so mappings registered before a load can affect it, and
 * the remaining methods are standalone helpers for hex text, signature matching, alpha fading and
 * Base64 encoding of bitmaps.
 */
package com.r2.diablo.base.image;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.r2.diablo.arch.component.imageloader.AbsImageLoader;
import com.r2.diablo.arch.component.imageloader.ImageLoaderFactory;
import com.r2.diablo.arch.component.imageloader.Options;
import com.r2.diablo.arch.component.imageloader.StatSetting;
import com.r2.diablo.arch.component.imageloader.phenix.AGImageView;
import com.r2.diablo.arch.component.imageloader.phenix.PhenixImageLoader;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.image.processor.WGCropCircleBitmapProcessor;
import com.r2.diablo.base.monitor.DiablobaseMonitor;
import com.taobao.phenix.bitmap.BitmapProcessor;
import com.taobao.phenix.compat.effects.RoundedCornersBitmapProcessor;
import com.taobao.phenix.intf.Phenix;
import com.taobao.phenix.intf.PhenixCreator;
import com.taobao.tcommon.log.FLog;
import com.taobao.uikit.extend.feature.features.PhenixOptions;
import com.taobao.uikit.extend.feature.view.TUrlImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;

public class DiablobaseImage {

    /**
     * Null until initialize succeeds, and while it is null filterUrl returns URLs unchanged.
     */
    public DiablobaseImageSettings mImageSettings;
    /**
     * Created with the instance, so registerImageAb works before initialize; its entries are only
     * consulted once settings with openABT are stored.
     */
    public DiablobaseImageAbMapping mImageAbMapping = new DiablobaseImageAbMapping();

    @NonNull
    public static DiablobaseImage getInstance() {
        // Fetches the component from the app container; requireNonNull turns a missing
        // registration into an immediate NullPointerException carrying a message.
        DiablobaseImage instance = DiablobaseApp.getInstance().get(DiablobaseImage.class);
        Objects.requireNonNull(instance, "DiablobaseImage component is not present.");
        return instance;
    }

    /**
     * URL映射处理，根据drop的AB配置，实验配置更新相应的URL地址
     * @param originUrl 原始地址
     * @return 更新过的URL地址
     */
    private String filterUrl(String originUrl) {
        if (mImageSettings != null && mImageSettings.openABT) {
            originUrl = mImageAbMapping.filterAbUrl(originUrl);
        }
        return originUrl;
    }

    /**
     * Internal ImagePipeline adapter
     */
    private AbsImageLoader getImageLoader() {
        // Returns a new PhenixImageLoader on every call, a different object from the one
        // initialize obtains from ImageLoaderFactory and configures.
        return new PhenixImageLoader();
    }

    /**
     * 初始化图片
     */
    public void initialize(DiablobaseImageSettings settings) {
        // The start time feeds the performance report on both the success and the failure path.
        long startTime = System.currentTimeMillis();
        try {
            AbsImageLoader imageLoader = ImageLoaderFactory.getImageLoader();
            // A StatSetting is passed only when coverage or warning size is positive; with both at
            // zero or below the loader gets null.
            if (settings.statCoverage > 0 || settings.imageWarningSize > 0) {
                StatSetting statSetting = new StatSetting();
                statSetting.statCoverage = settings.statCoverage;
                if (settings.imageWarningSize == 0) {
                    // A zero warning size alongside a positive coverage falls back to 1024 * 1024
                    // * 100 = 104857600.
                    statSetting.imageWarningSize = 1024 * 1024 * 100;
                } else {
                    statSetting.imageWarningSize =  settings.imageWarningSize;
                }
                // The cast requires the app context to be an Application; a ClassCastException is
                // caught below and reported as a failed init.
                imageLoader.init((Application) DiablobaseApp.getInstance().getApplicationContext(), statSetting, settings.httpLoader);
            } else {
                imageLoader.init((Application) DiablobaseApp.getInstance().getApplicationContext(), null, settings.httpLoader);
            }
            // Stored only after the loader init returns, so a failed init leaves AB mapping off.
            mImageSettings = settings;
            int phenixLevel = DiablobaseApp.getInstance().getOptions().isDebug() ? 4 : 6;
            FLog.setMinLevel(phenixLevel);
            if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null) {
                DiablobaseMonitor.getInstance().getPerformanceMonitor()
                        .didComponentInitAtTime("ImageInit", true, startTime, System.currentTimeMillis());
            }
        } catch (Exception e) {
            // Any exception, including a NullPointerException from a null settings argument, lands
            // here and is reported instead of rethrown; each monitor is null-checked because
            // either may be absent.
            if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null) {
                DiablobaseMonitor.getInstance().getPerformanceMonitor()
                        .didComponentInitAtTime("ImageInit", false, startTime, System.currentTimeMillis());
            }
            if (DiablobaseMonitor.getInstance().getErrorMonitor() != null) {
                DiablobaseMonitor.getInstance().getErrorMonitor()
                        .didOccurComponentInitError("ImageInit", "-1", e.getLocalizedMessage());
            }
        }
    }

    public void loadCircleImage(String url, ImageView imageView, @DrawableRes int defaultResId){
        // The circle processor goes through loadImageInternal, which drops it for GIF URLs when
        // the view is a TUrlImageView.
        loadImageInternal(url, imageView, defaultResId, new WGCropCircleBitmapProcessor());
    }

    public void loadCircleImage(String url, ImageView imageView, @DrawableRes int defaultResId, int borderWidth, int borderColorId){
        loadImageInternal(url, imageView, defaultResId, new WGCropCircleBitmapProcessor(borderWidth,borderColorId));
    }


    public void loadCircleImage(String url, ImageView imageView){
        // Unlike the other circle overloads, this one asks for the circle through Options handled
        // by the loader and sets no default resource.
        Options options = new Options();
        options.setCircle(true);
        loadImage(url, imageView, options);
    }

    public void loadRoundImage(String url, ImageView view, float radius) {
        loadImage(url, view, 0, radius, 0, AbsImageLoader.CornerType.ALL, Gravity.CENTER);
    }

    public void loadRoundImageWithRadiusRes(String url, ImageView view, @DimenRes int radiusRes) {
        // getDimension returns pixels as a float, e.g. a 4dp resource at density 2.0 gives 8.0.
        loadRoundImage(url, view, view.getResources().getDimension(radiusRes));
    }

    public void loadRoundImage(String url, ImageView view, float radius, int gravity) {
        loadImage(url, view, 0, radius, 0, AbsImageLoader.CornerType.ALL, gravity);
    }

    public void loadRoundImageWithRadiusRes(String url, ImageView view, @DrawableRes int defaultResId, @DimenRes int radiusRes) {
        loadRoundImage(url, view, defaultResId, view.getResources().getDimension(radiusRes));
    }

    public void loadRoundImage(String url, ImageView view, float radius, float innerStokeWidth, AbsImageLoader.CornerType cornerType) {
        loadImage(url, view, 0, radius, innerStokeWidth, cornerType, Gravity.CENTER);
    }

    public void loadRoundImage(String url, ImageView view, float radius, float innerStokeWidth,  AbsImageLoader.CornerType cornerType,  int gravity) {
        loadImage(url, view, 0, radius, innerStokeWidth, cornerType, gravity);
    }

    public void loadRoundImage(String url, ImageView view, @DrawableRes int defaultResId, float radius, float innerStokeWidth,  AbsImageLoader.CornerType cornerType) {
        loadImage(url, view, defaultResId, radius, innerStokeWidth, cornerType, Gravity.CENTER);
    }

    public void loadRoundImage(String url, ImageView view, @DrawableRes int defaultResId, float radius) {
        loadImage(url, view, defaultResId, radius, 0, AbsImageLoader.CornerType.ALL, Gravity.CENTER);
    }

    public void loadRoundImage(String url, ImageView view, @DrawableRes int defaultResId, float radius, int gravity) {
        loadImage(url, view, defaultResId, radius, 0, AbsImageLoader.CornerType.ALL, gravity);
    }

    public void loadImage(String imageUrl, ImageView view, Options options) {
        imageUrl = filterUrl(imageUrl);
        getImageLoader().loadImage(imageUrl, view, options);
    }

    public void loadImage(String imageUrl, Options options) {
        imageUrl = filterUrl(imageUrl);
        getImageLoader().loadImage(imageUrl, options);
    }

    public void loadDrawableImage(String imageUrl, Options options) {
        imageUrl = filterUrl(imageUrl);
        getImageLoader().loadDrawableImage(imageUrl, options);
    }

    public void loadImage(String imageUrl, ImageView view) {
        imageUrl = filterUrl(imageUrl);
        getImageLoader().loadImage(imageUrl, view, null);
    }

    /**
    * url map to ab value
    * @param url original url
    */
    public void registerImageAb(String url, String module, String identifier, String abUrl) {
        // Takes effect only for loads made while the stored settings have openABT set.
        mImageAbMapping.registerAbUrlFilter(url, module, identifier, abUrl);
    }

    private boolean isGif(String url){
        // Null or empty URLs count as non-GIF.
        if(TextUtils.isEmpty(url)){
            return false;
        }
        // Lower-casing lets '.GIF' match too, and the '.gif?' check catches URLs with a query,
        // e.g. 'a.gif?w=10', which endsWith would miss.
        String path = url.toLowerCase();
        if(path.endsWith(".gif") || path.contains(".gif?")){
            return true;
        }
        return false;
    }

    private void loadImageInternal(String imageUrl, ImageView view, @DrawableRes int defaultResId, BitmapProcessor processor){
        // the gif check looks at the url before AB mapping
        String originUrl = imageUrl;
        imageUrl = filterUrl(imageUrl);
        // TUrlImageView receives the placeholder and error ids directly, even when defaultResId is
        // 0.
        if(view instanceof TUrlImageView){
            TUrlImageView urlImageView = (TUrlImageView)view;
            urlImageView.setErrorImageResId(defaultResId);
            urlImageView.setPlaceHoldImageResId(defaultResId);

            PhenixOptions phenixOptions = null;
            // GIF URLs load without the processor on this path only; the Phenix path below applies
            // it regardless of the URL.
            if(processor != null && !isGif(originUrl))
            {
                phenixOptions = new PhenixOptions();
                phenixOptions.bitmapProcessors(processor);
            }
            urlImageView.setImageUrl(imageUrl, phenixOptions);
        }else{
            PhenixCreator creator = Phenix.instance().load(imageUrl);
            // Zero means no default resource, so placeholder and error stay unset.
            if (defaultResId != 0) {
                creator.placeholder(defaultResId)
                       .error(defaultResId);
            }

            // Wraps the single processor in an array; with no processor, null is passed to
            // bitmapProcessors.
            BitmapProcessor[] processors = null;
            if(processor != null) {
                processors = new BitmapProcessor[1];
                processors[0] = processor;
            }
            creator.bitmapProcessors(processors).into(view);
        }
    }

    public void loadImage(String imageUrl, ImageView view, @DrawableRes int defaultResId, float radius, float innerStokeWidth, AbsImageLoader.CornerType cornerType, int gravity) {
        imageUrl = filterUrl(imageUrl);
        // AGImageView rounds by drawing over the view, so its bitmap is loaded with no processor,
        // while other views get the corners cut into the bitmap.
        if(view instanceof AGImageView){
            switch (cornerType){
                // The four radius arguments get radius in positions 1 and 2 for TOP, 1 and 4 for
                // LEFT, and 2 and 3 for RIGHT; any other type, ALL included, fills all four,
                // always with a transparent colour.
                case TOP:
                    ((AGImageView)view).setRoundedCornersOverView(radius, radius, 0, 0, innerStokeWidth, Color.TRANSPARENT, gravity);
                    break;
                case LEFT:
                    ((AGImageView)view).setRoundedCornersOverView(radius, 0, 0, radius, innerStokeWidth, Color.TRANSPARENT, gravity);
                    break;
                case RIGHT:
                    ((AGImageView)view).setRoundedCornersOverView(0, radius, radius, 0, innerStokeWidth, Color.TRANSPARENT, gravity);
                    break;
                default:
                    ((AGImageView)view).setRoundedCornersOverView(radius, radius, radius, radius, innerStokeWidth, Color.TRANSPARENT, gravity);
            }
            loadImageInternal(imageUrl, view, defaultResId, null);
        }else{
            // Radius and stroke are truncated to int (7.9f becomes 7), and the corner type is
            // mapped by enum name, so valueOf throws IllegalArgumentException if the processor's
            // enum lacks that name.
            loadImageInternal(imageUrl, view, defaultResId, new RoundedCornersBitmapProcessor((int)radius, (int)innerStokeWidth, RoundedCornersBitmapProcessor.CornerType.valueOf(cornerType.toString())));
        }
    }

    /**
     * Emits two hex characters per byte, high nibble first; null or empty input gives an empty
     * string.
     */
    public String bytes2HexString(byte[] b) {
        if (b == null) {
            return "";
        } else {
            int len = b.length;
            if (len <= 0) {
                return "";
            } else {
                char[] out = new char[len << 1];

                int i;
                for(i = 0; i < len; ++i) {
                    // Masking before the shift keeps negative bytes in range: -1 (0xFF) gives 240
                    // >> 4 = 15 and 15 & -1 = 15, so "FF"; 0x3C gives '3' and 'C'.
                    out[2 * i] = hexDigits[(240 & b[i]) >> 4];
                    out[2 * i + 1] = hexDigits[15 & b[i]];
                }

                return new String(out);
            }
        }
    }

    /**
     * Edits the given bitmap in place through setPixel and returns that same object, so it must be
     * mutable or Android throws IllegalStateException.
     */
    public Bitmap getImageToChange(Bitmap bitmap, float percentAlpha) {
        if (bitmap == null) {
            return null;
        } else {
            int bitmapH = bitmap.getWidth();
            int bitmapW = bitmap.getHeight();

            // The outer loop walks rows (i up to getHeight) and the inner loop columns (j up to
            // getWidth), matching getPixel(x, y) called as (j, i).
            for(int i = 0; i < bitmapW; ++i) {
                for(int j = 0; j < bitmapH; ++j) {
                    int color = bitmap.getPixel(j, i);
                    int green = Color.green(color);
                    int red = Color.red(color);
                    int blue = Color.blue(color);
                    int alpha = Color.alpha(color);
                    float offset = (float)i * 1.0F / (float)bitmapW;
                    // Rows past the middle fade linearly toward zero: with 100 rows halfW is 50,
                    // and row 75 at alpha 255 loses (25 / 50) * 255 = 127 after truncation,
                    // leaving 128.
                    if (offset > 0.5F) {
                        int halfW = bitmapW / 2;
                        if (halfW > 0) {
                            alpha -= (int)(((float)i - 1.0F * (float)halfW) / (float)halfW * (float)alpha);
                        }
                    }

                    // Every pixel is then scaled by percentAlpha, e.g. 128 * 0.5 gives 64; this
                    // code does not clamp percentAlpha to 0..1.
                    color = Color.argb((int)((float)alpha * percentAlpha), red, green, blue);
                    bitmap.setPixel(j, i, color);
                }
            }

            return bitmap;
        }
    }

    /**
     * Matches signatures at the start of the hex text of the array. Checks run in order and the
     * first hit wins. Null, empty or unmatched data returns TYPE_JPG; TYPE_UNKNOWN is never
     * returned.
     */
    public ImageType getImageType(byte[] data){
        // The entire array is converted to hex before matching, so the cost grows with the data
        // length, not just the header.
        String fileHead = bytes2HexString(data).toUpperCase();
        if(fileHead.startsWith("FFD8FF")){
            return ImageType.TYPE_JPG;
        }
        if (fileHead.startsWith("89504E47")){
            return ImageType.TYPE_PNG;
        }
        if (fileHead.startsWith("47494638")){
            return ImageType.TYPE_GIF;
        }
        if (fileHead.startsWith("49492A00") || fileHead.startsWith("4D4D002A")){
            return ImageType.TYPE_TIFF;
        }
        if (fileHead.startsWith("424D")){
            return ImageType.TYPE_BMP;
        }
        // endsWith compares against the last bytes of the whole array, so this match needs both
        // the start and the end of the data to fit.
        if (fileHead.startsWith("52494646") && fileHead.endsWith("57454250")){
            return ImageType.TYPE_WEBP;
        }
        if (fileHead.startsWith("00000100") || fileHead.startsWith("00000200")){
            return ImageType.TYPE_ICO;
        }
        return ImageType.TYPE_JPG;
    }

    /**
     * Compresses to JPEG at quality 100, then encodes with Base64.DEFAULT, which inserts line
     * breaks; a null bitmap returns null.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public ImageType getPictureType(Bitmap bitmap) {
        // getByteCount sizes the buffer to the pixel data, copyPixelsToBuffer fills it, and
        // array() exposes the backing bytes; a null bitmap throws NullPointerException here.
        int bitsize = bitmap.getByteCount();
        ByteBuffer bbuf = ByteBuffer.allocate(bitsize);
        byte[] data = null;
        bitmap.copyPixelsToBuffer(bbuf);
        data = bbuf.array();
        return getImageType(data);
    }

    public enum ImageType{
        TYPE_JPG("jpg"), TYPE_PNG("png"), TYPE_GIF("gif"),TYPE_TIFF("tiff"), TYPE_BMP("bmp")
        , TYPE_WEBP("webp"), TYPE_ICO("ico"), TYPE_UNKNOWN("unknown");

        /**
         * Public and non-final, so callers can reassign it; getValue returns this same field.
         */
        public String value;

        ImageType(String arg){
            value = arg;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Indexed by a nibble value from 0 to 15; its letters are upper case, so bytes2HexString
     * output is already upper case.
     */
    private static final char hexDigits[] = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
}
