/*
 * Draws a filled pie wedge that sweeps clockwise from twelve o'clock and animates it from empty to
 * full, while a separate view floats upward and fades out in step. playProgressAnimation drives
 * the shared progress field through a ValueAnimator and asks for a redraw on each frame. onDraw
 * turns that field into the wedge's sweep angle.
 */
package com.valtalia.goldpig.support.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.AppUtils;

/**
 * 圆形 进度条
 */
public class CircleBar extends View {

    private Paint paint;
    /**
     * Sweep angle in degrees, 0 to 360, written by the animator and read by onDraw.
     */
    private int progress = 0;

    public CircleBar(Context context) {
        super(context);

        initPaint();
    }

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public CircleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.text_color_6));
        paint.setAntiAlias(true);//设置画笔的锯齿效果
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        RectF rectF = new RectF(0f, 0f, width, height);
        // Turning the canvas -90 degrees about its center moves angle 0 from three o'clock to
        // twelve o'clock. Start angle 360 points the same way as 0, and useCenter true closes the
        // arc into a pie slice.
        canvas.rotate(-90, width/2, height/2);
        canvas.drawArc(rectF, 360, progress, true, paint);

    }

    /**
     * 播放进度动画
     * @param times 重复次数
     * @param view 动画视图
     */
    public void playProgressAnimation(int times, View view) {
        // Each run lasts one second and repeats times more, so times 2 gives three full sweeps.
        // The value 50 maps to 0.5 * 360 = 180 degrees, a half circle.
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(1000);
        animator.setRepeatCount(times);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                progress = (int) (((float)value /100) * 360f);
                invalidate();
            }
        });
        animator.start();

        //每次进度条圈完后飘起效果
        playFadeAnimation(view, times);
    }

    private void playFadeAnimation(View view, int times) {
        view.setVisibility(VISIBLE);
        int[] location = new int[2];
        view.getLocationInWindow(location);//获取在当前窗口内的绝对坐标
        // false lets each child keep its own interpolator. The fade and the 16dp rise share the
        // sweep's one-second duration and repeat count, so each cycle lines up with one circle.
        AnimationSet animationSet = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(times);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
                -AppUtils.dpToPx(getContext(), 16f));
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(times);

        //透明度变化和位移动画的组合
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(1000);
        animationSet.setRepeatCount(times);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the view again once all repeats are done, undoing the
                // setVisibility(VISIBLE) above.
                view.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animationSet);
    }
}
