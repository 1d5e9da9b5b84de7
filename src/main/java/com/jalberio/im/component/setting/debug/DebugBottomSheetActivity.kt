/*
 * Fills an edit field with a long sample string when the screen opens. The translate button passes
 * the field's text at the moment of the tap to TranslateDialog.
 */
package com.jalberio.im.component.setting.debug

import android.os.Bundle

import androidx.compose.runtime.internal.StabilityInferred

import app.binding.DebugBottomSheetBinding

import app.res2.StringResourceIds

import com.jalberio.im.component.translate.TranslateDialog
import com.jalberio.im.core.BaseActivity

@StabilityInferred(parameters = 0)
class DebugBottomSheetActivity : BaseActivity() {
    val binding by lazy { DebugBottomSheetBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Joins six copies of WELCOME1 with no separator, so the field starts with six times that
        // string's length.
        val text = getString(StringResourceIds.WELCOME1) + getString(StringResourceIds.WELCOME1) + getString(
            StringResourceIds.WELCOME1
        ) + getString(StringResourceIds.WELCOME1) + getString(StringResourceIds.WELCOME1) + getString(
            StringResourceIds.WELCOME1
        )
        binding.edit.setText(text)
        binding.translate.setOnClickListener {
            // The text is read when the button is tapped, so any edits the user made are included.
            TranslateDialog.show(fm, binding.edit.text.toString())
        }
    }
}
