package com.r2.diablo.sdk.pagechain;

public final class R {
    private R() {
    }
}
