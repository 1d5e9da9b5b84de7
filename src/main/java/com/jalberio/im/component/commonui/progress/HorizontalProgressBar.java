/*
 * Draws a rounded track and, over it, a rounded fill whose width is shownProgress / max of the
 * padded width. Colours, corner radius, max and starting progress come from XML attributes, with
 * built-in defaults when they are absent. setProgress clamps the target and then takes one of two
 * paths. It either sets shownProgress at once, or runs a ValueAnimator whose updates move
 * shownProgress and invalidate, so onDraw paints the animated value. Detaching cancels the
 * animator and snaps shownProgress to progress.
 */
package com.jalberio.im.component.commonui.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.res2.StyleableIds;

/**
 * A rounded bar filled from the left in proportion to progress / max; changes can animate.
 */
public class HorizontalProgressBar extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Used as both the x and y corner radius of the track and the fill.
     */
    private float radius;
    /**
     * Kept at least 1 here, in the constructor and in setMax, so the division in onDraw never
     * divides by zero.
     */
    private int max = 100;
    /**
     * Target value returned by getProgress; it can differ from shownProgress while a slide runs.
     */
    private int progress = 0;
    // What is drawn; follows progress at once or through the animator.
    private float shownProgress = 0f;
    /**
     * Only the latest animator is kept; setProgress and onDetachedFromWindow cancel it before
     * doing anything else.
     */
    private ValueAnimator animator;

    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults used when neither the XML nor the style sets these attributes.
        int backgroundColor = 0xFFE4E7EC;
        int progressColor = 0xFF149D52;
        radius = dp(4);
        // The TypedArray must be recycled after reading, hence the finally block.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.HorizontalProgressBar, defStyleAttr, 0);
        try {
            backgroundColor = a.getColor(StyleableIds.HorizontalProgressBar_pb_bg_color, backgroundColor);
            progressColor = a.getColor(StyleableIds.HorizontalProgressBar_pb_pb_color, progressColor);
            radius = a.getDimension(StyleableIds.HorizontalProgressBar_pb_round_rect_radius, radius);
            // A 0 or negative pb_max becomes 1, matching setMax.
            max = Math.max(1, a.getInt(StyleableIds.HorizontalProgressBar_pb_max, max));
            progress = a.getInt(StyleableIds.HorizontalProgressBar_pb_progress, 0);
        } finally {
            a.recycle();
        }
        // The first frame shows the XML progress without animating.
        shownProgress = progress;
        backgroundPaint.setColor(backgroundColor);
        progressPaint.setColor(progressColor);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        // When max shrinks below the target or drawn value, both are re-clamped without animation.
        // For example, progress 80 followed by setMax(50) leaves progress and shownProgress at 50
        // at once.
        if (progress > this.max || shownProgress > this.max) setProgress(progress, false);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, true);
    }

    /** Clamped to 0..max; with animate the bar slides to the new value over 300 ms. */
    public void setProgress(int progress, boolean animate) {
        // Example with max 100: setProgress(130) stores 100 and setProgress(-5) stores 0.
        this.progress = Math.max(0, Math.min(max, progress));
        // Cancelling first keeps two animators from writing shownProgress at the same time.
        if (animator != null) animator.cancel();
        // A view that is not attached has no frames to animate in, so it snaps to the new value
        // instead.
        if (animate && isAttachedToWindow()) {
            // The slide starts from the value drawn now, so an interrupted slide continues from
            // its current point instead of jumping.
            animator = ValueAnimator.ofFloat(shownProgress, this.progress);
            animator.setDuration(300);
            animator.addUpdateListener(a -> {
                shownProgress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            shownProgress = this.progress;
            invalidate();
        }
    }

    /**
     * Cancelling stops update callbacks from invalidating a detached view, and the snap means a
     * reattached bar draws the target value.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        shownProgress = progress;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wrap-content size is 200 x 8 dp; resolveSize lets EXACTLY or AT_MOST specs override
        // or cap it.
        setMeasuredDimension(resolveSize((int) dp(200), widthMeasureSpec), resolveSize((int) dp(8), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Padding leaves no drawable area, so nothing is drawn.
        if (right <= left || bottom <= top) return;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        // Example: a 200 px padded width, max 100 and shownProgress 25 give a 50 px fill.
        rect.right = left + (right - left) * shownProgress / max;
        // The fill is drawn only when it has a positive width.
        if (rect.right > left) canvas.drawRoundRect(rect, radius, radius, progressPaint);
    }

    /**
     * Converts dp to pixels with the current display density.
     */
    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
