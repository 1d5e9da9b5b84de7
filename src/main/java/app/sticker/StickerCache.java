/*
 * Stores sticker bytes as files under temp/sticker in the app's files directory and keeps a
 * favourite-sticker count in an MMKV key-value store. saveSticker writes only when isStickerCached
 * finds no non-empty file. isFavLimitReached compares getFavCount with 1000, or outside debug
 * builds with a limit read from the store. The shared favStickers list is kept separately from the
 * stored count.
 */
package app.sticker;

import com.tencent.mmkv.MMKV;
import com.jalberio.im.component.application.WmApp;
import com.jalberio.im.component.utils.extension.KvType;
import com.jalberio.im.component.utils.extension.ExtensionRunner;
import com.jalberio.im.component.utils.extension.FileExtKt;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public abstract class StickerCache {

    /**
     * Raw mutable list shared by all callers; setFavStickers clears and refills this same object,
     * so earlier references see the new contents.
     */
    public static ArrayList favStickers = new ArrayList();

    /**
     * Only builds the path; it neither checks that the file exists nor creates the directory.
     */
    public static final File getStickerFile(String s) {
        File file = new File(WmApp.Companion.getAppContext().getFilesDir(), "temp/sticker");
        return new File(file, s);
    }

    public static final boolean isFavLimitReached() {
        int favCount = getFavCount();
        Logger.d("sticker current get cache fav count[" + favCount + "]");
        // Example: with the fixed debug limit, a count of 999 gives false and 1000 gives true.
        if (ExtensionRunner.isDebugBuild()) return favCount >= 1000;
        else {
            // The type is fixed to DEFAULT, so the default store is the one read.
            KvType type = KvType.DEFAULT;
            MMKV mmkv;
            switch (type) {
                case DEFAULT:
                    mmkv = FileExtKt.getDefaultKv();
                    break;
                case OPEN_GRAPH:
                    mmkv = FileExtKt.getOpenGraphKv();
                    break;
                default:
                    // a KvType this switch does not know
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            // Falls back to 1000 when the key is absent.
            Number number = mmkv.getInt("sticker_max_debug_count", 1000);
            Logger.info("kv cache getKV[sticker_max_debug_count, " + number + "] type[" + type + "]");
            return favCount >= number.intValue();
        }
    }

    public static final boolean isStickerCached(String s) {
        if (!(s == null || s.length() == 0)) {
            File file = new File(WmApp.Companion.getAppContext().getFilesDir(), "temp/sticker");
            File file1 = new File(file, s);
            // A zero-length file counts as not cached, so saveSticker will overwrite it.
            return file1.exists() && file1.isFile() && file1.length() > 0L;
        }
        return false;
    }

    public static final void saveSticker(String s, byte[] bs) {
        try {
            // A null name passes this check and then makes new File throw a NullPointerException,
            // which the catch logs.
            if (isStickerCached(s)) return;
            File file = new File(WmApp.Companion.getAppContext().getFilesDir(), "temp/sticker");
            if (!file.exists()) file.mkdirs();
            File file1 = new File(file, s);
            // the stream is closed even when writing fails
            try (FileOutputStream fos = new FileOutputStream(file1)) {
                fos.write(bs);
                fos.flush();
            }
            Logger.d("sticker glide fetcher sticker id[" + s + "] write to temp/sticker OK");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
    }


    public static final void setFavStickers(List stickers) {
        favStickers.clear();
        favStickers.addAll(stickers);
    }

    public static final int getFavCount() {
        KvType type = KvType.DEFAULT;
        MMKV mmkv;
        switch (type) {
            case DEFAULT:
                mmkv = FileExtKt.getDefaultKv();
                break;
            case OPEN_GRAPH:
                mmkv = FileExtKt.getOpenGraphKv();
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        // Returns 0 when no count has been stored.
        Number number = mmkv.getInt("key_fav_stickers_count", 0);
        Logger.info("kv cache getKV[key_fav_stickers_count, " + number + "] type[" + type + "]");
        return number.intValue();
    }

    public static final void setFavCount(int count) {
        // favStickers is not touched here, so the list and the stored count can differ.
        FileExtKt.putKv("key_fav_stickers_count", count);
        Logger.d("sticker current set cache fav count[" + count + "]");
    }
}
