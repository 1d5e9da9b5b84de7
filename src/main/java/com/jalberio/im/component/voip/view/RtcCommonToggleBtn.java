/*
 * Draws a round toggle from six resource ids given through setters and two flags, selectedState
 * and disabled. refreshBackground turns the flags into one colour and one icon. The id setters and
 * setSelectedState do not call it, so after setting ids or only the selection a caller must call
 * refreshBackground; toggleSelected, setDisabled and toggleDisabled call it themselves.
 */
package com.jalberio.im.component.voip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import app.binding.RtcToggleButtonBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Round call toggle (video, camera, mute, speaker) with a background colour and an icon for each of
 * its three looks: selected, unselected and disabled. A disabled toggle ignores clicks.
 */
public class RtcCommonToggleBtn extends FrameLayout {
    public final RtcToggleButtonBinding binding;

    /**
     * 0 means not set, and refreshBackground then leaves that part of the look as it was.
     */
    private int bgSelectedResId;
    private int bgUnselectedResId;
    private int bgDisabledResId;
    private int iconSelectedResId;
    private int iconUnselectedResId;
    private int iconDisabledResId;
    private boolean selectedState;
    private boolean disabled;

    public RtcCommonToggleBtn(Context context) {
        this(context, null);
    }

    public RtcCommonToggleBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this frame; the frame and icon that refreshBackground paints come from this
        // binding.
        binding = RtcToggleButtonBinding.inflate(LayoutInflater.from(context), this, true);
    }

    public void setBgSelectedResId(int resId) {
        bgSelectedResId = resId;
    }

    public void setBgUnselectedResId(int resId) {
        bgUnselectedResId = resId;
    }

    public void setBgDisabledResId(int resId) {
        bgDisabledResId = resId;
    }

    public void setIconSelectedResId(int resId) {
        iconSelectedResId = resId;
    }

    public void setIconUnselectedResId(int resId) {
        iconUnselectedResId = resId;
    }

    public void setIconDisabledResId(int resId) {
        iconDisabledResId = resId;
    }

    public boolean getSelectedState() {
        return selectedState;
    }

    public void setSelectedState(boolean selected) {
        selectedState = selected;
        // Keeps the View's own selected state in step with selectedState, which getSelectedState
        // returns.
        setSelected(selected);
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        refreshBackground();
    }

    public void toggleSelected() {
        setSelectedState(!selectedState);
        refreshBackground();
    }

    public void toggleDisabled() {
        setDisabled(!disabled);
    }

    /**
     * Shows the colour and icon of the current look; a look whose resource was never set keeps the
     * previous one.
     */
    public void refreshBackground() {
        // Disabled wins over selection: with disabled true and selectedState true, bg is
        // bgDisabledResId.
        int bg = disabled ? bgDisabledResId : selectedState ? bgSelectedResId : bgUnselectedResId;
        int icon = disabled ? iconDisabledResId : selectedState ? iconSelectedResId : iconUnselectedResId;
        if (bg != 0) {
            // The bg ids are read as colour resources, not drawables.
            binding.frame.setBackgroundColor(ContextCompat.getColor(getContext(), bg));
        }
        if (icon != 0) {
            binding.icon.setImageResource(icon);
        }
    }

    public void setOnButtonClickListener(Function0<Unit> block) {
        setOnClickListener(v -> {
            // Reads the disabled flag, not View.isEnabled, so setDisabled does not stop the view
            // from taking clicks; only the block is skipped.
            if (!disabled) {
                block.invoke();
            }
        });
    }
}
