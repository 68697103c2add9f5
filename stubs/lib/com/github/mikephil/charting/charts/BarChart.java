package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Part of the replacement for the MPAndroidChart library (2.2 forms; not served by any registry here), written from its callers: draws each entry as a bar in its slot, in the colour of its index.
 */
public class BarChart extends Chart<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored, as is setDrawValueAboveBar: no shadows and no value labels are drawn.
     */
    public void setDrawBarShadow(boolean draw) {
    }

    public void setDrawValueAboveBar(boolean above) {
    }

    @Override
    protected void drawData(Canvas canvas) {
        float max = data.getYMax();
        // Every set is drawn in the same slot, so sets overlap, where MPAndroidChart puts grouped
        // bars side by side.
        for (IBarDataSet set : data.getDataSets()) {
            float space = slot() * set.getBarSpacePercent() / 100 / 2;
            for (int i = 0; i < set.getEntries().size(); i++) {
                BarEntry entry = set.getEntries().get(i);
                float x = left() + slot() * entry.getXIndex();
                paint.setColor(set.getColor(i));
                canvas.drawRect(x + space, y(entry.getVal(), 0, max), x + slot() - space, y(0, 0, max), paint);
            }
        }
    }

    @Override
    protected Entry entryAt(int xIndex, int dataSetIndex) {
        if (dataSetIndex >= data.getDataSets().size()) {
            return null;
        }
        for (BarEntry entry : data.getDataSets().get(dataSetIndex).getEntries()) {
            if (entry.getXIndex() == xIndex) {
                return entry;
            }
        }
        return null;
    }
}
