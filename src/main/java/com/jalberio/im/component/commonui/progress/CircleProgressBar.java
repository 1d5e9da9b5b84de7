package com.jalberio.im.component.commonui.progress;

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
 * A ring that fills clockwise from the start degree as progress goes from 0 to max, with the
 * percentage in its centre.
 */
public class CircleProgressBar extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float startDegree = -90f;
    private int max = 100;
    private int progress = 0;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float strokeWidth = dp(4);
        int backgroundColor = 0x33FFFFFF;
        int progressColor = 0xFFFFFFFF;
        int textColor = 0xFFFFFFFF;
        float textSize = dp(12);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.CircleProgressBar, defStyleAttr, 0);
        try {
            strokeWidth = a.getDimension(StyleableIds.CircleProgressBar_progress_stroke_width, strokeWidth);
            backgroundColor = a.getColor(StyleableIds.CircleProgressBar_progress_background_color, backgroundColor);
            progressColor = a.getColor(StyleableIds.CircleProgressBar_progress_start_color, progressColor);
            textColor = a.getColor(StyleableIds.CircleProgressBar_progress_text_color, textColor);
            textSize = a.getDimension(StyleableIds.CircleProgressBar_progress_text_size, textSize);
            startDegree = a.getFloat(StyleableIds.CircleProgressBar_progress_start_degree, startDegree);
        } finally {
            a.recycle();
        }
        for (Paint p : new Paint[]{backgroundPaint, progressPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(strokeWidth);
            p.setStrokeCap(Paint.Cap.ROUND);
        }
        backgroundPaint.setColor(backgroundColor);
        progressPaint.setColor(progressColor);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        this.progress = Math.min(progress, this.max);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Clamped to 0..max. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) dp(48);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = progressPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f - half;
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(rect, 0, 360, false, backgroundPaint);
        canvas.drawArc(rect, startDegree, 360f * progress / max, false, progressPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(progress * 100 / max + "%", cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
