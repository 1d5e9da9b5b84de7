/*
 * Builds configured ImageViewerBuilder instances for the app's image viewer entry points: album
 * picks, single photos, feed avatars and wallpapers, downloads, chat and feed messages, and
 * generic MyData items. Each public function follows the same path. It pairs a data provider, a
 * loader and a transformer with the clicked item's id. When fullScreen is set, it swaps in a
 * full-screen dialog factory. Most functions then run a screen-specific customizer on the builder
 * before returning it. The flags at the bottom are shared state on this singleton, read each time
 * a builder is made, so changing them only affects builders created afterwards.
 */
package com.jalberio.im.component.image

import androidx.fragment.app.FragmentActivity
import com.jalberio.im.component.album.AlbumImageViewerLoader
import com.jalberio.im.component.album.AlbumViewerCustomizer
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.download.DownloadItemViewerLoader
import com.jalberio.im.component.download.DownloadViewerCustomizer
import com.jalberio.im.component.feed.activity.FeedPostDetailActivity
import com.jalberio.im.component.feed.viewer.SingleFeedAvatarCustomizer
import com.jalberio.im.component.feed.viewer.SingleFeedAvatarViewerLoader
import com.jalberio.im.component.feed.viewer.SingleFeedWallpaperViewerLoader
import com.jalberio.im.component.image.data.Api
import com.jalberio.im.component.image.data.MyData
import com.jalberio.im.component.image.data.getMyData
import com.jalberio.im.component.image.viewer.AlbumTransformer
import com.jalberio.im.component.image.viewer.DownloadTransformer
import com.jalberio.im.component.image.viewer.FullScreenImageViewerDialogFragment
import com.jalberio.im.component.image.viewer.MessageTransformer
import com.jalberio.im.component.image.viewer.SingleImageLoader
import com.jalberio.im.component.image.viewer.SingleTransformer
import com.jalberio.im.component.image.viewer.provideViewerDataProvider
import com.jalberio.im.component.message.MessageActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.viewer.MessageImageViewerLoader
import com.jalberio.im.component.message.viewer.MessageViewerCustomizer
import com.jalberio.im.component.profile.SingleImageViewerLoader
import com.jalberio.im.component.profile.SingleViewerCustomizer
import com.jalberio.im.library.imageviewer.ImageViewerBuilder
import com.jalberio.im.library.imageviewer.ImageViewerDialogFragment
import com.jalberio.im.library.imageviewer.core.DataProvider
import com.jalberio.im.library.imageviewer.core.Photo
import timber.log.Timber

/**
 * A Kotlin object, so every caller shares the same flag values declared at its end.
 */
object ViewerHelper{

    /**
     * Works like provideSingleAlbumShowBuild except that it uses SingleTransformer instead of
     * AlbumTransformer. The provider lambda hands back the caller's list as given.
     */
    fun provideSingleNewFeedShowBuild(
        context: FragmentActivity,
        clickedData: Photo,
        list: List<LocalMedia>,
    ) : ImageViewerBuilder {


        val dataProvider = provideViewerDataProvider {list}
        val id = clickedData.id()
        val imageLoader = AlbumImageViewerLoader()
        val transformer = SingleTransformer()
        val builder = ImageViewerBuilder(context, imageLoader, dataProvider, transformer, id)

        // fullScreen is read at call time. When it is false, the builder keeps whatever viewer
        // factory it has by default.
        if(fullScreen) {
            builder.setViewerFactory(object : ImageViewerDialogFragment.Factory() {
                // The factory creates a new fragment on every build() call rather than reusing one
                // instance.
                override fun build() = FullScreenImageViewerDialogFragment.newInstance()
            })
        }
        val customizer = AlbumViewerCustomizer()
        customizer.process(context, builder)
        return builder
    }

    fun provideSingleAlbumShowBuild(
        context: FragmentActivity,
        clickedData: Photo,
        list: List<LocalMedia>,
    ) : ImageViewerBuilder {


        val dataProvider = provideViewerDataProvider {list}
        val id = clickedData.id()
        val imageLoader = AlbumImageViewerLoader()
        // AlbumTransformer is the only difference from the new-feed builder above, which otherwise
        // shares the same loader, provider and customizer.
        val transformer = AlbumTransformer()
        val builder = ImageViewerBuilder(context, imageLoader, dataProvider, transformer, id)

        if(fullScreen) {
            builder.setViewerFactory(object : ImageViewerDialogFragment.Factory() {
                override fun build() = FullScreenImageViewerDialogFragment.newInstance()
            })
        }
        val customizer = AlbumViewerCustomizer()
        customizer.process(context, builder)
        return builder
    }

    fun provideSingleFeedAvatarShowBuild(
        context: FragmentActivity,
        clickedData: Photo,
    ) : ImageViewerBuilder {

        val id = clickedData.id()
        // The provider wraps only the clicked photo, so the viewer shows a single page with
        // nothing to swipe to.
        val provider = singleShowProvider(clickedData)
        val loader = SingleFeedAvatarViewerLoader()
        val transformer = SingleTransformer()
        val builder = ImageViewerBuilder(context, loader, provider, transformer, id)
        if(fullScreen) {
            builder.setViewerFactory(object : ImageViewerDialogFragment.Factory() {
                override fun build() = FullScreenImageViewerDialogFragment.newInstance()
            })
        }
        val customizer = SingleFeedAvatarCustomizer()
        // The photo's id also serves as the peer id, converted with toInt().
        customizer.setPeerId(clickedData.id().toInt())
        customizer.process(context, builder)
        return builder
    }

    fun provideSingleFeedWallpaperShowBuild(
        context: FragmentActivity,
        clickedData: Photo,
    ) : ImageViewerBuilder {

        val id = clickedData.id()
        val provider = singleShowProvider(clickedData)
        val loader = SingleFeedWallpaperViewerLoader()
        val transformer = SingleTransformer()
        val builder = ImageViewerBuilder(context, loader, provider, transformer, id)
        if(fullScreen) {
            builder.setViewerFactory(object : ImageViewerDialogFragment.Factory() {
                override fun build() = FullScreenImageViewerDialogFragment.newInstance()
            })
        }
        // The wallpaper viewer reuses the avatar customizer and peer-id setup. Only the loader
        // differs from the avatar builder.
        val customizer = SingleFeedAvatarCustomizer()
        customizer.setPeerId(clickedData.id().toInt())
        customizer.process(context, builder)
        return builder
    }

    fun provideSingleShowBuild(
        context: FragmentActivity,
        clickedData: Photo,
    ) : ImageViewerBuilder {

        val id = clickedData.id()
        val provider = singleShowProvider(clickedData)
        val loader = SingleImageViewerLoader()
        val transformer = SingleTransformer()
        val builder = ImageViewerBuilder(context, loader, provider, transformer, id)
        if(fullScreen) {
            builder.setViewerFactory(object : ImageViewerDialogFragment.Factory() {
                override fun build() = FullScreenImageViewerDialogFragment.newInstance()
            })
        }
        val customizer = SingleViewerCustomizer()
        customizer.setPeerId(clickedData.id().toInt())
        customizer.process(context, builder)
        return builder
    }

    fun provideSingleDownloadListBuild(
        context: FragmentActivity,
        clickedData: Photo,
    ) : ImageViewerBuilder {

        val id = clickedData.id()
        // Even in the download list, the viewer gets only the clicked item, not the rest of the
        // list.
        val provider = singleShowProvider(clickedData)
        val loader = DownloadItemViewerLoader()
        val transformer = DownloadTransformer()
        val builder = ImageViewerBuilder(context, loader, provider, transformer, id)
        if(fullScreen) {
            builder.setViewerFactory(object : ImageViewerDialogFragment.Factory() {
                override fun build() = FullScreenImageViewerDialogFragment.newInstance()
            })
        }
        val customizer = DownloadViewerCustomizer()
        customizer.process(context, builder)
        return builder
    }

    /**
     * The provider supplies every message the activity returns, so the viewer can move between
     * them. enableScroll reaches only the full-screen fragment and has no effect when fullScreen
     * is false.
     */
    fun provideFeedShowBuild(
        context: FeedPostDetailActivity,
        clickedMessage: Message,
        enableScroll: Boolean = true,
    ) : ImageViewerBuilder {

        val id = clickedMessage.id()
        val provider = feedShowProvider(context)
        val loader = MessageImageViewerLoader()
        val transformer = MessageTransformer()
        val builder = ImageViewerBuilder(context, loader, provider, transformer, id)
        // The crc of the clicked message is logged so it can be matched against the per-message
        // lines logged by feedShowProvider.
        Timber.d("message click clickedMessage crc: ${clickedMessage.msgCrc}")
        if(fullScreen) {
            builder.setViewerFactory(object : ImageViewerDialogFragment.Factory() {
                override fun build() = FullScreenImageViewerDialogFragment.newInstance(enableScroll)
            })
        }
        val customizer = MessageViewerCustomizer()
        customizer.process(context, builder)
        return builder
    }

    /**
     * Same steps as provideFeedShowBuild, but the messages come from a MessageActivity instead of
     * the feed detail screen.
     */
    fun provideMessageShowBuild(
        context: MessageActivity,
        clickedMessage: Message,
        enableScroll: Boolean = true,
    ) : ImageViewerBuilder {

        val id = clickedMessage.id()
        val provider = messageShowProvider(context)
        val loader = MessageImageViewerLoader()
        val transformer = MessageTransformer()
        val builder = ImageViewerBuilder(context, loader, provider, transformer, id)
        Timber.d("message click clickedMessage crc: ${clickedMessage.msgCrc}")
        if(fullScreen) {
            builder.setViewerFactory(object : ImageViewerDialogFragment.Factory() {
                override fun build() = FullScreenImageViewerDialogFragment.newInstance(enableScroll)
            })
        }
        val customizer = MessageViewerCustomizer()
        customizer.process(context, builder)
        return builder
    }

    fun provideImageViewerBuilder(
        context: FragmentActivity,
        clickedData: MyData,
               ) : ImageViewerBuilder {

        // MyData exposes id as a property, unlike the id() calls on Photo and Message.
        val id = clickedData.id
        val provider = myDataProvider(clickedData)
        val loader = SingleImageLoader()
        val transformer = MessageTransformer()
        // MessageTransformer is paired with SingleImageLoader here. This builder gets no
        // customizer, so it is returned with only the factory applied.
        val builder = ImageViewerBuilder(context, loader, provider, transformer, id)
        if(fullScreen) {
            builder.setViewerFactory(object : ImageViewerDialogFragment.Factory() {
                // The fragment is built with its plain constructor rather than newInstance, so no
                // enableScroll value is passed.
                override fun build() = FullScreenImageViewerDialogFragment()
            })
        }
        return builder
    }

    // Either loads the whole data set at once or pages around the clicked item.
    private fun myDataProvider(
        clickedData: MyData,
    ): DataProvider {
        // loadAllAtOnce defaults to false, so the paging branch is the usual path.
        return if (loadAllAtOnce) {
            provideViewerDataProvider { getMyData() }
        } else {
            // In paging mode the viewer starts with a one-item list holding the clicked data. The
            // first two lambdas fetch further items asynchronously through Api, after and before a
            // given id, and hand them back through the callback. The three lambdas are passed in
            // that order.
            provideViewerDataProvider(
                { id, callback ->
                    Api.asyncQueryAfter(id, callback)
                },
                { id, callback ->
                    Api.asyncQueryBefore(id, callback)
                },
                { listOf(clickedData) }
            )
        }
    }


    private fun singleShowProvider(
        clickedData: Photo
    ) : DataProvider {
        // This is a one-element list. For example, a click on a photo yields a provider whose list
        // has size 1.
        return provideViewerDataProvider { listOf(clickedData) }
    }

    private fun messageShowProvider(
        activity: MessageActivity
    ): DataProvider {
        // The list is fetched once when the provider is built, and the lambda returns that same
        // reference each time.
        val dataList = activity.getImageViewerMessages()
        for (msg in dataList) {
            // Each message's crc, session order time and timestamp are logged to check the order
            // the viewer receives. chatSession is nullable, so a missing session prints null.
            Timber.d("message click message crc: ${msg.msgCrc}, order time:${msg.chatSession?.orderTime}, time stamp:${msg.timeStamp}")
        }
        return provideViewerDataProvider { dataList }
    }

    private fun feedShowProvider(
        activity: FeedPostDetailActivity
    ): DataProvider {
        // Identical to messageShowProvider apart from the activity type, which the activity's own
        // getImageViewerMessages needs.
        val dataList = activity.getImageViewerMessages()
        for (msg in dataList) {
            Timber.d("message click message crc: ${msg.msgCrc}, order time:${msg.chatSession?.orderTime}, time stamp:${msg.timeStamp}")
        }
        return provideViewerDataProvider { dataList }
    }

    /**
     * Controls whether myDataProvider loads getMyData() in full (true) or pages around the clicked
     * item (false).
     */
    var loadAllAtOnce = false
    var simplePlayVideo = false
    var orientationH = true
    /**
     * Defaults to true, so every builder here installs the full-screen factory unless a caller
     * clears it.
     */
    var fullScreen = true
}
