/*
 * Paints a horizontal pill-shaped bar filled with a left-to-right linear gradient through three
 * fixed colours. onLayout makes the bar span the full width and centres it vertically; its height
 * is trackWidth, capped at the view height. onDraw fills that rectangle with corner radii equal to
 * half its height.
 */
package dolphin.tools.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import dolphin.tools.R;
import dolphin.tools.util.DensityUtil;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class PlotGradientColorBar extends View {
    private int trackWidth;
    private RectF rect = new RectF();
    private int barWidth;
    private int barHeight;
    int[] colors = new int[] { Color.rgb(241, 136, 194), Color.rgb(84, 196, 241),
            Color.rgb(48, 223, 74) };

    /**
     * This constructor leaves trackWidth at 0, so the bar has no height until setTrackWidth is
     * called and layout runs again.
     */
    public PlotGradientColorBar(Context context, int ignored) {
        super(context);
    }

    public PlotGradientColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar);
        trackWidth = a.getDimensionPixelSize(R.styleable.ProgressBar_trackWidth,
                DensityUtil.dip2px(getContext(), 18));
        a.recycle();
    }

    private void drawBar(Canvas canvas, RectF rect) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // Both gradient points share rect.top, so the colours change only horizontally and are
        // clamped beyond the ends.
        paint.setShader(new LinearGradient(rect.left, rect.top, rect.right, rect.top, colors, null,
                Shader.TileMode.CLAMP));
        float halfHeight = rect.height() / 2;
        canvas.drawRoundRect(rect, halfHeight , halfHeight , paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (this) {
            super.onDraw(canvas);
            drawBar(canvas, rect);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        barWidth = getWidth();
        if (trackWidth < getHeight()) {
            barHeight = trackWidth;
        } else {
            barHeight = getHeight();
        }
        rect.left = 0;
        // Example: height 50 with trackWidth 18 gives top 16 and bottom 34.
        rect.top = (getHeight() - barHeight) / 2;
        rect.right = getWidth();
        rect.bottom = rect.top + barHeight;
    }

    /**
     * The new width is applied only at the next layout pass, because the rectangle is rebuilt in
     * onLayout.
     */
    public void setTrackWidth(int trackWidth) {
        this.trackWidth = trackWidth;
    }
}
