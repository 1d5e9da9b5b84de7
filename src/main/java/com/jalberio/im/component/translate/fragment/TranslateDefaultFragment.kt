/*
 * Shows a translation privacy prompt inside a parent TranslatePrivacyDialog: formatted disclosure
 * text with a clickable link, a "no" button that closes the dialog, and an "allow" button that is
 * disabled during a countdown. onViewCreated first disables the allow button and schedules the
 * countdown, then wires event observers, builds the text, and attaches click listeners. The link
 * tap and theme changes both arrive through LiveEventBus events, which this fragment observes for
 * as long as its view exists. When allowed, it sets LoginRepository.translateAllowed and opens
 * TranslateDialog with the parent's source.
 */
package com.jalberio.im.component.translate.fragment

import logging.Logger
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.binding.TranslateDefaultFragmentBinding
import app.res2.ColorIds
import app.res2.StringResourceIds
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.commonui.textview.CustomTypefaceSpan
import com.jalberio.im.component.translate.TranslateDialog
import com.jalberio.im.component.translate.TranslatePrivacyDialog
import com.jalberio.im.component.utils.PreciseCountdown
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.clickWithDebounce
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.web.BottomSheetWebView
import com.jalberio.im.R
import unnamed.LoginRepository

class TranslateDefaultFragment : Fragment() {

    /**
     * Holds no reference to the fragment; a click only posts an event, which initEvent's observer
     * turns into the web sheet.
     */
    class PrivacyLinkSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            LiveEventBus.get("event_translate_privacy_link_clicked", Boolean::class.javaObjectType)
                .postDelay(true, 0L)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // The underline is removed, and the link colour comes from the ForegroundColorSpan
            // applied over the same range.
            ds.isUnderlineText = false
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; reading binding outside that window throws
     * a NullPointerException.
     */
    @JvmField
    var _binding: TranslateDefaultFragmentBinding? = null
    val binding: TranslateDefaultFragmentBinding get() = _binding!!

    /**
     * Replaced on each setupAllowCountdown call and cancelled in onDetach.
     */
    @JvmField
    var countdownTimer: PreciseCountdown? = null

    /**
     * The cast throws ClassCastException if the parent fragment is not a TranslatePrivacyDialog.
     */
    private fun dismissPrivacyDialog() {
        (requireParentFragment() as TranslatePrivacyDialog).dismissAllowingStateLoss()
    }

    private fun showTranslateDialog() {
        // The flag is set before TranslateDialog is shown, so it is already true when that dialog
        // opens.
        LoginRepository.translateAllowed = true
        val fragmentManager = requireActivity().supportFragmentManager
        // The parent dialog's source is forwarded as the package name for the translate dialog.
        val packageName = (requireParentFragment() as TranslatePrivacyDialog).source
        TranslateDialog.show(fragmentManager, packageName)
    }

    /**
     * Reached through okButton.postDelayed in setupAllowCountdown.
     */
    private fun startAllowCountdown() {
        countdownTimer?.start()
    }

    private fun initEvent() {
        binding
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed; a
        // null value is ignored, and any non-null value restyles the button and rebuilds the text
        // for the new theme.
        observeEvent(viewLifecycleOwner, "event_theme_switched", Boolean::class.java, Observer<Boolean> { value ->
            if (value != null) {
                updateDisclosureText()
            }
        })
        // The posted value is ignored; each event from PrivacyLinkSpan opens the disclosure page
        // in a bottom sheet.
        observeEvent(
            viewLifecycleOwner,
            "event_translate_privacy_link_clicked",
            Boolean::class.java,
            Observer<Boolean> {
                BottomSheetWebView(requireContext())
                    .show("https://developers.google.com/ml-kit/android-data-disclosure")
            }
        )
    }

    private fun initListener() {
        binding.apply {
            // Debounced so rapid taps do not trigger the action repeatedly.
            no.clickWithDebounce { dismissPrivacyDialog() }
            ok.clickWithDebounce { showTranslateDialog() }
        }
    }

    // Keeps the allow button disabled until the countdown has finished.
    fun setupAllowCountdown(): TextView {
        // The callbacks use this captured binding rather than the getter, which would throw after
        // onDestroyView.
        val currentBinding = binding
        // Any previous timer's schedule is cleared before a new timer takes its place.
        countdownTimer?.clearSchedule()
        // Built with 10000 and 1000. onTick uses integer division for whole seconds, so 9500 ms
        // shows "(9s)".
        countdownTimer = object : PreciseCountdown(10000, 1000) {
            override fun onTick(timeMills: Long) {
                // Ticks that arrive after the fragment is removed or detached from its activity
                // are dropped.
                if (!this@TranslateDefaultFragment.isAdded) return
                val activity = this@TranslateDefaultFragment.activity ?: return
                Logger.d("count down timer mils[$timeMills] sec[${timeMills / 1000}]")
                val secs = timeMills / 1000
                // The label change is posted to the button's message queue, so the view is touched
                // on its own thread.
                currentBinding.ok.post {
                    currentBinding.ok.text = "${activity.getString(StringResourceIds.ALLOW)} (${secs}s)"
                }
            }

            override fun onFinish() {
                val activity = this@TranslateDefaultFragment.activity ?: return
                val okButton = currentBinding.ok
                okButton.post {
                    okButton.apply {
                        // Enabling comes first, so the isEnabled checks below read true and choose
                        // the normal text colour and the selected background.
                        isEnabled = true
                        text = activity.getString(StringResourceIds.ALLOW)
                        setTextColor(
                            ThemeUtils.getColor(
                                if (currentBinding.ok.isEnabled) ColorIds.primary_btn_text_color else ColorIds.white
                            )
                        )
                        background = ThemeUtils.getDrawable(
                            if (currentBinding.ok.isEnabled) {
                                ColorIds.primary_btn_bg_select_color
                            } else {
                                ColorIds.primary_btn_bg_unselect_color
                            }
                        )
                    }
                }
            }
        }
        // The button starts disabled, so updateDisclosureText, called later in onViewCreated,
        // gives it the unselected colours.
        val okButton = currentBinding.ok
        okButton.isEnabled = false
        // The countdown starts 200 ms after setup rather than at once.
        okButton.postDelayed({ startAllowCountdown() }, 200)
        return okButton
    }

    /**
     * Button colours follow isEnabled: enabled gives normal text and the selected background;
     * disabled gives white text and the unselected background. Called on view creation and on each
     * theme switch.
     */
    fun updateDisclosureText(): TextView {
        binding.ok.apply {
            setTextColor(
                ThemeUtils.getColor(if (isEnabled) ColorIds.primary_btn_text_color else ColorIds.white)
            )
            background = ThemeUtils.getDrawable(
                if (isEnabled) ColorIds.primary_btn_bg_select_color else ColorIds.primary_btn_bg_unselect_color
            )
            setRoundCornerOutline(24.dpToPx())
        }
        return binding.privacy.apply {
            val header =
                requireActivity().getString(StringResourceIds.FIRST_TIME_TRANSLATION_PROMPT_ANDROID)
            // The !! throws if either font cannot be loaded.
            val bold = ResourcesCompat.getFont(requireContext(), R.font.manrope_bold)!!
            val medium = ResourcesCompat.getFont(requireContext(), R.font.manrope_medium)!!
            val item1 = requireActivity().getString(StringResourceIds.DEVICE_INFORMATION)
            val item2 =
                requireActivity().getString(StringResourceIds.DATA_PRIVACY_IS_CONCERN_ANDROID)
            val item3 =
                requireActivity().getString(StringResourceIds.APPLICATION_INFORMATION_ANDROID)
            val item4 =
                requireActivity().getString(StringResourceIds.DEVICE_OR_OTHER_IDENTIFIERS_ANDROID)
            val item5 =
                requireActivity().getString(StringResourceIds.PERFORMANCE_METRICS_ANDROID)
            val item6 =
                requireActivity().getString(StringResourceIds.EVENT_TYPE_ANDROID)
            val item7 =
                requireActivity().getString(StringResourceIds.ERROR_CODE_ANDROID)
            val linkText =
                requireActivity().getString(StringResourceIds.ANDROID_DATA_DISCLOSURE_OF_ML_KIT_ANDROID)

            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            movementMethod = LinkMovementMethod.getInstance()
            // Each span range starts at the first indexOf match in header. Every item must appear
            // in header, because a missing item gives -1, and setSpan rejects a negative start.
            // For a match at index 40 with length 18, the range is 40 to 58. With
            // INCLUSIVE_EXCLUSIVE, text inserted at the start joins the span and text inserted at
            // the end does not.
            val sb = SpannableStringBuilder(header).apply {
                setSpan(
                    CustomTypefaceSpan("", bold),
                    header.indexOf(item1),
                    header.indexOf(item1) + item1.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    CustomTypefaceSpan("", bold),
                    header.indexOf(item2),
                    header.indexOf(item2) + item2.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    CustomTypefaceSpan("", bold),
                    header.indexOf(item3),
                    header.indexOf(item3) + item3.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    CustomTypefaceSpan("", bold),
                    header.indexOf(item4),
                    header.indexOf(item4) + item4.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    CustomTypefaceSpan("", bold),
                    header.indexOf(item5),
                    header.indexOf(item5) + item5.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    CustomTypefaceSpan("", bold),
                    header.indexOf(item6),
                    header.indexOf(item6) + item6.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    CustomTypefaceSpan("", bold),
                    header.indexOf(item7),
                    header.indexOf(item7) + item7.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // The link range gets three spans: the medium font, the click handler, and the
                // highlight colour.
                setSpan(
                    CustomTypefaceSpan("", medium),
                    header.indexOf(linkText),
                    header.indexOf(linkText) + linkText.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    PrivacyLinkSpan(),
                    header.indexOf(linkText),
                    header.indexOf(linkText) + linkText.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(
                        ThemeUtils.getColor(ColorIds.msg_list_item_right_highlight_text_color),
                    ),
                    header.indexOf(linkText),
                    header.indexOf(linkText) + linkText.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            setText(sb)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without a parent container.
        _binding = TranslateDefaultFragmentBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before updateDisclosureText so the button is already disabled when its colours are
        // chosen.
        setupAllowCountdown()
        initEvent()
        updateDisclosureText()
        initListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so nothing holds the destroyed view; the timer's captured binding
        // still points to it until the timer ends.
        _binding = null
    }

    override fun onDetach() {
        // Cancelling on detach stops ticks and the finish callback once the fragment leaves its
        // activity.
        countdownTimer?.cancel()
        super.onDetach()
    }
}
