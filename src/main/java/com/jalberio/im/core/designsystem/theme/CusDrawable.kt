/*
 * Loads a drawable resource using the app's own dark flag instead of the device night setting,
 * draws it into a bitmap and wraps it as a Compose painter. Each step is remembered on the
 * previous step's result, so the context, drawable, bitmap and painter are rebuilt only when the
 * dark flag or resource id changes.
 */
package com.jalberio.im.core.designsystem.theme

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.res.ResourcesCompat

@Composable
fun themedPainterResource(@DrawableRes id: Int): Painter {
    val context = LocalContext.current
    val isDark = LocalCusIsDarkTheme.current

    // Copying the configuration and overriding only uiMode makes resource lookup pick
    // night-qualified drawables exactly when isDark is true.
    val themedContext = remember(isDark) {
        val config = Configuration(context.resources.configuration)
        config.uiMode = if (isDark)
            Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL
        else
            Configuration.UI_MODE_NIGHT_NO or Configuration.UI_MODE_TYPE_NORMAL
        context.createConfigurationContext(config)
    }

    val drawable = remember(id, themedContext) {
        ResourcesCompat.getDrawable(themedContext.resources, id, themedContext.theme)
            ?: error("Drawable not found: $id")
    }

    val bitmap = remember(drawable) {
        drawable.toBitmap().asImageBitmap()
    }

    return remember(bitmap) {
        BitmapPainter(bitmap)
    }
}

fun Drawable.toBitmap(): Bitmap {
    if (this is BitmapDrawable && bitmap != null) return bitmap
    // A drawable with no intrinsic size reports -1, so it falls back to a 1x1 bitmap, because
    // createBitmap rejects zero or negative sizes.
    val width = if (intrinsicWidth > 0) intrinsicWidth else 1
    val height = if (intrinsicHeight > 0) intrinsicHeight else 1
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    setBounds(0, 0, canvas.width, canvas.height)
    draw(canvas)
    return bitmap
}
