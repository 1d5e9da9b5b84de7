/*
 * A full-width share sheet pinned to the bottom of the screen, built on DialogFragment. The
 * companion's showOnce skips when the manager already holds a fragment tagged with this class's
 * simple name; otherwise it applies the theme and shows a new instance under that same tag.
 * onCreateView forwards touches on the window's decor to the host activity, builds a
 * ShareContainerView around the listener, and subscribes to theme-switch events that re-run its
 * list setup. onStart then reshapes the window.
 */
package com.jalberio.im.component.commonui.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import app.res2.StyleRes2
import com.jalberio.im.component.commonui.ShareContainerView
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.showDialogIfNotShown

/**
 * The listener is held as a constructor property and reaches the share view only through
 * onCreateView.
 */
class ProfileShareDialog constructor(
    var listener: ShareContainerView.ShareContainerCallBack? = null
) :
    DialogFragment() {

    /**
     * Assigned in onCreateView before handleEvent runs, so the theme observer never reads it
     * uninitialized.
     */
    lateinit var shareContainerView: ShareContainerView


    companion object {
        fun showOnce(
            fm: FragmentManager,
            listener: ShareContainerView.ShareContainerCallBack? = null
        ) {
            // The tag checked here is the same one passed to showDialogIfNotShown below, so
            // repeated calls while an instance is added return early.
            if (fm.findFragmentByTag(ProfileShareDialog::class.java.simpleName) != null) {
                return
            }
            ProfileShareDialog(listener).apply {
                // The style is set before the dialog is shown, so the theme is in place when the
                // dialog is built.
                setStyle(
                    DialogFragment.STYLE_NORMAL,
                    StyleRes2.ShareDialogFragmentTheme
                )

                isCancelable = true
            }.showDialogIfNotShown(fm, ProfileShareDialog::class.java.simpleName)
        }
    }
    private fun handleEvent() {
        // Any non-null payload re-runs initList, whether it is true or false; a null payload is
        // ignored.
        observeEvent("event_theme_switched", Boolean::class.java, Observer {
            it?.let {
                shareContainerView.initList()
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initListener() {
        // The double bang assumes the dialog and its window already exist by onCreateView; if
        // either is null this throws.
        dialog!!.window!!.decorView.setOnTouchListener { v, event ->
            //传递给宿主
            requireActivity().dispatchTouchEvent(event)
            // Returning false leaves the touch unconsumed, so the dialog still handles it after
            // the activity has seen it.
            false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        initListener()
       shareContainerView= ShareContainerView(
            requireContext(),
            listener = listener
        )

        handleEvent()

        return shareContainerView
    }

    override fun onStart() {
        super.onStart()

        // Left and right padding are zeroed while top and bottom are kept, so content spans the
        // full width.
        dialog?.window?.let {
            //去除默认的Padding
            it.decorView.setPadding(0, it.decorView.paddingTop, 0, it.decorView.paddingBottom)
            //设置宽高
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            //设置动画
            it.attributes = it.attributes.apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                windowAnimations = StyleRes2.BottomDialogAnimation
            }
        }
    }
}
