/*
 * Draws a circular progress ring whose filled arc sweeps clockwise from the top with a multicolour
 * sweep gradient, and glows with a halo once the ring is full. setProgress only records a target
 * and calls refreshProgress, which queues one delayed handler message. The handler then raises the
 * shown progress by one unit every 10 ms, invalidating each time, until it reaches the target.
 * onLayout fits a centred square rectangle, inset for the stroke and halo, and onDraw paints the
 * arc into it using the current progress and maxProgress.
 */
package dolphin.tools.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import dolphin.tools.R;
import dolphin.tools.util.ColorUtil;
import dolphin.tools.util.DensityUtil;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class DoughnutProgressBar extends View {
    /**
     * Progress currently drawn; the handler moves it toward targetProgress.
     */
    private int progress = 0;
    private int trackWidth;
    private int haloRadius;
    private int maxProgress;
    /**
     * Bounds of the arc's stroke centre line, recomputed on every layout.
     */
    private RectF rect = new RectF();
    private Integer barBgBorderColor;
    private Integer barBgColor;
    private Integer fillColor;
    private Integer fillShadeColor;
    private int barWidth;
    private int barHeight;

    /**
     * Delay in milliseconds between animation steps, so a change of 100 units takes about one
     * second.
     */
    private final int ANIM_INTERVAL = 10;
    private int targetProgress = 0;
    /**
     * Each message raises progress by one and schedules the next. If the target is below the
     * current value, nothing changes, so the ring never shrinks through this path.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (progress < targetProgress) {
                ++progress;
                invalidate();
                handler.sendEmptyMessageDelayed(0, ANIM_INTERVAL);
            }
            return false;
        }
    });

    public DoughnutProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // maxProgress defaults to 100, and it must stay nonzero because drawBarFill divides by it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar);
        try {
            trackWidth = a.getDimensionPixelSize(R.styleable.ProgressBar_trackWidth,
                    DensityUtil.dip2px(getContext(), 18));
            haloRadius = a.getDimensionPixelSize(R.styleable.ProgressBar_haloRadius,
                    DensityUtil.dip2px(getContext(), 5));
            maxProgress = a.getInt(R.styleable.ProgressBar_maxProgress, 100);
        } finally {
            a.recycle();
        }
    }

    private void drawBarFill(Canvas canvas, RectF rect, int progress) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(trackWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A full ring first gets an extra full-circle stroke with a shadow layer for the halo; the
        // shadow is cleared so the gradient arc on top has none.
        if (maxProgress == progress) {
            int argb = Color.rgb(226, 255, 132);
            paint.setShadowLayer(haloRadius, 0, 0, argb);
            canvas.drawArc(rect, -90f, 360f, false, paint);
            paint.clearShadowLayer();
        }

        // The first and last colours are equal, so the gradient joins without a visible seam where
        // it wraps around.
        int[] mColors = { Color.rgb(208, 140, 154), Color.rgb(251, 164, 76),
                Color.rgb(140, 192, 145), Color.rgb(33, 206, 234),
                Color.rgb(150, 174, 201), Color.rgb(255, 139, 167),
                Color.rgb(214, 126, 203), Color.rgb(141, 119, 253),
                Color.rgb(208, 140, 154) };
        // The gradient is centred on the rectangle so that its colours follow the ring.
        SweepGradient sweepGradient = new SweepGradient(rect.left + rect.width() / 2, rect.top
                + rect.height() / 2, mColors, null);
        paint.setShader(sweepGradient);
        // The sweep angle uses integer arithmetic; for example, progress 25 of 100 gives 90
        // degrees, a quarter ring starting at 12 o'clock.
        canvas.drawArc(rect, -90f, 360 * progress / maxProgress, false, paint);
    }

    /**
     * Measure the height of the view.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = specSize;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Without an exact size, the view asks only for its padding, capped by the AT_MOST
            // limit, so wrap_content gives a ring with no room.
            result = getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Measure the width of the view.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = specSize;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private void refreshProgress() {
        synchronized (this) {
            // Only one animation chain may run; a second pending message would double the stepping
            // speed.
            if (!handler.hasMessages(0)) {
                handler.sendEmptyMessageDelayed(0, ANIM_INTERVAL);
            }
        }
    }

    public Integer getBarBgBorderColor() {
        if (barBgBorderColor == null) {
            barBgBorderColor = Color.argb(180, 255, 255, 255);
        }
        return barBgBorderColor;
    }

    public Integer getBarBgColor() {
        if (barBgColor == null) {
            barBgColor = Color.rgb(49, 49, 49);
        }
        return barBgColor;
    }

    public int getFillColor() {
        if (fillColor == null) {
            fillColor = Color.rgb(252, 42, 151);
        }
        return fillColor;
    }

    public int getFillColor2() {
        fillColor = getFillColor();
        // Applies a -50 offset to the fill colour and returns the result.
        int shadeOffset = -50;
        return  ColorUtil.offset(fillColor, shadeOffset);
    }

    public Integer getFillShadeColor() {
        if (fillShadeColor == null) {
            // The default shade is offset twice in total: once in getFillColor2 and once here.
            fillShadeColor = ColorUtil.offset(getFillColor2(), -50);
        }
        return fillShadeColor;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (this) {
            super.onDraw(canvas);
            drawBarFill(canvas, rect, progress);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getWidth() < getHeight()) {
            barWidth = getWidth();
            barHeight = barWidth;
        } else {
            barHeight = getHeight();
            barWidth = barHeight;
        }

        // Example: width 200, height 300, halo 5 and track 18 give a 200-pixel square, and
        // left=23, top=73, right=177, bottom=227. Insetting by halo plus track keeps the stroke,
        // which straddles the rectangle edge, and the glow inside the view.
        rect.left = (getWidth() - barWidth) / 2 + haloRadius + trackWidth;
        rect.top = (getHeight() - barHeight) / 2 + haloRadius + trackWidth;
        rect.right = rect.left + barWidth - (haloRadius + trackWidth) * 2;
        rect.bottom = rect.top + barHeight - (haloRadius + trackWidth) * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = measureWidth(widthMeasureSpec);
        int measureHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    public void setBarBgBorderColor(Integer color) {
        barBgBorderColor = color;
    }

    public void setBarBgColor(Integer color) {
        barBgColor = color;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setFillShadeColor(int color) {
        fillShadeColor = color;
    }

    public void setMaxProgress(int mMaxProgress) {
        this.maxProgress = mMaxProgress;
    }

    public void setProgress(int progress) {
        synchronized (this) {
            this.targetProgress = progress;
            refreshProgress();
        }
    }
}
