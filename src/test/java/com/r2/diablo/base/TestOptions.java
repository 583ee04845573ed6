/*
 * Builds the DiablobaseOptions that several tests pass to DiablobaseApp.initializeApp and
 * DiabloStart, with fixed app, build, version and domain values. Other tests assert against these
 * values, for example the bridge's getEnv call for apk_version, which answers with the version
 * "1.1.157" set here.
 */
package com.r2.diablo.base;

/** Options as the app's AppOptions builds them by default. */
public final class TestOptions {
    private TestOptions() {
    }

    public static DiablobaseOptions appOptions() {
        return new DiablobaseOptions.Builder().setAppKey("APP_KEY_PLACEHOLDER")
                .setAppName("APP_KEY_PLACEHOLDER")
                .setAppBuild("1.1.157")
                .setProjectId("com.example.game")
                .setApplicationId("com.example.game")
                .setApplicationPackageName("com.example.game").setAppVersion("1.1.157")
                .setAppVersionCode(3).setAppDebug(false)
                .setBuildId("@0123456789")
                .setMonitorStatus(1)
                .setDomain("mtop.example", "mtop-pre.example", "acs.waptest.taobao.com")
                .setMTopEnv(0)
                .build();
    }
}
