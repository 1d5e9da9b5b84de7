/*
 * Shows a translation of a fixed source text between two offline language models. Once the view
 * exists, a refresh reloads the downloaded and not-downloaded language lists on the IO dispatcher,
 * rebuilds both language pickers on the main thread, then runs ML Kit language identification on
 * the text. A recognised source language, plus a target taken from the cache or the device locale,
 * leads to performTranslate, which shows a pulsing placeholder until TranslateRepository returns
 * text. The target language and the last translation live in TranslateRepository's shared caches,
 * while the source language is kept per fragment. Picker choices and the swap button translate
 * again, and pulse animators are tracked so onDestroyView can cancel them.
 */
package com.jalberio.im.component.translate.fragment

import popup.LanguagePopupWindow
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.binding.FragmentTranslateBinding
import app.res2.StringResourceIds
import com.google.android.gms.tasks.Task
import com.google.mlkit.nl.languageid.LanguageIdentification
import com.google.mlkit.nl.languageid.LanguageIdentificationOptions
import com.jalberio.im.component.commonui.interpolator.BreatheInterpolator
import com.jalberio.im.component.translate.model.TranslateRepository
import com.jalberio.im.component.translate.model.TranslateRepository.Language
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.getGlobalVisibleRect
import com.jalberio.im.component.utils.extension.ExtensionRunner.getCurrentLocale
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * sourceText is fixed at construction and is the only input to identification and translation; it
 * is also the fallback text shown before any translation is cached.
 */
class TranslateFragment(private val sourceText: String = "") : Fragment() {
    /**
     * Both pickers are rebuilt on every refresh and are refilled with the downloaded languages
     * each time they open.
     */
    private var sourcePopup: LanguagePopupWindow? = null
    private var targetPopup: LanguagePopupWindow? = null

    /**
     * Resolved from the parent fragment in initListener; it stays null if the parent does not
     * implement TranslateCallback, and the manage button then does nothing.
     */
    private var listener: TranslateCallback? = null

    private var _binding: FragmentTranslateBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Source language for this fragment only; null means undetected or not downloaded, and it is
     * passed to TranslateRepository.translate as is, while the target lives in
     * TranslateRepository.targetLanguageCache.
     */
    private var currentLanguage: Language? = null

    private fun initListener() {
        binding.run {
            manage.setThrottledClick {
                listener?.showManagerFragment()
            }

            // Assigned after the click handler is registered, which works because the handler
            // reads listener only when clicked.
            listener = parentFragment as? TranslateCallback

            exchange.setOnClickListener {
                swapLanguages()
            }
        }
    }

    private fun initView() {
        binding.run {
            // The views are filled from the caches first, then updateTranslate reloads the lists
            // and detects the language in the background.
            initLanguageViews()
            updateTranslate()
        }
    }

    private fun FragmentTranslateBinding.initLanguageViews() {
        translatedText.setVisibleIf(false)
        // Shows the last cached translation, or the raw source text when none is cached; the view
        // stays hidden until a status update or a translation reveals it.
        translatedText.text = TranslateRepository.translatedTextCache.ifEmpty {
            this@TranslateFragment.sourceText
        }
        TranslateRepository.targetLanguageCache?.let { targetLanguage ->
            targetText.text = targetLanguage.displayName
        }
    }

    /** Pulse animators by view, cancelled in onDestroyView. */
    private val breathers = HashMap<View, ObjectAnimator>()

    /** Lets the placeholder pulse its alpha endlessly while something is pending. */
    private fun View.breathe() {
        // Pulses alpha between 0.3 and 1.0 every 2000 ms without end. A view that already pulses
        // keeps its animator.
        if (breathers[this]?.isStarted == true) return
        val animator = ObjectAnimator.ofFloat(this, "alpha", 0.3f, 1.0f)
        animator.duration = 2000L
        animator.interpolator = BreatheInterpolator()
        animator.repeatCount = ValueAnimator.INFINITE
        // Stored so onDestroyView can cancel it; a cancelled entry is replaced on the next call.
        breathers[this] = animator
        animator.start()
    }

    private fun setupSourcePopup() {
        // A choice equal to the current label is ignored; otherwise it is resolved by display
        // name, a null result clears the label and shows the not-downloaded tip with an empty
        // name, and the text is translated again either way.
        sourcePopup = LanguagePopupWindow(requireContext()) { selected ->
            if (selected != binding.sourceText.text.toString()) {
                currentLanguage = TranslateRepository.findLanguageByDisplayName(selected)
                binding.sourceText.text = currentLanguage?.displayName
                binding.updateSourceStatus(currentLanguage == null)
                performTranslate()
            }
        }

        // The source container opens sourcePopup through showTargetPopup, which anchors it under
        // the source container.
        binding.sourceContainer.setThrottledClick {
            showTargetPopup()
        }
    }

    private fun setupTargetPopup() {
        // Same flow as the source picker, but the choice is written to the shared target cache, so
        // it outlives this fragment.
        targetPopup = LanguagePopupWindow(requireContext()) { selected ->
            if (selected != binding.targetText.text.toString()) {
                TranslateRepository.targetLanguageCache =
                    TranslateRepository.findLanguageByDisplayName(selected)
                binding.targetText.text = TranslateRepository.targetLanguageCache?.displayName
                binding.updateTargetStatus(TranslateRepository.targetLanguageCache == null)
                performTranslate()
            }
        }

        // The target container opens targetPopup through showSourcePopup, which anchors it under
        // the target container.
        binding.targetContainer.setThrottledClick {
            showSourcePopup()
        }
    }

    private fun showSourcePopup() {
        val anchor = binding.targetContainer
        val rect = anchor.getGlobalVisibleRect()

        // The list is reset from downloadedCache on every open so it reflects the latest refresh;
        // the popup's top-left goes at the anchor's global left edge and bottom edge.
        targetPopup?.let {
            it.setLanguages(TranslateRepository.downloadedCache.map { lang ->
                lang.displayName
            }.toTypedArray())
        }
        targetPopup?.showAtLocation(
            binding.root,
            Gravity.START or Gravity.TOP,
            rect.left,
            rect.bottom
        )
    }

    private fun showTargetPopup() {
        val anchor = binding.sourceContainer
        val rect = anchor.getGlobalVisibleRect()
        sourcePopup?.let {
            it.setLanguages(TranslateRepository.downloadedCache.map { lang ->
                lang.displayName
            }.toTypedArray())
        }
        sourcePopup?.showAtLocation(
            binding.root,
            Gravity.START or Gravity.TOP,
            rect.left,
            rect.bottom
        )
    }

    /**
     * Returns the identification Task; its caller here ignores it, and all effects happen in the
     * listeners.
     */
    private fun detectLanguage(): Task<String> {
        binding.run {
            // Swap stays disabled until a status update re-enables it, and the result view's
            // reply, select, forward, delete and translate actions are turned off.
            exchange.setEnabled(false)
            translatedText.setNeedReply(false)
            translatedText.setNeedSelect(false)
            translatedText.setNeedForward(false)
            translatedText.setNeedDelete(false)
            translatedText.setNeedTranslate(false)
            translatedText.text = TranslateRepository.translatedTextCache
            sourceText.text = currentLanguage?.displayName
            Logger.trans("translate language source text:" + this@TranslateFragment.sourceText)
            // With a 0.35 threshold, ML Kit returns "und" when no language reaches that
            // confidence.
            val languageIdentifier = LanguageIdentification.getClient(
                LanguageIdentificationOptions.Builder()
                    .setConfidenceThreshold(0.35f)
                    .build()
            )

            return languageIdentifier.identifyLanguage(this@TranslateFragment.sourceText)
                .addOnSuccessListener { languageCode ->
                    val displayName =
                        TranslateRepository.getAllLanguages().firstOrNull { it.code == languageCode }?.displayName
                    // Undetermined branch: the source tip set by updateSourceStatus is overwritten
                    // with a not-detected message, and no translation is started.
                    if (languageCode == "und" || displayName.isNullOrEmpty()) {
                        Logger.trans("translate language Can't identify language. sourceDisplay[$displayName]")
                        updateSourceStatus(true)
                        tipErrorSource.setText(getString(StringResourceIds.LANGUAGE_NOT_DETECTED))
                        // With no target yet, the label shows the device language, and the cache
                        // takes the downloaded model whose code equals the locale's language code,
                        // or stays null.
                        if (TranslateRepository.targetLanguageCache == null) {
                            targetText.text = getCurrentLocale().displayLanguage
                            TranslateRepository.targetLanguageCache =
                                TranslateRepository.downloadedCache.firstOrNull { it.code == getCurrentLocale().language }
                        }
                        // With no downloaded target the label is hidden and its placeholder shown;
                        // breathe starts the pulse even when the placeholder stays hidden.
                        val isGone = TranslateRepository.targetLanguageCache == null
                        targetText.setInvisibleOrVisible(isGone)
                        targetPlaceholder.setVisibleIf(isGone)
                        targetPlaceholder.breathe()
                    } else {
                        Logger.trans("translate language code: $languageCode")
                        // Example: a detected "fr" with only other models downloaded gives null
                        // here, so the tip shows the not-downloaded message with the detected
                        // display name and the source placeholder pulses.
                        currentLanguage =
                            TranslateRepository.downloadedCache.firstOrNull { it.code == languageCode }
                        updateSourceStatus(currentLanguage == null, displayName)
                        sourceText.text = currentLanguage?.displayName
                        if (TranslateRepository.targetLanguageCache == null) {
                            targetText.text = getCurrentLocale().displayLanguage
                            TranslateRepository.targetLanguageCache =
                                TranslateRepository.downloadedCache.firstOrNull { it.code == getCurrentLocale().language }
                        }
                        updateTargetStatus(TranslateRepository.targetLanguageCache == null)
                        // Translation runs even when either language is null;
                        // TranslateRepository.translate receives the nulls.
                        performTranslate()
                    }
                }
                .addOnFailureListener {
                    // Identification failures are ignored
                }
        }
    }

    private fun performTranslate(): Job {
        // Captured once so the coroutine body never goes through the non-null binding getter.
        val binding = this.binding
        // Runs in the view lifecycle scope, so it is cancelled with the view; view work hops to
        // Main and the repository call stays on IO.
        return viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch //检查协程是否继续执行
            try {
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        // While pending, the placeholder pulses and the result and offline views
                        // are hidden.
                        binding.translatedTextPlaceHolder.setVisibleIf(true)
                        binding.translatedTextPlaceHolder.breathe()

                        binding.translatedText.setVisibleIf(false)
                        binding.offlineContainer.setVisibleIf(false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }

                val translatePairResource =
                    TranslateRepository.translate(
                        sourceText,
                        currentLanguage,
                        TranslateRepository.targetLanguageCache
                    )
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        // Only a non-empty result replaces the cache and the view; a null or empty
                        // result leaves the placeholder pulsing and the result hidden.
                        translatePairResource?.result?.let { result ->
                            if (result.isNotEmpty()) {
                                TranslateRepository.translatedTextCache = result.toString()
                                binding.translatedText.text = result
                                binding.translatedText.setVisibleIf(true)
                                binding.offlineContainer.setVisibleIf(true)
                                binding.translatedTextPlaceHolder.setVisibleIf(false)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                // This outer catch covers the repository call and the context switches; view
                // errors are caught inside each Main block.
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    private fun swapLanguages() {
        // Swaps the fragment's source with the shared target, nulls included; only the labels
        // change here, not the status tips.
        val temp = currentLanguage
        currentLanguage = TranslateRepository.targetLanguageCache
        TranslateRepository.targetLanguageCache = temp

        binding.sourceText.text = currentLanguage?.displayName
        binding.targetText.text = TranslateRepository.targetLanguageCache?.displayName

        performTranslate()
    }

    private fun FragmentTranslateBinding.updateSourceStatus(
        needDownload: Boolean,
        languageName: String = ""
    ) {
        // languageName defaults to empty, which puts an empty name into the message.
        tipErrorSource.text =
            String.format(getString(StringResourceIds.LANGUAGE_NOT_DOWNLOADED), languageName)
        tipErrorSource.setVisibleIf(needDownload)
        // Read after this tip's visibility is set, so it reflects both tips' current state; if
        // either tip shows, the result area is hidden and swap is disabled.
        val needBack = tipErrorSource.isVisible() || tipErrorTarget.isVisible()
        translatedText.setVisibleIf(!needBack)
        offlineContainer.setVisibleIf(!needBack)
        exchange.setEnabled(!needBack)
        // needDownload true swaps the label for the pulsing placeholder; the pulse starts even
        // when the placeholder is hidden.
        sourceText.setInvisibleOrVisible(needDownload)
        sourcePlaceholder.setVisibleIf(needDownload)
        sourcePlaceholder.breathe()
    }

    private fun FragmentTranslateBinding.updateTargetStatus(needDownload: Boolean) {
        // The target tip names the device locale's language, not the selected target.
        tipErrorTarget.text =
            String.format(
                getString(StringResourceIds.LANGUAGE_NOT_DOWNLOADED),
                getCurrentLocale().displayLanguage
            )
        tipErrorTarget.setVisibleIf(needDownload)
        val needBack = tipErrorSource.isVisible() || tipErrorTarget.isVisible()
        translatedText.setVisibleIf(!needBack)
        offlineContainer.setVisibleIf(!needBack)
        exchange.setEnabled(!needBack)
        targetText.setInvisibleOrVisible(needDownload)
        targetPlaceholder.setVisibleIf(needDownload)
        targetPlaceholder.breathe()
    }

    /** Refreshes the language caches and translates again; TranslateDialog calls it after the manager page closes. */
    fun updateTranslate() {
        // Call only while the view exists, since the binding getter throws otherwise.
        binding.updateTranslate()
    }

    private fun FragmentTranslateBinding.updateTranslate() =
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch //检查协程是否继续执行
            try {
                // Refreshes the shared lists on IO: downloaded models first, then all languages
                // not downloaded.
                TranslateRepository.downloadedCache.clear()
                TranslateRepository.downloadedCache.addAll(TranslateRepository.fetchDownloadedModelsSync())
                TranslateRepository.allExcludeDownloadedCache.clear()
                TranslateRepository.allExcludeDownloadedCache.addAll(TranslateRepository.getAllLangExcludeDownloaded())
                // Drops a cached target whose model is no longer downloaded; a null target stays
                // null.
                if (TranslateRepository.downloadedCache.firstOrNull { it.code == TranslateRepository.targetLanguageCache?.code } == null) {
                    TranslateRepository.targetLanguageCache = null
                }
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        // These touch views, so they run on Main: new pickers are built for each
                        // refresh, then detection runs against the refreshed lists.
                        setupSourcePopup()
                        setupTargetPopup()
                        detectLanguage()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }

    /**
     * Implemented by the parent fragment to open the language manager.
     */
    interface TranslateCallback {
        fun showManagerFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent; the fragment container attaches the returned root.
        _binding = FragmentTranslateBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Animators are cancelled before the binding is dropped, since they hold the views they
        // pulse.
        breathers.values.forEach { it.cancel() }
        breathers.clear()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before initListener, so the listener is still null when the first refresh
        // starts; that refresh does not use it.
        initView()
        initListener()
    }
}
