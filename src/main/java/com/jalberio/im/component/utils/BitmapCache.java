package com.jalberio.im.component.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.jalberio.im.component.utils.extension.ThemeUtils;

import imaging.BitmapCompressor;

/**
 * Process-wide cache of drawable bitmaps, keyed by the drawable id as a string, plus the size for sized bitmaps.
 */
public final class BitmapCache {
    public static final int defaultSize = 8;
    public static final LruCache cache;
    public static final BitmapCache INSTANCE;

    // w , h 设置0会保证使用原始图
    public final Bitmap getBitmap(int drawableId, int w, int h) {
        // The key holds the id, plus w when a sized bitmap is asked for, so each size is cached apart.
        String key = (w > 0 && h > 0) ? drawableId + "_" + w : String.valueOf(drawableId);
        Bitmap res = (Bitmap) cache.get(key);
        if (res == null || res.isRecycled()) {
            // Only w sets the square size. h just has to be positive to choose this path.
            if (w > 0 && h > 0) {
                res = this.loadDrawableBitmap(drawableId, w);
            } else {
                res = this.loadBitmap(drawableId);
            }
            // LruCache.put throws on a null value, so a null load result would fail here.
            cache.put(key, res);
        }

        return res;
    }

    // Uses 0 for w and h where the matching mask bit is set
    public static Bitmap getBitmap$default(BitmapCache bitmapCache, int drawableId, int w, int h, int mask, Object marker) {
        // Mask bit 2 zeroes w and bit 4 zeroes h. A zeroed side sends getBitmap to loadBitmap.
        return bitmapCache.getBitmap(drawableId, (mask & 2) != 0 ? 0 : w, (mask & 4) != 0 ? 0 : h);
    }

    public final Bitmap getBitmap(int drawableId) {
        // Mask 6 zeroes both sides, so the original image is loaded.
        return getBitmap$default(this, drawableId, 0, 0, 6, null);
    }

    public final Bitmap getBitmap(int drawableId, int w) {
        // Mask 4 zeroes h, so this still takes loadBitmap even when w > 0.
        return getBitmap$default(this, drawableId, w, 0, 4, null);
    }

    public final void clearCache() {
        cache.evictAll();
    }

    // loading
    public final Bitmap loadBitmap(int drawableId) {
        return BitmapCompressor.compressBitmap(ThemeUtils.getDrawable(drawableId));
    }

    public final Bitmap loadDrawableBitmap(int drawableId, int size) {
        return this.drawableToBitmap(ThemeUtils.getDrawable(drawableId), size);
    }

    public final Bitmap drawableToBitmap(Drawable drawable, int size) {
        Bitmap copy;
        // A BitmapDrawable's own bitmap is returned as it is and size is ignored. Other drawables
        // are drawn into a new size×size ARGB_8888 bitmap.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            copy = ((BitmapDrawable) drawable).getBitmap();
        } else {
            copy = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(copy);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return copy;
    }

    static {
        INSTANCE = new BitmapCache();
        // sizeOf is not overridden, so 32 counts entries, not bytes.
        cache = new LruCache(32);
    }
}
