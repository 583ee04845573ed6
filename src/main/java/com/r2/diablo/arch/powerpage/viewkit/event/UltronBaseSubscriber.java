package com.r2.diablo.arch.powerpage.viewkit.event;

/**
 * A handler of one kind of page event, found by its namespace and key (UltronEventNsMap).
 */
public abstract class UltronBaseSubscriber {
}
