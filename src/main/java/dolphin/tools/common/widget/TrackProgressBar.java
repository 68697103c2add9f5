/*
 * Draws a stadium-shaped track (two half-oval ends joined by straight strips) and fills it
 * clockwise with gradient pieces as progress rises. The constructor reads track width, halo radius
 * and max progress from XML attributes. onLayout fits a box whose height is 0.4 of its width
 * inside the view and stores it in rect. onDraw splits that box into four pieces, then paints the
 * background through drawBarBg and the fill through drawBarFill. setProgress only records a
 * target; a Handler loop then raises the shown progress by one every 10 ms, redrawing each time,
 * until it reaches the target.
 */
package dolphin.tools.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.os.Build;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import dolphin.tools.R;
import dolphin.tools.util.ColorUtil;
import dolphin.tools.util.DensityUtil;

/**
 * 
 * 跑道形进度条，提供以下属性
 * <ul>
 * <li>背景边框颜色</li>
 * <li>阴影的颜色，可用来表示倒影</li>
 * </ul>
 * 
 * 
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class TrackProgressBar extends View {
   
    /**
     * Read from XML (default 100) and exposed through a getter and setter; the fill drawing uses
     * fixed thresholds on a 0–100 scale.
     */
    private int maxProgress;
    /** 正在显示的进度 */
    private int progress = 0;
 
    /**
     * The value the animation climbs towards. Progress is raised to it one unit per tick but never
     * lowered, so a target below the shown value leaves the bar unchanged.
     */
    private int targetProgress = 0;
    
    private int trackWidth;
    /**
     * Blur radius of the glow drawn at 100; onLayout also insets rect by this amount on each side
     * so the glow stays inside the view.
     */
    private int haloRadius;

    /**
     * Null means use the default; the getters fill in and cache a default color on first use.
     */
    private Integer barBgColor;
    private Integer barBgBorderColor;
    private Integer fillColor;
    
    private Integer fillShadeColor;
    
    /**
     * Outer bounds of the track after layout, already shrunk by haloRadius; the same object is
     * reused and only its coordinates change.
     */
    private RectF rect = new RectF();

    /** 进度条占比 */
    private final double RATE = 0.4;
    
    /**
     * Delay in milliseconds between ticks, so climbing from 0 to 100 takes at least about one
     * second.
     */
    private final int ANIM_INTERVAL = 10;
    
    private int barWidth;
    private int barHeight;
    
    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that creates the
     * view; each message with what 0 is one animation tick.
     */
    private Handler handler = new Handler(new Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            
            if(progress < targetProgress) {
                progress++;
                invalidate();
                // Chains the next tick. Together with the hasMessages check in refreshProgress, at
                // most one tick is pending at a time.
                handler.sendEmptyMessageDelayed(0, ANIM_INTERVAL);
            }
            
            return false;
        }
    });

    public TrackProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Styled attributes must be recycled, so the finally block releases the array even if a
        // lookup throws; defaults are converted from dp to pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar);
        try {
            trackWidth = typedArray.getDimensionPixelSize(R.styleable.ProgressBar_trackWidth, DensityUtil.dip2px(getContext(), 18));
            haloRadius = typedArray.getDimensionPixelSize(R.styleable.ProgressBar_haloRadius, DensityUtil.dip2px(getContext(), 5));
            maxProgress = typedArray.getInt(R.styleable.ProgressBar_maxProgress, 100);
        }finally {
            typedArray.recycle();
        }
        
    }
    
    /**
     * 画圆角进度条背景
     * @param canvas
     * @param rectArray 共4段，从左侧顺时针排序，长度不同
     */
    private void drawBarBg(Canvas canvas, RectF[] rectArray) {
        
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        
        // The glow appears only when the shown progress is exactly 100, that is, after the
        // animation has finished climbing there.
        if(progress == 100) {
            paint.setShadowLayer(haloRadius, 0, 0, Color.rgb(229, 255, 147)); 
        }
        paint.setStrokeWidth(trackWidth);
        
        paint.setStyle(Style.STROKE);
        paint.setColor(getBarBgColor());
        // Starting at 90 degrees and sweeping 180 clockwise covers the left half of the oval, from
        // bottom through left to top.
        canvas.drawArc(rectArray[0], 90, 180, false, paint);
        
        paint.setStyle(Style.FILL);
        canvas.drawRect(rectArray[1], paint);
        
        paint.setStyle(Style.STROKE);
        paint.setColor(getBarBgColor());
        // Starting at -90 (top) and sweeping 180 clockwise gives the right half.
        canvas.drawArc(rectArray[2], -90, 180, false, paint);
        
        paint.setStyle(Style.FILL);
        canvas.drawRect(rectArray[3], paint);
    }
    
    private void drawBarFill(Canvas canvas, RectF[] rectArray, int progress) {
        
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStrokeWidth(trackWidth);

        // The top strip ends and the right arc starts on the same color, as do the right arc and
        // the bottom strip, so those joins blend.
        int point1 = Color.rgb(248, 163, 150);
        int point2 = Color.rgb(41, 226, 128);
        int point3 = Color.rgb(189, 210, 89);
        int point4 = Color.rgb(161, 227, 71);
        
        double sweep;

        // Progress maps onto five consecutive pieces: 0–10 upper-left quarter arc, 10–40 top
        // strip, 40–60 right half arc, 60–90 bottom strip, 90–100 lower-left quarter arc. A piece
        // is drawn full once the value passes its range. Example: progress 25 draws the first arc
        // fully and the top strip with sweep (25-10)/30 = 0.5.
        if(progress > 0) {

            sweep = progress < 10 ? progress / 10.0 : 1;
            drawBarFill1(canvas, paint, rectArray[0], trackWidth, point1, point2, sweep);
        }
        
        if(progress > 10) {
            sweep = progress < 40 ? (progress - 10) / 30.0 : 1;
            drawBarFill2(canvas, paint, rectArray[1], trackWidth, point1, point3, sweep);
        }
        
        if(progress > 40) {
            sweep = progress < 60 ? (progress - 40) / 20.0 : 1;
            drawBarFill3(canvas, paint, rectArray[2], trackWidth, point3, point4, sweep);
        }
        
        if(progress > 60) {
            sweep = progress < 90 ? (progress - 60) / 30.0 : 1;
            drawBarFill4(canvas, paint, rectArray[3], trackWidth, point4, point2, sweep);
        }
        
        if(progress > 90) {
            sweep = progress < 100 ? (progress - 90) / 10.0 : 1;
            drawBarFill5(canvas, paint, rectArray[0], trackWidth, point1, point2, sweep);
        }
    }
    
    /**
     * 左上角转弯弧形填充
     * @param canvas
     * @param paint
     * @param rect
     * @param trackWidth
     * @param color1
     * @param color2
     * @param sweep 百分比
     */
    private void drawBarFill1(Canvas canvas, Paint paint, RectF rect, float trackWidth, int color1, int color2, double sweep) {
        
        paint.setStyle(Style.STROKE);
        paint.setStrokeCap(Cap.ROUND);
        
        // The vertical gradient starts a track width plus a third of the height below the top, so
        // with CLAMP the upper part of the arc stays color1.
        paint.setShader(new LinearGradient(0, rect.top + trackWidth + rect.height()/3, 
                0, rect.bottom - trackWidth, color1, color2, TileMode.CLAMP));
        
        canvas.drawArc(rect, -180, (float)(90 * sweep), false, paint);
    }
    
    /**
     * 上边直线填充
     * @param canvas
     * @param paint
     * @param rect
     * @param trackWidth
     * @param color1
     * @param color2
     * @param sweep
     */
    private void drawBarFill2(Canvas canvas, Paint paint, RectF rect, float trackWidth, int color1, int color2, double sweep) {
        
        float tw_2 = trackWidth/2;
        
        paint.setStyle(Style.FILL);
        paint.setStrokeCap(Cap.BUTT);
        
        // The strip is widened by half a track width at each end so its rounded corners of radius
        // tw_2 act as caps over the arc joints.
        RectF tempRect2 = new RectF(rect);
        tempRect2.left -= tw_2;
        tempRect2.right += tw_2;
        
        paint.setShader(new LinearGradient(tempRect2.left + tempRect2.width()/4, 0, 
                tempRect2.right - tempRect2.width()/4, 0, color1, color2, TileMode.CLAMP));

        // Only the original strip length is scaled, then both half-widths are added back so the
        // caps stay whole. Example: a 200-wide strip with track 18 widens to 218; sweep 0.5 gives
        // right = left + 100 + 18.
        float sweepLength = (float) ((tempRect2.width() - 2*tw_2) * sweep);
        
        tempRect2.right = tempRect2.left + sweepLength + 2*tw_2;
        canvas.drawRoundRect(tempRect2, tw_2, tw_2, paint);
    }
    
    /**
     * 右侧转弯弧形
     * @param canvas
     * @param paint
     * @param rect
     * @param trackWidth
     * @param color1
     * @param color2
     * @param sweep
     */
    private void drawBarFill3(Canvas canvas, Paint paint, RectF rect, float trackWidth, int color1, int color2, double sweep) {
        paint.setStyle(Style.STROKE);
        paint.setStrokeCap(Cap.ROUND);
        
        paint.setShader(new LinearGradient(0, rect.top, 0, rect.bottom, color1, color2, TileMode.CLAMP));
        // Runs from the top (-90) clockwise round the right side, reaching the bottom at sweep 1.
        canvas.drawArc(rect, -90, (float)(180 * sweep), false, paint);
    }
    
    /**
     * 下边直线填充，从右向左
     * @param canvas
     * @param paint
     * @param rect
     * @param trackWidth
     * @param color1
     * @param color2
     * @param sweep
     */
    private void drawBarFill4(Canvas canvas, Paint paint, RectF rect, float trackWidth, int color1, int color2, double sweep) {
        float targetProgressLength = 0;
        float tw_2 = trackWidth/2;
        
        paint.setStyle(Style.FILL);
        paint.setStrokeCap(Cap.BUTT);
        
        RectF tempRect2 = new RectF(rect);
        tempRect2.left -= tw_2;
        tempRect2.right += tw_2;
        
        paint.setShader(new LinearGradient(tempRect2.right - tempRect2.width()/4, 0, 
                tempRect2.left + tempRect2.width()/4, 0, color1, color2, TileMode.CLAMP));

        // Filling from the right means the unfilled share is cut from the left. Example: sweep 0.3
        // on a 218-wide strip moves left by 0.7 × 218 ≈ 152.6, leaving about 65.4; unlike the top
        // strip, the full widened width is scaled.
        sweep = 1 - sweep;
        targetProgressLength = (float) (tempRect2.width() * sweep);
        
        tempRect2.left += targetProgressLength;
        canvas.drawRoundRect(tempRect2, tw_2, tw_2, paint);
    }
    
    /**
     * 左下角转弯弧形
     * @param canvas
     * @param paint
     * @param rect
     * @param trackWidth
     * @param color1
     * @param color2
     * @param sweep
     */
    private void drawBarFill5(Canvas canvas, Paint paint, RectF rect, float trackWidth, int color1, int color2, double sweep) {
        paint.setStyle(Style.STROKE);
        paint.setStrokeCap(Cap.ROUND);
        
        paint.setShader(new LinearGradient(0, rect.top + trackWidth + rect.height()/3, 
                0, rect.bottom - trackWidth, color1, color2, TileMode.CLAMP));
        // Starts at the bottom (90) and sweeps clockwise toward the leftmost point where the first
        // arc began, closing the loop.
        canvas.drawArc(rect, 90, (float)(90 * sweep), false, paint);
    }
    
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY takes the parent size; otherwise the wanted size is only the padding, capped by
        // the parent under AT_MOST, so wrap_content gives padding alone.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }
    
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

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
        // Shares the view lock with setProgress and onDraw. The hasMessages check keeps a second
        // tick chain from starting, which would double the animation speed.
        synchronized (this) {
            if(!handler.hasMessages(0)) {
                handler.sendEmptyMessageDelayed(0, ANIM_INTERVAL);
            }
        }
    }
    
    public Integer getBarBgBorderColor() {
        if(barBgBorderColor == null) {
            barBgBorderColor = Color.argb(180, 255, 255, 255);
        }
        return barBgBorderColor;
    }

    public Integer getBarBgColor() {
        
        if(barBgColor == null) {
            barBgColor = Color.rgb(243, 243, 243);
        }
        return barBgColor;
    }
    
    public int getBarHeight() {
        return barHeight;
    }
    
    public int getBarWidth() {
        return barWidth;
    }
    
    public int getFillColor() {
        if(fillColor == null) {
            fillColor = Color.rgb(252, 42, 151);
        }
        return fillColor;
    }
    
    /**
     * Also stores the resolved default into fillColor, then returns it offset by -50 through
     * ColorUtil.
     */
    public int getFillColor2() {
        
        fillColor = getFillColor();
        
        return ColorUtil.offset(fillColor, -50);
    }
    
    /**
     * Derived once from getFillColor2 with a further -50 offset and cached, so a later
     * setFillColor does not change it.
     */
    public Integer getFillShadeColor() {
        if(fillShadeColor == null) {
            fillShadeColor = ColorUtil.offset(getFillColor2(), -50);
        }
        return fillShadeColor;
    }
    
    public int getMaxProgress() {
        return maxProgress;
    }
    
    public RectF getRect() {
        return rect;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (this) {
            super.onDraw(canvas);
    
            //左
            RectF rect10 = new RectF();
            // The left oval is inset by half the track width because the stroke is centred on the
            // oval edge; its width is 40 percent of rect.
            rect10.left = rect.left + trackWidth/2;
            rect10.right = (float) (rect10.left + rect.width() * RATE);
            rect10.top = rect.top + trackWidth/2;
            rect10.bottom = rect.bottom - trackWidth/2;
            
            //右
            RectF rect11 = new RectF();
            rect11.right = rect.right - trackWidth/2;
            rect11.left = (float) (rect11.right - rect.width() * RATE);
            rect11.top = rect10.top;
            rect11.bottom = rect10.bottom;
            
            //上
            RectF rect12 = new RectF();
            // The top strip spans the horizontal centres of the two ovals, where their half arcs
            // end, and is one track width tall from rect.top.
            rect12.left = rect10.right - rect10.width()/2;
            rect12.right = rect11.left + rect11.width()/2;
            rect12.top = rect.top;
            rect12.bottom = rect12.top + trackWidth;

            //下
            RectF rect13 = new RectF();
            rect13.left = rect12.left;
            rect13.right = rect12.right;
            rect13.top = rect.bottom - trackWidth;
            rect13.bottom = rect13.top + trackWidth;
            
            // The order left, top, right, bottom is what drawBarBg and drawBarFill index into;
            // index 0 is reused for the last fill piece.
            RectF[] rectArray = {rect10, rect12, rect11, rect13};
            drawBarBg(canvas, rectArray);
            drawBarFill(canvas, rectArray, progress);
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Fits the 1 : 0.4 box into the view. Example: for a 500×300 view, 300/0.4 = 750 is at
        // least 500, so the box is 500×200; a 1000×200 view fails the test and gets a
        // height-limited 500×200.
        if(getWidth() <= getHeight()/RATE) {
            barWidth = getWidth();
            barHeight = (int) (barWidth * RATE);
        }else {
            barHeight = getHeight();
            barWidth = (int) (barHeight / RATE);
        }

        // Centres the box, then shrinks it by haloRadius on every side. With 500×300 and halo 5:
        // left 5, top 55, right 495, bottom 245.
        rect.left = (getWidth() - barWidth)/2 + haloRadius;
        rect.top = (getHeight() - barHeight)/2 + haloRadius;
        rect.right = rect.left + barWidth - haloRadius*2;
        rect.bottom = rect.top + barHeight - haloRadius*2;
        
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int viewWidth = measureWidth(widthMeasureSpec);
        int viewHeight = measureHeight(heightMeasureSpec);

        setMeasuredDimension(viewWidth, viewHeight);
    }
    
    public void setBarBgBorderColor(Integer barBgBorderColor) {
        this.barBgBorderColor = barBgBorderColor;
    }
    
    public void setBarBgColor(Integer barBgColor) {
        this.barBgColor = barBgColor;
    }
    
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setFillShadeColor(int fillShadowColor) {
        this.fillShadeColor = fillShadowColor;
    }
    
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }
    
    public void setProgress(int progress) {
        synchronized (this) {
            // Only the target changes here; the visible progress catches up through handler ticks.
            targetProgress = progress;
            refreshProgress();
        }
    }

}
