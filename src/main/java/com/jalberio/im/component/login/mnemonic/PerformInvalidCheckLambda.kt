/*
 * Colours each mnemonic word field by whether its text is a known word. Each entry of the
 * adapter's wordEditTexts is passed in turn to SettingRepository.mneAutoComplete on
 * Dispatchers.IO, and the field is painted red or in the theme's primary text colour. Nothing
 * happens when wordAdapter is null.
 */
package com.jalberio.im.component.login.mnemonic

import logging.Logger
import android.widget.EditText
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ThemeUtils
import app.res2.ColorIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PerformInvalidCheckLambda(
    private val activity: MnemonicLoginActivity
) {
    suspend fun run(scope: CoroutineScope) {
        if (AppStatusManager.isProcessKilled()) {
            return
        }

        try {
            val adapter = activity.wordAdapter
            adapter?.let { a ->
                a.wordEditTexts.let { map ->
                    for (i in 0 until map.size()) {
                        // The key is used only in the log, to identify the word.
                        val number = map.keyAt(i)
                        val editText = map.valueAt(i) as EditText

                        val word = editText.text.toString()
                        // Each lookup is awaited before the next field is checked, so the fields
                        // update one at a time.
                        val list = withContext(Dispatchers.IO) { SettingRepository.mneAutoComplete(word) }
                        // A null or empty result marks the word as unknown.
                        if (list.isNullOrEmpty()) {
                            Logger.d("mne [$number] self word:[${editText.text}]  auto complete words list:NULL")
                            editText.setTextColor(activity.getColor(ColorIds.red_error_f31629))
                        } else {
                            Logger.d("mne [$number] self word:[${editText.text}]  auto complete words list:${list[0]}")
                            // Only an exact match with the first suggestion counts as valid; for
                            // example, if the field holds "ab" and the first suggestion is "abc",
                            // the field turns red.
                            if (list[0] != editText.text.toString()) {
                                editText.setTextColor(
                                    activity.getColor(ColorIds.red_error_f31629)
                                )
                            } else {
                                editText.setTextColor(ThemeUtils.getColor(ColorIds.primary_text_color))
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
