/*
 * Stateless callback object that shows the file-size-exceeded toast each time it is invoked.
 */
package com.jalberio.im.component.message.view

import app.res2.StringResourceIds
import com.jalberio.im.component.utils.extension.toast

internal object FileSizeExceedLimitToast : () -> Unit {

    override fun invoke() = toast(StringResourceIds.FILE_SIZE_EXCEED_LIMIT)
}
