/*
 * Shows a right-anchored side panel with a four-column grid of numbered episode tiles, plus a
 * title, an episode count and a collapsible description. The constructor inflates the layout, and
 * onCreate looks up the views and attaches the adapter. Until onCreate has run, the view fields
 * are null, so bindEpisode skips its text updates; the detail text from setDetail is applied again
 * on every show. bindEpisode stores the count and selection that EpisodeAdapter reads. Tapping a
 * tile updates selectedEpisode, redraws the grid and passes the episode number to
 * episodeSelectListener.
 */
package app.video.track

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberio.im.component.commonui.textview.ExpandableTextView
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.getColorRes
import com.jalberio.im.component.utils.extension.getDrawableOrNull
import com.jalberio.im.component.utils.extension.episodeCount
import com.jalberio.im.component.utils.extension.episodeText
import com.jalberio.im.component.utils.extension.getVideoEpisodeData
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.setDebouncedClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StyleRes2

/**
 * Episode picker shown as a full-height panel on the end side of the screen; it is not focusable
 * and closes on an outside touch.
 */
class VideoEpisodesDialog(context: Context) : Dialog(context, StyleRes2.video_style_dialog_quality) {
    lateinit var rootView: View
    private var episodeList: RecyclerView? = null
    var episodeSelectListener: ((Int) -> Unit)? = null
    /**
     * One-based episode number; the default of 1 highlights the first tile until bindEpisode or a
     * tap changes it.
     */
    var selectedEpisode: Int = 1
    private var detail: String? = null
    private var videoDetailView: TextView? = null
    private var titleView: TextView? = null
    private var countView: TextView? = null
    private var descView: ExpandableTextView? = null
    private var descDivider: View? = null
    private var descButton: ImageView? = null
    private var descReadMore: TextView? = null
    private var descButtonContainer: ViewGroup? = null
    /**
     * Backs EpisodeAdapter.getItemCount, so the grid shows tiles 1..episodeCount.
     */
    private var episodeCount: Int = 1

    init {
        rootView =
            LayoutInflater.from(context).inflate(LayoutRes2.video_episodes_wm_dialog, null)
    }

    fun setDetail(detail: String?) {
        this.detail = detail
        updateDetailView()
    }

    /**
     * Stores the count and selection, fills the header views if they exist, and redraws every
     * tile.
     */
    fun bindEpisode(message: Message?, selectedEpisode: Int) {
        val videoEpisodeData = message?.getVideoEpisodeData()
        episodeCount = message.episodeCount
        this.selectedEpisode = selectedEpisode
        titleView?.text = videoEpisodeData?.title
        countView?.text = message.episodeText
        descView?.setOriginalText(message?.getVideoEpisodeData()?.desc ?: "")
        // Posted so the expandable view has processed the new text before needExpand and collapsed
        // are read.
        descView?.post { refreshDescription(message) }
        episodeList?.adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(rootView)
        setCanceledOnTouchOutside(true)
        titleView = rootView.findViewById(ResourceIds.title)
        countView = rootView.findViewById(ResourceIds.count)
        descView = rootView.findViewById(ResourceIds.desc)
        descDivider = rootView.findViewById(ResourceIds.desc_div)
        descButton = rootView.findViewById(ResourceIds.desc_button)
        descReadMore = rootView.findViewById(ResourceIds.desc_readmore)
        descButtonContainer = rootView.findViewById(ResourceIds.desc_button_container)
        descView?.apply {
            setTextIsSelectable(false)
            setDisableSelect(true)
            setDisableClick(true)
            isFocusable = false
            isClickable = false
            isLongClickable = false
            setNeedContentClick(false)
            setExpandAction("")
            setOnLongClickListener { true }
            // After each expand or collapse animation, swaps the button drawable and shows either
            // the read-more label or the icon button, never both.
            setAnimationEndAction { isExpand ->
                descButton?.background = getDrawableOrNull(
                    if (isExpand) {
                        DrawableIds.ic_player_episodes_desc_expand
                    } else {
                        DrawableIds.ic_player_episodes_desc_fold
                    }
                )
                descReadMore?.setVisibleIf(isExpand)
                descButton?.setVisibleIf(!isExpand)
            }
            // The whole button area toggles the description, because the text view itself ignores
            // clicks.
            descButtonContainer?.setDebouncedClick { toggle() }
        }
        episodeList = rootView.findViewById(ResourceIds.list_episodes)
        episodeList?.adapter = EpisodeAdapter()
        // Four spans match the column arithmetic in GridSpacingDecoration and the tile width
        // computed in onBindViewHolder.
        episodeList?.layoutManager = GridLayoutManager(context, 4)
        episodeList?.addItemDecoration(GridSpacingDecoration())
        val dialogWindow = window!!
        dialogWindow.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // A zero colour makes the status bar fully transparent behind the panel.
        dialogWindow.statusBarColor = 0
    }

    override fun onStart() {
        super.onStart()
        window?.attributes?.let { attributes ->
            attributes.gravity = Gravity.END
            // The fixed 336dp width is the same figure that the tile width calculation starts
            // from.
            window?.setLayout(336.dpToPx(), ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun show() {
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_FULLSCREEN
        // Set before super.show so that the window is added without taking focus.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        super.show()
        // Reapplies the detail text, because setDetail may have been called before the view
        // hierarchy was shown.
        updateDetailView()
    }

    private fun updateDetailView() {
        // The view is looked up from rootView on each call; rootView exists from construction, so
        // this works even before onCreate.
        videoDetailView = rootView.findViewById(ResourceIds.video_detail)
        videoDetailView?.text = detail
        videoDetailView?.setVisibleIf(!detail.isNullOrEmpty())
    }

    private fun refreshDescription(message: Message?) {
        // Only runs while the description is collapsed. It is reached only through the post in
        // bindEpisode, which requires descView to be non-null.
        if (descView!!.collapsed) {
            descView?.setVisibleIf(!message?.getVideoEpisodeData()?.desc.isNullOrEmpty())
            descButtonContainer?.setVisibleIf(descView?.needExpand() == true)
            // Read-more is shown only when the text overflows while collapsed; the icon button
            // then takes the opposite visibility.
            descReadMore?.setVisibleIf(descView!!.needExpand() && descView!!.collapsed)
            descButton?.setVisibleIf(descReadMore?.isVisible() != true)
            descDivider?.setVisibleIf(descView?.isVisible() == true)
        }
    }

    inner class EpisodeAdapter : RecyclerView.Adapter<EpisodeViewHolder>() {
        override fun getItemCount(): Int = episodeCount

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(LayoutRes2.item_video_episode, parent, false)
            return EpisodeViewHolder(view)
        }

        override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
            val textView = holder.itemView as TextView
            // Adapter position 0 becomes episode 1, matching the one-based selectedEpisode.
            val episodeNumber = holder.absoluteAdapterPosition + 1
            textView.text = episodeNumber.toString()
            // Splits the 336dp panel, minus two 28dp and three 17dp amounts, into four columns; at
            // density 1 this is (336 - 56 - 51) / 4 = 57px after integer division. The height
            // matches, so tiles are square.
            textView.layoutParams.width = (336.dpToPx() - 28.dpToPx() * 2 - 17.dpToPx() * 3) / 4
            textView.layoutParams.height = textView.layoutParams.width
            if (episodeNumber == selectedEpisode) {
                textView.setTextColor(getColorRes(ColorIds.green_00ffA0))
                textView.isSelected = true
            } else {
                textView.setTextColor(getColorRes(ColorIds.white))
                textView.isSelected = false
            }
            // The clicked number is captured at bind time. The grid is fully redrawn before the
            // listener runs, so the highlight moves at once.
            textView.setDebouncedClick {
                selectedEpisode = episodeNumber
                notifyDataSetChanged()
                episodeSelectListener?.invoke(episodeNumber)
            }
        }
    }

    inner class EpisodeViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView)
}
