package com.jalberio.im.component.message.view

import com.jalberio.im.R
import com.jalberio.im.component.utils.extension.toast

/**
 * Stateless singleton, so one instance serves as every toast callback.
 */
internal object FileSizeExceedLimitToast : () -> Unit {

    override fun invoke() = toast(R.string.FILE_SIZE_EXCEED_LIMIT)
}
