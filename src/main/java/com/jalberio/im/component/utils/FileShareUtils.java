/*
 * Opens the system share chooser for one file, sending it as a content URI from FileProvider.
 */
package com.jalberio.im.component.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public final class FileShareUtils {

    public static void shareFile(Context context, File file) {
        if (file == null) {
            return;
        }

        Intent intent = new Intent();
        // The authority is the package name plus ".provider" and must match the declared provider;
        // FileProvider throws if the file lies outside its configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(FeedFileTypeUtils.getMimeType(file.getAbsolutePath()));
        context.startActivity(Intent.createChooser(intent, "Share to.."));
    }

    public static final FileShareUtils INSTANCE = new FileShareUtils();
}
