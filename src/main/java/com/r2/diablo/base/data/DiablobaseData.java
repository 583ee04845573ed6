package com.r2.diablo.base.data;

import com.r2.diablo.base.DiablobaseApp;

import java.util.Objects;

import mtopsdk.mtop.intf.Mtop;

/**
 * The app's data module: its mtop gateway clients. {@link #getInnerMtop()} is the client the
 * framework itself calls the gateway with (the tech monitor's log upload); it works before
 * {@link #initialize} and takes the settings' ttid once initialised.
 */
public class DiablobaseData {
    static final String INNER_INSTANCE_ID = "INNER";

    private final DiablobaseApp app;
    private volatile DiablobaseDataSettings mSettings;

    DiablobaseData(DiablobaseApp app) {
        this.app = app;
    }

    public static DiablobaseData getInstance() {
        DiablobaseData instance = DiablobaseApp.getInstance().get(DiablobaseData.class);
        return Objects.requireNonNull(instance, "DiablobaseData component is not present.");
    }

    public void initialize(DiablobaseDataSettings settings) {
        Objects.requireNonNull(settings, "Provided settings must not be null.");
        mSettings = settings;
        getInnerMtop();
    }

    public Mtop getInnerMtop() {
        DiablobaseDataSettings settings = mSettings;
        return Mtop.instance(INNER_INSTANCE_ID, app.getApplicationContext(), settings == null ? null : settings.ttid);
    }
}
