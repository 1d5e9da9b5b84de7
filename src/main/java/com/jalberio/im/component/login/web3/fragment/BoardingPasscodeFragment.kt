/*
 * Collects a passcode and its confirmation during account boarding and validates them through an
 * activity-scoped RegisterViewModel. Field listeners push the current text to
 * model.onPasswordChanged and onConfirmFieldsChanged. The model's form state comes back through
 * updateRegisterState, which sets isAllSet, next.isSelected and the two tip views. The nameTouched
 * and confirmTouched flags hold back validation until a field has lost focus or received text.
 * Next, or IME Next on the confirm field, passes the next.isSelected check and calls
 * submitAccount, which writes the confirmed text to the activity's accountName and moves to the
 * name step.
 */
package com.jalberio.im.component.login.web3.fragment

import logging.Logger
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.binding.PasscodeBinding
import com.jalberio.im.component.login.web3.BoardingAccountActivity
import com.jalberio.im.component.profile.InputLengthFilter
import com.jalberio.im.component.register.ui.RegisterFromState
import com.jalberio.im.component.register.ui.RegisterViewModel
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.setThrottledClickListener
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.simulateTouch
import unnamed.LoginRepository

class BoardingPasscodeFragment : Fragment() {
    private var binding: PasscodeBinding? = null
    /**
     * Obtained from the activity's ViewModelProvider in onCreateView, so it is shared with the
     * activity and any fragment of it that asks the same way. Being lateinit, it must be set
     * before initViewModel or any listener reads it.
     */
    lateinit var model: RegisterViewModel

    /**
     * Mirrors the latest form state: true only when both the password check and the confirmation
     * check passed.
     */
    var isAllSet = false
    /**
     * Tracks the password field. It is set when that field loses focus, or when a text change
     * passes the gate in onPasswordTextChanged. updateRegisterState only takes the setVisibleIf
     * path for spTips after this is true.
     */
    var nameTouched = false
    /**
     * Same role for the confirmation field and confTips.
     */
    var confirmTouched = false

    private fun initEvent() {
    }

    private fun initListener() {
        val b = binding ?: return
        b.next.setThrottledClickListener {
            submitIfAllSet(b, this@BoardingPasscodeFragment)

        }
        b.spEditContainer.setThrottledClickListener {
            focusPasswordField(b)
        }
        // The confirm field gets the same cap of 63, so any accepted password can be retyped in
        // full.
        InputLengthFilter.applyLengthFilterWithToast(b.setPasswordEdit, 63, "Content is too long.")
        b.setPasswordEdit.onFocusChangeListener = OnFocusChangeListener { v: View, hasFocus: Boolean ->
            onPasswordFocusChanged(b, this@BoardingPasscodeFragment, v, hasFocus)
        }
        b.setPasswordEdit.addTextChangeListener { text ->
            onPasswordTextChanged(this@BoardingPasscodeFragment, b, text)
        }
        b.setPasswordEdit.setOnTouchListener { v: View, event: MotionEvent ->
            onPasswordTouch(b, this@BoardingPasscodeFragment, v, event)
        }
        // Action listener for the EditText
        b.setPasswordEdit.setOnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? ->
            onPasswordEditorAction(b, this@BoardingPasscodeFragment, v, actionId, event)
        }
        b.confEditContainer.setThrottledClickListener {
            focusConfirmField(b)
        }
        InputLengthFilter.applyLengthFilterWithToast(b.confPasswordEdit, 63, "Content is too long.")
        b.confPasswordEdit.onFocusChangeListener = OnFocusChangeListener { v: View, hasFocus: Boolean ->
            onConfirmFocusChanged(b, this@BoardingPasscodeFragment, v, hasFocus)
        }
        b.confPasswordEdit.addTextChangeListener { text ->
            onConfirmTextChanged(this@BoardingPasscodeFragment, b, text)
        }
        b.confPasswordEdit.setOnTouchListener { v: View, event: MotionEvent ->
            onConfirmTouch(b, this@BoardingPasscodeFragment, v, event)
        }
        // Action listener for the EditText
        b.confPasswordEdit.setOnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? ->
            onConfirmEditorAction(this@BoardingPasscodeFragment, b, v, actionId, event)
        }
    }

    private fun initViewModel() {
        val b = binding ?: return
        // The observer is tied to the view lifecycle, so updates stop after onDestroyView. The
        // captured b is this view's binding.
        model.observeFormState().observe(viewLifecycleOwner) { state: RegisterFromState? ->
            updateRegisterState(this@BoardingPasscodeFragment, b, state)
        }
    }

    /**
     * Requires BoardingAccountActivity as the host. The confirmation field's text, not the first
     * field's, ends up in accountName; a missing binding yields an empty string.
     */
    fun submitAccount() {
        (requireActivity() as BoardingAccountActivity).apply {
            KeyboardUtils.hideKeyboard(this)
            accountName = this@BoardingPasscodeFragment.binding
                ?.confPasswordEdit
                ?.text
                ?.toString()
                .orEmpty()
            // Here the passcode changes only when loading is true. Otherwise performNext in
            // the name step calls changePasscode.
            if (loading) {
                LoginRepository.changePasscode(passcode, accountName)
                passcode = accountName
            }
            // Always advances, whether or not the passcode was changed here.
            showNameStep()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PasscodeBinding.inflate(inflater, container, false)
        // Next starts disabled and only updateRegisterState sets it true, once both checks pass.
        binding?.next?.isSelected = false
        // Order matters: binding and model are assigned before initListener and initViewModel, and
        // both methods read them.
        model = ViewModelProvider(requireActivity())[RegisterViewModel::class.java]
        initEvent()
        initListener()
        initViewModel()

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun submitIfReady(setPassword: EditText, confPassword: EditText) {
        if (binding == null || binding!!.next.isSelected) {
            submitAccount()
        }
    }

    companion object {
        private fun submitIfAllSet(b: PasscodeBinding, fragment: BoardingPasscodeFragment) {
            // next.isSelected is the gate. A click before the model has reported both checks as
            // correct does nothing.
            if (b.next.isSelected) {
                fragment.submitIfReady(b.setPasswordEdit, b.confPasswordEdit)
            }
        }

        private fun focusPasswordField(b: PasscodeBinding) {
            b.apply {
                setPasswordEdit.requestFocus()
                // Tapping the container routes focus, a click and the soft keyboard to the
                // password field.
                setPasswordEdit.performClick()
                KeyboardUtils.showKeyboard(setPasswordEdit)
            }
        }

        private fun onPasswordFocusChanged(b: PasscodeBinding, fragment: BoardingPasscodeFragment, v: View?, hasFocus: Boolean) {
            b.setPasswordLine.isSelected = hasFocus
            // Validation happens on blur: losing focus marks the field touched and revalidates the
            // password. The pair is rechecked only when a confirmation already exists, so an empty
            // confirm field is not sent for comparison here.
            if (!hasFocus) {
                fragment.nameTouched = true
                fragment.model.onPasswordChanged(b.setPasswordEdit.text.toString())
                if (!TextUtils.isEmpty(b.confPasswordEdit.text)) {
                    fragment.model.onConfirmFieldsChanged(
                        b.setPasswordEdit.text.toString(),
                        b.confPasswordEdit.text.toString()
                    )
                }
            }
        }

        private fun onPasswordTextChanged(fragment: BoardingPasscodeFragment, b: PasscodeBinding, text: String) {
            // Gate: a change is validated if the text is non-empty or either field was already
            // touched. Example: with both flags false, text "" does nothing. Typing "a" sets
            // nameTouched and validates, and after that even deleting back to "" is validated.
            if (fragment.nameTouched || fragment.confirmTouched || text.length != 0) {
                fragment.nameTouched = true
                fragment.model.onPasswordChanged(b.setPasswordEdit.text.toString())
                if (!TextUtils.isEmpty(b.confPasswordEdit.text)) {
                    fragment.model.onConfirmFieldsChanged(
                        b.setPasswordEdit.text.toString(),
                        b.confPasswordEdit.text.toString()
                    )
                }
            }
        }

        private fun onPasswordTouch(b: PasscodeBinding, fragment: BoardingPasscodeFragment, v: View, event: MotionEvent): Boolean {
            // Touching the password field rechecks the pair when a confirmation exists. Returning
            // false lets the touch continue to normal EditText handling.
            if (!TextUtils.isEmpty(b.confPasswordEdit.text.toString())) {
                fragment.model.onConfirmFieldsChanged(
                    b.setPasswordEdit.text.toString(),
                    b.confPasswordEdit.text.toString()
                )
            }
            return false
        }

        private fun onPasswordEditorAction(b: PasscodeBinding, fragment: BoardingPasscodeFragment, v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                val confPassword = b.confPasswordEdit
                // Moves the user to the confirm field through a simulated touch. It then validates
                // the password and, if a confirmation exists, the pair.
                confPassword.simulateTouch()
                fragment.model.onPasswordChanged(b.setPasswordEdit.text.toString())
                if (!TextUtils.isEmpty(b.confPasswordEdit.text)) {
                    fragment.model.onConfirmFieldsChanged(
                        b.setPasswordEdit.text.toString(),
                        b.confPasswordEdit.text.toString()
                    )
                }
            }
            // Returning false keeps the IME's default Next handling.
            return false
        }

        private fun focusConfirmField(b: PasscodeBinding) {
            b.apply {
                // Request focus and simulate a tap on EditText
                confPasswordEdit.requestFocus()

                confPasswordEdit.performClick()

                KeyboardUtils.showKeyboard(confPasswordEdit)
            }
        }

        private fun onConfirmFocusChanged(b: PasscodeBinding, fragment: BoardingPasscodeFragment, v: View?, hasFocus: Boolean) {
            b.confPasswordLine.isSelected = hasFocus
            if (!hasFocus) {
                fragment.confirmTouched = true
                // Blur on the confirm field marks it touched, but the pair is only checked when
                // the password is non-empty.
                if (b.setPasswordEdit.text.length > 0) {
                    fragment.model.onConfirmFieldsChanged(
                        b.setPasswordEdit.text.toString(),
                        b.confPasswordEdit.text.toString()
                    )
                }
            }
        }

        private fun onConfirmTextChanged(fragment: BoardingPasscodeFragment, b: PasscodeBinding, text: String) {
            if (fragment.nameTouched || fragment.confirmTouched || text.length != 0) {
                // Same gate as onPasswordTextChanged. A cleared confirm field sets the flag but
                // sends nothing to the model, so the last reported state stays in effect.
                fragment.confirmTouched = true
                Logger.info("confPassword.text.length = " + b.confPasswordEdit.text.length)
                if (b.confPasswordEdit.text.length > 0) {
                    Logger.debug("registerViewModel.registerDataChanged")
                    fragment.model.onConfirmFieldsChanged(
                        b.setPasswordEdit.text.toString(),
                        b.confPasswordEdit.text.toString()
                    )
                }
            }
        }

        private fun onConfirmTouch(b: PasscodeBinding, fragment: BoardingPasscodeFragment, v: View, event: MotionEvent): Boolean {
            if (!TextUtils.isEmpty(b.setPasswordEdit.text)) {
                // Touching the confirm field revalidates a non-empty password on its own. The pair
                // check is left to the confirm field's focus and text events.
                fragment.model.onPasswordChanged(b.setPasswordEdit.text.toString())
            }
            return false
        }

        private fun onConfirmEditorAction(fragment: BoardingPasscodeFragment, b: PasscodeBinding, v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                val setPassword = b.setPasswordEdit
                val confPassword = b.confPasswordEdit
                // IME Next on the confirm field acts as submit, going through submitIfReady rather
                // than submitIfAllSet.
                fragment.submitIfReady(setPassword, confPassword)
            }
            return false
        }

        private fun updateRegisterState(fragment: BoardingPasscodeFragment, b: PasscodeBinding, state: RegisterFromState?) {
            // A null state is ignored, leaving the button, isAllSet and the tips as they were.
            if (state == null) {
                return
            }
            fragment.isAllSet = state.setPasswordCorrect && state.doubleCheckCorrect
            Logger.info("registerState.setPasswordCorrect" + " " + state.setPasswordCorrect)
            Logger.info("registerState.doubleCheckCorrect" + " " + state.doubleCheckCorrect)
            Logger.info("isAllSet? " + fragment.isAllSet)
            // This flag is the enable check read by submitIfAllSet and submitIfReady.
            b.next.isSelected = fragment.isAllSet
            // Each tip takes setVisibleIf only when its field is touched and its check failed.
            // Untouched fields and passing fields both take setInvisibleOrVisible. For example, an
            // untouched password whose check fails still takes the setInvisibleOrVisible path.
            if (!fragment.nameTouched) {
                setInvisibleOrVisible(b.spTips, true)
            } else if (!state.setPasswordCorrect) setVisibleIf(b.spTips, true)
            else setInvisibleOrVisible(b.spTips, true)
            if (!fragment.confirmTouched) {
                setInvisibleOrVisible(b.confTips, true)
            } else if (!state.doubleCheckCorrect) setVisibleIf(b.confTips, true)
            else setInvisibleOrVisible(b.confTips, true)
        }
    }
}
