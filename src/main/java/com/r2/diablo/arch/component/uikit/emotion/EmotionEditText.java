/*
 * An edit text that turns emotion keys into image spans as the user types. It passes only the
 * range of changed text to EmotionHelper, then moves the cursor to the position the helper
 * reports.
 */
package com.r2.diablo.arch.component.uikit.emotion;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EmotionEditText extends AppCompatEditText {
	private int mFrom;
	private int mTo;
	public EmotionEditText(Context context) {
		super(context);
		init();
	}

	public EmotionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmotionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init(){
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// For an insert or a replacement, mFrom..mTo is the new text: 3 chars at 5 gives 5..8.
				mFrom = start;
				// A pure deletion has count 0, so mTo becomes start minus the removed length,
				// which is below mFrom: deleting 2 chars at 5 gives 5..3, which the helper treats
				// as a deletion.
				mTo = count > 0 ? start+count : start-before;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A one-element array lets the helper hand back a moved cursor.
				int[] selStart = { getSelectionStart() };
				EmotionHelper.replaceEmotionText(getContext(), EmotionEditText.this,
						s, selStart, mFrom, mTo);

				if (selStart[0] != getSelectionStart()) {
					setSelection(selStart[0]);
				}
			}
		});
		
	}
}
