/*
 * A text view that adds emotion image spans to any non-null text set on it before it is displayed.
 */
package com.r2.diablo.arch.component.uikit.emotion;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class EmotionTextView extends AppCompatTextView {
	
	
	public EmotionTextView(Context context) {
		super(context);
		init();
	}

	public EmotionTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmotionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init(){

	}


    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
		if (text == null) {
			super.setText(text, type);
		}else{
			// Spans go on a fresh copy, so the caller's text is left as it is; the helper's return
			// value is unused because it sets spans on s in place.
			Spannable s = new SpannableString(text);
			EmotionHelper.replaceEmotionText(getContext(), EmotionTextView.this, s);
			super.setText(s, type);
		}
	}
}
