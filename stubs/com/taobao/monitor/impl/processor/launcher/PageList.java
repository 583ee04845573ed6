// Stand-in for Taobao APM (not served by any registry): the pages that count (white) or never count (black) as the launch's first page.
package com.taobao.monitor.impl.processor.launcher;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PageList {
    private static final Set<String> WHITE = new CopyOnWriteArraySet<>();
    private static final Set<String> BLACK = new CopyOnWriteArraySet<>();

    private PageList() {
    }

    public static void addWhitePage(String page) {
        WHITE.add(page);
    }

    public static void addBlackPage(String page) {
        BLACK.add(page);
    }

    /** Black pages never count; with white pages named, only they count. */
    public static boolean counts(String page) {
        return !BLACK.contains(page) && (WHITE.isEmpty() || WHITE.contains(page));
    }
}
