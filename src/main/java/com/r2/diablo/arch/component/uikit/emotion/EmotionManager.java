/*
 * Holds the single emotion key map shared by the helper and the views, and forwards the text
 * conversion calls to EmotionHelper. init must run before conversions, because with an empty map
 * no spans are added; init also loads the recent usage list.
 */
package com.r2.diablo.arch.component.uikit.emotion;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.TextView;

import java.util.LinkedHashMap;

/**
 * 单例
 */
public enum EmotionManager {

	INSTANCE;

	/**
	 * Keeps insertion order; getEmotionMap hands out this same instance.
	 */
	private final LinkedHashMap<String, Emotion> emotionMap = new LinkedHashMap<String, Emotion>();

	public SpannableString convert2Emotion(Context context, TextView tv, String originText) {
		return EmotionHelper.convert2Emotion(context, tv, originText);
	}
	
	public Spannable replaceEmotionText(Context context, TextView tv, String originText) {
		return EmotionHelper.replaceEmotionText(context, tv, originText);
	}
	
	public Spannable replaceEmotionText(Context context, TextView tv, Spannable text){
		return EmotionHelper.replaceEmotionText(context, tv, text);
	}
	
	public Spannable replaceEmotionText(Context context, TextView tv, Editable s,int[] selStart, int mFrom, int mTo){
		return EmotionHelper.replaceEmotionText(context, tv, s, selStart, mFrom, mTo);
	}

	public Emotion getEmotion(String key) {
		return emotionMap.containsKey(key) ? emotionMap.get(key) : null;
	}

	public int getEmotionRes(String key) {
		Emotion emtion = getEmotion(key);
		return (emtion == null) ? 0 : emtion.resId;
	}

	public LinkedHashMap<String, Emotion> getEmotionMap(){
		return emotionMap;
	}

	public void init(LinkedHashMap<String, Emotion> EmotionMap) {
		setEmotionMap(EmotionMap);
        EmotionUsage.loadUsage();
	}

	public void setEmotionMap(LinkedHashMap<String, Emotion> EmotionMap) {
		// Null or empty input is ignored; otherwise entries merge in and replace equal keys, and
		// nothing is ever removed.
		if (EmotionMap == null || EmotionMap.size() <= 0) {
			return;
		}
		emotionMap.putAll(EmotionMap);
	}
}
