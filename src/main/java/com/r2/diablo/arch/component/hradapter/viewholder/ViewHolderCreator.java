/*
 * Builds a holder of type VH for a parent and a view type.
 */
package com.r2.diablo.arch.component.hradapter.viewholder;

import android.view.ViewGroup;

public interface ViewHolderCreator<VH> {

    VH create(ViewGroup parent, int viewType);
}
