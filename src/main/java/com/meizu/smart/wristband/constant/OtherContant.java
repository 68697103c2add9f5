package com.meizu.smart.wristband.constant;

/**
 * Message codes shared by the screens.
 */
public class OtherContant {
    /** Asks the main screen to sync with the band and refresh. */
    public static final int handler_cmd_refrush = 1001;
}
