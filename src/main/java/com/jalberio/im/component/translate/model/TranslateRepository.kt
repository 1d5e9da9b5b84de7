/*
 * Wraps ML Kit on-device translation: it downloads, deletes and lists language models, and
 * translates text through a cached Translator. Each download is tracked by language code in
 * pendingDownloads until its success or failure handler removes it and posts a LiveEventBus event,
 * and getAllLangExcludeDownloaded reads that map to flag languages as in progress. Listings sort
 * by PyUtil.getPy of the locale display name, and downloaded models put English and the current
 * locale's language first. translate builds options from two Language codes, empties the one-entry
 * translator cache and resumes a cancellable coroutine from task listeners.
 */
package com.jalberio.im.component.translate.model

import android.util.LruCache

import model.LanguageItem

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateLanguage
import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.Translator
import com.google.mlkit.nl.translate.TranslatorOptions
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.commonui.recyclerview.indexable.PyUtil
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.showMessage

import logging.Logger
import app.res2.StringResourceIds

import kotlinx.coroutines.suspendCancellableCoroutine

import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object TranslateRepository {

    val downloadedCache = CopyOnWriteArrayList<Language>()
    val allExcludeDownloadedCache = CopyOnWriteArrayList<LanguageItem>()

    /**
     * Keyed by Language.code. An entry is added when a download starts and removed on success, on
     * failure or when the language is deleted, and while it holds a task that is not canceled,
     * downloadLanguage starts no second download for that code.
     */
    private val pendingDownloads = hashMapOf<String, Task<Void?>>()

    var targetLanguageCache: Language? = null

    /**
     * clearCache resets this to the empty string.
     */
    var translatedTextCache: String = ""

    /**
     * Max size 1, so at most one Translator is held. entryRemoved closes the old client whenever
     * an entry is evicted or replaced, and get on a missing key builds a new client through
     * create.
     */
    private val translators = object : LruCache<TranslatorOptions, Translator>(1) {
        override fun entryRemoved(
            evicted: Boolean,
            key: TranslatorOptions,
            oldValue: Translator,
            newValue: Translator?
        ) {
            oldValue.close()
        }

        override fun create(key: TranslatorOptions): Translator {
            return Translation.getClient(key)
        }
    }

    /**
     * Equality and hash use only code, so sets and minus match languages by code. Ordering
     * compares PyUtil.getPy of the display names.
     */
    class Language(val code: String) : Comparable<Language> {

        /**
         * Recomputed on every access from the JVM default locale, so the text follows the locale
         * at call time.
         */
        val displayName: String
            get() = Locale(code).displayName

        override fun compareTo(other: Language): Int {
            return run { PyUtil.getPy(displayName) }.compareTo(PyUtil.getPy(other.displayName))
        }

        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is Language) return false
            return other.code == code
        }

        override fun hashCode(): Int {
            return code.hashCode()
        }

        override fun toString(): String {
            return "$code - $displayName"
        }
    }

    /**
     * translate sets exactly one of the two: result with a null error on success, or a null result
     * with the error on failure.
     */
    class ResultOrError(val result: String?, private val error: Exception?)

    /**
     * Built once when the object is initialised, from every language ML Kit reports as supported.
     */
    private val availableLanguages =
        TranslateLanguage.getAllLanguages().map(::Language)

    private fun onDownloadSuccess(language: Language, task: Task<Void?>) {
        Logger.d("translate repo download success[${language.code}]")
        /**
         * Dropping the entry lets a later downloadLanguage call for the same code start a new
         * download.
         */
        pendingDownloads.remove(language.code)
        LiveEventBus.get("event_language_download_complete", String::class.java).postDelay(language.code, 0L)
    }

    private fun onDownloadFailure(language: Language, exception: java.lang.Exception) {
        Logger.d("translate repo download failed[$exception]")
        LiveEventBus.get("event_language_download_failed", Exception::class.java).postDelay(exception, 0L)
        pendingDownloads.remove(language.code)

        showMessage(StringResourceIds.DOWNLOAD_FAILED)
    }

    private fun getModel(languageCode: String): TranslateRemoteModel {
        return TranslateRemoteModel.Builder(languageCode).build()
    }

    private fun getModelManager(): RemoteModelManager {
        return RemoteModelManager.getInstance()
    }

    fun clearCache() {
        translatedTextCache = ""
    }

    private fun runSuccessCallback(success: () -> Unit, task: Task<Void?>) {
        if (task.isSuccessful) success()
    }

    fun deleteLanguage(language: Language, success: () -> Unit) {
        // fromLanguageTag returns null for a tag ML Kit does not support, so the !! throws for
        // such a language.
        val languageCode = TranslateLanguage.fromLanguageTag(language.code)!!
        val model = getModel(languageCode)
        getModelManager().deleteDownloadedModel(model).addOnCompleteListener {
            runSuccessCallback(success, it)
        }
        // The pending entry is removed at once, not when the delete completes; success runs only
        // if the delete task succeeds.
        pendingDownloads.remove(language.code)
    }

    fun downloadLanguage(language: Language) {
        val languageCode = TranslateLanguage.fromLanguageTag(language.code)!!
        val model = getModel(languageCode)

        // A canceled task does not block; it is replaced by the new download below.
        pendingDownloads[language.code]?.let {
            if (!it.isCanceled) {
                return
            }
        }

        // Default conditions set no network or charging requirement. The complete listener acts
        // only on success and the failure listener handles errors, so each outcome reaches one
        // handler.
        val downloadTask = getModelManager().download(model, DownloadConditions.Builder().build())
            .addOnCompleteListener {
                if (it.isSuccessful) onDownloadSuccess(language, it)
            }.addOnFailureListener {
                onDownloadFailure(language, it)
            }
        pendingDownloads[language.code] = downloadTask
    }

    /**
     * Suspends until the model query finishes, then returns the list or rethrows the task's
     * exception.
     */
    suspend fun fetchDownloadedModelsSync(): List<Language> = suspendCoroutine { cont ->
        getModelManager().getDownloadedModels(TranslateRemoteModel::class.java).addOnSuccessListener { models ->
            val set = models.map {
                Language(it.language)
            }

            // Example: with downloaded fr, en, de and a current locale of de, top holds en and de,
            // and rest holds fr. Each group is sorted by PyUtil.getPy of its display names.
            val top = set.filter { item ->
                item.code == TranslateLanguage.ENGLISH || item.code == ExtensionRunner.currentLocale().language
            }.map { Language(it.code) }.sortedBy { PyUtil.getPy(it.displayName) }

            val rest =
                set.filter { item ->
                    item.code != TranslateLanguage.ENGLISH && item.code != ExtensionRunner.currentLocale().language
                }
                    .map { Language(it.code) }.sortedBy { PyUtil.getPy(it.displayName) }

            cont.resume(top + rest)
        }.addOnFailureListener { error ->
            cont.resumeWithException(error)
        }
    }

    /**
     * Exact match on the display name in the current default locale; returns null when nothing
     * matches.
     */
    fun findLanguageByDisplayName(displayName: String): Language? {
        return availableLanguages.firstOrNull {
            it.displayName == displayName
        }
    }

    fun getAllLanguages(): List<Language> {
        return availableLanguages
    }

    suspend fun getAllLangExcludeDownloaded(): List<LanguageItem> {
        val downloaded = fetchDownloadedModelsSync()
        // minus matches by code, and the second LanguageItem argument flags whether a download for
        // that code is still pending.
        return availableLanguages.minus(downloaded.toSet()).map {
            LanguageItem(
                it,
                pendingDownloads.containsKey(it.code)
            )
        }
            .sortedBy {
                PyUtil.getPy(it.language.displayName)
            }
    }

    suspend fun translate(text: String, source: Language?, target: Language?): ResultOrError? =
        suspendCancellableCoroutine { cont ->
            if (source == null || target == null) {
                cont.resume(null)
                return@suspendCancellableCoroutine
            }
            Logger.d("translate perform translation source[$source] target[$target] text:[$text]")
            if (text.isEmpty()) {
                cont.cancel()
            }

            val sourceLanguage = TranslateLanguage.fromLanguageTag(source.code)!!

            val targetLanguage = TranslateLanguage.fromLanguageTag(target.code)!!
            val options =
                TranslatorOptions.Builder().setSourceLanguage(sourceLanguage)
                    .setTargetLanguage(targetLanguage).build()

            // Every cached client is closed and the cache emptied, so get(options) below always
            // creates a fresh translator.
            try {
                // close every cached translator and empty the cache before use
                translators.snapshot().apply {
                    keys.forEach {
                        translators.get(it)!!.close()
                    }
                }.let {
                    translators.evictAll()
                }

                // On failure, the first call's exception is passed on, or one with the
                // unknown_error text if it has none. On success, a second translate call on the
                // same options supplies the result.
                val task = translators.get(options).translate(text).continueWithTask {
                    if (!it.isSuccessful) {
                        return@continueWithTask Tasks.forException(
                            it.exception ?: Exception(
                                getStringOrEmpty(
                                    StringResourceIds.unknown_error
                                )
                            )
                        )
                    }
                    return@continueWithTask translators.get(options).translate(text)
                }
                // If the task has already failed at this point, the coroutine is canceled instead
                // of waiting for listeners.
                if (task.exception != null) {
                    cont.cancel()
                    return@suspendCancellableCoroutine
                }

                // Both listeners check the continuation state so it is resumed at most once. This
                // one ignores failed tasks, which the failure listener reports.
                task.addOnCompleteListener { task ->
                    if (cont.isCancelled || cont.isCompleted || task.isCanceled || !task.isSuccessful) {
                        return@addOnCompleteListener
                    }
                    cont.resume(ResultOrError(task.result, null))
                }

                task.addOnFailureListener { error ->
                    if (cont.isCancelled || cont.isCompleted || task.isCanceled) {
                        return@addOnFailureListener
                    }
                    cont.resume(ResultOrError(null, error))
                }
            } catch (ex: Throwable) {
                // failures here are swallowed

            }
        }

}
