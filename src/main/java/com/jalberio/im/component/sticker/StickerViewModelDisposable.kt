/*
 * Adapts StickerViewModel to a DisposableEffect result, so leaving composition stops the view
 * model's processing.
 */
package com.jalberio.im.component.sticker

import androidx.compose.runtime.DisposableEffectResult

import com.jalberio.im.component.sticker.viewmodel.StickerViewModel

/**
 * Sticker转移viewModel 销毁
 *
 * @property viewModel Sticker viewModel
 */
class StickerViewModelDisposable constructor(private val viewModel: StickerViewModel): DisposableEffectResult{
    /**
     * Compose calls this once, when the effect leaves composition.
     */
    override fun dispose() {
        viewModel.stopProcessing()
    }
}
