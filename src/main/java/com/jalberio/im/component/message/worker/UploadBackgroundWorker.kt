/*
 * Sets a contact's chat background in the settings store, run as a WorkManager job. A non-empty
 * path is decoded, passed through BitmapCompressor and encoded as WebP before it is stored under
 * CONTACT_BACKGROUND for peerId. A missing or empty path stores an empty byte array instead. The
 * boolean returned by the store becomes the work result.
 */
package com.jalberio.im.component.message.worker

import logging.Logger
import android.content.Context
import android.graphics.BitmapFactory
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.extension.toWebpBytes
import imaging.BitmapCompressor
import Peers.DataKeys

// Uploads the chat background image of a contact
class UploadBackgroundWorker(
    appContext: Context, workerParams: WorkerParameters
):Worker(appContext, workerParams) {

    override fun doWork(): Result {
        // Defaults to -1 when absent, and that value is still passed on to the store.
        val peerId = inputData.getInt("peerId", -1)
        val path = inputData.getString("path")
        val result = if (!path.isNullOrEmpty()) {
            var timeInMillis = System.currentTimeMillis()
            // The compression parameters come from the same path, so they are worked out from the
            // source file rather than the decoded bitmap.
            val bitmap = BitmapFactory.decodeFile(path).run {
                BitmapCompressor.processBitmap(this, BitmapCompressor.getProcessParams(path))
            }
            // Each of the three stages is timed on its own by resetting timeInMillis before the
            // stage.
            Logger.d("Message background peerId[$peerId] save process bitmap time : ${System.currentTimeMillis() - timeInMillis}")

            timeInMillis = System.currentTimeMillis()
            val webp = bitmap.toWebpBytes()
            Logger.d("Message background peerId[$peerId] save toWebpBytes time : ${System.currentTimeMillis() - timeInMillis}")

            timeInMillis = System.currentTimeMillis()
            val result = SettingRepository.contactSetData(peerId, DataKeys.CONTACT_BACKGROUND, webp)
            Logger.d("Message background peerId[$peerId] save background time : ${System.currentTimeMillis() - timeInMillis}")
            Logger.d("Message background peerId[$peerId] osnContactSetData upload work result : $result")
            result
        } else{
            // An empty byte array is written under the same key when no image path is given.
            SettingRepository.contactSetData(peerId, DataKeys.CONTACT_BACKGROUND, byteArrayOf())
        }

        // Failure is final for WorkManager here, because Result.retry is never returned.
        return if (result) {
            Result.success()
        } else {
            Result.failure()
        }
    }
}
