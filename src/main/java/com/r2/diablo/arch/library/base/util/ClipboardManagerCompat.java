/*
 * Wraps clipboard text access behind one small API. The base class uses the older
 * android.text.ClipboardManager text calls, while the subclass reads and writes a ClipData through
 * android.content.ClipboardManager. from() hands out the subclass, and every method fetches the
 * system service anew from the stored context.
 */
package com.r2.diablo.arch.library.base.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.text.ClipboardManager;

import com.r2.diablo.arch.library.base.log.L;

@SuppressWarnings("deprecation")
public class ClipboardManagerCompat {
    public Context mContext;

    public ClipboardManagerCompat(Context context) {
        this.mContext = context;
    }

    /**
     * The subclass is returned regardless of API level, so the base-class methods run only when
     * the base class is constructed directly.
     */
    public static ClipboardManagerCompat from(Context context) {
        return new ClipboardManagerHoneycomb(context);
    }

    public CharSequence getText() {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getText();
    }

    public boolean hasText() {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.hasText();
    }

    public void setText(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }

    @TargetApi(11)
    public static class ClipboardManagerHoneycomb extends ClipboardManagerCompat {

        public ClipboardManagerHoneycomb(Context context) {
            super(context);
        }

        @Override
        public CharSequence getText() {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData != null) {
                // Only the first item is read; an item holding no text returns null here, which
                // also makes hasText false.
                ClipData.Item item = clipData.getItemAt(0);
                if (item != null) {
                    return item.getText();
                }
            }
            return null;
        }

        @Override
        public boolean hasText() {
            // Derived from getText, so an empty-string clip counts as text while a clip without a
            // text item does not.
            return getText() != null;
        }

        @Override
        public void setText(CharSequence text) {
            try {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip gets the fixed label "label"; any exception from the system service is
                // logged and swallowed, so the caller sees no failure.
                clipboard.setPrimaryClip(ClipData.newPlainText("label", text));
            }catch (Exception e){
                L.e("Clipboard is broken");
            }
        }
    }

}
