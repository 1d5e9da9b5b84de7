/*
 * Builds a JSON description of a file for a message and hands it back through the descJson Ref.
 * The name comes from the file path and the other fields come from desoDesc. The JSON is produced
 * with the Moshi instance held by SettingRepository.
 */
package com.jalberio.im.component.message.model

import com.jalberio.im.component.message.data.ContentFileDescData
import com.jalberio.im.component.message.data.ContentFileDesoDescData
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.FileCacheManager
import kotlin.jvm.internal.Ref

fun deferredDescJsonTask(
    descJson: Ref.ObjectRef<String?>,
    filePath: String,
    desoDesc: ContentFileDesoDescData
) {

    // A new adapter is requested from the shared Moshi instance on every call.
    val adapter = SettingRepository.moshi.adapter(ContentFileDescData::class.java)

    // Only the value from getLastPathSegment is stored as name. Duration, format and
    // fileSize are copied from desoDesc unchanged.
    descJson.element = FileCacheManager.getLastPathSegment(filePath)
        .run {
            ContentFileDescData(
                name = this,
                duration = desoDesc.duration,
                format = desoDesc.format,
                fileSize = desoDesc.fileSize
            )
        }
        .run { adapter.toJson(this)!! }
}
