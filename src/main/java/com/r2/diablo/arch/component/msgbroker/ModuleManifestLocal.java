/*
 * Redeclares getControllerIDs abstract so that every built-in module's manifest must list its own
 * controller class names.
 */
package com.r2.diablo.arch.component.msgbroker;

/** The manifest of a module built into the app: its controller classes are loaded from the app's class loader. */
public abstract class ModuleManifestLocal extends AbsModuleManifest {

    @Override
    public abstract String[] getControllerIDs();
}
