/*
 * A plain AppCompatTextView subclass; each of its three constructors only forwards to the matching
 * parent constructor.
 */
package com.r2.diablo.arch.mpass.base.uikit

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MGStateView : AppCompatTextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
