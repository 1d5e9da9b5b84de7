/*
 * Hosts a file detail screen and builds the intents that open it. All three startFileDetail
 * builders pass a Message extra, making one from a download item or a local file path when needed.
 * onCreate reads the extras, inflates the layout and places a FileDetailFragment built from either
 * the path or the message. Leaving the screen posts the message's msgCrc on an event bus, so
 * listeners of the download toggle event can react.
 */
package com.jalberio.im.component.message

import Peers.DownloadState
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentContainerView

import com.jeremyliao.liveeventbus.LiveEventBus
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.download.data.DownloadsListItemData
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.message.data.ChatContent
import com.jalberio.im.component.message.data.ContentFileData
import com.jalberio.im.component.message.data.ContentFileDescData
import com.jalberio.im.component.message.data.ContentFileDesoDescData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.data.MetaDataInfo
import com.jalberio.im.component.message.data.download.DownloadMltInfo
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.bytesValid
import com.jalberio.im.component.utils.extension.toUtf8ByteArray
import com.jalberio.im.component.utils.extension.toUtf8String
import com.jalberio.im.core.BaseActivity
import Peers.NativeClassHolder

import timber.log.Timber

class FileDetailActivity : BaseActivity() {

    var message: Message? = null
    var path: String = ""
    var needForward: Boolean = true
    var downloadItem: DownloadsListItemData? = null
    /**
     * These lateinit views are assigned in onCreate right after setContentView, and touching them
     * earlier throws.
     */
    lateinit var back: View
    lateinit var setting: View
    lateinit var title: TextView
    lateinit var fragmentContainer: FragmentContainerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        message = intent.getParcelableExtra<Message>("intent_message")
        path = intent.getStringExtra("intent_path").orEmpty()
        downloadItem = intent.getParcelableExtra<DownloadsListItemData>("intent_download_item")
        needForward = intent.getBooleanExtra("intent_need_forward", true)
        setContentView(LayoutRes2.activity_file_detail)
        back = findViewById(ResourceIds.view_activity_title_back)
        setting = findViewById(ResourceIds.view_title_refresh_container)
        title = findViewById(ResourceIds.tv_title)
        fragmentContainer = findViewById(ResourceIds.view_fragment_container)
        // When both a path and a message are present, both branches run in order, and the later
        // replace leaves the message fragment in the container. With neither extra, the container
        // stays empty.
        if (path.isNotEmpty()) {
            supportFragmentManager.beginTransaction().replace(
                ResourceIds.view_fragment_container,
                FileDetailFragment.newInstance(
                    null,
                    path,
                    needForward
                )
            ).commitAllowingStateLoss()
        }

        if (message != null) {
            supportFragmentManager.beginTransaction().replace(
                ResourceIds.view_fragment_container,
                FileDetailFragment.newInstance(
                    message!!,
                    "",
                    needForward
                )
            ).commitAllowingStateLoss()
        }
        back.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // hash is null when no message was passed, and it is still posted as the event value.
        val hash = message?.msgCrc
        LiveEventBus.get("event_mlt_message_download_toggle", Long::class.java).postDelay(hash, 0)
    }

    companion object {
        fun startFileDetail(context: Context, message: Message, needForward: Boolean = true) {
            val intent = Intent(context, FileDetailActivity::class.java)
            intent.putExtra("intent_message", message)
            intent.putExtra("intent_need_forward", needForward)
            context.startActivity(intent)
        }

        /**
         * Builds an in-memory Message from a download list item, reusing its info as mltInfo and
         * its hash, name and size for the attachment. It calls toggleDownloadTask with false for
         * that hash before launching.
         */
        fun startFileDetail(context: Context, item: DownloadsListItemData) {
            val message = Message()
            message.mltInfo = item.info
            message.content = ChatContent(
                multimediaAttch = ContentFileData(
                    multimediaInfo = MetaDataInfo(item.hash, item.size),
                    multimediaDescri = ContentFileDescData(
                        humanSubject = item.name,
                        osniMediaSize = item.size
                    )
                ),
                hasMltInfo = true
            )
            DownloadRepository.toggleDownloadTask(
                item.hash,
                false
            )
            // No need-forward extra is set here, so onCreate falls back to true.
            val intent = Intent(context, FileDetailActivity::class.java)
            intent.putExtra("intent_message", message)
            context.startActivity(intent)
        }

        /**
         * Opens details for a local file. Native media info for the path must yield a valid byte
         * array whose UTF-8 JSON parses into ContentFileDesoDescData with a file size. If any step
         * fails, the method returns without opening anything.
         */
        fun startFileDetail(context: Context, path: String, needForward: Boolean = true) {
            val media = NativeClassHolder.instance.osnMediaInfo(path.toUtf8ByteArray())
            if (media.isNullOrEmpty()) return

            try {
                val mediaBytes = media[0] as ByteArray
                if (!mediaBytes.bytesValid()) return

                val mediaJson = mediaBytes.toUtf8String()
                val descData = SettingRepository.moshi
                    .adapter(ContentFileDesoDescData::class.java)
                    .fromJson(mediaJson) ?: return

                if (descData.fileSize == null) return

                val message = Message()
                // The file is treated as fully present: both size arguments equal fileSize, and
                // the state is COMPLETED.
                message.mltInfo = DownloadMltInfo(
                    descData.fileSize!!,
                    descData.fileSize!!,
                    state = DownloadState.COMPLETED
                )
                // The path travels inside the message rather than as the intent_path extra, so
                // onCreate takes the message branch.
                message.mltFilePath = path
                // The attachment uses an empty hash, since none is known for a local file, and the
                // path's last segment as its name.
                message.content = ChatContent(
                    multimediaAttch = ContentFileData(
                        multimediaInfo = MetaDataInfo("", descData.fileSize!!),
                        multimediaDescri = ContentFileDescData(
                            humanSubject = FileCacheManager.getLastPathSegment(path),
                            osniMediaSize = descData.fileSize!!
                        )
                    ),
                    hasMltInfo = true
                )
                val intent = Intent(context, FileDetailActivity::class.java)
                intent.putExtra("intent_message", message)
                intent.putExtra("intent_need_forward", needForward)
                context.startActivity(intent)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }
}
