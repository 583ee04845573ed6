package com.r2.diablo.arch.componnent.gundamx.core;

/** The app's statistics hook for the framework, handed in through FrameworkFacade.setStat. */
public interface IStatDelegate {
}
