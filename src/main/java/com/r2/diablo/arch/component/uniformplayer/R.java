package com.r2.diablo.arch.component.uniformplayer;

public final class R {
    private R(){}
}
