package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Part of the replacement for the MPAndroidChart library (2.2 forms; not served by any registry here), written from its callers: a chart view that draws its data between its axes, the x labels below, the marker over
 * the highlighted entry, and tells its listener which entry is touched.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    protected T data;
    protected Highlight highlight;
    protected float phaseY = 1;
    protected float scaleX = 1;
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private MarkerView markerView;
    private OnChartValueSelectedListener listener;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().density);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /**
     * Ignored: no description text is drawn, where MPAndroidChart draws it in a corner.
     */
    public void setDescription(String description) {
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /**
     * This and the pinch and scale switches are ignored: no grid background is drawn and no drag
     * or pinch gesture is taken.
     */
    public void setDrawGridBackground(boolean draw) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * The legend and the right axis are kept for callers but never drawn.
     */
    public Legend getLegend() {
        return legend;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void highlightValues(Highlight[] highlights) {
        // Only the first highlight is shown.
        highlight = highlights == null || highlights.length == 0 ? null : highlights[0];
        invalidate();
    }

    /** Grows the values from the bottom in the time (ms). */
    public void animateY(int duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
        animator.addUpdateListener(animation -> {
            phaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void fitScreen() {
        scaleX = 1;
        invalidate();
    }

    /** Zooms in scaleX times along x, keeping the right end in view. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        // Only scaleX is used, and the scale only grows: the given point is ignored and the right
        // end stays put, where the library zooms about that point.
        this.scaleX *= Math.max(1, scaleX);
        invalidate();
    }

    protected int entryCount() {
        return data == null ? 0 : data.getXVals().size();
    }

    /** The width of one x slot. */
    protected float slot() {
        return getWidth() * scaleX / Math.max(1, entryCount());
    }

    /** The left of the first slot: at the right end, the last slots stay in view. */
    protected float left() {
        return getWidth() - getWidth() * scaleX;
    }

    protected float bottom() {
        return getHeight() - (xAxis.isEnabled() ? paint.getTextSize() * 1.5f : 0);
    }

    /** Where the value stands between the bottom and the top. */
    protected float y(float value, float dataMin, float dataMax) {
        float min = axisLeft.getAxisMin(dataMin);
        float max = Math.max(axisLeft.getAxisMax(dataMax), min + 1);
        return bottom() - (value - min) / (max - min) * bottom() * phaseY;
    }

    protected abstract void drawData(Canvas canvas);

    /** The entry of the series at the x index, or null. */
    protected abstract Entry entryAt(int xIndex, int dataSetIndex);

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || entryCount() == 0) {
            paint.setColor(Color.GRAY);
            canvas.drawText(noDataText, 0, getHeight() / 2f, paint);
            return;
        }
        drawData(canvas);
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(0, bottom(), getWidth(), bottom(), paint);
            paint.setColor(xAxis.getTextColor());
            for (int i = 0; i < entryCount(); i += xAxis.getLabelsToSkip() + 1) {
                canvas.drawText(data.getXVals().get(i), left() + slot() * i, getHeight() - 2, paint);
            }
        }
        if (markerView != null && highlight != null) {
            Entry entry = entryAt(highlight.getXIndex(), highlight.getDataSetIndex());
            if (entry != null) {
                markerView.refreshContent(entry, highlight);
                markerView.draw(canvas, left() + slot() * (highlight.getXIndex() + 0.5f), bottom() / 2);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || entryCount() == 0) {
            return false;
        }
        // Only a finger lifting selects, always in the first set; a drag does not scroll the
        // chart.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int xIndex = (int) ((event.getX() - left()) / slot());
            Entry entry = entryAt(xIndex, 0);
            if (entry != null) {
                highlight = new Highlight(xIndex, 0);
                if (listener != null) {
                    listener.onValueSelected(entry, 0, highlight);
                }
            } else {
                highlight = null;
                if (listener != null) {
                    listener.onNothingSelected();
                }
            }
            invalidate();
        }
        return true;
    }
}
