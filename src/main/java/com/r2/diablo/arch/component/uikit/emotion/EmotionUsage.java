/*
 * Keeps a most-recent-last list of used emotion keys in memory and mirrors it to key-value storage
 * as one '#'-joined string. loadUsage fills the list from storage, and addUseEmotion moves or
 * appends a key, evicting the oldest once the list holds six. Each change is saved on one
 * background executor from a copy of the list. All state is static, so every caller shares one
 * list.
 */
package com.r2.diablo.arch.component.uikit.emotion;

import android.text.TextUtils;

import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

public class EmotionUsage {

    private static final String SP_EMOTION_USAGE = "sp_emotion_usage";
    private static final int RECENT_SIZE = 6;
    /**
     * The head is the oldest entry and the tail the newest.
     */
    private static LinkedList<String> sEmotionUsageList = new LinkedList<String>();
    private static final Executor sSaveExecutor = TaskExecutor.newSingleExecutor();

    public static List<String> getRecentEmotion() {
        return sEmotionUsageList;
    }

    public static void addUseEmotion(String emotionText) {
        // Index of an equal entry, or -1; TextUtils.equals makes null match null.
        int includePosition = contains(emotionText);
        // A known entry moves to the tail, and the new order is saved.
        if (includePosition >= 0) {
            sEmotionUsageList.remove(includePosition);
            sEmotionUsageList.offer(emotionText);
            saveUseEmotion();
            return;
        }

        // A new key added to a list of six or more drops the head first.
        if (sEmotionUsageList.size() >= RECENT_SIZE) {
            sEmotionUsageList.pollFirst();
        }

        sEmotionUsageList.offer(emotionText);
        saveUseEmotion();
    }

    private static int contains(String emotionText) {
        int index = 0;
        boolean include = false;
        for (String text : sEmotionUsageList) {
            if (TextUtils.equals(text, emotionText)) {
                include = true;
                break;
            }
            index++;
        }
        if (include) {
            return index;
        } else {
            return -1;
        }

    }

    public static void loadUsage() {
        String connection = EnvironmentSettings.getInstance().getKeyValueStorage().get(SP_EMOTION_USAGE, "");
        if (!TextUtils.isEmpty(connection)) {
            // Entries are split back on '#', so a key holding '#' loads as two entries; loading
            // appends to whatever the list already holds.
            String[] texts = connection.split("#");
            List<String> emotionList = Arrays.asList(texts);
            sEmotionUsageList.addAll(emotionList);
        }
    }

    private static void saveUseEmotion() {
        // The copy is taken on the calling thread, so later edits can't change what this save
        // writes.
        final List<String> snapshot = new ArrayList<String>(sEmotionUsageList);
        sSaveExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on one serial executor over a copy of the list taken on the calling
                // thread, so saves land in call order. The list holds at least the entry just
                // added, so a trailing '#' always exists to delete.
                StringBuilder connectBuilder = new StringBuilder();
                Iterator<String> iterator = snapshot.iterator();
                while (iterator.hasNext()) {
                    String emotionText = iterator.next();
                    connectBuilder.append(emotionText);
                    connectBuilder.append("#");
                }

                // remove the last character
                connectBuilder.deleteCharAt(connectBuilder.length() - 1);

                // save connect to cache
                EnvironmentSettings.getInstance().getKeyValueStorage().put
                        (SP_EMOTION_USAGE, connectBuilder.toString());
            }
        });
    }

}
