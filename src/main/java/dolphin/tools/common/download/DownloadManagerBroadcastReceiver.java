package dolphin.tools.common.download;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;

import dolphin.tools.util.DownloadUtil;
import dolphin.tools.util.StringUtil;

import java.io.File;

/**
 Superclass of broadcast receivers that handle download events
 from the download manager using the download-id of a particular
 download.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class DownloadManagerBroadcastReceiver extends BroadcastReceiver {
    /**
     * Dispatches on the intent action; any other action is ignored. A missing download-id extra
     * arrives as 0.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            onDownloadComplete(context, downloadId);
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            onClickNotification(context, downloadId);
        } else if (DownloadManager.ACTION_VIEW_DOWNLOADS.equals(action)) {
            onViewDownloads(context, downloadId);
        }
    }

    /**
     * The notification has been clicked.
     *
     * @param context    The {@link android.content.Context Context} the BroadcastReceiver
     *                   was registered under.
     * @param downloadId The ID of the download in the Download Manager
     */
    public void onClickNotification(Context context, long downloadId) {
    }

    /**
     * Looks up the finished download by id and passes its local file to the three-argument hook.
     * If the query returns null or no row, that hook is never called.
     */
    public void onDownloadComplete(Context context, long downloadId) {
        DownloadManager downloadManager = DownloadUtil.getDownloadManager(context);
        Query query = new Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c != null) {
            if (c.moveToFirst()) {
                // COLUMN_LOCAL_FILENAME may be blank, so the file passed on stays null unless a
                // path is present.
                String localUriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                File localFile = null;
                if (!StringUtil.isBlank(localUriString)) {
                    localFile = new File(localUriString);
                }

                onDownloadComplete(context, downloadId, localFile);
            }
            c.close();
        }
    }

    /**
     * A particular download has completed.
     *
     * @param context       The {@link android.content.Context Context} the BroadcastReceiver
     *                      was registered under.
     * @param downloadId    The ID of the download in the Download Manager
     * @param downloadedFile The file that was downloaded, or null if it is unknown
     */
    public void onDownloadComplete(Context context, long downloadId, File downloadedFile) {
    }

    /**
     * The downloads view was requested.
     *
     * @param context    The {@link android.content.Context Context} the BroadcastReceiver
     *                   was registered under.
     * @param downloadId The ID of the download in the Download Manager
     */
    public void onViewDownloads(Context context, long downloadId) {
    }

    /**
     * Listens for all three download manager actions that onReceive handles. Pair each call with
     * unregister on the same context.
     */
    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_VIEW_DOWNLOADS);

        context.registerReceiver(this, intentFilter);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }
}
