/*
 * Builds ImageViewer instances for the places images are opened from: profile, chat, quotes,
 * albums, feed wallpapers and avatars, downloads, and feed messages. Each create method follows
 * the same path. It takes the id of the item to open first and wraps the items in an ItemCallbacks
 * source. It pairs that source with a loader and a view provider, constructs the ImageViewer, and
 * installs a dialog fragment factory when listenerEnabled is set. It then hands the viewer to a
 * customizer tied to the host activity. listenerEnabled is read at each build, so changing it
 * affects viewers built afterwards, not ones already returned.
 */
package app.imageviewer

import androidx.fragment.app.FragmentActivity
import logging.Logger
import com.jalberio.im.component.album.AlbumImageViewerLoader
import com.jalberio.im.component.album.AlbumViewerCustomizer
import com.jalberio.im.component.download.DownloadItemRenderer
import com.jalberio.im.component.download.DownloadViewerCustomizer
import com.jalberio.im.component.feed.activity.FeedPostDetailActivity
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.feed.viewer.SingleFeedAvatarViewerLoader
import com.jalberio.im.component.feed.viewer.SingleFeedWallpaperViewerLoader
import com.jalberio.im.component.feed.viewer.FeedViewerCustomizer
import com.jalberio.im.component.image.viewer.AlbumViewProvider
import com.jalberio.im.component.image.viewer.DownloadViewProvider
import com.jalberio.im.component.image.viewer.FullScreenImageViewerDialogFragment
import com.jalberio.im.component.image.viewer.MessagesViewProvider
import com.jalberio.im.component.image.viewer.SingleViewProvider
import com.jalberio.im.component.image.viewer.ViewerCallbacks
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.detail.MessageImageViewerLoader
import com.jalberio.im.component.message.detail.MessageViewerCustomizer
import com.jalberio.im.component.profile.ImageViewerCustomizer
import com.jalberio.im.component.profile.ImageViewerLoader
import com.jalberio.im.component.utils.extension.prepareForViewer
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.library.imageviewer.ImageViewer
import com.jalberio.im.library.imageviewer.ImageViewerDialogFragment
import viewer.ItemCallbacks
import viewer.MediaItem

object ImageViewerBuilder {

    /**
     * Exposes the object as a static field, so Java callers can reach the singleton as
     * ImageViewerBuilder.instance instead of through INSTANCE.
     */
    @JvmField
    val instance = this

    var enabled = false

    var featureEnabled = true

    /**
     * Read by every create method; when false, setFragmentFactory is not called and the viewer
     * keeps the fragment factory it was constructed with.
     */
    var listenerEnabled = true


    /**
     * Builds a new one-element list on each call, so single-item sources never share a list
     * between invocations.
     */
    private fun singletonList(mediaItem: MediaItem): List<MediaItem> {
        return listOf(mediaItem)
    }

    /**
     * Returns the very list it receives, not a copy, so later changes to the caller's list are
     * visible through the source.
     */
    private fun wrapAlbumList(result: List<MediaItem>): List<MediaItem> {
        return result
    }


    /**
     * The nulls are passed to ViewerCallbacks.create as they are; the lambda wraps mediaItem in a
     * fresh list each time the callbacks ask for items.
     */
    fun buildSingleSource(mediaItem: MediaItem): ItemCallbacks {
        return ViewerCallbacks.create(
            null,
            null
        ) {
            singletonList(mediaItem)
        }
    }

    /**
     * Captures mediaList by reference through wrapAlbumList, so the album source reflects the
     * contents of the caller's list object when items are requested.
     */
    private fun buildAlbumSource(mediaList: List<MediaItem>): ItemCallbacks {
        return ViewerCallbacks.create(
            null,
            null
        ) {
            wrapAlbumList(mediaList)
        }
    }

    /**
     * Reads imageViewerMessages once, when the source is built, and logs each message's crc,
     * session order time and timestamp; a message without a chatSession logs null for the order
     * time. The lambda keeps that list reference, so if the activity property later returns a
     * different list, this source still yields the old one.
     */
    fun buildChatSource(activity: ChatActivity): ItemCallbacks {
        val sortedMessages = activity.imageViewerMessages
        sortedMessages.forEach {
            Logger.d("message click message crc: ${it.msgCrc}, order time:${it.chatSession?.orderTime}, time stamp:${it.timeStamp}")
        }
        return ViewerCallbacks.create(
            null,
            null
        ) {
            wrapMessageList(sortedMessages)
        }
    }

    /**
     * Only FeedPostDetailActivity and FeedProfileActivity supply messages; for any other
     * BaseActivity the list stays empty and the source yields no items. The checks are two
     * separate ifs, so an activity matching both would end up with the FeedProfileActivity list.
     * Unlike the chat builders, the list is returned directly, without wrapMessageList.
     */
    fun buildFeedSource(activity: BaseActivity): ItemCallbacks {
        var sortedMessages : List<Message> = emptyList()
        if (activity is FeedPostDetailActivity) {
            sortedMessages = activity.imageViewerMessages
        }
        if (activity is FeedProfileActivity) {
            sortedMessages = activity.imageViewerMessages
        }

        sortedMessages.forEach {
            Logger.d("message click message crc: ${it.msgCrc}, order time:${it.chatSession?.orderTime}, time stamp:${it.timeStamp}")
        }

        return ViewerCallbacks.create(
            null,
            null
        ) {
            sortedMessages
        }
    }

    /**
     * Works like buildChatSource but reads imageViewerSingleQuoteMessages, the list
     * createQuoteViewer opens.
     */
    fun buildQuoteSource(activity: ChatActivity): ItemCallbacks {
        val sortedMessages = activity.imageViewerSingleQuoteMessages
        sortedMessages.forEach {
            Logger.d("message click message crc: ${it.msgCrc}, order time:${it.chatSession?.orderTime}, time stamp:${it.timeStamp}")
        }
        return ViewerCallbacks.create(
            null,
            null
        ) {
            wrapMessageList(sortedMessages)
        }
    }

    /**
     * Accepts only an ArrayList, so the activity lists passed in must be ArrayList. It returns the
     * same instance typed as a read-only List.
     */
    private fun wrapMessageList(messages: ArrayList<Message>): List<Message> {
        return messages
    }



    /**
     * Opens a single profile image: the source holds only mediaItem, and the viewer starts on its
     * id. The same id, converted with toInt, goes to setViewMode inside apply, so the mode is
     * already set when bindViewer attaches the customizer to the activity.
     */
    fun createProfileViewer(activity: FragmentActivity, mediaItem: MediaItem) : ImageViewer {
        val itemId = mediaItem.id()
        val target = buildSingleSource(mediaItem)
        val loader = ImageViewerLoader()
        val provider = SingleViewProvider()

        val viewer = ImageViewer(
            host = activity,
            loader = loader,
            source = target,
            viewProvider = provider,
            initialId = itemId
        )
        if (listenerEnabled) {
            viewer.setFragmentFactory(ProfileFullScreenProvider())
        }
        ImageViewerCustomizer().apply {
            setViewMode(mediaItem.id().toInt())
        }.bindViewer(activity, viewer)
        return viewer
    }

    /**
     * Opens a chat image within the chat's full list of viewer messages, starting at the clicked
     * message's id; nothing here checks that this id is in the list. shouldUpdateStatus defaults
     * to true and reaches the fragment only through ChatFullScreenProvider, so when
     * listenerEnabled is false the argument has no effect here.
     */
    fun createChatViewer(activity: ChatActivity, clickedMessage: Message, shouldUpdateStatus: Boolean = true) : ImageViewer {
        val itemId = clickedMessage.id()
        val target = buildChatSource(activity)
        val loader = MessageImageViewerLoader()
        val provider = MessagesViewProvider()

        val viewer = ImageViewer(
            host = activity,
            loader = loader,
            source = target,
            viewProvider = provider,
            initialId = itemId
        )
        // Logs only the clicked message; the list entries were already logged by buildChatSource.
        Logger.d("message click clickedMessage crc: ${clickedMessage.msgCrc}")

        if (listenerEnabled) {
            viewer.setFragmentFactory(ChatFullScreenProvider(shouldUpdateStatus))
        }
        MessageViewerCustomizer().process(activity, viewer)
        return viewer
    }

    /**
     * Shares its loader, source and customizer with createAlbumViewer and differs only in using
     * SingleViewProvider and ChatAlbumFullScreenProvider. The clicked item is matched only by id,
     * and galleryItems is not checked to contain it.
     */
    fun createChatAlbumViewer(activity: FragmentActivity, clickedMedia: MediaItem, galleryItems: List<MediaItem>) : ImageViewer {
        val target = buildAlbumSource(galleryItems)
        val itemId = clickedMedia.id()
        val loader = AlbumImageViewerLoader()
        val provider = SingleViewProvider()

        val viewer = ImageViewer(
            host = activity,
            loader = loader,
            source = target,
            viewProvider = provider,
            initialId = itemId
        )
        if (listenerEnabled) {
            viewer.setFragmentFactory(ChatAlbumFullScreenProvider())
        }
        AlbumViewerCustomizer().process(activity, viewer)
        return viewer
    }

    /**
     * Album variant with AlbumViewProvider; galleryItems is captured by reference through
     * buildAlbumSource.
     */
    fun createAlbumViewer(activity: FragmentActivity, clickedMedia: MediaItem, galleryItems: List<MediaItem>) : ImageViewer {
        val target = buildAlbumSource(galleryItems)
        val itemId = clickedMedia.id()
        val loader = AlbumImageViewerLoader()
        val provider = AlbumViewProvider()

        val viewer = ImageViewer(
            host = activity,
            loader = loader,
            source = target,
            viewProvider = provider,
            initialId = itemId
        )
        if (listenerEnabled) {
            viewer.setFragmentFactory(AlbumFullScreenProvider())
        }
        AlbumViewerCustomizer().process(activity, viewer)
        return viewer
    }

    /**
     * Wallpaper and avatar viewers have the same shape and differ only in the loader and the
     * fragment factory class. Both call setDisplayMode with the clicked id, converted by toInt,
     * before attach.
     */
    fun createWallpaperViewer(activity: FragmentActivity, clickedMedia: MediaItem) : ImageViewer {
        val itemId = clickedMedia.id()
        val target = buildSingleSource(clickedMedia)
        val loader = SingleFeedWallpaperViewerLoader()
        val provider = SingleViewProvider()

        val viewer = ImageViewer(
            host = activity,
            loader = loader,
            source = target,
            viewProvider = provider,
            initialId = itemId
        )
        if (listenerEnabled) {
            viewer.setFragmentFactory(WallpaperFullScreenProvider())
        }
        FeedViewerCustomizer().apply {
            setDisplayMode(clickedMedia.id().toInt())
        }.attach(activity, viewer)
        return viewer
    }

    /**
     * Same as createWallpaperViewer except for SingleFeedAvatarViewerLoader and
     * AvatarFullScreenProvider.
     */
    fun createAvatarViewer(activity: FragmentActivity, clickedMedia: MediaItem) : ImageViewer {
        val itemId = clickedMedia.id()
        val target = buildSingleSource(clickedMedia)
        val loader = SingleFeedAvatarViewerLoader()
        val provider = SingleViewProvider()

        val viewer = ImageViewer(
            host = activity,
            loader = loader,
            source = target,
            viewProvider = provider,
            initialId = itemId
        )
        if (listenerEnabled) {
            viewer.setFragmentFactory(AvatarFullScreenProvider())
        }
        FeedViewerCustomizer().apply {
            setDisplayMode(clickedMedia.id().toInt())
        }.attach(activity, viewer)
        return viewer
    }

    /**
     * Single-item download viewer; DownloadItemRenderer serves as the loader, and the customizer
     * is attached through attachToActivity rather than process.
     */
    fun createDownloadViewer(activity: FragmentActivity, clickedMedia: MediaItem) : ImageViewer {
        val itemId = clickedMedia.id()
        val target = buildSingleSource(clickedMedia)
        val loader = DownloadItemRenderer()
        val provider = DownloadViewProvider()

        val viewer = ImageViewer(
            host = activity,
            loader = loader,
            source = target,
            viewProvider = provider,
            initialId = itemId
        )
        if (listenerEnabled) {
            viewer.setFragmentFactory(DownloadFullScreenProvider())
        }
        DownloadViewerCustomizer().attachToActivity(activity, viewer)
        return viewer
    }

    /**
     * Opens a quoted image from the activity's quote list. The factory chosen here always passes
     * false for the status flag, and no parameter can change that.
     */
    fun createQuoteViewer(activity: ChatActivity, clickedMessage: Message) : ImageViewer {
        // Runs before id() is read and before the source is built, so whatever it prepares on the
        // message is in place when the starting id is taken.
        clickedMessage.prepareForViewer()
        val itemId = clickedMessage.id()
        val target = buildQuoteSource(activity)
        val loader = MessageImageViewerLoader()
        val provider = MessagesViewProvider()

        val viewer = ImageViewer(
            host = activity,
            loader = loader,
            source = target,
            viewProvider = provider,
            initialId = itemId
        )

        if (listenerEnabled) {
            viewer.setFragmentFactory(ChatMessageFullScreenProvider())
        }
        MessageViewerCustomizer().process(activity, viewer)
        return viewer
    }

    /**
     * Feed profile viewer; buildFeedSource recognises FeedProfileActivity and uses its
     * imageViewerMessages. shouldUpdateStatus defaults to true, as in createChatViewer.
     */
    fun createFeedProfileViewer(activity: FeedProfileActivity, clickedMessage: Message, shouldUpdateStatus: Boolean = true) : ImageViewer {
        val itemId = clickedMessage.id()
        val target = buildFeedSource(activity)
        val loader = MessageImageViewerLoader()
        val provider = MessagesViewProvider()

        val viewer = ImageViewer(
            host = activity,
            loader = loader,
            source = target,
            viewProvider = provider,
            initialId = itemId
        )
        Logger.d("message click clickedMessage crc: ${clickedMessage.msgCrc}")

        if (listenerEnabled) {
            viewer.setFragmentFactory(FeedFullScreenProvider(shouldUpdateStatus))
        }
        MessageViewerCustomizer().process(activity, viewer)
        return viewer
    }

    /**
     * Same as createFeedProfileViewer but for post details. shouldUpdateStatus has no default and
     * must be passed by the caller, and the factory is MessageFullScreenProvider.
     */
    fun createFeedPostViewer(activity: FeedPostDetailActivity, clickedMessage: Message, shouldUpdateStatus: Boolean) : ImageViewer {
        val itemId = clickedMessage.id()
        val target = buildFeedSource(activity)
        val loader = MessageImageViewerLoader()
        val provider = MessagesViewProvider()

        val viewer = ImageViewer(
            host = activity,
            loader = loader,
            source = target,
            viewProvider = provider,
            initialId = itemId
        )
        Logger.d("message click clickedMessage crc: ${clickedMessage.msgCrc}")

        if (listenerEnabled) {
            viewer.setFragmentFactory(MessageFullScreenProvider(shouldUpdateStatus))
        }
        MessageViewerCustomizer().process(activity, viewer)
        return viewer
    }



    /**
     * Each factory returns a new fragment from newInstance on every createFragment call; the
     * factories without a flag use the no-argument form of newInstance.
     */
    class ProfileFullScreenProvider : ImageViewerDialogFragment.FragmentFactory() {
        override fun createFragment(): FullScreenImageViewerDialogFragment {
            return FullScreenImageViewerDialogFragment.newInstance()
        }
    }

    /**
     * Holds the flag given to createChatViewer and passes it to every fragment it creates.
     */
    class ChatFullScreenProvider(private val shouldUpdateStatus: Boolean) : ImageViewerDialogFragment.FragmentFactory() {
        override fun createFragment(): FullScreenImageViewerDialogFragment {
            return FullScreenImageViewerDialogFragment.newInstance(shouldUpdateStatus)
        }
    }

    /**
     * Passes a fixed false, so fragments made for quotes never receive true for the status flag.
     */
    class ChatMessageFullScreenProvider : ImageViewerDialogFragment.FragmentFactory() {
        override fun createFragment(): FullScreenImageViewerDialogFragment {
            return FullScreenImageViewerDialogFragment.newInstance(false)
        }
    }

    class ChatAlbumFullScreenProvider : ImageViewerDialogFragment.FragmentFactory() {
        override fun createFragment(): FullScreenImageViewerDialogFragment {
            return FullScreenImageViewerDialogFragment.newInstance()
        }
    }

    class AlbumFullScreenProvider : ImageViewerDialogFragment.FragmentFactory() {
        override fun createFragment(): FullScreenImageViewerDialogFragment {
            return FullScreenImageViewerDialogFragment.newInstance()
        }
    }

    class WallpaperFullScreenProvider : ImageViewerDialogFragment.FragmentFactory() {
        override fun createFragment(): FullScreenImageViewerDialogFragment {
            return FullScreenImageViewerDialogFragment.newInstance()
        }
    }

    class AvatarFullScreenProvider : ImageViewerDialogFragment.FragmentFactory() {
        override fun createFragment(): FullScreenImageViewerDialogFragment {
            return FullScreenImageViewerDialogFragment.newInstance()
        }
    }

    class DownloadFullScreenProvider : ImageViewerDialogFragment.FragmentFactory() {
        override fun createFragment(): FullScreenImageViewerDialogFragment {
            return FullScreenImageViewerDialogFragment.newInstance()
        }
    }

    /**
     * Behaves the same as ChatFullScreenProvider; used by createFeedProfileViewer.
     */
    class FeedFullScreenProvider(private val shouldUpdateStatus: Boolean) : ImageViewerDialogFragment.FragmentFactory() {
        override fun createFragment(): FullScreenImageViewerDialogFragment {
            return FullScreenImageViewerDialogFragment.newInstance(shouldUpdateStatus)
        }
    }

    /**
     * Used by createFeedPostViewer; passes its flag to newInstance, like FeedFullScreenProvider.
     */
    class MessageFullScreenProvider(private val shouldUpdateStatus: Boolean) : ImageViewerDialogFragment.FragmentFactory() {
        override fun createFragment(): FullScreenImageViewerDialogFragment {
            return FullScreenImageViewerDialogFragment.newInstance(shouldUpdateStatus)
        }
    }
}
