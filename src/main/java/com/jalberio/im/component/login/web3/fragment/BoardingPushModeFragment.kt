/*
 * Hosts the push-mode choice container during boarding and decides when to move on to the welcome
 * screen. The binding lives from onCreateView to onDestroyView, and initView and initListener run
 * only after it is inflated. The container's next action is routed to handleNext, and both
 * handleNext and onResume consult checkEmailBound before calling openWelcomeScreen on the host
 * BoardingAccountActivity.
 */
package com.jalberio.im.component.login.web3.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.PushModeBinding
import app.res2.StringResourceIds
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.login.web3.BoardingAccountActivity
import com.jalberio.im.component.utils.extension.checkEmailBound
import com.jalberio.im.core.BaseActivity

class BoardingPushModeFragment : Fragment() {

    private var binding: PushModeBinding? = null

    private var nextPressed = false;

    private fun initView() {
        this.binding?.let {
            it.pushModeContainer.setButtonText(getString(StringResourceIds.CREATE_NEW_VIEW_NEXT_BUTTON))
        }
    }

    private fun initListener() {
        this.binding?.pushModeContainer?.let { pushEnablingContainer ->
            pushEnablingContainer.setActionAfterNext {
                handleNext()
            }
        }

    }

    /**
     * A true result from checkEmailBound opens the welcome screen at once, and the callback handed
     * to it reaches the same screen through finishBoarding. The host activity must be a
     * BoardingAccountActivity, or the cast throws.
     */
    private fun handleNext() {
        this.nextPressed = true;
        val activity = this.requireActivity() as BaseActivity
        val result = checkEmailBound(activity, onEmailBound = {
            this.finishBoarding()
        })
        if (result) {
            (this.requireActivity() as BoardingAccountActivity).openWelcomeScreen()
        }
    }

    private fun finishBoarding() {
        (this.requireActivity() as BoardingAccountActivity).openWelcomeScreen();

    }

    private var dialogShown = false;
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PushModeBinding.inflate(inflater, container, false)
        this.initView()
        this.initListener()
        return binding!!.root
    }

    /**
     * Dropping the binding here keeps the fragment, which can outlive its view, from holding the
     * destroyed view hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        this.dialogShown = false;
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // While a dialog tagged with TextConfirmedDialog's simple class name is still showing, the
        // email check is repeated on every resume, so the user moves on once it passes.
        val dialog = this.parentFragmentManager.findFragmentByTag(TextConfirmedDialog::class.java.simpleName)
        if(dialog != null && dialog.isVisible){
            if(checkEmailBound(this.requireActivity() as BaseActivity)){
                (this.requireActivity() as BoardingAccountActivity).openWelcomeScreen();
            }
        }
    }
}
