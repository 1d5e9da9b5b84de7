/*
 * Looks up an item's image view in the shared ViewerCache under the messages key; returns null
 * when none is stored.
 */
package com.jalberio.im.component.image.viewer;

import android.widget.ImageView;

import viewer.ImageProvider;

public final class MessagesViewProvider implements ImageProvider {

    @Override
    public ImageView getImageView(long id) {
        return ViewerCache.INSTANCE.getCache("key_messages").get(id);
    }
}
