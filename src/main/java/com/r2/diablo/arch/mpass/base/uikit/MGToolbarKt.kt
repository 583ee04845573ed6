/*
 * Helpers for a search EditText: a clear icon in the right compound-drawable slot that appears
 * while the field has text and empties it when tapped, plus showing and hiding the soft keyboard.
 * setupClearButtonWithAction adds a TextWatcher that calls showClearIcon. It also installs a touch
 * listener that uses getDisplayDrawable for its hit test. The JvmName makes these callable from
 * Java as static methods of MGToolbarKt.
 */
@file:JvmName("MGToolbarKt")

package com.r2.diablo.arch.mpass.base.uikit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.r2.diablo.arch.mpass.base.R

/**
 * Compound drawables come in left, top, right, bottom order, so index 2 is the right-hand one.
 */
fun getDisplayDrawable(editText: EditText): Drawable? = editText.getCompoundDrawables()[2]


@SuppressLint("ClickableViewAccessibility")
fun setupClearButtonWithAction(editText: EditText) {
    editText.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            // Re-evaluated on every change, so the icon disappears as soon as the text becomes
            // empty.
            showClearIcon(editText, charSequence != null && charSequence.isNotEmpty())
        }

        override fun afterTextChanged(editable: Editable?) {}
    })
    editText.setOnTouchListener(object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val clearIcon = getDisplayDrawable(editText)
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A lift counts as a tap on the icon when it lands at or right of the icon's left
                // edge. Example: right 1000, compound padding right 40, icon width 48 gives a
                // threshold of 912.
                if (clearIcon != null && event.getRawX() >= editText.getRight() - editText.getCompoundPaddingRight() - clearIcon.getIntrinsicWidth()) {
                    editText.setText("")
                }
            }
            // Returning false lets the EditText still process the touch, for cursor placement and
            // focus.
            return false
        }
    })
}


/**
 * The left, top and bottom drawables are kept. When shown, an existing right drawable is reused,
 * otherwise the delete icon is loaded; when hidden, the right slot is cleared.
 */
fun showClearIcon(editText: EditText, shouldShowBomb: Boolean) = editText.setCompoundDrawablesWithIntrinsicBounds(
        editText.getCompoundDrawables()[0],
        editText.getCompoundDrawables()[1],
        if (shouldShowBomb) {
            if (editText.getCompoundDrawables().get(2) == null) {
                editText.getContext().getDrawable(R.drawable.mg_bar_delete_icon)
            } else {
                editText.getCompoundDrawables()[2]
            }
        } else {
            null
        }
        , editText.getCompoundDrawables()[3])

/**
 * 隐藏键盘
 */
fun hideKeyboard(focusView: EditText) {
    val imm = focusView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses the window token, so it needs the view to be attached but not focused.
    imm.hideSoftInputFromWindow(focusView.windowToken, 0)
}

/**
 * 显示键盘
 */
fun showKeyboard(focusView: EditText) {
    focusView.requestFocus()
    // Deferred to the view's message queue so the keyboard request runs after focus has been
    // taken.
    focusView.post {
        val imm = focusView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(focusView, 0)
    }
}
