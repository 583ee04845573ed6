/*
 * Search bar container that inflates its own children on construction and shares one click
 * listener between itself, its search icon and its text switcher.
 */
package com.r2.diablo.arch.mpass.base.uikit

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.r2.diablo.arch.mpass.base.R

class MainSearchbar : ConstraintLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    fun getAutoTextSwitcher(): AutoTextSwitcher = findViewById(R.id.ats_search)

    fun init() {
        // Attaches the inflated layout to this view, and every constructor runs it, so child
        // lookups work afterward.
        val view = LayoutInflater.from(context)
        view.inflate(R.layout.mg_main_search_auto_text_switcher, this, true)
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // Children consume their own taps, so the listener is copied onto them; a missing child is
        // skipped.
        super.setOnClickListener(listener)
        findViewById<View>(R.id.iv_search)?.setOnClickListener(listener)
        findViewById<View>(R.id.ats_search)?.setOnClickListener(listener)
    }

}
