/*
 * Base manifest holding a settable ModuleInfo, which is null until setModuleInfo runs; subclasses
 * supply only the controller class names.
 */
package com.r2.diablo.arch.component.msgbroker;

public abstract class AbsModuleManifest implements IModuleManifest {

    private ModuleInfo moduleInfo;

    @Override
    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    public void setModuleInfo(ModuleInfo moduleInfo) {
        this.moduleInfo = moduleInfo;
    }
}
