/*
 * Shows the details of a single file by hosting FileDetailFragment in a container view. Three
 * companion starters build or pass a Message and launch the activity through intent extras: one
 * from a download list item, one from an existing message, and one from a local path that native
 * media info describes. onCreate reads those extras back and replaces the container with a
 * fragment for the path or the message. When the user goes back, the message's msgCrc is posted on
 * a LiveEventBus channel.
 */
package com.jalberio.im.component.message.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentContainerView
import logging.Logger
import Peers.DownloadState
import Peers.NativeClassHolder
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jeremyliao.liveeventbus.LiveEventBus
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
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.core.BaseActivity

class FileDetailActivity: BaseActivity() {

    lateinit var back: View
    lateinit var setting: View
    lateinit var title: TextView
    lateinit var fragmentContainer: FragmentContainerView
    var message: Message? = null
    var path: String = ""
    var needForward = true
    var needSave = true

    var downloadItem: DownloadsListItemData? = null

    override fun onBackPressed() {
        super.onBackPressed()
        // Posted after super.onBackPressed with zero delay; the posted value is null when no
        // message extra arrived.
        LiveEventBus.get("event_mlt_message_download_toggle", Long::class.javaObjectType).postDelay(message?.msgCrc, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These extra keys must match the ones the companion starters put into the intent.
        message = intent.getParcelableExtra("intent_message")
        path = intent.getStringExtra("intent_path") ?: ""
        downloadItem = intent.getParcelableExtra("intent_download_item")
        // Both flags default to true when the extra is absent, as with the message starter, which
        // never sets intent_need_save.
        needForward = intent.getBooleanExtra("intent_need_forward", true)
        needSave = intent.getBooleanExtra("intent_need_save", true)
        setContentView(LayoutRes2.activity_file_detail)
        back = findViewById(ResourceIds.view_activity_title_back)
        setting = findViewById(ResourceIds.view_title_refresh_container)
        title = findViewById(ResourceIds.tv_title)
        fragmentContainer = findViewById(ResourceIds.view_fragment_container)

        // If both a path and a message are present, both transactions replace the same container.
        // The message fragment is queued last, so it is the one that stays.
        if (path.isNotEmpty()) {
            // commitAllowingStateLoss commits even after the activity state has been saved, so
            // that case does not throw; the transaction may then be lost on restore.
            supportFragmentManager.beginTransaction()
                .replace(ResourceIds.view_fragment_container, FileDetailFragment.newInstance(null, path, needForward, needSave))
                .commitAllowingStateLoss()
        }

        message?.apply {
            supportFragmentManager.beginTransaction()
                .replace(ResourceIds.view_fragment_container, FileDetailFragment.newInstance(this, "", needForward, needSave))
                .commitAllowingStateLoss()
        }

        back.setOnClickListener { onBackPressed() }
    }

    companion object {
        /**
         * Wraps the list item in a big-file Message carrying its hash, size, saved path and
         * download info. The download toggle runs before the activity starts.
         */
        fun startFileDetail(context: Context, item: DownloadsListItemData) {
            val message = Message().apply {
                mltInfo = item.info
                mltFilePath = item.filePath
                content = ChatContent(dataFileMlt = ContentFileData(desc = ContentFileDescData(name = item.name, fileSize = item.size), metaDataInfo = MetaDataInfo(hash = item.hash, size = item.size)), isBigFile = true)
            }
            //必须先触发下载
            DownloadRepository.toggleDownloadTask(item.hash, false)
            val intent = Intent(context, FileDetailActivity::class.java).apply {
                putExtra("intent_message", message)
            }
            context.startActivity(intent)
        }

        /**
         * Passes the message through unchanged; intent_need_save is not set here, so the screen
         * keeps its save default of true.
         */
        fun startFileDetail(context: Context, message: Message, needForward: Boolean = true) {
            val intent = Intent(context, FileDetailActivity::class.java).apply {
                putExtra("intent_message", message)
                putExtra("intent_need_forward", needForward)
            }
            context.startActivity(intent)
        }

        /**
         * Returns silently on an empty path or an empty native result, and launches only when the
         * returned bytes parse into data with a non-null fileSize.
         */
        fun startFileDetail(context: Context, path: String, needForward: Boolean = true, needSave: Boolean = true) {
            if (path.isEmpty()) return
            val nativeReturn = NativeClassHolder.instance.osnMediaInfo(path.stringToUtf8Bytes())
            if (nativeReturn.isEmpty()) return
            try {
                // A first element that is not a ByteArray throws a ClassCastException, which the
                // catch below handles.
                val bytes = nativeReturn[0] as ByteArray
                if (bytes.hasNonNullBytes()) {
                    val value =
                        SettingRepository.moshi.adapter(ContentFileDesoDescData::class.java)
                            .fromJson(bytes.bytesToString())
                    // A null parse result or a null fileSize skips the launch entirely.
                    value?.fileSize?.apply {
                        val message = Message().apply {
                            // Available and total are both set to the full size and the state is
                            // COMPLETED. For example, fileSize 2048 gives availSize 2048 and
                            // totalSize 2048.
                            mltInfo = DownloadMltInfo(availSize = value.fileSize ?: 0, totalSize = value.fileSize ?: 0, state = DownloadState.COMPLETED)
                            mltFilePath = path
                            // The name comes from the path's last segment, and the hash is left
                            // empty, unlike the list-item starter.
                            content = ChatContent(dataFileMlt = ContentFileData(desc = ContentFileDescData(name = FileCacheManager.getLastPathSegment(path), fileSize = value.fileSize), metaDataInfo = MetaDataInfo(hash = "", size = value.fileSize)), isBigFile = true)
                        }
                        val intent = Intent(context, FileDetailActivity::class.java).apply {
                            putExtra("intent_message", message)
                            putExtra("intent_need_forward", needForward)
                            putExtra("intent_need_save", needSave)
                        }
                        context.startActivity(intent)
                    }
                }
            } catch (e: Exception) {
                // Parse or cast failures are only logged, and the caller gets no signal that
                // nothing opened.
                Logger.error(e)
            }
        }
    }
}
