/*
 * Lets a holder prepare itself once its root view exists.
 */
package com.r2.diablo.arch.component.hradapter.viewholder;

import android.view.View;

public interface ViewHolder {

    /**
     * Called once, when the holder's root view has been created.
     */
    void onCreateView(View rootView);
}
