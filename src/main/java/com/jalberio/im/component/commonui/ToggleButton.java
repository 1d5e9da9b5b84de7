package com.jalberio.im.component.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.res2.StyleableIds;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * An on/off switch: a rounded track with a round knob at the right when checked, at the left when
 * not. A tap toggles it unless the interception asks to keep the state.
 */
public class ToggleButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleButton button, boolean isChecked);
    }

    /** Returns true to keep the current state (the tap is handled elsewhere). */
    public interface OnInterception {
        boolean intercept();
    }

    /** Asked before a tap changes the state; the state changes once the callback is given true. */
    public interface OnBeforeToggleListener {
        void onBeforeToggle(boolean newState, Function1<? super Boolean, Unit> callback);
    }

    private static final int DEFAULT_CHECKED_COLOR = 0xFF51D367;
    private static final int DEFAULT_UNCHECK_COLOR = 0xFFDDDDDD;
    private static final int DEFAULT_BUTTON_COLOR = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int checkedColor = DEFAULT_CHECKED_COLOR;
    private int uncheckColor = DEFAULT_UNCHECK_COLOR;
    private int buttonColor = DEFAULT_BUTTON_COLOR;
    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;
    private OnInterception onInterception;
    private OnBeforeToggleListener onBeforeToggleListener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ToggleButton, defStyleAttr, 0);
        try {
            checkedColor = a.getColor(StyleableIds.ToggleButton_tb_checked_color, DEFAULT_CHECKED_COLOR);
            uncheckColor = a.getColor(StyleableIds.ToggleButton_tb_uncheck_color, DEFAULT_UNCHECK_COLOR);
            buttonColor = a.getColor(StyleableIds.ToggleButton_tb_button_color, DEFAULT_BUTTON_COLOR);
            checked = a.getBoolean(StyleableIds.ToggleButton_tb_checked, false);
        } finally {
            a.recycle();
        }
        setClickable(true);
        setOnClickListener(v -> {
            if (onInterception != null && onInterception.intercept()) return;
            if (onBeforeToggleListener != null) {
                boolean newState = !checked;
                onBeforeToggleListener.onBeforeToggle(newState, ok -> {
                    if (ok && checked != newState) toggle();
                    return Unit.INSTANCE;
                });
                return;
            }
            toggle();
        });
    }

    public boolean isChecked() {
        return checked;
    }

    /** Changes the state without telling the listener; toggle tells it. */
    public void setChecked(boolean checked) {
        if (this.checked == checked) return;
        toggle(false, false);
    }

    /** Changes the state without telling the listener. */
    public void setCheckedWithoutAnim(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void toggle() {
        toggle(false, true);
    }

    /** The switch draws no animation, so animate changes nothing. */
    public void toggle(boolean animate) {
        toggle(animate, true);
    }

    /** Flips the state; the listener hears of it only when notify is set. */
    public void toggle(boolean animate, boolean notify) {
        setCheckedWithoutAnim(!checked);
        if (notify && onCheckedChangeListener != null) onCheckedChangeListener.onCheckedChanged(this, checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    public void setOnInterception(OnInterception interception) {
        this.onInterception = interception;
    }

    public void setOnBeforeToggleListener(OnBeforeToggleListener listener) {
        this.onBeforeToggleListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize(dp(51) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(dp(31) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(), dp(31));
        float w = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), h * 51f / 31f);
        if (w <= 0 || h <= 0) return;
        // The switch sits at the end of the view, vertically centred.
        float left = getWidth() - getPaddingRight() - w;
        float top = (getHeight() - h) / 2f;
        rect.set(left, top, left + w, top + h);
        paint.setColor(isEnabled() ? (checked ? checkedColor : uncheckColor) : uncheckColor);
        canvas.drawRoundRect(rect, h / 2f, h / 2f, paint);
        float radius = h / 2f - dp(2);
        float cx = checked ? rect.right - h / 2f : rect.left + h / 2f;
        paint.setColor(buttonColor);
        canvas.drawCircle(cx, rect.centerY(), radius, paint);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
