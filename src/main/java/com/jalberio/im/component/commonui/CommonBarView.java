package com.jalberio.im.component.commonui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appcompat.widget.SkinCompatLinearLayout;

import app.res2.ColorIds;
import app.res2.DrawableIds;

/**
 * A settings row: icon, title, an optional sub text at the end and an arrow. A tap anywhere on the
 * row goes to the bar click listener.
 */
public class CommonBarView extends SkinCompatLinearLayout {

    private final ImageView icon;
    private final TextView title;
    private final TextView subText;
    private final ImageView arrow;
    private int iconRes = 0;

    public CommonBarView(Context context) {
        this(context, null);
    }

    public CommonBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(56));
        setPadding(dp(16), 0, dp(16), 0);

        icon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(dp(24), dp(24));
        iconParams.setMarginEnd(dp(12));
        icon.setVisibility(GONE);
        addView(icon, iconParams);

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(getContext().getColor(ColorIds.primary_text_color));
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        subText = new TextView(context);
        subText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subText.setTextColor(getContext().getColor(ColorIds.secondary_text_color));
        subText.setSingleLine();
        subText.setVisibility(GONE);
        LayoutParams subParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subParams.setMarginStart(dp(8));
        addView(subText, subParams);

        arrow = new ImageView(context);
        arrow.setImageResource(DrawableIds.ic_arrow_right);
        LayoutParams arrowParams = new LayoutParams(dp(16), dp(16));
        arrowParams.setMarginStart(dp(8));
        addView(arrow, arrowParams);
    }

    public CharSequence getText() {
        return title.getText();
    }

    public void setText(CharSequence text) {
        title.setText(text);
    }

    public int getIconRes() {
        return iconRes;
    }

    /** 0 hides the icon. */
    public void setIconRes(int resId) {
        iconRes = resId;
        if (resId == 0) {
            icon.setVisibility(GONE);
        } else {
            icon.setImageResource(resId);
            icon.setVisibility(VISIBLE);
        }
    }

    /** Empty text hides the sub text. */
    public void setSubText(CharSequence text) {
        subText.setText(text);
        subText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void hideArrow() {
        arrow.setVisibility(GONE);
    }

    public void setOnBarClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
