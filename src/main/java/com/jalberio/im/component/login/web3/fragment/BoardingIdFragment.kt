/*
 * Drives the identity step of boarding. It shows the mnemonic with a short scrambling animation
 * and gates the next button on a tap-to-agree service agreement line. The agreement text carries
 * clickable spans that post to LiveEventBus, and the observers set up in initEvent turn those
 * posts into a checkbox click or a web page, and restyle the text on theme switches. Agreement is
 * one toggled flag mirrored into the selected state of both the checkbox and the next button. The
 * next button reads that state to choose between a toast and advancing the host activity.
 */
package com.jalberio.im.component.login.web3.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.login.web3.BoardingAccountActivity
import com.jalberio.im.component.utils.extension.observeLiveEvent
import com.jalberio.im.component.utils.extension.resolveColor
import com.jalberio.im.component.utils.extension.setOnThrottledClick
import com.jalberio.im.component.utils.extension.showStringToast
import com.jalberio.im.component.utils.extension.RelationUtils.splitIntoTwoRows
import com.jalberio.im.component.web.WebViewActivity
import kotlin.jvm.internal.Ref
import app.res2.ColorIds
import app.res2.StringResourceIds
import app.binding.BoardingIdBinding

class BoardingIdFragment : Fragment() {

    private var binding: BoardingIdBinding? = null
    /**
     * Flipped by either agree handler; its value is copied into privacyCheck and nextButton so the
     * two match after every tap.
     */
    private var agreed = false
    @JvmField
    var mnemonic: String = ""

    private fun initEvent() {
        observeLiveEvent("event_theme_switched", Boolean::class.java) {
            if (it != null) {
                setupAgreementText()
            }
        }
        observeLiveEvent("event_register_privacy_clicked", Boolean::class.java) {
            // Tapping the leading part of the agreement sentence acts like tapping the checkbox,
            // so it toggles agreement through the same click listener.
            binding?.privacyCheck?.performClick()
        }

        observeLiveEvent("event_register_privacy_link_clicked", Boolean::class.java) {
            WebViewActivity.start(requireActivity(), "https://app.example/main/#/terms")
        }
    }

    private fun initListener() {
        val b = binding ?: return

        b.apply {
            privacyCheck.setOnClickListener {
                onAgreeRowClicked()
            }

            viewPrivacyContainer.setOnClickListener {
                onAgreeIconClicked()
            }

            nextButton.setOnThrottledClick {
                // Selection stands for agreement here: onCreateView sets it false and only the
                // agree handlers set it true.
                if (!nextButton.isSelected){
                    showStringToast(StringResourceIds.NOT_CHECKED)
                    return@setOnThrottledClick
                }
                (requireActivity() as BoardingAccountActivity).showIdStep()
            }
        }
    }

    fun setMnemonic(value: String) {
        mnemonic = value
    }

    fun refreshMnemonicView() {
        // An empty mnemonic clears the text without animating; otherwise 32 frames are requested
        // over the full length.
        if (mnemonic.isEmpty()) {
            binding?.uid?.text = ""
            return
        }
        animateMnemonic(Ref.IntRef(), mnemonic.length, mnemonic, 32)
    }

    /**
     * Nested rather than inner, so it holds no fragment reference; clicks reach the fragment only
     * through the bus observer registered in initEvent.
     */
    class PrivacyClickSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            LiveEventBus.get("event_register_privacy_clicked", Boolean::class.javaObjectType).postDelay(true, 0L)
        }

        /**
         * Overridden without calling super, so neither the default underline nor the default link
         * colour is applied; the ForegroundColorSpan over the same range supplies the colour.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    class PrivacyLinkClickSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            LiveEventBus.get("event_register_privacy_link_clicked", Boolean::class.javaObjectType).postDelay(true, 0L)
        }
    }

    private fun setupAgreementText() {
        val template = getString(StringResourceIds.READ_SERVICE_AGREEMENT)
        val fullText = String.format(template, getString(StringResourceIds.IM_SERVICE_AGREEMENT))

        val spannable = SpannableString(fullText)
        val clickSpan = PrivacyClickSpan()
        val linkSpan = PrivacyLinkClickSpan()

        val termsWM = getString(StringResourceIds.IM_SERVICE_AGREEMENT)
        val index = fullText.indexOf(termsWM)

        binding?.privacyText?.text = fullText

        // When the agreement name is not found, the text stays plain with no click handling.
        if (index < 0) {
            binding?.privacyText?.text = fullText
            return
        }

        spannable.setSpan(clickSpan, 0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(
            ForegroundColorSpan(resolveColor(ColorIds.register_privacy_color)),
            0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(
            BackgroundColorSpan(resolveColor(ColorIds.primary_content_bg_color)),
            0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(linkSpan, index, fullText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(
            ForegroundColorSpan(resolveColor(ColorIds.register_privacy_highlight_color)),
            index, fullText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(UnderlineSpan(), index, fullText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        binding?.privacyText?.movementMethod = LinkMovementMethod.getInstance()
        binding?.privacyText?.text = spannable
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BoardingIdBinding.inflate(inflater, container, false)
        // Starts the next button unselected so agreement has to be given before advancing.
        binding!!.nextButton.isSelected = false
        initEvent()
        initListener()
        setupAgreementText()
        refreshMnemonicView()
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
    }


    private fun onAgreeRowClicked() {
        agreed = !agreed
        binding?.apply {
            privacyCheck.isSelected = agreed
            nextButton.isSelected = agreed
        }
    }

    private fun onAgreeIconClicked() {
        agreed = !agreed
        binding?.apply {
            privacyCheck.isSelected = agreed
            nextButton.isSelected = agreed
        }
    }

    // Scrambles random positions of the text, fewer each frame, until the real text shows
    private fun animateMnemonic(index: Ref.IntRef, len: Int, old: String, size: Int) {
        // Each frame starts again from the real text, and size minus the frame count of positions
        // get a random character from the literal. With size 32 the first call replaces 32
        // positions, the next 31, and so on.
        var new = old
        (0 until len).shuffled().subList(0, size - index.element).forEach {
            try {
                new = new.substring(0, it) + "0123456789abcdef__".random() + new.substring(it + 1, new.length)
            } catch (e: Exception) { }
        }

        index.element++

        if (index.element < size) {
            // Frames 1 to 31 are shown, with the delay growing by 2 ms from 18 ms to 78 ms; the
            // call that reaches 32 shows the real text instead of its scramble.
            binding?.uid?.text = splitIntoTwoRows(new)
            // Posted on the main looper; because binding is read with ?., later frames leave the
            // text alone once the view is destroyed.
            Handler(Looper.getMainLooper()).postDelayed({
                animateMnemonic(index, len, old, size)
            }, 16 + index.element * 2L)
        } else {
            binding?.uid?.text = splitIntoTwoRows(old)
        }
    }
}
