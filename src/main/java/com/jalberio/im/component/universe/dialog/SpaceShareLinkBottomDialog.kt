/*
 * Shows a bottom sheet that shares a community invite link, built from shareBaseUrl() with the
 * invite key appended as a "g" query parameter. The companion show() adds at most one instance,
 * tagged with the class's simple name. onCreateView builds a link-only ShareContainerView that
 * reports clicks back to this dialog. onShareItemClick routes on shareEntity.type to the
 * clipboard, a messaging app or the contact picker, then closes the sheet. Because inviteKey and
 * communityId live only in constructor fields, a restored instance is dismissed at once in
 * onCreate.
 */
package com.jalberio.im.component.universe.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalberio.im.component.commonui.ShareContainerView
import com.jalberio.im.component.share.data.ShareEntity
import com.jalberio.im.component.utils.extension.copyToClipboard
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.utils.extension.shareBaseUrl
import com.jalberio.im.component.utils.extension.shareToFacebook
import com.jalberio.im.component.utils.extension.shareTextToLine
import com.jalberio.im.component.utils.extension.shareToSms
import com.jalberio.im.component.utils.extension.shareToMessenger
import com.jalberio.im.component.utils.extension.shareToTelegram
import com.jalberio.im.component.utils.extension.shareToTwitter
import com.jalberio.im.component.utils.extension.shareToWhatsapp
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import app.res2.StringResourceIds

class SpaceShareLinkBottomDialog(var inviteKey: String, var communityId: Int) :
    BottomSheetDialogFragment(), ShareContainerView.ShareContainerCallBack {
    /**
     * The fragment manager recreates fragments through a no-argument constructor, so this one
     * supplies empty defaults that onCreate never uses.
     */
    constructor() : this("", 0)

    companion object {
        fun show(fragmentManager: FragmentManager, inviteKey: String, communityId: Int) {
            // Returning early when a fragment with the same tag is already attached keeps repeated
            // calls from stacking sheets.
            if (fragmentManager.findFragmentByTag(SpaceShareLinkBottomDialog::class.java.simpleName) != null) {
                return
            }

            SpaceShareLinkBottomDialog(inviteKey, communityId).showDialogIfNotShown(
                fragmentManager,
                SpaceShareLinkBottomDialog::class.java.simpleName
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null savedInstanceState means the fragment was recreated without its constructor
        // values, so it closes instead of sharing with empty data.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val shareContainerView =
            ShareContainerView(requireContext(), listener = this, shareLinkOnly = true)
        shareContainerView.setTitleText(getString(StringResourceIds.SHARE_LINK))
        shareContainerView.setSubTitleText(getString(StringResourceIds.SHARE_LINK_NOTICE))
        return shareContainerView
    }

    override fun onShareItemClick(shareEntity: ShareEntity) {
        val shareText = String.format(
            getString(StringResourceIds.JOIN_ME_ON_JALBERIO_SHORT),
            shareBaseUrl()
        )
        // The invite key is passed in the "g" query parameter
        val shareTextLong = String.format(
            getString(StringResourceIds.JOIN_ME_ON_JALBERIO),
            shareBaseUrl()
        ) + "?g=$inviteKey"
        // The clipboard gets only the bare URL; for inviteKey "abc" this is shareBaseUrl()
        // followed by "?g=abc".
        val copyText = shareBaseUrl() + "?g=$inviteKey"
        // Unlisted types fall through to the empty else branch and only dismiss the sheet.
        when (shareEntity.type) {
            0 -> {
                copyToClipboard(copyText)
            }

            3 -> {
                requireActivity().shareToWhatsapp(shareTextLong)
            }

            10 -> {
                requireActivity().shareToSms(shareTextLong)
            }

            2 -> {
                // Opens the contact picker for the community, with the name from
                // ConnectionRepository, an empty name when the lookup returns null, and an empty
                // id array.
                ChooseContactUserActivity.startUniverseAddMembersFromLinkShare(
                    requireActivity(), communityId,
                    ConnectionRepository.fetchContactInfo(communityId)?.name ?: "", intArrayOf()
                )
            }

            4 -> {
                requireActivity().shareTextToLine(shareTextLong)
            }

            7 -> {
                requireActivity().shareToMessenger(shareTextLong)
            }

            8 -> {
                requireActivity().shareToFacebook(shareTextLong)
            }

            9 -> {
                requireActivity().shareToTwitter(shareTextLong)
            }

            5 -> {
                requireActivity().shareToTelegram(shareTextLong)
            }

            else -> {}
        }
        // Runs after every click, including types with no action.
        dismiss()
    }
}
