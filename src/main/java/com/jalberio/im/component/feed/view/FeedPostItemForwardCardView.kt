/*
 * Inflates the card that shows a forwarded feed post inside a list item and exposes its parts as
 * public views. These are the expandable text, a photo with a GIF tag, a video cover with its
 * duration, a voice duration, a file icon and name, and a music cover, size and name. The class
 * sets no content and no visibility. Callers fill these views and choose which container to show
 * for the forwarded content. All views are bound in init, so they are ready once the constructor
 * returns.
 */
package com.jalberio.im.component.feed.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jalberio.im.component.commonui.textview.ExpandableTextView
import app.res2.LayoutRes2
import app.res2.ResourceIds

class FeedPostItemForwardCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs) {

    /**
     * Holds the forwarded post's text, using the project's expandable text view.
     */
    lateinit var text: ExpandableTextView
    /**
     * Wraps the photo and its GIF tag, so callers can show or hide the photo part as one unit.
     */
    lateinit var photoContainer: View
    lateinit var photo: ImageView
    lateinit var photoGifTag: TextView
    /**
     * Wraps the video cover and duration for the same reason: toggling this one view controls the
     * whole video part.
     */
    lateinit var videoContainer: View
    lateinit var videoCover: ImageView
    lateinit var videoDuration: TextView
    lateinit var voiceContainer: View
    lateinit var voiceDuration: TextView
    lateinit var fileContainer: View
    lateinit var fileIcon: ImageView
    lateinit var fileName: TextView
    lateinit var musicContainer: View
    lateinit var musicCover: ImageView
    lateinit var musicSize: TextView
    lateinit var musicName: TextView

    /**
     * Runs at construction, so no lateinit field is read before it is assigned.
     */
    init {
        initView()
    }

    private fun initView() {
        // Passing this as the root attaches the inflated children directly to this layout, so the
        // findViewById calls below search them.
        inflate(context, LayoutRes2.cus_view_feed_post_item_forward_card_view, this)
        text = findViewById(ResourceIds.tv_post_item_forward_card_text)
        photoContainer =
            findViewById(ResourceIds.iv_feed_post_item_forward_card_content_image_container)
        photo = findViewById(ResourceIds.iv_post_item_forward_card_photo)
        photoGifTag = findViewById(ResourceIds.tv_post_item_forward_card_photo_gif_tag)
        videoContainer = findViewById(ResourceIds.view_post_item_forward_card_video_container)
        videoCover = findViewById(ResourceIds.iv_post_item_forward_card_video_cover)
        videoDuration = findViewById(ResourceIds.tv_post_item_forward_card_video_duration)
        voiceContainer = findViewById(ResourceIds.view_feed_post_item_forward_card_voice_container)
        voiceDuration = findViewById(ResourceIds.view_feed_post_item_forward_card_voice_duration)
        fileContainer = findViewById(ResourceIds.view_feed_post_item_forward_card_file_container)
        fileIcon = findViewById(ResourceIds.iv_feed_post_item_forward_card_file_icon)
        fileName = findViewById(ResourceIds.tv_feed_post_item_forward_card_file_name)
        musicContainer = findViewById(ResourceIds.view_feed_post_item_forward_card_music_container)
        musicCover = findViewById(ResourceIds.iv_feed_post_right_item_music_icon)
        musicSize = findViewById(ResourceIds.tv_feed_post_right_item_music_desc)
        musicName = findViewById(ResourceIds.tv_feed_post_item_music_name)
    }
}
