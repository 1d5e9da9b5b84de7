/*
 * Shows a bottom sheet that shares a QR-code image file and draws the code from a link.
 * newInstance stores the file path and link in the fragment arguments, and onCreate reads them
 * back into fields, so they survive recreation. onCreateView builds a QR-only ShareContainerView
 * and subscribes to theme-switch events, which redraw the code and rebuild the item list. Clicks
 * route the image path by shareEntity.type to an app, the contact picker or Downloads, then close
 * the sheet.
 */
package com.jalberio.im.component.universe.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalberio.im.component.commonui.ShareContainerView
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.share.data.ShareEntity
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.saveToDownloads
import com.jalberio.im.component.utils.extension.shareImageToInstagram
import com.jalberio.im.component.utils.extension.shareImageToLine
import com.jalberio.im.component.utils.extension.shareImageToWhatsApp
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import java.io.File
import app.res2.StringResourceIds

class SpaceShareQrBottomDialog : BottomSheetDialogFragment(), ShareContainerView.ShareContainerCallBack {
    /**
     * Assigned in onCreateView; refreshShareContent dereferences it, so events must not be handled
     * before the view is created.
     */
    lateinit var shareContainerView: ShareContainerView
    var path: String? = null
    var link: String? = null

    companion object {
        fun newInstance(path: String, link: String): SpaceShareQrBottomDialog {
            val fragment = SpaceShareQrBottomDialog()
            val args = Bundle()
            args.putString("path", path)
            args.putString("link", link)
            fragment.arguments = args
            return fragment
        }

        fun show(fragmentManager: FragmentManager, path: String, link: String) {
            if (fragmentManager.findFragmentByTag(SpaceShareQrBottomDialog::class.java.simpleName) != null) {
                return
            }

            newInstance(path, link).showDialogIfNotShown(
                fragmentManager,
                SpaceShareQrBottomDialog::class.java.simpleName
            )
        }

        /**
         * run executes for any non-null payload, false included; only a null event skips the
         * redraw.
         */
        private fun refreshShareContent(dialog: SpaceShareQrBottomDialog, refresh: Boolean?) {
            refresh?.run {
                dialog.shareContainerView.setQrCode(dialog.link)
                dialog.shareContainerView.initList()
            }
        }
    }

    private fun handleEvent() {
        // Each event payload is passed straight to refreshShareContent with this dialog as the
        // target.
        observeEvent("event_theme_switched", Boolean::class.java, Observer<Boolean> {
            refreshShareContent(this, it)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null when the fragment is built without newInstance, which leaves both
        // fields null.
        arguments?.let { args ->
            path = args.getString("path")
            link = args.getString("link")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        shareContainerView = ShareContainerView(requireContext(), listener = this, shareQrOnly = true)
        shareContainerView.setTitleText(getString(StringResourceIds.SHARE_QR_CODE))
        shareContainerView.setSubTitleText(
            getString(
                StringResourceIds.SHARE_QRCODE_NOTICE
            )
        )
        shareContainerView.setQrCode(link)
        // Subscribes only after shareContainerView is assigned, because the event handler uses it.
        handleEvent()
        return shareContainerView
    }

    override fun onShareItemClick(shareEntity: ShareEntity) {
        when (shareEntity.type) {
            3 -> {
                // A null path makes this item do nothing except dismiss the sheet.
                path?.run {
                    requireActivity().shareImageToWhatsApp(this)
                }
            }

            2 -> {
                path?.run {
                    // The image path is handed to the contact picker as a single-element list.
                    ChooseContactUserActivity.start(
                        requireActivity(),
                        arrayListOf(this)
                    )
                }
            }

            6 -> {
                path?.run {
                    requireActivity().shareImageToLine(this)
                }
            }

            10 -> {
                path?.run {
                    requireActivity().shareImageToInstagram(this)
                }
            }

            1 -> {
                // The file is saved under its own name, so a path ending in "qr.png" is stored as
                // "qr.png".
                requireContext().saveToDownloads(path, File(path).name)
            }
        }
        // Closes the sheet after every click, whatever the type.
        dismiss()
    }
}
