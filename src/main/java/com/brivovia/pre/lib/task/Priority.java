/*
 * mValue orders queued tasks, lowest first: HIGH (-1), NORMAL (0), LOW (1); mText labels the
 * priority in stats.
 */
package com.brivovia.pre.lib.task;

/**
 * 优先级
 */
public enum Priority {
    // 高优先级
    HIGH(-1, "high"),
    // 普通优先级
    NORMAL(0, "normal"),
    // 低优先级
    LOW(1, "low");

    public int mValue;
    public String mText;

    Priority(int value, String text) {
        mValue = value;
        mText = text;
    }
}
