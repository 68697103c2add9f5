/*
 * Downloads one URL into a folder on an io scheduler thread and reports the saved file as a
 * GainEvent. The work runs only when the Observable is subscribed, and again for each
 * subscription.
 */
package com.meizu.smart.wristband.utils.loadfile;

import android.os.Environment;

import com.meizu.smart.wristband.models.database.entity.GainEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Downloads the firmware files.
 */
public class DownLoadUtil {

    /** The folder that keeps the downloaded files. */
    public static String getDataPath() {
        return new File(Environment.getExternalStorageDirectory(), "wristband/firmware").getPath();
    }

    /** Downloads the file of the URL into the folder; gives it as a GainEvent (its name and path). */
    public static Observable<GainEvent> downloadFile(URL url, String folder) {
        return Observable.fromCallable(() -> {
            // The file takes the last segment of the URL path, so any query is dropped and an
            // existing file of that name is overwritten.
            String name = new File(url.getPath()).getName();
            File file = new File(folder, name);
            // Creates the folder and its missing parents before the output stream opens.
            file.getParentFile().mkdirs();
            // try-with-resources closes both streams even when the copy fails; fromCallable then
            // passes the exception to the subscriber's onError.
            try (InputStream in = url.openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream; each pass copies one chunk of up to
                // 4096 bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            GainEvent event = new GainEvent();
            event.setId(name);
            // The path field gets the folder, not the full file path; the file name is kept in the
            // id.
            event.setFilePath(folder);
            return event;
        }).subscribeOn(Schedulers.io());
    }
}
