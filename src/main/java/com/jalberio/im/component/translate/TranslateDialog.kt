/*
 * Shows the translation of a source text in a bottom sheet, with a translate fragment and, on
 * request, a manager fragment in a child container. The Launcher companion is the entry point: it
 * sends the user to TranslatePrivacyDialog when translation is not allowed, and it blocks
 * duplicates by tag. The sheet opens expanded, and the back key and popChildFragment unwind the
 * child back stack. Destroying the view clears the TranslateRepository cache.
 */
package com.jalberio.im.component.translate

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalberio.im.component.translate.fragment.TranslateFragment
import com.jalberio.im.component.translate.fragment.TranslateMgrFragment
import com.jalberio.im.component.translate.model.TranslateRepository
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.dpToPxFloat
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setBottomOutlineRoundFloat
import com.jalberio.im.component.utils.extension.setThrottledClickListener
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.component.utils.extension.themeNavigationBarColor
import app.binding.DialogTranslateBinding
import app.res2.ResourceIds
import app.res2.StyleRes2
import unnamed.LoginRepository

/**
 * source is the text to translate; it arrives only through the constructor, so it is not restored
 * when the fragment is recreated (see onCreate).
 */
class TranslateDialog(private val source: String = "") : BottomSheetDialogFragment(),
    TranslateFragment.TranslateCallback {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: DialogTranslateBinding? = null

    val binding get() = _binding!!

    /**
     * The child fragment manager, assigned in onCreate before onViewCreated uses it; every
     * content-container transaction goes through it.
     */
    lateinit var fm: FragmentManager

    companion object Launcher {
        /**
         * 显示TranslateDialog
         * 若translateAllowed为false，改为弹出TranslatePrivacyDialog
         */
        fun show(fragmentManager: FragmentManager, source: String?) {
            // Null or empty text shows nothing, not even the privacy dialog.
            if (source.isNullOrEmpty()) return
            // Without translation consent, the privacy dialog is shown instead, with the same
            // source.
            if (!LoginRepository.translateAllowed) {
                TranslatePrivacyDialog.show(fragmentManager, source)
                return
            }
            // A TranslateDialog already registered under its class-name tag blocks a second one.
            if (fragmentManager.findFragmentByTag(TranslateDialog::class.java.simpleName) != null) return
            // The new dialog is built, then any TranslatePrivacyDialog still present is dismissed,
            // so the two sheets are not stacked.
            val dialog = TranslateDialog(source)
            (fragmentManager.findFragmentByTag(TranslatePrivacyDialog::class.java.simpleName) as? DialogFragment)?.dismissAllowingStateLoss()
            dialog.showDialogIfNotShown(
                fragmentManager,
                TranslateDialog::class.java.simpleName
            )
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation source is back at its default instead of the given text, so a restored
        // dialog closes itself.
        if (savedInstanceState != null) dismissAllowingStateLoss()
        setStyle(STYLE_NORMAL, StyleRes2.TranslateBottomSheetDialog)
        fm = childFragmentManager
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Back is consumed only while the child back stack has an entry, that is after
        // showManagerFragment. It returns to the translate screen and clears skipCollapsed again.
        // With an empty stack, false lets the dialog handle back and close.
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK
                && childFragmentManager.backStackEntryCount > 0
            ) {
                popChildFragment()
                dialog.behavior.skipCollapsed = false
                return@setOnKeyListener true
            }
            false
        }
        dialog.setOnShowListener {
            // The sheet opens fully expanded. Once it reaches the hidden state, for example by
            // dragging, the fragment is dismissed so it does not stay attached while invisible.
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            dialog.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_HIDDEN -> dismissAllowingStateLoss()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogTranslateBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // Cached translation data is dropped whenever the sheet's view goes away.
        TranslateRepository.clearCache()
    }

    override fun onStart() {
        super.onStart()
        dialog?.run {
            window?.run {
                // The window spans full width and screen height, anchored at the bottom with no
                // decor padding, so the sheet can expand to fill the screen.
                setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DimensionUtils.screenHeight
                )
                setGravity(Gravity.BOTTOM)
                decorView.setPadding(0, 0, 0, 0)
                navigationBarColor = themeNavigationBarColor()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rounds the sheet's outline with a 12 dp radius.
        binding.root.setBottomOutlineRoundFloat(12.dpToPxFloat())
        binding.close.setThrottledClickListener {
            dismissAllowingStateLoss()
        }
        // The navigation bar colour follows theme switches for as long as the view lives.
        observeEvent(viewLifecycleOwner, "event_theme_switched", Boolean::class.java, Observer<Boolean> {
            dialog?.window?.navigationBarColor = themeNavigationBarColor()
        })
        showTranslateFragment()
    }

    /**
     * Pops the child back stack, then looks up a TranslateFragment by its class-name tag and, if
     * one is found, asks it to refresh its translation.
     */
    fun popChildFragment() {
        childFragmentManager.popBackStack()
        (childFragmentManager.findFragmentByTag(TranslateFragment::class.java.simpleName) as? TranslateFragment)?.run {
            updateTranslate()
        }
    }

    /**
     * Called back from TranslateFragment. It swaps in the manager fragment and records the
     * transaction so back can return. skipCollapsed makes a downward drag hide the sheet instead
     * of collapsing it.
     */
    override fun showManagerFragment() {
        fm.beginTransaction().run {
            replace(ResourceIds.view_fragment_container, TranslateMgrFragment())
            addToBackStack(null)
            commitAllowingStateLoss()
            (dialog as BottomSheetDialog).behavior.skipCollapsed = true
        }
    }

    /**
     * Puts the translate fragment in the container with no back-stack entry, so it is the base
     * screen that back cannot pop.
     */
    fun showTranslateFragment(
    ) {
        fm.beginTransaction().run {
            replace(ResourceIds.view_fragment_container, TranslateFragment(source))
            commitAllowingStateLoss()
        }
    }
}
