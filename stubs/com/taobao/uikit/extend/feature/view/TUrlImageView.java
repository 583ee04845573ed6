// Stand-in for the Taobao UI kit feature views (not served by any registry): an ImageView that loads its URL through Phenix. While the image is fetched it shows the
// placeholder, then the image (through its shape features), or the error image on failure.
package com.taobao.uikit.extend.feature.view;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.taobao.phenix.intf.Phenix;
import com.taobao.phenix.intf.PhenixCreator;
import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;
import com.taobao.uikit.extend.feature.features.PhenixOptions;
import com.taobao.uikit.feature.features.AbsFeature;
import com.taobao.uikit.feature.features.ImageShapeFeature;

import java.util.ArrayList;
import java.util.List;

public class TUrlImageView extends ImageView {

    public interface FinalUrlInspector {
        String inspectFinalUrl(String url, int width, int height);
    }

    private List<AbsFeature<? super ImageView>> features;
    private FinalUrlInspector finalUrlInspector;
    private int placeHoldImageResId;
    private int errorImageResId;
    private Drawable placeHoldForeground;
    private boolean fadeIn;
    private boolean skipAutoSize;
    private boolean autoRelease = true;
    private PhenixOptions phenixOptions;
    private IPhenixListener<SuccPhenixEvent> succListener;
    private IPhenixListener<FailPhenixEvent> failListener;
    private PhenixCreator request;

    public TUrlImageView(Context context) {
        super(context);
    }

    public TUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TUrlImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Views release nothing here: images stay until replaced. */
    public static void registerActivityCallback(Application application) {
    }

    public AbsFeature<? super ImageView> findFeature(Class<? extends AbsFeature<? super ImageView>> cls) {
        if (features != null) {
            for (AbsFeature<? super ImageView> feature : features) {
                if (cls.isInstance(feature)) {
                    return feature;
                }
            }
        }
        return null;
    }

    public void addFeature(AbsFeature<? super ImageView> feature) {
        if (features == null) {
            features = new ArrayList<>();
        }
        feature.setHost(this);
        features.add(feature);
    }

    public void removeFeature(Class<? extends AbsFeature<? super ImageView>> cls) {
        AbsFeature<? super ImageView> feature = findFeature(cls);
        if (feature != null) {
            features.remove(feature);
        }
    }

    public void setFadeIn(boolean fadeIn) {
        // The flag is kept but never read in this stub, so images appear at once; the UI kit's
        // view fades a loaded image in when this is set.
        this.fadeIn = fadeIn;
    }

    public void setFinalUrlInspector(FinalUrlInspector inspector) {
        finalUrlInspector = inspector;
    }

    public void setSkipAutoSize(boolean skip) {
        skipAutoSize = skip;
    }

    public boolean getAutoRelease() {
        return autoRelease;
    }

    public void setAutoRelease(boolean autoRelease) {
        this.autoRelease = autoRelease;
    }

    public int getPlaceHoldImageResId() {
        return placeHoldImageResId;
    }

    public void setPlaceHoldImageResId(int resId) {
        placeHoldImageResId = resId;
    }

    public void setErrorImageResId(int resId) {
        errorImageResId = resId;
    }

    public void setPlaceHoldForeground(Drawable drawable) {
        placeHoldForeground = drawable;
    }

    public void setPhenixOptions(PhenixOptions options) {
        phenixOptions = options;
    }

    /** Hears of the image first; true keeps the view from showing it. */
    public void succListener(IPhenixListener<SuccPhenixEvent> listener) {
        succListener = listener;
    }

    /** Hears of a failure first; true keeps the view from showing the error image. */
    public void failListener(IPhenixListener<FailPhenixEvent> listener) {
        failListener = listener;
    }

    public void setImageUrl(String url) {
        load(url, phenixOptions);
    }

    public void setImageUrl(String url, PhenixOptions options) {
        load(url, options);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (features != null && drawable != null) {
            for (AbsFeature<? super ImageView> feature : features) {
                if (feature instanceof ImageShapeFeature) {
                    drawable = ((ImageShapeFeature) feature).wrapImageDrawable(drawable);
                }
            }
        }
        super.setImageDrawable(drawable);
    }

    /** A new URL drops the request of the last one; null loads nothing. */
    private void load(String url, PhenixOptions options) {
        if (request != null) {
            request.cancel();
            request = null;
        }
        if (url == null) {
            return;
        }
        String finalUrl = finalUrlInspector != null ? finalUrlInspector.inspectFinalUrl(url, getWidth(), getHeight()) : url;
        final PhenixCreator creator = Phenix.instance().load(finalUrl);
        if (options != null) {
            options.applyTo(creator);
        }
        creator.memCacheMissListener(event -> {
            if (placeHoldForeground != null) {
                setImageDrawable(placeHoldForeground);
            } else if (placeHoldImageResId != 0) {
                setImageDrawable(getContext().getDrawable(placeHoldImageResId));
            }
            return true;
        });
        creator.succListener(event -> {
            request = null;
            if (succListener == null || !succListener.onHappen(event)) {
                setImageDrawable(event.getDrawable());
            }
            return true;
        });
        creator.failListener(event -> {
            request = null;
            if ((failListener == null || !failListener.onHappen(event)) && errorImageResId != 0) {
                setImageDrawable(getContext().getDrawable(errorImageResId));
            }
            return true;
        });
        request = creator;
        creator.fetch();
    }
}
