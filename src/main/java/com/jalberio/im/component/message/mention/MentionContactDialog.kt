/*
 * Shows a dialog that hosts a ConnectionsFragment in CONNECTIONS_MODE_AIT_CONTACT mode. showOnce
 * looks up an existing dialog by the class's simple name and creates and shows a new one only when
 * none is attached under that tag. onCreateView inflates the popup, wires the close button and
 * embeds the child fragment. onStart then sizes the window to full width and three quarters of the
 * screen height, and pins it to the bottom.
 */
package com.jalberio.im.component.message.mention

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StyleRes2
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.ConnectionsFragment
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.setOnThrottledClickListener
import com.jalberio.im.component.utils.extension.showDialogIfNotShown

class MentionContactDialog : DialogFragment() {

    companion object {
        /**
         * The same simple-name tag is used for the lookup and for showing, so a second call while
         * the dialog is attached returns without creating another instance.
         */
        fun showOnce(fm: FragmentManager): Unit {
            var curDialogUpdateAgent =
                fm.findFragmentByTag(MentionContactDialog::class.java.getSimpleName())
            if (curDialogUpdateAgent != null) {
                return
            }
            curDialogUpdateAgent = MentionContactDialog()
            curDialogUpdateAgent.setStyle(
                DialogFragment.STYLE_NORMAL,
                StyleRes2.ShareDialogFragmentTheme
            )
            curDialogUpdateAgent.setCancelable(true)
            curDialogUpdateAgent.showDialogIfNotShown(
                fm,
                MentionContactDialog::class.java.getSimpleName()
            )
        }

        private fun closeDialog(dialog: MentionContactDialog) {
            dialog.dismiss()
        }

    }

    /**
     * Reassigned to a new ConnectionsFragment on every onCreateView call.
     */
    lateinit var fragment: ConnectionsFragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(LayoutRes2.pop_mention_contact, container, false)

        view.findViewById<View>(ResourceIds.view_ait_contact_pop_close).setOnThrottledClickListener {
            closeDialog(this)
        }
        addFragment(savedInstanceState)
        return view
    }

    private fun addFragment(savedInstanceState: Bundle?) {
        fragment = ConnectionsFragment(ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_AIT_CONTACT)
        // After recreation the child fragment manager restores its earlier fragments, so adding
        // one again here would stack a second ConnectionsFragment in the container.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .add(
                    ResourceIds.view_fragment_container,
                    fragment,
                    ConnectionsFragment::class.java.getSimpleName()
                ).commit()
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            with(window) {
                if (null != this) {
                    // Horizontal decor padding is zeroed so the full-width layout reaches both
                    // screen edges, while vertical padding is kept.
                    decorView.setPadding(
                        0,
                        decorView.paddingTop,
                        0,
                        decorView.paddingBottom
                    )

                    // Integer arithmetic: a 2400 px screen gives 2400 * 3 / 4 = 1800 px of height.
                    setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.getScreenHeight() * 3 / 4)
                    val wnd = attributes
                    wnd.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                    wnd.windowAnimations = StyleRes2.BottomDialogAnimation
                    attributes = wnd
                }
            }
        }

    }
}
