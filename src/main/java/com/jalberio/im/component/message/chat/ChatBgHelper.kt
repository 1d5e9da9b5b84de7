/*
 * Keeps a chat screen's background image, and the user-name colour drawn over it, in step with the
 * conversation's stored background. On ON_CREATE and ON_START the lifecycle callback first shows
 * whatever path the key-value store already holds. On ON_START it also fetches the peer's current
 * background bytes off the main thread, writes them to a per-peer file and hands that path to
 * handleRealBgFromPath. That method clears the background, loads a large image directly, or scales
 * a small one to the screen and caches it as a piled file, and every branch that changes the view
 * then samples it through handleBgAverageColor to compute and announce a suggested name colour.
 * The keys bg_<peerId> and bg_piled_<peerId> are the state shared between fetching, loading and
 * the cache read.
 */
package com.jalberio.im.component.message.chat

import Peers.DataKeys
import android.util.Size
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.message.event.EventChatBoolean
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.BitmapUtils
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.encodeBase64Text
import com.jalberio.im.component.utils.extension.fetchPeerBytes
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.isCommunityPeer
import com.jalberio.im.component.utils.extension.isNonEmptyFile
import com.jalberio.im.component.utils.extension.isNonEmptyFilePath
import com.jalberio.im.component.utils.extension.loadImageFromFile
import com.jalberio.im.component.utils.extension.loadImageFromPath
import com.jalberio.im.component.utils.extension.bitmapPixels
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.rotateLeft8
import com.jalberio.im.component.utils.extension.rotateRight8
import com.jalberio.im.component.utils.extension.putKv
import com.jalberio.im.component.utils.extension.viewToBitmap
import Peers.NativeClassHolder
import com.jalberio.im.component.utils.extension.toHex
import com.bumptech.glide.load.engine.DiskCacheStrategy
import imaging.BitmapCompressor
import logging.Logger
import app.res2.ColorIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers itself as an observer of the activity's lifecycle when constructed, so the activity
 * only has to create it; all view work goes through activity.binding.
 */
class ChatBgHelper(val activity: ChatActivity) : LifecycleEventObserver {

    /**
     * Height the small-image branch scales to; it starts at the full screen height and is replaced
     * by getChatBgHeight's result, which subtracts the button area while that area is counted.
     */
    var backgroundHeight = 0

    /**
     * ARGB colour suggested for user names over the background. It is written from a
     * Default-dispatcher coroutine in handleBgAverageColor, and the
     * event_space_name_text_color_ready post follows that write.
     */
    var userNameSuggestColorInt = 0

    /**
     * addObserver runs first, so if the activity is already past CREATED, the catch-up lifecycle
     * events reach onStateChanged before the two fields below are assigned; the methods those
     * events call do not read them synchronously.
     */
    init {
        activity.lifecycle.addObserver(this)
        backgroundHeight = DimensionUtils.getScreenHeight()
        userNameSuggestColorInt = ThemeUtils.getColor(ColorIds.msg_list_item_user_name_color)
    }

    /**
     * Sizes the background view to the full screen and returns the height left once the 98 dp
     * button area is removed, which happens only while neither isSpaceDismissed nor
     * isGroupDismissed is set. Example: on a 2400 px screen with dpToPx(98) = 294, the view gets
     * height 2400 and the method returns 2106. It also sets binding.scrollBg.intercepted on every
     * call and changes layout params, so it must run on the main thread.
     */
    fun getChatBgHeight(): Int {
        with(activity) {
            binding.scrollBg.intercepted = true
            val bgLayoutParams = binding.background.layoutParams
            val btnLayoutHeight = if (!isSpaceDismissed && !isGroupDismissed) dpToPx(98) else 0
            val bgHeight = DimensionUtils.getScreenHeight() - btnLayoutHeight
            bgLayoutParams.height = DimensionUtils.getScreenHeight()
            bgLayoutParams.width = DimensionUtils.getScreenWidth()
            binding.background.layoutParams = bgLayoutParams
            return bgHeight
        }
    }

    /**
     * Samples the background view as a bitmap on the Default dispatcher and turns it into a
     * user-name colour. With no drawable, the primary background colour is used in place of the
     * average, so a cleared background still yields a suggestion. When viewToBitmap gives null,
     * nothing is updated or posted. Exceptions are logged and swallowed, leaving the previous
     * colour in place.
     */
    private fun handleBgAverageColor(): Job {
        with(activity) {
            return lifecycleScope.launch(Dispatchers.Default) {
                if (AppStatusManager.isProcessKilled()) {
                    return@launch
                }
                try {
                    viewToBitmap(binding.background)?.let { bitmap ->
                        var bgAverageColor = ThemeUtils.getColor(ColorIds.primary_main_bg_color)
                        if (binding.background.drawable != null) {
                            // Passes the pixel buffer with a row stride of width × 4 and 4 bytes
                            // per pixel, plus four values built from dpToPx(56) and half the
                            // bitmap's size. For a 1080 × 2400 bitmap with dpToPx(56) = 168, these
                            // are 168, 1200, 372 and 1200, with a stride of 4320.
                            MessageRepository.mediaAverageColor(
                                bitmap.width,
                                bitmap.height,
                                bitmap.width * 4,
                                4,
                                bitmap.bitmapPixels(),
                                dpToPx(56),
                                bitmap.height / 2,
                                bitmap.width / 2 - dpToPx(56),
                                bitmap.height / 2,
                            ).also { argbColor ->
                                bgAverageColor = argbColor
                            }
                        }
                        val userNameColor = ThemeUtils.getColor(ColorIds.msg_list_item_user_name_color)
                        // The log labels below treat rotateLeft8 as turning the ARGB theme and
                        // average colours into RGBA for mediaSuggestColor, and rotateRight8 as
                        // turning the RGBA suggestion back into ARGB.
                        val onUserNameColor = rotateLeft8(userNameColor)
                        val onBgAverageBgColor = rotateLeft8(bgAverageColor)
                        Logger.info("bg: name color argb[$userNameColor][#${userNameColor.toHex()}], rgba[$onUserNameColor][#${onUserNameColor.toHex()}]")
                        Logger.info("bg: bg average color argb[$bgAverageColor][#${bgAverageColor.toHex()}], rgba[$onBgAverageBgColor][#${onBgAverageBgColor.toHex()}]")
                        val userNameSuggestColor =
                            MessageRepository.mediaSuggestColor(onUserNameColor, onBgAverageBgColor)
                        val userNameSuggestColorInt = rotateRight8(userNameSuggestColor)
                        Logger.info("bg: name color suggestRgba[$userNameSuggestColor][#${userNameSuggestColor.toHex()}], suggestArgb[$userNameSuggestColorInt][#${userNameSuggestColorInt.toHex()}]")
                        // The qualified name is needed because the local val of the same name
                        // shadows the field.
                        this@ChatBgHelper.userNameSuggestColorInt = userNameSuggestColorInt
                        // Posted with zero delay after the field is written, so an observer
                        // reading userNameSuggestColorInt on this event sees the new value; the
                        // payload carries this chat's peer id.
                        LiveEventBus.get("event_space_name_text_color_ready", EventChatBoolean::class.java).postDelay(EventChatBoolean(activity.peerId, true), 0)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Logger.error(ex.message ?: "")
                }
            }
        }
    }

    /**
     * Shows the background at bgPath and records which cached file is in use. A null path clears
     * the view and empties both the bg_ and bg_piled_ keys. A path that is not a non-empty file
     * returns after updating backgroundHeight and changes nothing else. The work suspends on the
     * Default dispatcher and posts every view change to the background view, so callers may be on
     * any coroutine.
     */
    suspend fun handleRealBgFromPath(bgPath: String?) {
        withContext(Dispatchers.Default) {
            with(activity) {
                if (bgPath == null) {
                    binding.background.post {
                        binding.background.setImageDrawable(null)
                        putKv("bg_$peerId", "")
                        putKv("bg_piled_$peerId", "")
                        handleBgAverageColor()
                    }
                    return@withContext
                }
                // backgroundHeight must be set before the small-image branch scales to it; getChatBgHeight
                // sets the view's layout params, so it runs on the view's thread.
                backgroundHeight = withContext(Dispatchers.Main) { getChatBgHeight() }

                if (!bgPath.isNonEmptyFilePath()) return@withContext
                val bgSize = BitmapCompressor.readImageSize(bgPath)
                // Both size entries must exceed 120 dp for the image to be shown as is. Example:
                // with dpToPx(120) = 360, a 1080 × 1920 image is loaded directly, while a 300 ×
                // 2000 image takes the scaling branch because its first entry is not above 360.
                if (bgSize[0] > dpToPx(120) && bgSize[1] > dpToPx(120)) {
                    // Emptying the piled key makes setWallpaperFromCache fall back to bg_<peerId>,
                    // the original file, on the next cache read.
                    putKv("bg_piled_${peerId}", "")
                    binding.background.post {
                        binding.background.loadImageFromPath(bgPath, Size(DimensionUtils.getScreenWidth(), getChatBgHeight()))
                        handleBgAverageColor()
                    }
                } else {
                    // Small images are scaled to the screen and cached as a separate "piled" file
                    val bmp = Glide.with(this@ChatBgHelper.activity).asBitmap().load(bgPath).diskCacheStrategy(DiskCacheStrategy.RESOURCE).submit().get()
                    // A recycled bitmap ends the call before scaling, leaving the view and the
                    // piled key unchanged; the blocking Glide get above relies on this block
                    // running on the Default dispatcher.
                    if (bmp != null && bmp.isRecycled) return@withContext
                    // Scales to the screen width and to the backgroundHeight set above, so the
                    // piled image matches the area left after the button layout.
                    val b = BitmapCompressor.scaleTo(DimensionUtils.getScreenWidth(), backgroundHeight, bmp)
                    val destFile = FileCacheManager.getUserDataFile(
                        peerId,
                        "bg_piled_${peerId}.webp"
                    )
                    b?.let {
                        BitmapUtils.saveBitmapAsWebp(
                            it,
                            destFile
                        )
                    }
                    // The path is stored only if destFile is a non-empty file after the save;
                    // otherwise the key is emptied. The view load below is posted either way.
                    putKv(
                        "bg_piled_${peerId}",
                        if (destFile.isNonEmptyFile()) destFile.absolutePath else ""
                    )

                    // The piled file name depends only on the peer, so each new small background
                    // overwrites the previous piled image.
                    binding.background.post {
                        binding.background.loadImageFromFile(destFile, Size(DimensionUtils.getScreenWidth(), getChatBgHeight()))
                        handleBgAverageColor()
                    }
                }
            }
        }
    }

    /**
     * Refreshes a non-space chat's background on the IO dispatcher. The stored CHAT_BACKGROUND
     * bytes become a file named after their Base64 text, and that path goes to the activity's
     * bgHelper. Missing or empty bytes clear the background. Errors are logged and swallowed, so
     * the cached wallpaper already shown stays.
     */
    private fun handleRegularChatBg(): Job {
        with(activity) {
            return lifecycleScope.launch(Dispatchers.IO) {
                if (AppStatusManager.isProcessKilled()) return@launch

                try {
                    val bytes = SettingRepository.contactGetData(peerId, DataKeys.CHAT_BACKGROUND)
                    if (bytes.hasNonNullBytes()) {
                        val bgKey = bytes!!.encodeBase64Text()
                        val destFile = FileCacheManager.getUserDataFile(
                            peerId,
                            "bg_$bgKey.webp"
                        )
                        // The raw bytes are written unchanged under a .webp name. A file of that name
                        // already holds them and is not rewritten: setWallpaperFromCache may be loading it.
                        if (!destFile.isNonEmptyFile()) destFile.writeBytes(bytes!!)
                        // Recorded before the load, so the next setWallpaperFromCache finds this
                        // file even if handleRealBgFromPath throws.
                        putKv("bg_$peerId", destFile.absolutePath)
                        bgHelper.handleRealBgFromPath(destFile.absolutePath)
                    } else {
                        handleRealBgFromPath(null)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Logger.error(ex.message ?: "")
                }
            }
        }
    }

    /**
     * Space-conversation variant of the refresh. Community peers get no background. Otherwise the
     * stored CHAT_BACKGROUND bytes take priority; when there are none, the bytes from
     * fetchPeerBytes are used unless the native check judges them a default generated image. In
     * both branches, a cached path whose name already contains the Base64 of the bytes is reloaded
     * directly. That skips the write, the piled scaling and the colour step.
     */
    private fun handleSpaceChatBg() {
        with(activity) {
            if (peerId.isCommunityPeer()) {
                binding.background.setImageDrawable(null)
            } else {
                lifecycleScope.launch(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) return@launch

                    try {
                        val bytes = SettingRepository.contactGetData(peerId, DataKeys.CHAT_BACKGROUND)
                        // Read before choosing between the two sources, so both branches compare
                        // against the same cached path.
                        val cacheKey = "bg_$peerId"
                        val type = KvType.DEFAULT
                        val cacheValue = when (type) {
                            KvType.DEFAULT -> defaultKv
                            KvType.OPEN_GRAPH -> openGraphKv
                        }.getString(cacheKey, "") as String
                        Logger.debug("kv cache getKV[$cacheKey, $cacheValue] type[$type]")
                        if (bytes.hasNonNullBytes()) {
                            val bgKey = bytes!!.encodeBase64Text()
                            Logger.info("chat bg [SPACE] token[$bgKey]")
                            // The cached file already belongs to this background
                            if (cacheValue.contains(bgKey) && cacheValue.isNonEmptyFilePath()) {
                                binding.background.post {
                                    binding.background.loadImageFromPath(cacheValue, Size(DimensionUtils.getScreenWidth(), getChatBgHeight()))
                                }
                                return@launch
                            }
                            val destFile = FileCacheManager.getUserDataFile(
                                peerId,
                                "bg_$bgKey.webp"
                            )
                            // The file is written here even if it already exists; this point is
                            // reached only when the cached path did not name a usable file for
                            // these bytes.
                            destFile.writeBytes(bytes!!)
                            putKv("bg_$peerId", destFile.absolutePath)
                            bgHelper.handleRealBgFromPath(destFile.absolutePath)
                        } else {
                            val response = peerId.fetchPeerBytes()
                            if (!response.hasNonNullBytes()) {
                                handleRealBgFromPath(null)
                            } else {
                                // Only responses under 1000 bytes go to the native check. For
                                // example, an 800-byte response may be judged default and clear
                                // the background, while a 1500-byte one is always saved and shown.
                                val hasDefaultBg = response!!.size < 1000 &&
                                    NativeClassHolder.instance.osnMediaIsDefaultGenerated(response)
                                if (hasDefaultBg) {
                                    handleRealBgFromPath(null)
                                } else {
                                    val bgKey = response.encodeBase64Text()
                                    // Same short-circuit as the stored-bytes branch, keyed on the
                                    // fetched bytes instead.
                                    if (cacheValue.contains(bgKey) && cacheValue.isNonEmptyFilePath()) {
                                        binding.background.post {
                                            binding.background.loadImageFromPath(cacheValue, Size(DimensionUtils.getScreenWidth(), getChatBgHeight()))
                                        }
                                        return@launch
                                    }
                                    val destFile = FileCacheManager.getUserDataFile(
                                        peerId,
                                        "bg_$bgKey.webp"
                                    )
                                    destFile.writeBytes(response)
                                    putKv("bg_$peerId", destFile.absolutePath)
                                    bgHelper.handleRealBgFromPath(destFile.absolutePath)
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        Logger.error(ex.message ?: "")
                    }
                }
            }
        }
    }

    /**
     * Shows the background already recorded in the key-value store, synchronously on the calling
     * thread, before any fetch finishes. Space conversations prefer the piled path and fall back
     * to bg_<peerId> when it is empty; other conversations always use bg_<peerId>. A missing or
     * empty file clears the view.
     */
    private fun setWallpaperFromCache() {
        with(activity) {
            if (peerId.isCommunityPeer()) {
                binding.background.setImageDrawable(null)
            } else {
                val pileCacheKey = "bg_piled_$peerId"
                val defCacheKey = "bg_$peerId"
                val type = KvType.DEFAULT
                var cacheValue = when (type) {
                    KvType.DEFAULT -> defaultKv
                    KvType.OPEN_GRAPH -> openGraphKv
                }.getString(pileCacheKey, "") as String
                Logger.debug("kv cache getKV[$pileCacheKey, $cacheValue] type[$type]")
                if (cacheValue.isEmpty()) {
                    cacheValue = when (type) {
                        KvType.DEFAULT -> defaultKv
                        KvType.OPEN_GRAPH -> openGraphKv
                    }.getString(defCacheKey, "") as String
                    Logger.debug("kv cache getKV[$defCacheKey, $cacheValue] type[$type]")
                }
                // Read again unconditionally so non-space chats get bg_<peerId> even when a piled
                // path is stored.
                val cacheValue2 = when (type) {
                    KvType.DEFAULT -> defaultKv
                    KvType.OPEN_GRAPH -> openGraphKv
                }.getString(defCacheKey, "") as String
                Logger.debug("kv cache getKV[$defCacheKey, $cacheValue2] type[$type]")
                // Only space conversations use the piled background
                if (!isSpaceConversation) {
                    cacheValue = cacheValue2
                }
                if (cacheValue.isNonEmptyFilePath()) {
                    binding.background.loadImageFromPath(cacheValue, Size(DimensionUtils.getScreenWidth(), getChatBgHeight()))
                } else {
                    binding.background.setImageDrawable(null)
                }
            }
        }
    }

    /**
     * ON_CREATE and ON_START both show the cached wallpaper, so on first start it is read twice.
     * Only ON_START launches the refresh, and it does so on every start.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                setWallpaperFromCache()
            }

            Lifecycle.Event.ON_START -> {
                setWallpaperFromCache()
                if (activity.isSpaceConversation) {
                    handleSpaceChatBg()
                } else {
                    handleRegularChatBg()
                }
            }

            else -> {
            }
        }
    }

}
