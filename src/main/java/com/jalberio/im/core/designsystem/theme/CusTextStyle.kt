package com.jalberio.im.core.designsystem.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.TextStyle

/**
 * 字体定义
 */
@Immutable
data class CusTextStyle(
    private val title26: TextStyle,
    private val title24: TextStyle,
    private val titlePage700: TextStyle,
    private val titlePage: TextStyle,
    private val titleLarge: TextStyle,
    val titleMedium: TextStyle,
    private val titleSmall: TextStyle,
    private val body18: TextStyle,
    private val bodyUltra16: TextStyle,
    private val bodyLarge15: TextStyle,
    val body14: TextStyle,
    val bodySmall13: TextStyle,
    private val bodyTiny12: TextStyle,
    private val bodyUltraTiny11: TextStyle,
    private val bodyMinimum10: TextStyle,
)
