/*
 * Reports to the message-broker base class the fully qualified class names of three upgrade
 * controllers, returned as an array in the order they are added.
 */
package com.r2.diablo.appbundle.upgrade;

import com.r2.diablo.arch.component.msgbroker.ModuleManifestLocal;

import java.util.ArrayList;
import java.util.List;

public class AfuUpgradeModuleManifest extends ModuleManifestLocal {

    @Override
    public String[] getControllerIDs() {
        List<String> ids = new ArrayList<>();

        ids.add("com.r2.diablo.appbundle.upgrade.CoreUpgradeController");
        ids.add("com.r2.diablo.appbundle.upgrade.ForegroundUpgradeController");
        ids.add("com.r2.diablo.appbundle.upgrade.alarm.UpgradeAlarmController");

        // The names are copied into a second list before the array is built, so the returned array
        // holds exactly these three entries.
        List<String> allAction = new ArrayList<>();
        allAction.addAll(ids);
        return allAction.toArray(new String[allAction.size()]);
    }


}
