/*
 * Casts the context's download service; getSystemService can return null when the service is
 * unavailable.
 */
package dolphin.tools.util;

import android.app.DownloadManager;
import android.content.Context;

/**
 * Gives the system's download manager.
 */
public class DownloadUtil {

    public static DownloadManager getDownloadManager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }
}
