package model

import com.jalberio.im.component.translate.model.TranslateRepository

/**
 * One row of the translation language lists: the language and whether a model download for it is still running.
 */
data class LanguageItem(
    val language: TranslateRepository.Language,
    val pending: Boolean = false
)
