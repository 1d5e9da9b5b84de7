/*
 * Holds the chosen theme in a process-wide StateFlow, starting as Light, and saves each new choice
 * to shared preferences under its enum name.
 */
package com.jalberio.im.core.designsystem.theme

import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object CusThemePreferenceManager {
    private val _themeFlow = MutableStateFlow(CusThemePreference.Light)
    val themeFlow: StateFlow<CusThemePreference> = _themeFlow

    fun set(context: Context, preference: CusThemePreference) {
        val prefs = context.getSharedPreferences("jalberio_settings", Context.MODE_PRIVATE)
        // The edit extension applies asynchronously by default, while the flow below updates at
        // once.
        prefs.edit { putString("theme_preference", preference.name) }
        _themeFlow.value = preference
    }

    /**
     * @param theme String "light", "dark" 和 "system"
     */
    fun set(context: Context, theme: String) {
        // Any other string, including other casings, is ignored, so nothing is saved and the flow
        // keeps its value.
        when (theme) {
            "light" -> set(context, CusThemePreference.Light)
            "dark" -> set(context, CusThemePreference.Dark)
            "system" -> set(context, CusThemePreference.System)
        }
    }
}
