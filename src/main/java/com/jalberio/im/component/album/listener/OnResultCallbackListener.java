package com.jalberio.im.component.album.listener;

import java.util.List;

/**
 * Receives what the album picker hands back: the picked items, or a cancel when nothing was picked.
 */
public interface OnResultCallbackListener<T> {
    void onResult(List<T> result);

    void onCancel();
}
