/*
 * Bottom dialog with a NumberPicker for picking one entry of datas. Confirm passes the chosen
 * index to listener, writes the chosen text into textView and posts the profile-changed event;
 * cancel only dismisses. initView inflates the binding and then runs initPicker, initDialog and
 * initEvent, so the binding must exist before any of them. currentInt and currentStr hold the
 * selection: they are seeded from the start position and updated on every wheel change. A theme
 * switch restyles the picker through refreshViews, and a dismiss is passed on to the host activity
 * if it implements OnDismissListener.
 */
package com.jalberio.im.component.commonui.dialog

import logging.Logger

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView

import androidx.lifecycle.Observer

import app.binding.EditProfileDialogBinding
import app.res2.ColorIds

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.observeEvent

import java.lang.reflect.Field

/**
 * 适用于单个选项的修改场景
 */
class CommonPickerDialog(
    val textView: TextView? = null,
    val datas: Array<String>? = null,
    val defaultPosition: Int = 1,
    val listener: ValuePickListener? = null
) : CommonDialogFragment() {

    lateinit var binding: EditProfileDialogBinding
    /**
     * Stays empty when datas is null or empty, and confirm then writes this empty text into
     * textView.
     */
    var currentStr = ""
    /**
     * Stays 0 when datas is null or empty, and listener still receives that 0 on confirm.
     */
    var currentInt: Int = 0

    private fun initDialog() {
        val rightBtn = this.binding.confirmButton
        val leftBtn = this.binding.cancelButton

        rightBtn.setOnClickListener { onConfirmClick(it) }
        leftBtn.setOnClickListener { onCancelClick(it) }
    }

    private fun initEvent() {
        // This is separate from the base class's private initEvent, and both are registered, so a
        // theme switch runs refreshViews here as well as applySkin.
        observeEvent("event_theme_switched", Boolean::class.java, Observer<Boolean> {
            if (it != null) refreshViews()
        })
    }

    private fun initPicker() {
        // refreshViews styles the picker and returns it, so styling applies even when datas is
        // null or empty.
        val picker = refreshViews()
        datas?.let { datas ->
            if (datas.isEmpty()) return

            picker.also {
                it.displayedValues = datas
                it.minValue = 0
                // Example: with three entries the index range is 0..2.
                it.maxValue = datas.size - 1
                // When no tag applies, the picker starts at defaultPosition, which is 1 unless
                // given, so the second entry is shown.
                it.value = defaultPosition

                // An Int tag on textView overrides the shown position; any other tag is ignored.
                // currentInt and currentStr start from the shown position.
                textView?.tag?.also {
                    if (it is Int) {
                        it
                    } else {
                        null
                    }?.let {
                        picker.value = it
                    }
                }
                // Scrolling stops at the first and last entry instead of cycling round.
                it.wrapSelectorWheel = false
                // The seed comes from the picker's value after the tag check, so it matches what
                // is shown.
                currentInt = it.value
                // Blocking focus on the picker's inner text field means entries can only be
                // scrolled, not typed.
                it.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
                currentStr = datas[currentInt]
                // Each wheel move overwrites both fields, so confirm reports the last position the
                // wheel rested on.
                it.setOnValueChangedListener { picker, oldVal, newVal ->
                    Logger.log("oldVal=$oldVal, newVal=$newVal, ${datas[newVal]}")
                    currentStr = datas[newVal]
                    currentInt = newVal
                }
            }
        }
    }

    private fun refreshViews(): NumberPicker {
        val picker = this.binding.picker

        picker.apply {
            // The colour is resolved on every call, so a theme switch picks up the new theme's
            // colour.
            var color = ThemeUtils.resolveThemeColor(ColorIds.dialog_bottom_confirm_text_color)

            // A height of zero hides the divider lines above and below the selected row.
            selectionDividerHeight = 0
            setTextColor(color)
            // NumberPicker takes the text size in pixels, so the dp value is converted first.
            textSize = 16.dpToPx().toFloat()
        }
        return picker
    }

    // routine used to set the divider color using Reflection
    private fun setNumberPickerDividerColor(p: NumberPicker) {
        val pickerFields: Array<Field> = NumberPicker::class.java.declaredFields
        for (pf: Field in pickerFields) {
            if ("mSelectionDivider".equals(pf.getName())) {
                pf.setAccessible(true);
                try {
                    pf.set(p, ColorDrawable(resources.getColor(ColorIds.transparent)));
                } catch (e: IllegalAccessException) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private fun onConfirmClick(view: View) {
        // listener receives the index, while textView receives the text.
        listener?.onValuePick(
            currentInt
        )
        dismiss()
        textView?.text = currentStr
        // Posts true with no delay after the dismiss, even if the selection did not change.
        LiveEventBus.get("osne_event_contact_profile_changed", Boolean::class.javaObjectType).postDelay(true, 0L)
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    override fun initView(inflater: LayoutInflater): View {
        // The binding must be assigned before initPicker and initDialog run, because both read it.
        binding = EditProfileDialogBinding.inflate(inflater)

        initPicker()
        initDialog()
        initEvent()

        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Forwards the dismiss to the host activity when it implements the listener.
        if (requireActivity() is DialogInterface.OnDismissListener) {
            (requireActivity() as DialogInterface.OnDismissListener).onDismiss(dialog)
        }
    }

    /**
     * A fun interface, so callers can pass a lambda that takes the chosen index.
     */
    fun interface ValuePickListener {
        fun onValuePick(value: Int)
    }
}
