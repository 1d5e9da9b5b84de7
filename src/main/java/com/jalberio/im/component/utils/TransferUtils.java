/*
 * Chooses a transfer type for a file size by asking DownloadRepository, preferring P2P, then CDN,
 * then MLT.
 */
package com.jalberio.im.component.utils;

import logging.Logger;

import com.jalberio.im.component.download.model.DownloadRepository;

public abstract class TransferUtils {

    //  download 为 false 时参与 upload 计算
    public static final TRANSFER_TYPE getTransferType(long fileSize, boolean download) {
        TRANSFER_TYPE expected;
        // Sizes of zero or less give P2P and sizes above Integer.MAX_VALUE give MLT, both without
        // asking the repository or logging; for example a 3 GB file, 3221225472 bytes, is MLT.
        if (fileSize <= 0) {
            return TRANSFER_TYPE.P2P;
        } else if (fileSize > Integer.MAX_VALUE) {
            return TRANSFER_TYPE.MLT;
        } else {
            // int safely
            // 先查自己加速 无论如何都先尝试自己加速
            boolean allowP2P = DownloadRepository.INSTANCE.isTransferAllow((int) fileSize, download, true);
            // Both checks run before choosing, and the range check above makes the int cast
            // lossless.
            boolean allowCdn = DownloadRepository.INSTANCE.isTransferAllow((int) fileSize, download, false);
            expected = allowP2P ? TRANSFER_TYPE.P2P : (allowCdn ? TRANSFER_TYPE.CDN : TRANSFER_TYPE.MLT);
        }

        // 预期的
        Logger.d("file transfer " + (download ? "download" : "upload") + " [" + FileCacheManager.INSTANCE.formatBinarySize(fileSize) + "] is expected to [" + expected + "]");
        return expected;
    }

    // check p2p
    public static final boolean isP2P(long fileSize) {
        return getTransferType(fileSize, true) == TRANSFER_TYPE.P2P;
    }

    // check mlt
    public static final boolean isMlt(long fileSize) {
        // Checks the upload direction, while isP2P checks download.
        return getTransferType(fileSize, false) == TRANSFER_TYPE.MLT;
    }
}
