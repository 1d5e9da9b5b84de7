/*
 * Shows a fixed-size dialog card that starts sticker processing for the given keywords through
 * StickerViewModel and shows its progress. The view model's processed count and current path are
 * observed as state, so each new value recomposes the progress text and the thumbnail. A
 * DisposableEffect starts processing once when the card enters composition and returns a
 * StickerViewModelDisposable, which stops processing when the card leaves composition. The
 * callback handed to startProcessing posts a favourites-update event on LiveEventBus and then
 * dismisses. The cancel button is drawn by BlurredShadowTextButton and only calls onDismiss.
 */
@file:OptIn(ExperimentalGlideComposeApi::class)

package com.jalberio.im.component.sticker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.sticker.viewmodel.StickerViewModel
import com.jalberio.im.core.designsystem.component.clickableNoRipper
import com.jalberio.im.core.designsystem.theme.CusAppTheme
import app.res2.StringResourceIds

/**
 * 贴纸转存入口
 */
@Composable
fun StickerTransferScreen(
    keywordList: List<String> = listOf(),
    onDismiss: () -> Unit = {},
    ) {
    val viewModel = hiltViewModel<StickerViewModel>()
    val count = viewModel.processedCount.collectAsState()
    val pathUrl = viewModel.currentPath.collectAsState()
    // Keyed on Unit, so processing starts once per entry into composition; a later change to
    // keywordList does not restart it.
    DisposableEffect(Unit) {
        viewModel.startProcessing(keywordList){
            // The key and the Boolean type must match what subscribers register with, or they will
            // not receive this update; a delay of 0 posts it at once.
            LiveEventBus.get("event_sticker_update_fav", Boolean::class.javaObjectType).postDelay(true, 0)
            onDismiss.invoke()
        }
        // Returned as the effect's result so that stopProcessing runs when this screen leaves
        // composition.
        StickerViewModelDisposable(viewModel)
    }
    Box(contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .size(300.dp, 271.dp)
                .background(
                    color = CusAppTheme.colors.background, shape = RoundedCornerShape(16.dp)
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(34.dp))
            Text(
                modifier = Modifier,
                text = buildAnnotatedString {
                    // The format placeholder is filled with an empty string, and the numbers are
                    // appended as separate spans so they can be coloured: a count of 3 with 10
                    // keywords renders the text, then 3 in green, then /10 in the primary colour.
                    append(
                        String.format(
                            stringResource(StringResourceIds.TRANSFER_EPISODE_STALLING), ""
                        )
                    )
                    withStyle(style = SpanStyle(color = Color(0xFF30EBA8))) {
                        append("${count.value}")
                    }
                    withStyle(style = SpanStyle(color = CusAppTheme.colors.textPrimary)) {
                        append("/${keywordList.size}")
                    }
                },
                color = CusAppTheme.colors.textPrimary,
                fontWeight = FontWeight.SemiBold,
                style = CusAppTheme.textStyle.titleMedium,
                lineHeight = 24.sp
            )
            Spacer(Modifier.height(24.dp))
            // The thumbnail follows currentPath and reloads each time that state emits a new
            // value.
            GlideImage(
                model = pathUrl.value,
                contentDescription = "thumb",
                modifier = Modifier
                    .size(64.dp)
                    .clip(RoundedCornerShape(6.dp)), // 圆角裁剪
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.height(34.dp))
            // Cancel only calls onDismiss, so stopping the work depends on dispose once this
            // screen is removed.
            BlurredShadowTextButton(
                text = stringResource(StringResourceIds.CANCEL_BUTTON), onClick = onDismiss)

        }
    }

}

/**
 * Pill button 48dp high whose width comes from its text plus 50dp of padding on each side. The
 * shadow is drawn in drawBehind ahead of the background modifier, so it sits underneath the brand
 * fill.
 */
@Composable
fun BlurredShadowTextButton(
    text: String,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .height(48.dp)
            .drawBehind {
                val shadowColor = Color(0xFF1F2241).copy(alpha = 0.2f)
                val shadowBlur = 24.dp.toPx()
                val paint = Paint().asFrameworkPaint()
                // Colour 0 is fully transparent, so the rect itself is invisible and only its
                // shadow layer shows.
                paint.color = 0
                paint.setShadowLayer(shadowBlur, 0f, 0f, shadowColor.toArgb()) // 启用阴影
                // The corner radius reuses the 24dp blur value, which matches the 24dp background
                // shape, so with a 48dp height the shadow follows the pill outline.
                drawContext.canvas.nativeCanvas.drawRoundRect(
                    0f, 0f, size.width, size.height, shadowBlur, shadowBlur, paint
                )
            }
            // 背景与内边距（在阴影之上）
            .background(CusAppTheme.colors.brand, shape = RoundedCornerShape(24.dp))
            .padding(horizontal = 50.dp)
            .clickableNoRipper {
                onClick()
            },
        contentAlignment = Alignment.Center
    ) {
        Text(
            modifier = Modifier,
            text = text,
            color = CusAppTheme.colors.textOnButton,
            fontWeight = FontWeight.Bold,
            style = CusAppTheme.textStyle.body14
        )
    }
}
