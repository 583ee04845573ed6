/*
 * MsgBrokerFacade.update reads each manifest's getControllerIDs and registers every name in it as
 * a controller class.
 */
package com.r2.diablo.arch.component.msgbroker;

/** A module's controllers, by class name, for the message broker. */
public interface IModuleManifest {

    ModuleInfo getModuleInfo();

    String[] getControllerIDs();
}
