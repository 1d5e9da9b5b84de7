/*
 * Offers a bottom sheet for sharing a community invite. show() guards against opening a second
 * copy, and onCreateView builds a ShareContainerView that reports taps back to this fragment.
 * onShareItemClick then turns the tapped item's type into a clipboard copy, a shortcut or an app
 * share. The invite key and community id passed to the constructor are the only state, and they
 * are read when an item is tapped.
 */
package com.jalberio.im.component.feed.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.res2.StringResourceIds
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalberio.im.component.commonui.ShareContainerView
import com.jalberio.im.component.share.data.ShareEntity
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.component.utils.extension.inviteBaseUrl
import com.jalberio.im.component.utils.extension.shareToShortcut
import com.jalberio.im.component.utils.extension.copyToClipboard
import com.jalberio.im.component.utils.extension.shareToWhatsapp
import com.jalberio.im.component.utils.extension.shareToInstagramStory
import com.jalberio.im.component.utils.extension.shareTextToLine
import com.jalberio.im.component.utils.extension.shareToSms
import com.jalberio.im.component.utils.extension.shareToMessenger
import com.jalberio.im.component.utils.extension.shareToKakaoTalk
import com.jalberio.im.component.utils.extension.shareToTelegram

class UniverseFeedShareLinkBottomDialog(
    private var inviteKey: String,
    private var communityId: Int
) : BottomSheetDialogFragment(),
    ShareContainerView.ShareContainerCallBack {

    companion object {
        /**
         * Returns early when the manager already holds a fragment tagged with this class's simple
         * name; otherwise it shows the dialog through showDialogIfNotShown with that same tag.
         */
        fun show(manager: FragmentManager, inviteKey: String, communityId: Int) {
            val existing = manager.findFragmentByTag(UniverseFeedShareLinkBottomDialog::class.java.simpleName)
            if (existing != null) {
                return
            }
            val dialog = UniverseFeedShareLinkBottomDialog(inviteKey, communityId)
            dialog.showDialogIfNotShown(manager, UniverseFeedShareLinkBottomDialog::class.java.simpleName)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This fragment is passed as the callback, so taps inside the view arrive at
        // onShareItemClick, and shareUniverseLink is set to true.
        val shareContainerView = ShareContainerView(
            requireContext(),
            null,
            0,
            this,
            shareUniverseLink = true
        )
        shareContainerView.setTitleText(getString(StringResourceIds.SHARE_FEED_SPACE))
        shareContainerView.setSubTitleText(getString(StringResourceIds.SHARE_FEED_SPACE_NOTICE))
        return shareContainerView
    }

    /**
     * The "?g=" suffix is added after the whole formatted string, not inside it. With inviteKey
     * "abc", the message ends in "?g=abc" and the link is inviteBaseUrl() + "?g=abc".
     */
    override fun onShareItemClick(item: ShareEntity) {
        // 1. Join message for sharing
        val joinMessage = String.format(
            getString(StringResourceIds.JOIN_ME_ON_JALBERIO),
            inviteBaseUrl()
        ) + "?g=${inviteKey}"

        // Only type 0 uses this bare link; the app share branches all send joinMessage instead.
        val joinLink = inviteBaseUrl() + "?g=${inviteKey}"
        when (item.type) {
            0 -> {
                copyToClipboard(joinLink)
            }

            // Type 2 ignores the invite link and passes only communityId.
            2 -> {
                requireActivity().shareToShortcut(communityId)
            }

            3 -> {
                requireActivity().shareToInstagramStory(joinMessage)
            }

            4 -> {
                requireActivity().shareToWhatsapp(joinMessage)
            }

            5 -> {
                requireActivity().shareToKakaoTalk(joinMessage)
            }

            7 -> {
                requireActivity().shareToMessenger(joinMessage)
            }

            8 -> {
                requireActivity().shareTextToLine(joinMessage)
            }

            9 -> {
                requireActivity().shareToTelegram(joinMessage)
            }

            10 -> {
                requireActivity().shareToSms(joinMessage)
            }
        }

        // Runs after the when for every type, so an unmatched type such as 1 or 6 shares nothing
        // but still closes the sheet.
        dismiss()
    }
}
