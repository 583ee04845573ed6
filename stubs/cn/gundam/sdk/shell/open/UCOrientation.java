// Stand-in for the UC game SDK (not served by any registry): screen orientation of the SDK's pages.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT, LANDSCAPE
}
