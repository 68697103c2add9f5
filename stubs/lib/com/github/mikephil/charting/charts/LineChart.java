package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Part of the replacement for the MPAndroidChart library (2.2 forms; not served by any registry here), written from its callers: draws the series as a line through its entries, smoothed when cubic, filled below when
 * asked, with the y grid of the left axis.
 */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Only the first set is drawn, where MPAndroidChart draws every set.
        LineDataSet set = data.getDataSets().get(0);
        List<Entry> entries = set.getEntries();
        float min = Float.MAX_VALUE;
        for (Entry entry : entries) {
            min = Math.min(min, entry.getVal());
        }
        float max = set.getYMax();
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getGridColor());
            int count = Math.max(2, axisLeft.getLabelCount());
            for (int i = 0; i < count; i++) {
                float value = axisLeft.getAxisMin(min) + (axisLeft.getAxisMax(max) - axisLeft.getAxisMin(min)) * i / (count - 1);
                canvas.drawLine(0, y(value, min, max), getWidth(), y(value, min, max), paint);
                // Labels are values cut to whole numbers, not formatted.
                canvas.drawText(String.valueOf((int) value), 0, y(value, min, max), paint);
            }
        }
        if (entries.isEmpty()) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float x = left() + slot() * (entries.get(i).getXIndex() + 0.5f);
            float y = y(entries.get(i).getVal(), min, max);
            if (i == 0) {
                line.moveTo(x, y);
            } else if (set.isDrawCubicEnabled()) {
                float previousX = left() + slot() * (entries.get(i - 1).getXIndex() + 0.5f);
                float previousY = y(entries.get(i - 1).getVal(), min, max);
                // Curves use fixed control points halfway across in x.
                line.cubicTo((previousX + x) / 2, previousY, (previousX + x) / 2, y, x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(left() + slot() * (entries.get(entries.size() - 1).getXIndex() + 0.5f), bottom());
            fill.lineTo(left() + slot() * (entries.get(0).getXIndex() + 0.5f), bottom());
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(85);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
        paint.setColor(set.getColor(0));
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        if (set.isDrawCirclesEnabled()) {
            for (Entry entry : entries) {
                // Circles take the line colour and their size as pixels, not the library's circle
                // colour and dp size.
                canvas.drawCircle(left() + slot() * (entry.getXIndex() + 0.5f), y(entry.getVal(), min, max), set.getCircleSize(), paint);
            }
        }
    }

    @Override
    protected Entry entryAt(int xIndex, int dataSetIndex) {
        // The set index is ignored; the first set is always searched.
        for (Entry entry : data.getDataSets().get(0).getEntries()) {
            if (entry.getXIndex() == xIndex) {
                return entry;
            }
        }
        return null;
    }
}
