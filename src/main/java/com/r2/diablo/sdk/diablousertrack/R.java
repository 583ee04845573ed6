package com.r2.diablo.sdk.diablousertrack;

public final class R {
    private R() {
    }

    public static final class string {
        public final static int app_name = 2131689501;

        private string() {
        }
    }
}
