/*
 * Two-value switch between live-edge playback and time-shifted playback.
 */
package com.r2.diablo.arch.component.uniformplayer.view;

/** How a live stream is played: at the live edge, or shifted back in time. */
public enum ShiftPlayerMode {
    LIVE,
    SHIFT
}
