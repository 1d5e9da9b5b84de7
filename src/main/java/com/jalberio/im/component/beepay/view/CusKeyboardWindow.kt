/*
 * Numeric keypad view that types into an EditText by sending it synthetic key events instead of
 * editing its text directly. The constructor inflates the key layout and binds the key views.
 * setInputEditText must then be called to attach the target field, set the extra key's mode and
 * wire every key to onKeyClick. onKeyClick maps the pressed view's id to a key code and dispatches
 * it to the attached field, so the field's own key handling inserts digits or deletes. The xMode
 * field is shared between the extra key's label and what onKeyClick sends for that key.
 */
package com.jalberio.im.component.beepay.view

import android.content.Context
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import app.res2.LayoutRes2
import app.res2.ResourceIds

import com.jalberio.im.component.utils.extension.EditTextUtils
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf

class CusKeyboardWindow @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : LinearLayout(context, attributeSet) {

    private var inputEditText: EditText? = null
    private var confirmView: View? = null

    /**
     * Mode of the extra key: 0 is blank and sends nothing, 1 types X, 2 types a period. The stored
     * value stays 2 until setInputEditText calls setXMode.
     */
    private var xMode = 2


    /**
     * Stores the mode and sets the extra key's label to match, and any value outside 0..2 is
     * stored as 0. It needs bindViews to have run first, since it writes to xKey.
     */
    private fun setXMode(mode: Int) {
        this.xMode = mode
        when (xMode) {
            0 -> {
                xKey.text = ""
            }
            1 -> {
                xKey.text = "X"
            }
            2 -> {
                xKey.text = "."
            }
            else -> {
                this.xMode = 0
            }
        }
    }

    init {
        bindViews()
    }


    lateinit var key1: TextView
    lateinit var key2: TextView
    lateinit var key3: TextView
    lateinit var key4: TextView
    lateinit var key5: TextView
    lateinit var key6: TextView
    lateinit var key7: TextView
    lateinit var key8: TextView
    lateinit var key9: TextView
    lateinit var xKey: TextView
    lateinit var key0: TextView
    lateinit var deleteView: View


    private fun bindViews() {

        // Inflating with attachToRoot true returns this widget itself, so the lookups below search
        // its newly added children.
        LayoutInflater.from(context)
            .inflate(LayoutRes2.cus_beepay_number_keyboard, this, true).also { view ->
                view.findViewById<TextView>(ResourceIds.kb_1).also { key1 = it }
                view.findViewById<TextView>(ResourceIds.kb_2).also { key2 = it }
                view.findViewById<TextView>(ResourceIds.kb_3).also { key3 = it }
                view.findViewById<TextView>(ResourceIds.kb_4).also { key4 = it }
                view.findViewById<TextView>(ResourceIds.kb_5).also { key5 = it }
                view.findViewById<TextView>(ResourceIds.kb_6).also { key6 = it }
                view.findViewById<TextView>(ResourceIds.kb_7).also { key7 = it }
                view.findViewById<TextView>(ResourceIds.kb_8).also { key8 = it }
                view.findViewById<TextView>(ResourceIds.kb_9).also { key9 = it }
                view.findViewById<TextView>(ResourceIds.kb_x).also { xKey = it }
                view.findViewById<TextView>(ResourceIds.kb_0).also { key0 = it }
                view.findViewById<View>(ResourceIds.kb_d).also { deleteView = it }
                view.findViewById<View>(ResourceIds.confirm).also { confirmView = it }
            }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

    }


    /**
     * A null field returns at once and keeps any earlier target. Otherwise the target is replaced,
     * and the default xMode of 0 leaves the extra key blank and inert. The confirm button is shown
     * only when block is given, and clicking it runs block. Listeners are set again on each call,
     * so calling it again just retargets the keypad.
     */
    fun setInputEditText(editText: EditText?, xMode: Int = 0, block: (() -> Unit)? = null) {
        editText ?: return
        this.inputEditText = editText
        this.setXMode(xMode)
        confirmView?.setVisibleIf(block != null)
        confirmView?.setThrottledClick { runBlock(block) }
        this.inputEditText?.let { EditTextUtils.disableSoftInputOnFocus(it) }

        // One shared listener for all keys, since onKeyClick tells them apart by view id.
        val listener = OnClickListener { view ->
            onKeyClick(view)
        }
        // These are labels for accessibility services, and the extra key is described as X
        // whatever its mode.
        key1.contentDescription = "1"
        key2.contentDescription = "2"
        key3.contentDescription = "3"
        key4.contentDescription = "4"
        key5.contentDescription = "5"
        key6.contentDescription = "6"
        key7.contentDescription = "7"
        key8.contentDescription = "8"
        key9.contentDescription = "9"
        key0.contentDescription = "0"
        xKey.contentDescription = "X"
        deleteView.contentDescription = "Delete"
        key1.setOnClickListener(listener)
        key2.setOnClickListener(listener)
        key3.setOnClickListener(listener)
        key4.setOnClickListener(listener)
        key5.setOnClickListener(listener)
        key6.setOnClickListener(listener)
        key7.setOnClickListener(listener)
        key8.setOnClickListener(listener)
        key9.setOnClickListener(listener)
        xKey.setOnClickListener(listener)
        key0.setOnClickListener(listener)
        deleteView.setOnClickListener(listener)
    }

    companion object {
        private fun runBlock(block: (() -> Unit)?) {
            block?.invoke()
        }

        private fun CusKeyboardWindow.onKeyClick(view: View) {
            // Every key gives a haptic tick. FLAG_IGNORE_GLOBAL_SETTING makes it play even when
            // the system-wide touch feedback setting is off.
            view.performHapticFeedback(
                HapticFeedbackConstants.KEYBOARD_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            )
            // With no field attached yet, a press only vibrates.
            inputEditText?.also {
                if (view.id == ResourceIds.kb_x) {
                    // Mode 1 types an uppercase X through Shift, mode 2 a decimal point
                    when (xMode) {
                        1 -> {
                            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT))
                            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X))
                            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT))
                        }
                        2 -> {
                            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD))
                        }
                    }

                } else {
                    // Maps the key to its key code, for example kb_7 to KEYCODE_7. kb_d maps to
                    // KEYCODE_DEL, so delete acts like a backspace key.
                    val key = when (view.id) {
                        ResourceIds.kb_1 -> KeyEvent.KEYCODE_1
                        ResourceIds.kb_2 -> KeyEvent.KEYCODE_2
                        ResourceIds.kb_3 -> KeyEvent.KEYCODE_3
                        ResourceIds.kb_4 -> KeyEvent.KEYCODE_4
                        ResourceIds.kb_5 -> KeyEvent.KEYCODE_5
                        ResourceIds.kb_6 -> KeyEvent.KEYCODE_6
                        ResourceIds.kb_7 -> KeyEvent.KEYCODE_7
                        ResourceIds.kb_8 -> KeyEvent.KEYCODE_8
                        ResourceIds.kb_9 -> KeyEvent.KEYCODE_9
                        ResourceIds.kb_0 -> KeyEvent.KEYCODE_0
                        ResourceIds.kb_d -> KeyEvent.KEYCODE_DEL
                        else -> 0
                    }
                    // A down and up pair is sent so the field sees a complete key press.
                    it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
                    it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
                }
            }
        }

    }
}
