package com.r2.diablo.arch.component.oss;

public final class R {

    private R() {}
}
