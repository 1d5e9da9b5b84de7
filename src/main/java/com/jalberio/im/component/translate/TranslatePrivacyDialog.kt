/*
 * Shows translation privacy content in a bottom sheet, with the same layout, window and theme
 * handling as TranslateDialog. PrivacyLauncher.show is the entry point, and TranslateDialog.show
 * calls it when consent is missing. TranslateDialog.show also dismisses this sheet when it opens
 * itself. onViewCreated loads TranslateDefaultFragment into the child container. The back key
 * unwinds that container's back stack first, and destroying the view clears the
 * TranslateRepository cache.
 */
package com.jalberio.im.component.translate

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalberio.im.component.translate.fragment.TranslateDefaultFragment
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

/**
 * source holds the text given to show; as a constructor argument it is not restored when the
 * fragment is recreated.
 */
class TranslatePrivacyDialog(val source: String? = null) : BottomSheetDialogFragment() {

    private var _binding: DialogTranslateBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * The child fragment manager, assigned in onCreate before showPrivacyContent uses it.
     */
    lateinit var fm: FragmentManager


    companion object PrivacyLauncher {

        fun show(fragmentManager: FragmentManager, source: String?) {
            // Empty or null text, or an existing sheet under this class-name tag, shows nothing.
            if (source.isNullOrEmpty()) return
            if (fragmentManager.findFragmentByTag(TranslatePrivacyDialog::class.java.simpleName) != null) return
            TranslatePrivacyDialog(source).showDialogIfNotShown(
                fragmentManager,
                TranslatePrivacyDialog::class.java.simpleName
            )
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance has lost its source, so it dismisses itself at once.
        if (savedInstanceState != null) dismissAllowingStateLoss()
        setStyle(STYLE_NORMAL, StyleRes2.TranslateBottomSheetDialog)
        fm = childFragmentManager
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Back pops one child entry and is consumed when the child stack is non-empty. Otherwise
        // false lets the dialog close normally.
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK
                && childFragmentManager.backStackEntryCount > 0
            ) {
                childFragmentManager.popBackStack()
                return@setOnKeyListener true
            }
            false
        }
        dialog.setOnShowListener {
            // The sheet opens expanded, and skipCollapsed is set from the start, so a downward
            // drag goes straight to hidden. The callback then dismisses the fragment.
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            dialog.behavior.skipCollapsed = true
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
        // Cached translation data is dropped when this sheet's view goes away.
        TranslateRepository.clearCache()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            // The window is full width and screen height at the bottom, with no decor padding, so
            // the sheet can fill the screen.
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DimensionUtils.screenHeight
            )
            setGravity(Gravity.BOTTOM)
            decorView.setPadding(0, 0, 0, 0)
            navigationBarColor = themeNavigationBarColor()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rounds the sheet's outline with a 12 dp radius.
        binding.root.setBottomOutlineRoundFloat(12.dpToPxFloat())
        binding.close.setThrottledClickListener {
            dismissAllowingStateLoss()
        }
        // Keeps the navigation bar colour in step with theme switches while the view lives.
        observeEvent(viewLifecycleOwner, "event_theme_switched", Boolean::class.java, Observer<Boolean> {
            dialog?.window?.navigationBarColor = themeNavigationBarColor()
        })
        showPrivacyContent()
    }

    /**
     * Replaces the container content with TranslateDefaultFragment, with no back-stack entry, so
     * it is the base screen. Each call swaps in a fresh instance.
     */
    fun showPrivacyContent() {
        fm.beginTransaction().run {
            replace(ResourceIds.view_fragment_container, TranslateDefaultFragment())
            commitAllowingStateLoss()
        }
    }
}
