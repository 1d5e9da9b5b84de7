/*
 * Lets the user edit a text and send it to each entity id passed in the intent, with a link
 * preview that refreshes as they type. Each edit under 500 characters goes into contentFlow.
 * initFlow debounces that flow by 500 ms and hands each settled text to PreviewFlowCollector,
 * which re-parses the preview. On send, the text goes out once per id that is not banned, either
 * as plain text or as a link preview. After 500 ms this screen closes, along with a
 * ChooseContactUserActivity instance if one is found.
 */
package com.jalberio.im.component.connections

import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.lifecycleScope
import app.binding.ActivityEditSharingContentBinding
import app.res2.ColorIds
import logging.Logger
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.component.utils.extension.findMentions
import com.jalberio.im.component.utils.extension.isNonEmptyFilePath
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.core.BaseActivity
import statusbar.StatusBarUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@StabilityInferred(parameters = 0)
class EditSharingContentActivity : BaseActivity() {

    private val binding by lazy { ActivityEditSharingContentBinding.inflate(layoutInflater) }
    /**
     * There is no replay, so the collector sees only texts emitted after it subscribes. With two
     * buffer slots and DROP_OLDEST, emit never suspends, and older texts are discarded when typing
     * outpaces the collector.
     */
    private val contentFlow = MutableSharedFlow<String>(
        replay = 0, extraBufferCapacity = 2, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Missing extras give an empty text and an empty id array. With no ids, the send loops
        // send nothing, but the screens still close.
        val content = intent?.getStringExtra("intent_content") ?: ""
        val ids = intent?.getIntArrayExtra("intent_entity_id") ?: intArrayOf()

        binding.edit.setText(content)
        // The selected state of send acts as its enabled flag, and the click handler checks it
        // before doing anything.
        binding.send.isSelected = content.isNotEmpty()
        // The initial text is parsed directly, because contentFlow only carries later edits.
        binding.linkPreview.parse(content.findMentions())
        binding.send.setThrottledClick {
            if (binding.send.isSelected) {
                // The text is read once at click time, so every id receives the same string even
                // if the field changes during sending.
                val textContent = binding.edit.text.toString()
                lifecycleScope.launch(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@launch
                    }
                    try {
                        // Long texts are sent without a link preview
                        if (textContent.length >= 500) {
                            for (id in ids) {
                                // Ids for which isBannedInCommunity returns true are skipped; the
                                // rest get one message each.
                                if (UniverseCommunityRepository.isBannedInCommunity(id)) {
                                    continue
                                }
                                MessageRepository.sendTextHvs(id, textContent)
                            }
                        } else {
                            // A link preview is sent only when the preview is showing and has a
                            // non-empty image file path. For example, a 499-character text whose
                            // preview has a blank image path is sent through sendText instead.
                            if (binding.linkPreview.isPreviewPresenting && binding.linkPreview.imagePath.isNonEmptyFilePath()) {
                                for (id in ids) {
                                    if (UniverseCommunityRepository.isBannedInCommunity(id)) {
                                        continue
                                    }
                                    MessageRepository.sendLinkPreview(
                                        id, textContent, binding.linkPreview.title, binding.linkPreview.imagePath
                                    )
                                }
                            } else {
                                for (id in ids) {
                                    if (UniverseCommunityRepository.isBannedInCommunity(id)) {
                                        continue
                                    }
                                    MessageRepository.sendText(id, textContent)
                                }
                            }
                        }
                        // The loading state appears only after every send call has returned, and
                        // the 500 ms delay keeps it visible before the screens close.
                        runOnUiThread { showLoading() }
                        delay(500L)
                        withContext(Dispatchers.Main) {
                            if (AppStatusManager.isProcessKilled()) {
                                return@withContext
                            }
                            try {
                                // This screen closes first, then the contact chooser if one
                                // exists.
                                this@EditSharingContentActivity.onBackPressed()
                                // The match is by simple class name, and find takes the first
                                // match. If none is found, ?. skips the call.
                                AppStatusManager.activities.find { it::class.java.simpleName == ChooseContactUserActivity::class.java.simpleName }
                                    ?.onBackPressed()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Logger.error(e.message ?: "")
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
            }
        }
        binding.back.setThrottledClick {
            onBackPressed()
        }
        initFlow()
        binding.edit.addTextChangeListener { text ->
            binding.send.isSelected = text.isNotEmpty()
            // This uses the same 500-character threshold as the send path. At or above it, the
            // preview is closed and no text is emitted, so the preview is not re-parsed for long
            // texts.
            if (text.length >= 500) {
                Logger.debug("edit share text length[${text.length}]")
                binding.linkPreview.close()
            } else {
                // Each change launches its own short coroutine, and emit returns at once because
                // of the drop-oldest buffer.
                lifecycleScope.launch(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@launch
                    }
                    try {
                        contentFlow.emit(text)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
            }
        }
    }

    override fun setStatusBar() {
        // The status bar takes the settings item background colour, and the third argument is true
        // only outside dark mode.
        StatusBarUtils.setStatusBarColor(this, ThemeUtils.getColor(ColorIds.setting_item_bg_color), !ThemeUtils.isDarkMode())
        window.navigationBarColor = DialogWindowUtils.getNavigationBarColor()
    }

    /**
     * Receives the debounced texts collected in initFlow and re-parses the mentions found in each
     * into the activity's link preview.
     */
    class PreviewFlowCollector(private val activity: EditSharingContentActivity) : FlowCollector<String> {

        override suspend fun emit(value: String) {
            Logger.debug("chat link preview flow collect: $value")
            activity.binding.linkPreview.parse(value.findMentions())
        }

    }

    /**
     * Collection runs until lifecycleScope is cancelled. debounce(500) passes a text on only once
     * 500 ms pass without a newer one: typing "a", "ab", "abc" quickly yields only "abc".
     */
    private fun initFlow() {
        lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                contentFlow.debounce(500L)
                    .collect(PreviewFlowCollector(this@EditSharingContentActivity))
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    companion object Starter {

        /**
         * The extra keys written here must match those read in onCreate, or the screen opens with
         * empty content and no ids.
         */
        fun start(activity: BaseActivity, content: String, entityIds: IntArray) {
            val intent = Intent(activity, EditSharingContentActivity::class.java)
            intent.putExtra("intent_content", content)
            intent.putExtra("intent_entity_id", entityIds)
            activity.startActivity(intent)
        }

    }

}
