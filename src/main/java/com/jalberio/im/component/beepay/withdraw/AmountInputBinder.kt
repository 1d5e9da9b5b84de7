/*
 * Wires up the withdraw screen's amount field. bindAmountInput puts an IME-done handler, a focus
 * listener, a decimal filter and a text watcher on binding.editAmount, then returns that field. On
 * each edit the watcher puts a 0 before a leading dot and cuts the decimals to the number allowed
 * for activity.category. It then switches the field between an empty (hint) style and a filled
 * style. All parts read shared state from the activity: its binding, isAmountEditable and
 * category.
 */
package com.jalberio.im.component.beepay.withdraw

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.getConfirmationCount
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.getCachedFont
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.R
import app.binding.ActivityBpWithdrawBinding
import app.util.DecimalInputFilter
import app.res2.ColorIds
import app.res2.DrawableIds

/**
 * 金额输入绑定器
 * 职责：绑定金额输入框的所有事件和样式
 */
class AmountInputBinder(
    val activity: BpWithdrawActivity
) {

    /**
     * 绑定金额输入框
     */
    fun bindAmountInput(): EditText {
        val binding = activity.binding

        return binding.editAmount.apply {
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtils.hideKeyboard(activity)
                }
                // Returning false means the event is not marked as consumed, so the editor's
                // default handling still runs after the keyboard is hidden.
                false
            }

            onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (!activity.isAmountEditable && binding.editAmount.text.isNotEmpty()) {
                    return@OnFocusChangeListener
                }
                binding.editContainer.isSelected = hasFocus
            }

            filters = arrayOf(DecimalInputFilter())

            // The watcher gets the binder only so it can read activity.category.
            addTextChangedListener(AmountTextWatcher(this, binding, this@AmountInputBinder))
        }
    }

    /**
     * 金额输入监听器
     */
    class AmountTextWatcher(
        private val editText: EditText,
        private val binding: ActivityBpWithdrawBinding,
        private val binder: AmountInputBinder
    ) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            val editable = s ?: return

            // 保持焦点
            editText.requestFocus()

            // The amount error view is reset on every edit, before the text is normalized.
            setInvisibleOrVisible(binding.amountError, true)

            // 处理以"."开头的情况
            val strInput = editable.toString()
            if (strInput.startsWith(".")) {
                // Example: ".5" becomes "0.5". Editing the Editable here calls afterTextChanged
                // again inside this call, and the outer call then goes on with the updated text.
                editable.insert(0, "0")
            }

            // 处理小数点后的位数限制
            val text = editable.toString()
            val dotIndex = text.indexOf(".")
            val length = text.length
            // length - dotIndex counts the dot plus the decimals. With a limit of 2, "1.234" gives
            // 4 > 2, so characters 4..5 are deleted, leaving "1.23". "1.23" gives 3 > 2 but
            // deletes the empty range 4..4.
            if (dotIndex >= 0 && length - dotIndex > getConfirmationCount(binder.activity.category)) {
                editable.delete(
                    dotIndex + getConfirmationCount(binder.activity.category) + 1,
                    length
                )
            }

            // 更新输入框样式
            if (text.isEmpty()) {
                // text was read before the trim, but trimming only removes characters after a dot,
                // so whether it is empty still matches the field.
                editText.setTextColor(ThemeUtils.getColor(ColorIds.primary_edit_text_hint_color))
                editText.typeface = getCachedFont(R.font.manrope_regular)
                editText.textSize = 14f
                binding.editContainer.background = ThemeUtils.getDrawable(DrawableIds.shape_stroke_edit_withdraw)
                // An empty field stays selected only while it has focus, whereas a filled field is
                // always selected.
                binding.editContainer.isSelected = binding.editAmount.hasFocus()
            } else {
                editText.setTextColor(ThemeUtils.getColor(ColorIds.primary_text_color))
                editText.typeface = getCachedFont(R.font.manrope_extrabold)
                editText.textSize = 24f
                binding.editContainer.background = ThemeUtils.getDrawable(DrawableIds.shape_stroke_edit_withdraw)
                binding.editContainer.isSelected = true
            }
        }
    }
}
