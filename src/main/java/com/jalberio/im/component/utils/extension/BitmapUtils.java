/*
 * Writes a bitmap to a file as WebP at quality 100, creating the file first when it does not
 * exist. A null file makes it return at once, and any exception is printed, not thrown.
 */
package com.jalberio.im.component.utils.extension;

import android.graphics.Bitmap;

import com.jalberio.im.component.album.tools.PictureFileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BitmapUtils {


    public static final void saveBitmapAsWebp(@NotNull Bitmap bitmap, @Nullable File file) {
        if (file == null) {
            return;
        }

        BufferedOutputStream fileOutputStream = null;
        try {
            // if file does not exist, create it
            if (!file.exists()) {
                file.createNewFile();
            }
            fileOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success or failure. The stream is still null here if creating the file or
            // opening the stream threw.
            PictureFileUtils.close(fileOutputStream);
        }
    }
}
