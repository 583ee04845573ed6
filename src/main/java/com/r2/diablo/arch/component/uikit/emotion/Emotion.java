/*
 * Pairs the text key of an emotion with the drawable resource shown in its place.
 */
package com.r2.diablo.arch.component.uikit.emotion;

import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;

@Keep
public class Emotion{
	public String name;
	@DrawableRes
	public int resId;
	
	public Emotion(String name,@DrawableRes int resId) {
		this.name = name;
		this.resId = resId;
	}
}
