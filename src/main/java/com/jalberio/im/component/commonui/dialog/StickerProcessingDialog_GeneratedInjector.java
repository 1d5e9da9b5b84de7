package com.jalberio.im.component.commonui.dialog;

/**
 * Hook through which StickerProcessingDialog receives its injected members.
 */
public interface StickerProcessingDialog_GeneratedInjector {
  /** Inject dependencies into {@link StickerProcessingDialog}. */
  void injectStickerProcessingDialog(StickerProcessingDialog stickerProcessingDialog);
}
