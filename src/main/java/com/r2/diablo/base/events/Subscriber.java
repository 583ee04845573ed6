package com.r2.diablo.base.events;

/** Subscribes handlers to events by type; the app's component {@code EventBus} is one. */
public interface Subscriber {
    <T> void subscribe(Class<T> type, EventHandler<T> handler);
}
