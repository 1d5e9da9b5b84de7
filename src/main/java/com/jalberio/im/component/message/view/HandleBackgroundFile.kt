/*
 * Wraps a cached local file in a file URI and passes it to the activity's background helper.
 */
package com.jalberio.im.component.message.view

import android.net.Uri
import com.jalberio.im.component.message.MessageActivity
import java.io.File

internal fun handleBackgroundFile(activity: MessageActivity, cache: File) = activity.bgHelper.handleBackgroundUri(Uri.fromFile(cache))
