/*
 * Mutable holder of a module's id; the broker reads it only to log which module it is registering.
 */
package com.r2.diablo.arch.component.msgbroker;

/** Identifies a module whose controllers register with the message broker. */
public class ModuleInfo {

    private String id;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }
}
