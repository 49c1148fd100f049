/*
 * Draws a progress bar as three stacked rounded rectangles: an outer ring, an inner track inset by
 * two units, and a fill covering progress / max of the track. Colors and orientation come from XML
 * attributes in the constructor. onMeasure caches the view size in fields that onDraw uses for
 * every rectangle, and setProgress and setMax change the values the next draw reads. Orientation 0
 * fills left to right with a 12dp corner radius. Any other value fills bottom to top with a radius
 * of half the width, giving pill-shaped ends.
 */
package com.valtalia.goldpig.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valtalia.goldpig.R;

/**
 * 进度条，支持横向和竖向两种形状
 */
public class EXEProgressBar extends View {

    private float max = 100;
    /**
     * Kept within 0..max by setProgress.
     */
    private float progress = 0;
    private Paint paint = new Paint();
    private int outerColor;//外环颜色
    private int progressColor;//进度颜色
    private int innerColor;//内环颜色
    private int shape;//形状 0-横向 其他-竖向
    private int measuredWidth;
    private int measuredHeight;

    /**
     * Both shorter constructors chain here, so the attributes are always read. Each color falls
     * back to a color resource, and orientation falls back to 0, horizontal.
     */
    public EXEProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EXEProgressBar);
        outerColor = array.getColor(R.styleable.EXEProgressBar_ringColor, context.getResources().getColor(R.color.bg_color_2));
        progressColor = array.getColor(R.styleable.EXEProgressBar_progressColor, context.getResources().getColor(R.color.text_color_2));
        innerColor = array.getColor(R.styleable.EXEProgressBar_innerColor, context.getResources().getColor(R.color.bg_color_1));
        shape = array.getInt(R.styleable.EXEProgressBar_orientation, 0);
        array.recycle();
    }

    public EXEProgressBar(Context context) {
        this(context, null);
    }

    public EXEProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);

        paint.setColor(outerColor);
        float radius;
        if (shape == 0) {//0-横向
            try {
                radius = dpToPx(12);
                RectF outerRect = new RectF(0, 0,
                        measuredWidth, measuredHeight);
                canvas.drawRoundRect(outerRect, radius, radius, paint);

                paint.setColor(innerColor);
                RectF innerRect = new RectF(dpToPx(2), dpToPx(2),
                        measuredWidth - dpToPx(2), measuredHeight - dpToPx(2));
                canvas.drawRoundRect(innerRect, radius, radius, paint);

                float ratio = progress / max;
                // The fill spans ratio of the inner track. Right edge example: width 300 at
                // density 1 and progress 50 of 100 give 2 + (300 - 4) * 0.5 = 150 px.
                RectF progressRect = new RectF(dpToPx(2), dpToPx(2),
                        dpToPx(2) + (measuredWidth - 2 * dpToPx(2)) * ratio, measuredHeight - dpToPx(2));
                // At zero the fill is painted transparent, so nothing of it shows over the track.
                if (ratio != 0) {
                    paint.setColor(progressColor);
                } else {
                    paint.setColor(Color.TRANSPARENT);
                }
                canvas.drawRoundRect(progressRect, radius, radius, paint);
            } catch (Exception e) {
                // Any exception while drawing is printed, and the remaining shapes of this frame
                // are skipped.
                e.printStackTrace();
            }
        } else {
            try {
                // In this branch the insets are 2 raw pixels, not dp, and the radius is half the
                // width so the ends are semicircles.
                radius = measuredWidth / 2;
                RectF outerRect = new RectF(0, 0,
                        measuredWidth, measuredHeight);
                canvas.drawRoundRect(outerRect, radius, radius, paint);

                paint.setColor(innerColor);
                RectF innerRect = new RectF(2, 2,
                        measuredWidth - 2, measuredHeight - 2);
                canvas.drawRoundRect(innerRect, radius, radius, paint);

                float ratio = progress / max;
                // The fill grows from the bottom. With height 200 and ratio 0.25, top = 198 - 196 *
                // 0.25 = 149.
                RectF progressRect = new RectF(2, measuredHeight - 2 - (measuredHeight - 4) * ratio,
                        measuredWidth - 2, measuredHeight - 2);
                if (ratio != 0) {
                    paint.setColor(progressColor);
                } else {
                    paint.setColor(Color.TRANSPARENT);
                }
                canvas.drawRoundRect(progressRect, radius, radius, paint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rounds half away from zero. At density 1.5, dp 2 gives 3 + 0.5 = 3.5, truncated to 3; dp -2
     * gives -3.5, truncated to -3.
     */
    private int dpToPx(int dp) {
        float density = this.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F * (dp >= 0 ? 1 : -1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取宽高的模式和设置的大小
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        //设置宽度
        if (widthMode == MeasureSpec.EXACTLY ||
                widthMode == MeasureSpec.AT_MOST) {
            // EXACTLY and AT_MOST both take the full offered size, so wrap_content fills whatever
            // the parent allows. UNSPECIFIED gives 0 and nothing visible is drawn.
            measuredWidth = widthSize;
        } else {
            measuredWidth = 0;
        }
        if (heightMode == MeasureSpec.EXACTLY ||
                heightMode == MeasureSpec.AT_MOST) {
            measuredHeight = heightSize;
        } else {
            measuredHeight = 0;
        }
        // These cached fields, not getMeasuredWidth, are what onDraw reads.
        this.setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * 控制更新 进度值
     */
    public synchronized void setProgress(float progress) {
        // Negative values throw. Values above max are clamped, so 150 with max 100 stores 100.
        if (progress < 0) {
            throw new IllegalArgumentException("value can not be negative");
        }
        if (progress > max) {
            this.progress = max;
        } else {
            this.progress = progress;
        }
        // postInvalidate, unlike invalidate, may be called from a non-UI thread.
        postInvalidate();
    }


    /**
     * 控制更新 总值
     */
    public synchronized void setMax(float max) {
        if (max < 0) {
            throw new IllegalArgumentException("value can not be negative");
        }
        // No redraw is requested here, and progress already stored is not re-clamped; the new max
        // takes effect on the next draw.
        this.max = max;
    }

}
