/*
 * The two values that a thread annotation can name.
 */
package cn.selberix.ucc.tools.annotation;

/**
 * The threads a method can be marked to run on: the main thread or the client's own handler thread.
 */
public enum ThreadType {
    MAIN,
    UCC
}
