/*
 * Draws a green ring with a tick inside the largest centered square of the view.
 * startTickAnimation moves progress from 0 to 1 over 500 ms and invalidates on each step, so
 * onDraw redraws the tick as far as progress has reached; before that, progress is 0 and no tick
 * stroke is drawn.
 */
package com.calnodor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle with a tick mark; startTickAnimation() draws the tick stroke by stroke.
 */
public class SuccessTickView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Runs from 0 to 1 and is set only by the animator.
     */
    private float progress;

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Plays the tick. */
    public void startTickAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // A view with no size yet draws nothing.
        if (size <= 0) {
            return;
        }
        // The stroke is a twelfth of the side, and the ring's radius is reduced by that much, so
        // the whole ring stays inside the square.
        paint.setStrokeWidth(size / 12);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2 - size / 12, paint);
        float left = getWidth() / 2f - size / 2;
        float top = getHeight() / 2f - size / 2;
        // The tick: a short stroke down (first 40 %) and a long stroke up (the rest).
        float x1 = left + size * 0.28f, y1 = top + size * 0.52f;
        float x2 = left + size * 0.44f, y2 = top + size * 0.68f;
        float x3 = left + size * 0.74f, y3 = top + size * 0.36f;
        // Example: at progress 0.2, first is 0.5 and the short stroke is half drawn; at 0.7, first
        // is 1 and second is (0.7 - 0.4) / 0.6 = 0.5.
        float first = Math.min(progress / 0.4f, 1f);
        canvas.drawLine(x1, y1, x1 + (x2 - x1) * first, y1 + (y2 - y1) * first, paint);
        if (progress > 0.4f) {
            float second = (progress - 0.4f) / 0.6f;
            canvas.drawLine(x2, y2, x2 + (x3 - x2) * second, y2 + (y3 - y2) * second, paint);
        }
    }
}
