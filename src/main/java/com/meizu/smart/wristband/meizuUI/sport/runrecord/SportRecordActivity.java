/*
 * Loads one stored run by the id extra and fills its screen: date, duration, distance, pace,
 * calories, average heart rate and number of track points, and hands the run's stored locations to
 * TrackView, which scales them into the view as a line. Heart rate readings and locations are both
 * fetched by the run's start and end times.
 */
package com.meizu.smart.wristband.meizuUI.sport.runrecord;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.SystemContant;
import com.meizu.smart.wristband.meizuUI.main.BaseActivity;
import com.meizu.smart.wristband.meizuUI.sport.l1.runhistory_l1.HistoryActivity;
import com.meizu.smart.wristband.models.database.entity.Location1;
import com.meizu.smart.wristband.models.database.entity.SportReal;
import com.meizu.smart.wristband.servers.DBHeartRateApi;
import com.meizu.smart.wristband.servers.DBLocationApi;
import com.meizu.smart.wristband.servers.DBSportApi;
import com.meizu.smart.wristband.utils.StringFormatUtil;
import com.meizu.smart.wristband.utils.TimeUtil1;

import java.util.List;

/**
 * One run: its date, time, distance, pace (the "pace" extra when given), calories, average heart
 * rate, and its track.
 */
public class SportRecordActivity extends BaseActivity {

    @Override
    public void setView() {
        setContentView(R.layout.mz_activity_sport_record);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxView.clicks(findViewById(R.id.ib_back)).subscribe(aVoid -> finish());
        // The id is -1 when the extra is absent; if no run is found, the screen keeps the layout's
        // own texts.
        SportReal real = DBSportApi.getRunSport(this, getIntent().getIntExtra(HistoryActivity.KEY_REALSPORT_ID, -1));
        if (real == null) {
            return;
        }
        String pace = getIntent().getStringExtra("pace");
        text(R.id.tv_date, SystemContant.timeFormat3.format(real.getStartTime()));
        // Milliseconds between end and start become whole seconds: a run from 10:00:00 to 10:31:15
        // gives 1875.
        text(R.id.tv_duration, TimeUtil1.formatTimeString1((int) ((real.getEndTime().getTime() - real.getStartTime().getTime()) / 1000)));
        text(R.id.tv_distance, StringFormatUtil.formatDistanceToStringForRun(this, real.getDistance()));
        // A pace extra is shown as given; otherwise the stored pace is divided by 100, so 650
        // becomes 6.5.
        text(R.id.tv_pace, pace != null ? pace : StringFormatUtil.formatPaceToString(this, real.getPace() / 100.0));
        text(R.id.tv_calorie, StringFormatUtil.formatCalorieToString(this, real.getCalorie() / 1000));
        text(R.id.tv_heart, String.valueOf(DBHeartRateApi.getAvgHeartRate(
                DBHeartRateApi.getHeartRate(this, real.getStartTime(), real.getEndTime()))));
        List<Location1> track = DBLocationApi.getLocations(this, real.getStartTime(), real.getEndTime());
        ((TrackView) findViewById(R.id.track)).setTrack(track);
        // A null track counts as 0 points.
        text(R.id.tv_points, getString(R.string.format_track_points, track == null ? 0 : track.size()));
    }

    private void text(int id, String value) {
        ((TextView) findViewById(id)).setText(value);
    }

    /** Draws the track points joined, fitted into the view. */
    public static class TrackView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private List<Location1> track;

        public TrackView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.rgb(97, 207, 218));
        }

        void setTrack(List<Location1> track) {
            this.track = track;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Fewer than two points make no segment, so nothing is drawn.
            if (track == null || track.size() < 2) {
                return;
            }
            float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (Location1 point : track) {
                minX = Math.min(minX, point.getX());
                maxX = Math.max(maxX, point.getX());
                minY = Math.min(minY, point.getY());
                maxY = Math.max(maxY, point.getY());
            }
            // One scale for both axes keeps the shape, fitted to 90% of the tighter side; the 1e-6
            // floor avoids dividing by zero when all points share an X or a Y.
            float scale = Math.min(getWidth() / Math.max(maxX - minX, 1e-6f), getHeight() / Math.max(maxY - minY, 1e-6f)) * 0.9f;
            Path path = new Path();
            for (int i = 0; i < track.size(); i++) {
                float x = getWidth() * 0.05f + (track.get(i).getX() - minX) * scale;
                // Y is flipped so that larger values draw higher; in a 200x100 view with spans of
                // 10 and 5 the scale is 18, so a point at the minimum X and Y lands at (10, 95).
                float y = getHeight() * 0.95f - (track.get(i).getY() - minY) * scale;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
