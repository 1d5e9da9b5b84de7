/*
 * A themed button whose on/off state lives in the selected flag of its background view bg.
 * setEnabled and setSelected both write that flag to bg and textView and, when shadows are on,
 * switch the card elevation between 5dp and 0. Construction reads styled attributes for style,
 * text, text size, icon and padding, then forces the enabled state. applySkin later reapplies the
 * icon and the delete or stroke look so they survive a skin change. Clicks go through a throttled
 * handler on bg that, by default, ignores taps while bg is not selected.
 */
package com.jalberio.im.component.commonui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import appcompat.widget.SkinCompatFrameLayout
import background.drawable.DrawableCreator
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setImageResId
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import app.binding.CusCommonButtonBinding
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.ResourceIds
import app.res2.StyleableIds

/**
 * 通用按钮
 */
class CommonButton @JvmOverloads constructor(context: Context, val attrs: AttributeSet? = null) :
    SkinCompatFrameLayout(context, attrs) {

    lateinit var binding: CusCommonButtonBinding
    private var isDeleteStyle: Boolean = false
    private var isStrokeStyle: Boolean = false
    private var shadowsEnabled: Boolean = true
    /**
     * Pixel value; it is applied with COMPLEX_UNIT_PX so the attribute's dimension is not scaled a
     * second time.
     */
    private var textSize = dpToPx(14)
    lateinit var bg: View
    private var needPadding: Boolean = true
    /**
     * Stays null only in edit mode; otherwise it is 0 when the attribute is absent, and applySkin
     * shows the icon only for ids above 0.
     */
    var iconRes: Int? = null
    lateinit var textView: TextView
    var text: String = ""
        set(value) {
            field = value
            // Needs textView to be bound, which happens only outside edit mode.
            textView.text = text
        }

    lateinit var barIcon: ImageView
    init {
        initView()
    }

    @SuppressLint("ResourceType")
    private fun initView() {
        // Every lateinit view is bound only inside this branch, so in the layout editor no
        // attribute is read and none of the views is set.
        if (!isInEditMode) {
            binding = CusCommonButtonBinding.inflate(LayoutInflater.from(context), this)
            textView = findViewById(ResourceIds.view_common_button_card_str)
            barIcon = findViewById(ResourceIds.view_common_button_card_icon)
            bg = findViewById(ResourceIds.view_common_button_card)

            val a = context.obtainStyledAttributes(attrs, StyleableIds.CommonButton)
            isDeleteStyle = a.getBoolean(StyleableIds.CommonButton_deleteStyle, false)
            isStrokeStyle = a.getBoolean(StyleableIds.CommonButton_strokeStyle, false)
            shadowsEnabled = a.getBoolean(StyleableIds.CommonButton_shadowsEnable, true)
            needPadding = a.getBoolean(StyleableIds.CommonButton_padding, true)
            textSize =
                a.getDimensionPixelSize(StyleableIds.CommonButton_text_size, dpToPx(14))
            iconRes = a.getResourceId(StyleableIds.CommonButton_iconRes, 0)

            textView.text = a.getString(StyleableIds.CommonButton_text)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())

            val aa = context.obtainStyledAttributes(
                attrs,
                intArrayOf(
                    android.R.attr.paddingStart,
                    android.R.attr.paddingTop,
                    android.R.attr.paddingEnd,
                    android.R.attr.paddingBottom
                )
            )
            // Each index matches its position in the array above; without attributes, start and
            // end default to 48dp and top and bottom to 0, and the result pads buttonCard, not
            // this view.
            val paddingStart = aa.getDimensionPixelSize(0, dpToPx(48))
            val paddingTop = aa.getDimensionPixelSize(1, dpToPx(0))
            val paddingEnd = aa.getDimensionPixelSize(2, dpToPx(48))
            val paddingBottom = aa.getDimensionPixelSize(3, dpToPx(0))

            binding.buttonCard.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
            a.recycle()
            aa.recycle()

            // Goes through the overridden setEnabled, so the button starts selected, with 5dp
            // elevation when shadows are on.
            isEnabled = true
            // With both flags true the stroke look runs last and wins here, while applySkin picks
            // the delete look.
            if (isDeleteStyle) setDeleteStyle()
            if (isStrokeStyle) setStrokeStyle()
            // Once shadows are off, setEnabled and setSelected leave the elevation alone, so it
            // stays 0.
            if (shadowsEnabled.not()) {
                binding.cardView.elevation = 0f
            }
        }
    }

    @JvmOverloads
    fun setOnClickListener(
        action: () -> Unit,
        intercepted: Boolean = true
    ) {
        bg.setThrottledClick(300L) {
            // With intercepted true, the default, a tap while bg is not selected does nothing;
            // pass false to run action in any state; setThrottledClick is given a 300 ms window.
            if (intercepted && bg.isSelected.not()) return@setThrottledClick
            action()
        }
    }

    override fun applySkin() {
        super.applySkin()

        iconRes?.let {
            if (it > 0) {
                barIcon.setVisibleIf(true)
                barIcon.setImageResId(it)
            }

        }

        if (isDeleteStyle) setDeleteStyle() else if (isStrokeStyle) setStrokeStyle()
    }

    /**
     * Reads the same flag that setEnabled and setSelected write, so whichever ran last decides the
     * result.
     */
    fun enabled() = bg.isSelected
    fun setDeleteStyle() {
        isDeleteStyle = true
        // Rounded 24dp background with one drawable for the selected state and one for the
        // unselected state, so toggling bg.isSelected changes its look without rebuilding it.
        bg.background = DrawableCreator.Builder()
            .setCornersRadius(dpToPx(24).toFloat())
            .setSelectedDrawable(ThemeUtils.getDrawable(ColorIds.primary_btn_bg_select_delete_color))
            .setUnSelectedDrawable(ThemeUtils.getDrawable(ColorIds.primary_btn_bg_unselect_color_2))
            .build()
        textView.setTextColor(ThemeUtils.getColor(ColorIds.primary_btn_text_color_2))
    }


    override fun setEnabled(enabled: Boolean) {
        bg.isSelected = enabled
        textView.isSelected = enabled
        if (shadowsEnabled) binding.cardView.elevation = dpToPx(if (bg.isSelected) 5 else 0).toFloat()
    }

    /**
     * The minimum width is copied to textView too, so the label itself gets at least that width.
     */
    override fun setMinimumWidth(minWidth: Int) {
        super.setMinimumWidth(minWidth)
        textView.minWidth = minWidth
    }

    override fun setSelected(selected: Boolean) {
        bg.isSelected = selected
        textView.isSelected = selected
        if (shadowsEnabled) binding.cardView.elevation = dpToPx(if (bg.isSelected) 5 else 0).toFloat()
    }

    fun setStrokeStyle() {
        this.isStrokeStyle = true
        this.bg.background = ThemeUtils.getDrawable(DrawableIds.shape_stroke_button)
        this.textView.setTextColor(ThemeUtils.getColor(ColorIds.primary_color))
    }
}
