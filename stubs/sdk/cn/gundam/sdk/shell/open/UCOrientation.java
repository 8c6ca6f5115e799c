/*
 * Stand-in for the UC game SDK's screen orientation, which is not served.
 */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    LANDSCAPE,
    PORTRAIT
}
