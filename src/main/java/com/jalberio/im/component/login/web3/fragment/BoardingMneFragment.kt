/*
 * Shows the account's mnemonic during boarding, with an underlined backup suggestion that opens a
 * dialog and a next button that moves the host activity to the push mode step. The mnemonic is
 * fetched by the host's accountName. The ready flag, exposed as isReady, tells callers whether the
 * view currently exists.
 */
package com.jalberio.im.component.login.web3.fragment

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jalberio.im.component.login.view.MneBackupSuggestionDialog
import com.jalberio.im.component.login.web3.BoardingAccountActivity
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setBottomOutlineRound
import com.jalberio.im.component.utils.extension.setOnThrottledClick
import app.res2.StringResourceIds
import app.binding.BoardingMneBinding

class BoardingMneFragment : Fragment() {

    private var binding: BoardingMneBinding? = null

    /**
     * True only from the end of onCreateView until onDestroyView, after the view and listeners are
     * set up.
     */
    private var ready: Boolean = false

    private fun initListener() {
        val b = binding ?: return

        b.apply {
            nextButton.setOnThrottledClick {
                if (!nextButton.isSelected){ return@setOnThrottledClick }
                (requireActivity() as BoardingAccountActivity).showPushModeStep()
            }
        }
    }

    private fun initView() {
        val b = binding ?: return

        val activity = requireActivity() as BoardingAccountActivity

        b.apply {
            // A null result shows as an empty mnemonic instead of failing.
            mneContainer.mne = SettingRepository.fetchMnemonic(activity.accountName) ?: ""
            root.setBottomOutlineRound(16.dpToPx())
            val str = SpannableString(getString(StringResourceIds.SUGGESTED_WAY_TO_BACKUP))
            // The underline covers the whole string, from 0 to its length, with no span flags.
            str.setSpan(UnderlineSpan(), 0, getString(StringResourceIds.SUGGESTED_WAY_TO_BACKUP).length, 0)
            backup.text = str
            backup.setOnThrottledClick {
                // Reads the mnemonic from the container at click time, so the dialog gets whatever
                // is shown then.
                MneBackupSuggestionDialog.show(requireActivity().supportFragmentManager, b.mneContainer.mne)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BoardingMneBinding.inflate(inflater, container, false)
        // Unlike the identity step, next starts selected here, so the step can be left at once.
        binding!!.nextButton.isSelected = true
        initView()
        initListener()
        ready = true
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ready = false
        binding = null
    }

    val isReady: Boolean
        get() = ready
}
