/*
 * Immutable pair of a Class token and a payload of that type, for handlers typed by the same
 * class.
 */
package com.r2.diablo.base.events;

/** An event of a type, carrying its payload, as published on the component {@code EventBus}. */
public class Event<T> {
    private final Class<T> type;
    private final T payload;

    public Event(Class<T> type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    public Class<T> getType() {
        return type;
    }

    public T getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        // Needs a non-null type; the payload is printed through its own toString.
        return "Event{type=" + type.getName() + ", payload=" + payload + "}";
    }
}
