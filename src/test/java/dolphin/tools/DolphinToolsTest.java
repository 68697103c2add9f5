/*
 * Tests three dolphin.tools pieces under Robolectric: the progress widgets, the download-complete
 * receiver and VoidAsyncTask. The widgets are built from one attribute set, drawn into an
 * off-screen bitmap and judged by how many sampled pixels are painted before and after an animated
 * setProgress. The receiver is driven by broadcasts for a download enqueued on the shadow
 * DownloadManager. The task runs through parallelExecute while the test idles the main looper for
 * its post-execute step.
 */
package dolphin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import com.meizu.smart.wristband.R;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import dolphin.tools.common.download.DownloadManagerBroadcastReceiver;
import dolphin.tools.common.os.VoidAsyncTask;
import dolphin.tools.common.widget.DoughnutProgressBar;
import dolphin.tools.common.widget.PlotGradientColorBar;
import dolphin.tools.common.widget.TrackProgressBar;

@RunWith(RobolectricTestRunner.class)
public class DolphinToolsTest {

    /**
     * Built again for each test, since JUnit creates a new instance per test, and used as the
     * widgets' context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A track width of 12dp, a halo radius of 4dp and a maximum of 100, shared by all three
     * widgets.
     */
    private AttributeSet attrs() {
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.trackWidth, "12dp")
                .addAttribute(R.attr.haloRadius, "4dp")
                .addAttribute(R.attr.maxProgress, "100")
                .build();
    }

    private static int paintedPixels(View view) {
        // Measures exactly 300 by 200 so the view's size matches the bitmap.
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        // away from the parent's top left: a view draws in its own coordinates
        view.layout(40, 250, 340, 450);
        // The new bitmap is fully transparent, so any pixel that is not 0 was drawn by the view.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int painted = 0;
        // Samples every second column and row, so at most 150 × 100 = 15000 pixels can count.
        for (int x = 0; x < 300; x += 2) {
            for (int y = 0; y < 200; y += 2) {
                if (bitmap.getPixel(x, y) != 0) {
                    painted++;
                }
            }
        }
        return painted;
    }

    @Test
    public void progressBarsAnimateToTheirTargetAndDraw() {
        DoughnutProgressBar doughnut = new DoughnutProgressBar(activity, attrs());
        TrackProgressBar track = new TrackProgressBar(activity, attrs());
        assertEquals(100, doughnut.getMaxProgress());
        // The empty counts serve as a baseline, because a widget may already paint a background at
        // progress 0.
        int doughnutEmpty = paintedPixels(doughnut);
        int trackEmpty = paintedPixels(track);

        doughnut.setProgress(60);
        track.setProgress(60);
        // After 100 ms the animation must be partway, strictly between 0 and 60, which shows that
        // setProgress animates instead of jumping.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        int halfway = ReflectionHelpers.getField(doughnut, "progress");
        assertTrue(halfway > 0 && halfway < 60);
        // Two seconds is taken as enough for the animation to settle at exactly 60.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(60, (int) ReflectionHelpers.getField(doughnut, "progress"));
        assertEquals(60, (int) ReflectionHelpers.getField(track, "progress"));
        assertTrue(paintedPixels(doughnut) > doughnutEmpty);
        assertTrue(paintedPixels(track) > trackEmpty);
        assertNotEquals(0, paintedPixels(new PlotGradientColorBar(activity, attrs())));
    }

    @Test
    public void completedDownloadReachesTheHookWithItsFile() {
        Context context = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Only enqueued on the shadow DownloadManager; its query supplies the local file name the
        // receiver must report.
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/firmware.img")));
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        cursor.moveToFirst();
        String reported = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

        List<Object[]> seen = new ArrayList<>();
        DownloadManagerBroadcastReceiver receiver = new DownloadManagerBroadcastReceiver() {
            @Override
            public void onDownloadComplete(Context ctx, long downloadId, File downloadedFile) {
                seen.add(new Object[] {downloadId, downloadedFile});
            }
        };
        // Registered for one broadcast and unregistered before a second, identical one, so a
        // single callback shows both that delivery works and that unregister stops it.
        receiver.register(context);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        receiver.unregister(context);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();

        assertEquals(1, seen.size());
        assertEquals(id, seen.get(0)[0]);
        // The File passed to the hook must equal the path that the manager's own query reported.
        assertEquals(new File(reported), seen.get(0)[1]);
    }

    @Test
    public void parallelExecuteRunsBackgroundThenPostExecute() throws Exception {
        List<String> steps = new ArrayList<>();
        new VoidAsyncTask() {
            @Override
            protected Void doInBackground(Void... params) {
                steps.add("background");
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                steps.add("post");
            }
        }.parallelExecute();
        // Polls up to 100 times at 20 ms, about two seconds, idling the main looper each time so
        // the post-execute step queued from the background thread can run.
        for (int i = 0; i < 100 && steps.size() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The order shows that onPostExecute ran after doInBackground.
        assertEquals(List.of("background", "post"), steps);
    }
}
