/*
 * Presents a dialog with a link-share option, a QR-share option and a cancel option. Each share
 * option first reports the click to the optional InviteListener and then dismisses; cancel only
 * dismisses. The Launcher looks for a fragment already registered under the class's simple name
 * and returns without showing anything if one exists.
 */
package com.jalberio.im.component.universe.dialog

import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentManager
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.commonui.dialog.CommonDialogFragment
import com.jalberio.im.component.utils.extension.setThrottledClickListener
import com.jalberio.im.component.utils.extension.showDialogIfNotShown

/**
 * Invite Dialog
 */
class SpaceMsgInviteDialog(private var listener: InviteListener? = null) : CommonDialogFragment() {

    lateinit var linkShare: View
    lateinit var qrShare: View
    lateinit var cancel: View

    /**
     * Inflates with no parent and binds the three option views before attaching throttled click
     * handlers, so rapid repeated taps do not fire a handler more than once in quick succession.
     */
    override fun initView(inflater: LayoutInflater): View {
        val content = inflater.inflate(LayoutRes2.dialog_universe_msg_invite_dialog,null)
        linkShare = content.findViewById(ResourceIds.tv_dialog_link_share)
        qrShare = content.findViewById(ResourceIds.tv_dialog_qr_code_share)
        cancel = content.findViewById(ResourceIds.tv_dialog_cancel)

        linkShare.setThrottledClickListener {
            // The listener may be null, in which case the tap only closes the dialog.
            listener?.onLinkShareClick()
            dismiss()
        }

        qrShare.setThrottledClickListener {
            listener?.onQrShareClick()
            dismiss()
        }

        cancel.setThrottledClickListener {
            dismiss()
        }

        return content
    }

    interface InviteListener {
        fun onLinkShareClick()
        fun onQrShareClick()
    }

    companion object Launcher {
        fun show(manager: FragmentManager, listener: InviteListener?){
            // The tag is the class's simple name, which is the same tag passed to
            // showDialogIfNotShown, so a second call while one is registered does nothing.
            if (manager.findFragmentByTag(SpaceMsgInviteDialog::class.java.simpleName)!=null){
                return
            }
            showDialogIfNotShown(SpaceMsgInviteDialog(listener),manager,SpaceMsgInviteDialog::class.java.simpleName)
        }
    }
}
