/*
 * Theme choices, stored in shared preferences by their enum name.
 */
package com.jalberio.im.core.designsystem.theme

enum class CusThemePreference {
    System,
    Light,
    Dark
}
