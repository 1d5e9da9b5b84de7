/*
 * Displays wallpaper feed items whose image arrives as Base64 text and leaves other media types
 * alone. It hides the page decoration, decodes the data into a cache file keyed by the owner id
 * and the MD5 of the Base64 string, and loads that file with Glide. The same string always maps to
 * the same file, so decoding happens only on the first load.
 */
package com.jalberio.im.component.profile;

import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.res2.ResourceIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.jalberio.im.component.utils.FileCacheManager;
import com.jalberio.im.component.utils.extension.CommonExtKt;
import com.jalberio.im.component.utils.extension.ComponentExtKt;

import wallpaper.FeedWallpaperItem;

import viewer.MediaItem;
import viewer.ViewerEvents;

import java.io.File;

import kotlin.io.FilesKt;

/**
 * Custom loader for images in the image viewer.
 * <p>
 * Base64 image data is decoded into a cached file once and then displayed with Glide.
 */
public final class ImageViewerLoader implements ViewerEvents {
    @Override
    public void loadImage(ImageView imageView, MediaItem media, RecyclerView.ViewHolder holder) {
        if (media instanceof FeedWallpaperItem feedWallpaperItem) {
            final String b64Url = feedWallpaperItem.getImageBase64();
            // Null or empty data returns at once, leaving the view and the decoration untouched.
            if (b64Url != null && b64Url.length() != 0) {

                View customizeDecor = holder.itemView.findViewById(ResourceIds.customizeDecor);
                if (customizeDecor != null) {
                    ComponentExtKt.setVisibleIf(customizeDecor, Boolean.FALSE);
                }

                // load cache or create cache
                FileCacheManager instance = FileCacheManager.INSTANCE;
                // For example, two items with the same owner and the same Base64 string resolve to
                // the same avatar_<md5>.webp file in that owner's user-data area.
                File file = instance.getUserDataFile((int) feedWallpaperItem.getOwnerId(), "avatar_" + CommonExtKt.md5(feedWallpaperItem.getImageBase64()) + ".webp");
                if (!file.exists()) {
                    String loadUrl = feedWallpaperItem.getImageBase64();
                    if (loadUrl == null) {
                        loadUrl = "";
                    }
                    // android.util.Base64 throws IllegalArgumentException on malformed input; the
                    // data is written to a temporary file and moved into place only when complete.
                    File tmp = new File(file.getPath() + ".tmp");
                    try {
                        byte[] decode = Base64.decode(loadUrl, Base64.DEFAULT);
                        FilesKt.writeBytes(tmp, decode);
                        if (!tmp.renameTo(file)) {
                            tmp.delete();
                        }
                    } catch (Exception e) {
                        tmp.delete();
                        // On a decode or write failure nothing is loaded, so the view keeps its
                        // current drawable.
                        return;
                    }
                }

                // Loads at the view's current size with CENTER_INSIDE downsampling. The current
                // drawable serves as the placeholder, so the previous image stays until the new
                // one is ready.
                Glide.with(imageView)
                        .load(file)
                        .override(imageView.getWidth(), imageView.getHeight())
                        .downsample(DownsampleStrategy.CENTER_INSIDE)
                        .placeholder(imageView.getDrawable())
                        .into(imageView);
            }
        }
    }

}
