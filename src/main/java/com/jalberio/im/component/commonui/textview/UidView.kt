/*
 * Displays a UID and lets the user copy their own long UID from a pop-up. setText keeps the
 * unsplit text in rawUid and, when it matches the logged-in uid, fetches longUid on an IO
 * coroutine; the shown text is the split form. Both click handlers need a non-empty longUid and
 * the user's own uid before opening the pop-up. Tapping the pop-up copies longUid and then shows
 * either a toast or a one-time permission dialog, whose buttons save the privacy choice in the app
 * scope.
 */
package com.jalberio.im.component.commonui.textview

import logging.Logger
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.binding.PopCopyUidBinding
import app.res2.StringResourceIds
import appcompat.widget.SkinCompatTextView
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.dialog.WmAlertDialog
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.copyToClipboard
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.runThrottled
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.core.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import Peers.AppConstants
import unnamed.LoginRepository

/**
 * Shows a UID; a click or long click on the user's own UID opens a pop-up to copy it.
 */
class UidView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SkinCompatTextView(context, attrs) {

    /**
     * Keeps the unsplit text, because the text passed to super is the split form and cannot be
     * compared with LoginRepository.uid.
     */
    private lateinit var rawUid: String
    /**
     * Stays empty until the IO fetch in setPeerId succeeds, and an empty value turns both handlers
     * into no-ops. longUid is only filled after setText has set rawUid, so checking it first keeps
     * the lateinit read safe.
     */
    var longUid = ""

    init {
        runThrottled {
            if (longUid.isEmpty()) return@runThrottled
            if (rawUid != LoginRepository.uid) return@runThrottled
            initPop()
        }

        setOnLongClickListener {
            // Returning false leaves the long press unconsumed when there is nothing to copy.
            if (longUid.isEmpty()) return@setOnLongClickListener false
            if (rawUid != LoginRepository.uid) return@setOnLongClickListener false
            initPop()
            true
        }
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        rawUid = text?.toString() ?: ""
        if (rawUid == LoginRepository.uid) {
            setPeerId()
        }
        super.setText(RelationUtils.splitIntoTwoRows(text?.toString()), type)
    }

    private fun initPop() {
        val popCopyUidBinding = PopCopyUidBinding.inflate(LayoutInflater.from(context))
        // Measuring with UNSPECIFIED gives the content's natural size, which is then used for the
        // window size and its position.
        popCopyUidBinding.root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val popupWindow = PopupWindow(
            popCopyUidBinding.root,
            popCopyUidBinding.root.measuredWidth,
            popCopyUidBinding.root.measuredHeight
        )
        // With a background set and outside touches enabled, a touch outside the pop-up can
        // dismiss it.
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popCopyUidBinding.root.setOnClickListener {
            longUid.copyToClipboard(false)
            popupWindow.dismiss()
            showUidAddingDialog()
        }
        val location = IntArray(2)
        this.getLocationOnScreen(location)
        // The pop-up is centred on the screen and placed just above this view. Example: screen
        // width 1080 and pop-up width 200 give x = 440; a view top at 600 and pop-up height 80
        // give y = 520.
        popupWindow.showAtLocation(
            this, Gravity.NO_GRAVITY,
            DimensionUtils.screenWidth / 2 - popCopyUidBinding.root.measuredWidth / 2,
            location[1] - popCopyUidBinding.root.measuredHeight
        )
    }

    private fun showUidAddingDialog() {
        val repo = LoginRepository
        // Once this flag is true, each later copy only shows the toast.
        if (repo.uidAddingAllowed) {
            StringResourceIds.COPIED_TO_CLIPBORAD.showToast()
            return
        }
        // The flag is set before the dialog opens, so it is shown once even if it is closed
        // without a choice.
        repo.uidAddingAllowed = true
        // The view must be hosted in a BaseActivity, or this cast throws.
        WmAlertDialog.showOnce(
            (context as BaseActivity).supportFragmentManager,
            StringResourceIds.COPY_JALBERIO_ID_QUESTION.getStringOrEmpty(),
            StringResourceIds.COPY_JALBERIO_ID_QUESTION_DESCRIPTION.getStringOrEmpty(),
            StringResourceIds.DONT_ALLOW.getStringOrEmpty(),
            ::onDenyUidAdding,
            StringResourceIds.ALLOW.getStringOrEmpty(),
            ::onAllowUidAdding
        )
    }

    /**
     * The context must be a LifecycleOwner. The fetch is tied to that lifecycle, and longUid is
     * written from the IO thread.
     */
    private fun setPeerId(peerId: Int = AppConstants.DEFAULT_UID_PEER_ID) {
        (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                longUid = ProfileRepository.getLongUidByPeerId(peerId)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.f(e.message ?: "")
            }
        }
    }

    /**
     * These run in the app scope, so the privacy update can outlive the dialog and the activity.
     * Failures are only printed and logged.
     */
    companion object {
        private fun onDenyUidAdding() {
            WmApp.appScope.launch(Dispatchers.IO) {
                if (AppStatusManager.isProcessKilled()) return@launch
                try {
                    ProfileRepository.updatePrivacyUidAdding(false)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.f(e.message ?: "")
                }
            }
        }

        private fun onAllowUidAdding() {
            WmApp.appScope.launch(Dispatchers.IO) {
                if (AppStatusManager.isProcessKilled()) return@launch
                try {
                    ProfileRepository.updatePrivacyUidAdding(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.f(e.message ?: "")
                }
            }
        }
    }
}
