/*
 * Joins the name to the root of external storage and returns the path text; the folder is neither
 * created nor checked.
 */
package com.meizu.smart.wristband.utils;

import android.os.Environment;

import java.io.File;

/**
 * Folders on the shared storage.
 */
public class SdCardUtil {

    /** The folder of the name on the shared storage. */
    public static String getSdCardPath(String dir) {
        return new File(Environment.getExternalStorageDirectory(), dir).getPath();
    }
}
