// Stand-in for AbilityKit's com.taobao.android.abilitykit.ability.pop.render.AKPopContainer (not
// served by any registry): a dimmed full-window frame with the content at the bottom, sized by
// the params' rates of the window; the dismiss animation ends at once.
package com.taobao.android.abilitykit.ability.pop.render;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext;
import com.taobao.android.abilitykit.ability.pop.model.AKPopParams;

public class AKPopContainer<P extends AKPopParams, C extends AKUIAbilityRuntimeContext> extends FrameLayout
        implements IAKPopContainer<P, C> {
    private View content;
    private Callback callback;

    public AKPopContainer(Context context) {
        super(context);
        setBackgroundColor(Color.argb(128, 0, 0, 0));
    }

    @Override
    public View onCreateView(C context, P params, View viewAttachTo, Callback callback, IAKPopRender<P, C> render) {
        this.callback = callback;
        content = render.createView(context, params);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
        changeSize(params.widthRate, params.heightRate);
        return this;
    }

    @Override
    public void changeSize(float widthRate, float heightRate) {
        if (content == null) {
            return;
        }
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.width = Math.round(metrics.widthPixels * widthRate);
        lp.height = Math.round(metrics.heightPixels * heightRate);
        content.setLayoutParams(lp);
    }

    @Override
    public void doDismissAnimation() {
        if (callback != null) {
            callback.onDismissAnimationEnd();
        }
    }
}
