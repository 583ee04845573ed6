/*
 * EditText whose text-selection and cursor-insertion menus keep only the whitelisted system
 * actions. It can also add a "new line" action. One callback is registered for both menus; the
 * insertion menu is registered only on API 23 and up. Each time a menu is prepared, filterMenuItem
 * removes system items that are not whitelisted. When the field has text and its input settings
 * allow it, a menu resource is inflated that adds an item. Tapping that item sends an Enter key
 * down and up.
 */
package com.r2.diablo.arch.component.uikit;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;

import com.r2.diablo.arch.component.uikit.emotion.EmotionEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 可以自定义选中文本的 Menu 的 EditText
 */
public class CustomMenuEditText extends EmotionEditText {
    private static final String TAG = CustomMenuEditText.class.getName();
    public static final int ACTION_UNDO = android.R.id.undo;
    public static final int ACTION_SELECT_ALL = android.R.id.selectAll;
    public static final int ACTION_CUT = android.R.id.cut;
    public static final int ACTION_COPY = android.R.id.copy;
    public static final int ACTION_PASTE = android.R.id.paste;
    public static final int ACTION_SELECT = android.R.id.startSelectingText;
    public static final int ACTION_SHARE = android.R.id.shareText;
    public static final int ACTION_CLIPBOARD = android.R.id.selectTextMode;
    public static final int ACTION_INPUT = android.R.id.switchInputMethod;


    /**
     * The system item ids this class controls. Items with other ids are never removed.
     */
    private Integer[] allItems = {ACTION_SELECT_ALL, ACTION_CUT, ACTION_COPY, ACTION_PASTE, ACTION_INPUT, ACTION_SELECT, ACTION_CLIPBOARD, ACTION_UNDO, ACTION_SHARE};
    /**
     * Default whitelist: select all, copy and paste.
     */
    private Integer[] saveItems = {ACTION_SELECT_ALL, ACTION_COPY, ACTION_PASTE};

    /**
     * Replaces the whitelist. It is applied the next time a menu is prepared.
     */
    public void setSaveItems(Integer[] saveItems) {
        this.saveItems = saveItems;
    }

    public CustomMenuEditText(Context context) {
        super(context);
        init();
    }

    public CustomMenuEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomMenuEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Field initializers run right after the super constructor, so callback is already set
        // when init registers it.
        setCustomSelectionActionModeCallback(callback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setCustomInsertionActionModeCallback(callback);
        }
    }

    public ActionMode.Callback callback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            filterMenuItem(menu);
            // This is an exact comparison: a multi-line text type (TYPE_CLASS_TEXT |
            // TYPE_TEXT_FLAG_MULTI_LINE) is not equal to plain TYPE_CLASS_TEXT and qualifies,
            // while a plain single-line text field does not.
            boolean addNewLine = getInputType() != InputType.TYPE_CLASS_TEXT &&
                    ((getImeOptions() == EditorInfo.IME_ACTION_NONE) || (getImeOptions() == EditorInfo.IME_ACTION_UNSPECIFIED));
            if (getText() != null && getText().length()
                    > 0 && addNewLine)
                mode.getMenuInflater().inflate(R.menu.selection_action_menu, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            int id = item.getItemId();
            if (id == R.id.new_line) {
                // 模拟按下并抬起回车键来插入换行
                boolean doSendKeyEvent = getInputType() != InputType.TYPE_CLASS_TEXT &&
                        ((getImeOptions() == EditorInfo.IME_ACTION_NONE) || (getImeOptions() == EditorInfo.IME_ACTION_UNSPECIFIED));
                if (doSendKeyEvent) {
                    dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                    dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                }
                mode.finish();
            }
            // Returning false lets the TextView handle its built-in items such as copy and paste
            // itself.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    };

    private void filterMenuItem(Menu menu) {
        // Ids are collected first and removed afterwards. Removing inside the index loop would
        // shift later items and skip some of them.
        List<Integer> deleteItems = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            int id = menuItem.getItemId();
            Log.d(TAG, "index = " + i + " size = " + menu.size() + " item = " + menuItem.getTitle() + " id = " + menuItem.getItemId());
            // An item is removed only if it is one of the controlled system ids and is not
            // whitelisted.
            if (Arrays.asList(allItems).contains(id)) {
                if (!Arrays.asList(saveItems).contains(id)) {
                    deleteItems.add(id);
                }
            }
        }
        if (deleteItems.size() > 0) {
            Log.d(TAG, "deleteItems.size = " + deleteItems.size());
            for (int index : deleteItems) {
                menu.removeItem(index);
            }
        }
    }
}
