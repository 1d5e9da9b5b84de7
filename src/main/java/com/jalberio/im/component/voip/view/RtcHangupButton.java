/*
 * Inflates the hang-up layout into this frame and exposes its label; getText and setText read and
 * write that label directly. The click wrapper checks only isEnabled on each tap, unlike the
 * accept and decline buttons, which also check isClickable.
 */
package com.jalberio.im.component.voip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Red hang-up button with a label under it ("Cancel" before the call connects, "Hang up" after).
 */
public class RtcHangupButton extends FrameLayout {
    public final TextView label;

    public RtcHangupButton(Context context) {
        this(context, null);
    }

    public RtcHangupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutRes2.cus_rtc_hangleup_btn_view, this);
        // requireViewById throws if the inflated layout has no view with this id.
        label = requireViewById(ResourceIds.rtc_hangup_btn_text);
    }

    public CharSequence getText() {
        return label.getText();
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public void setOnButtonClickListener(Function0<Unit> block) {
        setOnClickListener(v -> {
            if (isEnabled()) {
                block.invoke();
            }
        });
    }
}
