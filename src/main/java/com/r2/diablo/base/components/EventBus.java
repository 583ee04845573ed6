/*
 * Keeps one copy-on-write handler list per event type in a concurrent map. publish looks up
 * event.getType() exactly, so handlers subscribed to a supertype or interface of that type are not
 * called.
 */
package com.r2.diablo.base.components;

import com.r2.diablo.base.events.Event;
import com.r2.diablo.base.events.EventHandler;
import com.r2.diablo.base.events.Subscriber;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus (a component, also provided as {@link Subscriber}). {@link #publish} hands
 * the event, on the publishing thread, to every handler subscribed to its type.
 */
public class EventBus implements Subscriber {
    private final ConcurrentHashMap<Class<?>, List<EventHandler<?>>> handlers = new ConcurrentHashMap<>();

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<T> handler) {
        Preconditions.checkNotNull(type, "Null type");
        Preconditions.checkNotNull(handler, "Null handler");
        List<EventHandler<?>> list = handlers.get(type);
        if (list == null) {
            // Using putIfAbsent and then re-reading means two threads subscribing the first
            // handlers for a type add to the same list, so neither handler is lost.
            handlers.putIfAbsent(type, new CopyOnWriteArrayList<>());
            list = handlers.get(type);
        }
        list.add(handler);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event, "Null event");
        List<EventHandler<?>> list = handlers.get(event.getType());
        if (list == null) {
            return;
        }
        // The list iterates over a snapshot, so a handler subscribed during publish first receives
        // the next event. A handler that throws stops the remaining handlers from being called.
        for (EventHandler handler : list) {
            handler.handle(event);
        }
    }
}
