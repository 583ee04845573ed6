/*
 * Finds emotion keys written as bracketed runs in text and covers each known one with a
 * CenteredImageSpan sized to the line height. The public overloads measure the font of the given
 * view and then funnel into replaceEmotionTxt. That method picks the part of the text to scan,
 * either all of it or just the range newly typed in EmotionEditText, and runs
 * replaceWithImageSpan2 over it. It may report a new cursor position back through a one-element
 * array. Keys are looked up in the map held by EmotionManager, so that map must be filled before
 * any spans appear.
 */
package com.r2.diablo.arch.component.uikit.emotion;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class EmotionHelper {

	/**
	 * Cap on spans added in one scan; any further matches stay plain text.
	 */
	private final static int MAX_EMOTION_COUNT = 50;

	/**
	 * 将文本转换成可显示表情的文本
	 * 
	 * @param originText
	 *            需要转换的文本
	 */

	public static SpannableString convert2Emotion(Context context, TextView tv, String originText) {
		// The cast holds because the String overload builds a SpannableString; empty input gives
		// null.
		return (SpannableString) replaceEmotionText(context, tv, originText);
	}

	/**
	 * 将文本转换成可显示表情的文本
	 * 
	 * @param originText
	 *            需要转换的文本
	 */

	public static Spannable replaceEmotionText(Context context, TextView tv, String originText) {
		if (TextUtils.isEmpty(originText))
			return null;
		
		int fontHeight = 0;
		if(tv!=null){
			Paint.FontMetrics fm = tv.getPaint().getFontMetrics();
			// Bottom minus top is used for both width and height, so images are square at line
			// height; with no view the value stays 0.
			fontHeight = (int) (fm.bottom - fm.top);
		}

		Spannable text = new SpannableString(originText);

		// A null selection and a 0..0 range mean the whole text is scanned with no cursor update.
		return replaceEmotionTxt(context, text,null,0,0, fontHeight, fontHeight);
	}
	
	public static Spannable replaceEmotionText(Context context, TextView tv, Spannable text){
		int fontHeight = 0;
		if(tv!=null){
			Paint.FontMetrics fm = tv.getPaint().getFontMetrics();
			fontHeight = (int) (fm.bottom - fm.top);
		}

		return replaceEmotionTxt(context, text,null,0,0, fontHeight, fontHeight);
	}
	
	public static Spannable replaceEmotionText(Context context, TextView tv, Editable s,int[] selStart, int mFrom, int mTo) {
		int fontHeight = 0;
		if(tv!=null){
			Paint.FontMetrics fm = tv.getPaint().getFontMetrics();
			fontHeight = (int) (fm.bottom - fm.top);
		}
		
		return replaceEmotionTxt(context, s, selStart, mFrom, mTo, fontHeight, fontHeight);
	}
	
	private static Spannable replaceEmotionTxt(Context context, Spannable s,int[] selStart, int mFrom, int mTo, int width, int height) {
		int selectionStart=-1;
		if(selStart != null){
			if(selStart.length > 0){
				selectionStart = selStart[0];
			}
		}

		if (s.length() == 0) {
			return s;
		}


		// mFrom > mTo marks a deletion: nothing is scanned, and a cursor lying strictly between
		// the two moves to mTo.
		if (mFrom > mTo) {
			if(selectionStart< mFrom && selectionStart > mTo){
				if(selStart != null){
					if(selStart.length > 0){
						selStart[0] = mTo;
					}
				}
			}
			return s;
		}

		String originText = s.toString();


		String text = null;
		// A range starting at 0 scans the whole text; otherwise only the new part is scanned, so
		// '[ok]' inserted at 5 scans 5..9 and the span offsets add the 5 back.
		if(mFrom<=0||mTo<=0){
			text = originText;
		}else{
			text = originText.substring(mFrom, mTo);
		}

		int start = replaceWithImageSpan2(context, s, mFrom, width, height, text, selectionStart);
		if(start > -1){
			if(selStart != null){
				if(selStart.length > 0){
					selStart[0] = start;
				}
			}
		}
		
		return s;
	}

	/**
	 * Looks up each map key anywhere in the text and spans every occurrence up to the cap. It
	 * returns the end of a match the cursor sits inside, or -1.
	 */
	private static int replaceWithImageSpan(Context context, Spannable s,
			int mFrom, int width, int height, String text, int selectionStart) {
        LinkedHashMap<String, Emotion> emotionMap = EmotionManager.INSTANCE.getEmotionMap();

    	int emotionCount = 0;
		int size = emotionMap.size();
        if(context == null)
			return -1;

		int selectionStart2 = -1;

		Set<Map.Entry<String, Emotion>> entrySet = emotionMap.entrySet();
		for (Map.Entry<String, Emotion> entry2 : entrySet) {
            String key = entry2.getKey();
            int resId = entry2.getValue().resId;

            int iKeyLen = key.length();
            // 向Spannable中添加表情
            int startTxtIndex = 0;
            int iEmotionBeginIndex   = 0; // 表情起始位置
            int iTxtLen = text.length();
            
            if(!text.contains(key)){
            	continue;
            }

            Drawable drawable = context.getResources().getDrawable(resId);
            if (drawable == null) {
                continue;
            }

            drawable.setBounds(0, 0, width, height);

            while (iEmotionBeginIndex != -1 && (startTxtIndex + iKeyLen) <=  iTxtLen && emotionCount < MAX_EMOTION_COUNT) {
                iEmotionBeginIndex = text.indexOf(key, startTxtIndex);
                if (iEmotionBeginIndex != -1) {
                    CenteredImageSpan span = new CenteredImageSpan(drawable,ImageSpan.ALIGN_BOTTOM);



                	int iEmotionEndIndex= iEmotionBeginIndex + iKeyLen;

                	// A cursor strictly inside a match jumps to the match's end.
                	if(selectionStart<iEmotionEndIndex && iEmotionBeginIndex<selectionStart){
                		selectionStart2 = iEmotionEndIndex;
                	}
        	
                    s.setSpan(span, mFrom+iEmotionBeginIndex,mFrom + iEmotionEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    startTxtIndex = iEmotionEndIndex ;
                    emotionCount++;
                }
            }
        }
		return selectionStart2;
    }

	
	/**
	 * Scans for '[' and the first ']' after it, then looks the whole bracketed run up in the map,
	 * brackets included. In 'a[ok]b' the run 1..4 becomes a span over 1..5 plus mFrom. The loop
	 * stops one short of the end because a final '[' cannot close.
	 */
	public static int replaceWithImageSpan2(Context context, Spannable s,
			int mFrom, int width, int height, String text, int selectionStart) {
        LinkedHashMap<String, Emotion> emotionMap = EmotionManager.INSTANCE.getEmotionMap();

    	int emotionCount = 0;
        
		int selectionStart2 = -1;
        int textLength = text.length();
        
        int bracketIndex = -1;
        for(int i=0; i<textLength-1 && emotionCount < MAX_EMOTION_COUNT; i++){
        	if(text.charAt(i) != '['){
        		continue;
        	}
        	
        	int iEmotionEndIndex  = 0; // 表情结束位置
        	
        	bracketIndex = i;

        	//查找右半边
        	for(int j=i+1; j<text.length(); j++){
        		if(text.charAt(j) == ']'){
        			iEmotionEndIndex = j;
        			break;
        		}
        	}
        	
        	// 0 means no ']' was found, since any match sits at i+1 or later; the lone '[' is then
        	// skipped.
        	if(iEmotionEndIndex != 0){
        		
        		String emotion = text.substring(bracketIndex, iEmotionEndIndex+1);

        		// A run that is not in the map is still skipped whole, so in '[[ok]' the inner
        		// '[ok]' is never matched.
        		Emotion e = emotionMap.get(emotion);
        		if(e != null){
        			Drawable drawable = context.getResources().getDrawable(e.resId);
        		
        			drawable.setBounds(0, 0, width, height);
        		
        			// draw ignores the alignment and centers the image itself.
        			CenteredImageSpan span = new CenteredImageSpan(drawable,ImageSpan.ALIGN_BOTTOM);
        		
                	s.setSpan(span, bracketIndex+mFrom,iEmotionEndIndex+mFrom + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                
        			emotionCount++;
        		}
        		
        		// continue scanning after the closing bracket
        		i = iEmotionEndIndex;
        		
        	}

        }

		return selectionStart2;
    }
}
