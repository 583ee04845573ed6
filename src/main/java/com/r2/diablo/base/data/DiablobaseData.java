/*
 * Built once per container and reached through getInstance. initialize stores the settings, sets
 * up the business mtop instance through MtopHelper from the options and settings, and then
 * requests the inner client again. createMTopInterface asks that same MtopHelper to create the
 * service.
 */
package com.r2.diablo.base.data;

import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.DiablobaseOptions;
import com.r2.diablo.base.data.mtop.MtopHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Objects;

import mtopsdk.mtop.intf.Mtop;

/**
 * The app's data module: its mtop gateway clients. {@link #getInnerMtop()} is the client the
 * framework itself calls the gateway with (the tech monitor's log upload); it works before
 * {@link #initialize} and takes the settings' ttid once initialised. {@link #createMTopInterface}
 * makes the app's mtop services on the business client that {@link #initialize} sets up.
 */
public class DiablobaseData {
    static final String INNER_INSTANCE_ID = "INNER";

    private final DiablobaseApp app;
    /**
     * Volatile because getInnerMtop may run on a different thread from initialize. getInnerMtop
     * reads the field once into a local, so the null check and the ttid come from the same object.
     */
    private volatile DiablobaseDataSettings mSettings;
    /**
     * getExtendStat returns this live map, not a copy, so entries that callers add are seen on
     * every later call.
     */
    private final HashMap<String, WeakReference<StatHelper>> extendStat = new HashMap<>();

    DiablobaseData(DiablobaseApp app) {
        this.app = app;
    }

    public static DiablobaseData getInstance() {
        DiablobaseData instance = DiablobaseApp.getInstance().get(DiablobaseData.class);
        return Objects.requireNonNull(instance, "DiablobaseData component is not present.");
    }

    public void initialize(DiablobaseDataSettings settings) {
        // A null settings object throws before anything is stored, so an earlier configuration
        // stays in place.
        Objects.requireNonNull(settings, "Provided settings must not be null.");
        mSettings = settings;
        DiablobaseOptions options = app.getOptions();
        // The domains array is ordered online, pre, daily, matching the online and daily key
        // indexes passed alongside it. The final argument is always null here.
        MtopHelper.INSTANCE.initMtop(app.getApplication(), settings.instanceId, options.getAppVersion(),
                options.getUtdid(), settings.ttid, settings.envType, settings.onlineAppKeyIndex,
                settings.dailyAppKeyIndex, new String[]{options.getMTopOnlineDomain(), options.getMTopPreDomain(),
                        options.getMTopDailyDomain()}, settings.clientConfig, null);
        getInnerMtop();
    }

    public <T> T createMTopInterface(Class<T> service) {
        return MtopHelper.INSTANCE.create(service);
    }

    /** Stat helpers that also get the stat events of the mtop APIs whose names hold their key. */
    public HashMap<String, WeakReference<StatHelper>> getExtendStat() {
        return extendStat;
    }

    public Mtop getInnerMtop() {
        DiablobaseDataSettings settings = mSettings;
        // The ttid passed is null before initialize, and the settings' ttid afterwards.
        return Mtop.instance(INNER_INSTANCE_ID, app.getApplicationContext(), settings == null ? null : settings.ttid);
    }
}
