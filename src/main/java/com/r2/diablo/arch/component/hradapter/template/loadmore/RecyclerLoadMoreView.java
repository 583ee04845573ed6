/*
 * A TextView styled as a centered load-more row, used by LoadMoreView's factories for their state
 * views. Every constructor runs initDefaultView after the superclass has applied any XML
 * attributes, so the default text, size, color and padding replace them. Callers restyle the row
 * afterwards through the setMore methods.
 */
package com.r2.diablo.arch.component.hradapter.template.loadmore;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.r2.diablo.arch.component.hradapter.R;

@SuppressLint("AppCompatCustomView")
public final class RecyclerLoadMoreView extends TextView {
	public RecyclerLoadMoreView(Context context) {
		super(context);
		initDefaultView();
	}

	public RecyclerLoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaultView();
	}

	public RecyclerLoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initDefaultView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RecyclerLoadMoreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initDefaultView();
	}

	/**
	 * getDimension already returns pixels, so setMoreTextSize applies the size with
	 * COMPLEX_UNIT_PX to avoid scaling it twice. The 12dp vertical padding becomes 24px top and
	 * bottom at density 2.0; the int cast truncates any fraction.
	 */
	public void initDefaultView() {
		setGravity(Gravity.CENTER);
		setMoreText(R.string.hradapter_text_load_more_loading_view);
		setMoreTextSize(getResources().getDimension(R.dimen.hradapter_size_load_more_loading_view));
		setMoreTextColor(R.color.hradapter_color_load_more_loading_view);
		int textPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		setMoreTextPadding(0, textPadding, 0, textPadding);
	}

	/**
	 * Takes a color resource id, not a color value; the id is resolved through the resources
	 * first.
	 */
	public void setMoreBackground(@ColorRes int color) {
		super.setBackgroundColor(getResources().getColor(color));
	}

	public void setMoreText(CharSequence text) {
		super.setText(text);
	}

	public void setMoreText(@StringRes int res) {
		super.setText(getResources().getString(res));
	}

	/**
	 * Also takes a resource id, like setMoreBackground.
	 */
	public void setMoreTextColor(@ColorRes int color) {
		super.setTextColor(getResources().getColor(color));
	}

	public void setMoreTextPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
	}

	/**
	 * The size is in pixels, not scaled pixels.
	 */
	public void setMoreTextSize(float size) {
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
