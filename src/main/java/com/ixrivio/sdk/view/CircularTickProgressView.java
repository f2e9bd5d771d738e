/*
 * Draws a ring of evenly spaced radial ticks, starting at the top and running clockwise, where the
 * first round(progress × tickCount) ticks use the active paint and the rest use the inactive
 * paint. Progress comes either from setProgress, which clamps the value and stops any animation,
 * or from startAnimation, which sweeps progress from 0 to 1 every four seconds, forever. The tick
 * count and both colors can come from XML attributes at construction. Stroke width scales with
 * screen density and also sets how far the ring is inset from the view's edges.
 */
package com.ixrivio.sdk.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.ixrivio.sdk.R;

public class CircularTickProgressView extends View {

    public final Paint activeTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint inactiveTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each tick runs from 88% of the radius out to the radius; with radius 100 a tick spans 88 to
     * 100.
     */
    public final float tickLengthRatio = 0.12f;

    /**
     * Default when the tbTickCount attribute is absent; at zero or below, onDraw draws nothing.
     */
    public int tickCount = 56;
    /**
     * Starts at 1, so a fresh view shows every tick active; writes straight to this public field
     * skip the 0–1 clamp in setProgress.
     */
    public float progress = 1f;
    public float strokeWidthPx;
    /**
     * Null whenever no animation has been started or after cancelAnimation.
     */
    public ValueAnimator animator;

    public CircularTickProgressView(Context context) {
        super(context);
        initAttributes(null);
    }

    public CircularTickProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public CircularTickProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * Cancels the animator first, otherwise its next frame would overwrite the value set here; 1.4
     * becomes 1 and -0.2 becomes 0.
     */
    public void setProgress(float progress) {
        cancelAnimation();
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setActiveColor(@ColorInt int color) {
        activeTickPaint.setColor(color);
        invalidate();
    }

    public void setInactiveColor(@ColorInt int color) {
        inactiveTickPaint.setColor(color);
        invalidate();
    }

    /**
     * Updating the field as well as both paints also changes the radius inset on the next draw.
     */
    public void setTickStrokeWidthPx(float widthPx) {
        strokeWidthPx = widthPx;
        activeTickPaint.setStrokeWidth(widthPx);
        inactiveTickPaint.setStrokeWidth(widthPx);
        invalidate();
    }

    /**
     * Does nothing while an animation runs; otherwise builds a fresh linear animator, and each
     * repeat restarts at 0, so the ring empties and refills every 4000 ms.
     */
    public final void startAnimation() {
        if (animator != null && animator.isRunning()) {
            return;
        }

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(4000L);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * Clearing the field lets isAnimating report false and makes the next startAnimation build a
     * new animator.
     */
    public final void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public final boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();
        float cx = width / 2f;
        float cy = height / 2f;
        // Insetting by twice the stroke keeps round caps inside the view: in a 200×300 view with a
        // 5 px stroke, the radius is 100 − 10 = 90, and the caps reach at most 92.5.
        float radius = Math.min(width, height) / 2f - (strokeWidthPx * 2f);
        // Example: a progress of 0.5 with 56 ticks lights 28 ticks; a progress of 0.01 gives
        // round(0.56) = 1.
        int activeTicks = Math.round(progress * tickCount);

        // Ticks are laid out clockwise starting at the top of the circle.
        for (int i = 0; i < tickCount; i++) {
            // The −π/2 shift puts tick 0 at the top; because screen y grows downward, rising
            // angles move clockwise, so with 56 ticks, tick 14 lands at the right-hand side.
            double angle = (i * 2 * Math.PI / tickCount) + (-Math.PI / 2);
            float cosAngle = (float) Math.cos(angle);
            float sinAngle = (float) Math.sin(angle);

            float innerRadius = (1f - tickLengthRatio) * radius;
            float outerRadius = radius;

            float startX = cx + innerRadius * cosAngle;
            float startY = cy + innerRadius * sinAngle;
            float stopX = cx + outerRadius * cosAngle;
            float stopY = cy + outerRadius * sinAngle;

            // Ticks with an index below activeTicks use the active paint, so the lit arc always
            // grows from the top.
            canvas.drawLine(startX, startY, stopX, stopY, i < activeTicks ? activeTickPaint : inactiveTickPaint);
        }
    }

    /**
     * Sets the stroke to 2.5 dp with a floor of 2 px (density 0.75 gives 1.875, raised to 2), then
     * applies identical stroke, cap and width settings to both paints, differing only in color.
     */
    public final void initAttributes(AttributeSet attrs) {
        float density = getResources().getDisplayMetrics().density;
        strokeWidthPx = Math.max(2f, density * 2.5f);

        int activeColor = 0xFF007AFF;
        int inactiveColor = 0xFFE0E4EA;

        if (attrs != null) {
            // Each attribute falls back to the current value when absent, and the TypedArray is
            // recycled once read.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CircularTickProgressView);
            tickCount = typedArray.getInt(R.styleable.CircularTickProgressView_tbTickCount, tickCount);
            activeColor = typedArray.getColor(R.styleable.CircularTickProgressView_tbActiveTickColor, activeColor);
            inactiveColor = typedArray.getColor(R.styleable.CircularTickProgressView_tbInactiveTickColor, inactiveColor);
            typedArray.recycle();
        }

        activeTickPaint.setStyle(Paint.Style.STROKE);
        activeTickPaint.setStrokeCap(Paint.Cap.ROUND);
        activeTickPaint.setStrokeWidth(strokeWidthPx);
        activeTickPaint.setColor(activeColor);

        inactiveTickPaint.setStyle(Paint.Style.STROKE);
        inactiveTickPaint.setStrokeCap(Paint.Cap.ROUND);
        inactiveTickPaint.setStrokeWidth(strokeWidthPx);
        inactiveTickPaint.setColor(inactiveColor);
    }
}
