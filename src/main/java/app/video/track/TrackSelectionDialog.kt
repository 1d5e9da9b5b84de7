/*
 * Builds a full-screen dialog for the episode carried by a message, with one list of audio tracks
 * and one of subtitles, and reports row taps through function listeners. Callers pass the player's
 * Format lists to updateAudioTracks and updateSubtitleTracks. Those methods merge the formats into
 * the episode's entries, mark one entry in each list as checked and record it in selectedAudio or
 * selectedSubtitle. Both inner adapters read the shared audioTracks and subtitleTracks lists
 * directly and style each row from its isChecked flag. The update methods can run before onCreate,
 * because the lists exist from construction and the RecyclerViews are only looked up later.
 */
package app.video.track

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import app.video.res.StyleRes
import com.google.android.exoplayer2.Format
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.getColorRes
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.getVideoEpisodeData
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.setOnSingleClickListener
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.video.model.EpisodeSubtitleData
import com.jalberio.im.component.video.model.WmEpisodeAudioData
import com.jalberio.im.R
import java.util.Locale

class TrackSelectionDialog(context: Context) : Dialog(context, StyleRes.video_style_dialog_progress) {
    /**
     * Inflated at construction with no parent, so the view exists before onCreate hands it to
     * setContentView.
     */
    var rootView: View = LayoutInflater.from(context).inflate(LayoutRes2.video_track_wm_dialog, null)

    /**
     * These stay null until onCreate looks them up. The update methods reach them through safe
     * calls, so updates made before creation only change the backing lists.
     */
    private var audioTracksList: RecyclerView? = null
    private var subtitlesList: RecyclerView? = null
    private var backButton: View? = null

    /**
     * Set only by the update and select methods, to the first checked entry. It is null when
     * nothing is checked, for example when the audio list is empty.
     */
    var selectedAudio: WmEpisodeAudioData? = null
        private set
    var selectedSubtitle: EpisodeSubtitleData? = null
        private set
    private var message: Message? = null

    /**
     * Invoked on a row tap with the audio format id or the subtitle label, or an empty string when
     * that value is null. A tap does not move the check mark; that changes only when an update or
     * select method runs.
     */
    var audioSelectedListener: ((String) -> Unit)? = null
    var subtitleSelectedListener: ((String) -> Unit)? = null
    /**
     * Called only from the back button, after dismiss. Closing the dialog by touching outside does
     * not invoke it.
     */
    var dismissListener: (() -> Unit)? = null

    /**
     * The adapters read these lists live, so every change must be followed by notifyDataSetChanged
     * on the matching RecyclerView.
     */
    private val audioTracks = ArrayList<WmEpisodeAudioData>()
    private val subtitleTracks = ArrayList<EpisodeSubtitleData>()

    /**
     * Both adapters inflate the same item layout and use this holder for it.
     */
    inner class TrackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: View = view.findViewById(ResourceIds.bg_container)
        val check: ImageView = view.findViewById(ResourceIds.check)
        val name: TextView = view.findViewById(ResourceIds.quality)
    }

    inner class AudioTrackAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(LayoutRes2.item_video_quality, parent, false)
            return TrackViewHolder(view)
        }

        override fun getItemCount(): Int = audioTracks.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindItem(holder as TrackViewHolder, position)

        fun bindItem(holder: TrackViewHolder, position: Int) {
            // Reads the entry by the holder's absolute adapter position, not by the position
            // argument.
            val data = audioTracks[holder.absoluteAdapterPosition]
            holder.name.text = data.display
            val container = holder.container
            container.setRoundCornerOutline(8.dpToPx())
            // Both branches set the icon, colour and font, because recycled rows would otherwise
            // keep the previous row's style. A checked row is green and semibold, an unchecked row
            // grey and medium.
            if (data.isChecked) {
                holder.check.setInvisibleOrVisible(false)
                holder.name.setTextColor(getColorRes(app.res2.ColorIds.green_00ffA0))
                holder.name.typeface = ResourcesCompat.getFont(holder.itemView.context, R.font.manrope_semibold)
            } else {
                holder.check.setInvisibleOrVisible(true)
                holder.name.setTextColor(getColorRes(app.res2.ColorIds.gray_d5d5d5))
                holder.name.typeface = ResourcesCompat.getFont(holder.itemView.context, R.font.manrope_medium)
            }

            // The listener is replaced on every bind, so it always captures the entry currently
            // shown in this row.
            holder.itemView.setOnSingleClickListener { notifyAudioSelected(data) }
        }

        private fun notifyAudioSelected(data: WmEpisodeAudioData) {
            audioSelectedListener?.invoke(data.format?.id ?: "")
        }
    }

    inner class SubtitleTrackAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(LayoutRes2.item_video_quality, parent, false)
            return TrackViewHolder(view)
        }

        override fun getItemCount(): Int = subtitleTracks.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindItem(holder as TrackViewHolder, position)

        fun bindItem(holder: TrackViewHolder, position: Int) {
            val data = subtitleTracks[holder.absoluteAdapterPosition]
            holder.name.text = data.display
            val container = holder.container
            container.setRoundCornerOutline(8.dpToPx())
            if (data.isChecked) {
                holder.check.setInvisibleOrVisible(false)
                holder.name.setTextColor(getColorRes(app.res2.ColorIds.green_00ffA0))
                holder.name.typeface = ResourcesCompat.getFont(holder.itemView.context, R.font.manrope_semibold)
            } else {
                holder.check.setInvisibleOrVisible(true)
                holder.name.setTextColor(getColorRes(app.res2.ColorIds.gray_d5d5d5))
                holder.name.typeface = ResourcesCompat.getFont(holder.itemView.context, R.font.manrope_medium)
            }
            holder.itemView.setOnSingleClickListener { notifySubtitleSelected(data) }
        }

        private fun notifySubtitleSelected(data: EpisodeSubtitleData) {
            subtitleSelectedListener?.invoke(data.label ?: "")
        }
    }

    private fun onBackClick(view: View) {
        dismiss()
        dismissListener?.invoke()
    }

    /**
     * Does nothing when message is null. Otherwise it rebuilds audioTracks from the episode's
     * audio entries, changing those entries in place.
     */
    fun updateAudioTracks(message: Message?, list: List<Format>, selectedTrack: Format?) {
        if (message == null) return
        this.message = message
        audioTracks.clear()
        val audioList: List<WmEpisodeAudioData> = message.getVideoEpisodeData()?.audios ?: emptyList()

        // Audios without a format take the player track at the same index; the others are matched by language.
        audioList.forEachIndexed { index, wmEpisodeAudioData ->
            if (wmEpisodeAudioData.format == null) {
                wmEpisodeAudioData.format = list.getOrNull(index)
                // Example: with two format-less entries, formats [f0, f1] and f1 selected, the
                // first entry gets f0 unchecked and the second gets f1 checked. An entry beyond
                // the end of the list gets a null format and stays unchecked.
                wmEpisodeAudioData.isChecked = wmEpisodeAudioData.format != null && wmEpisodeAudioData.format?.id == selectedTrack?.id
            } else {
                wmEpisodeAudioData.isChecked = false
                // Each track whose language equals the entry's locale language replaces the
                // format, so the last match wins. The check runs after every track, and once an
                // entry is set true it stays checked even if a later track replaces its format.
                list.forEach { track ->
                    if (wmEpisodeAudioData.locale?.language == track.language) {
                        wmEpisodeAudioData.format = track
                    }
                    if (wmEpisodeAudioData.format?.id == selectedTrack?.id) {
                        wmEpisodeAudioData.isChecked = true
                    }
                }
            }
        }
        audioTracks.addAll(audioList)
        // If nothing matched the selected track, the first entry is checked, so any non-empty list
        // shows exactly one choice.
        if (audioTracks.none { it.isChecked }) {
            audioTracks.firstOrNull()?.isChecked = true
        }
        selectedAudio = audioTracks.firstOrNull { it.isChecked }
        audioTracksList?.adapter?.notifyDataSetChanged()
    }

    fun updateSubtitleTracks(message: Message? = null, list: List<Format>, selectedTrack: Format? = null) {
        if (message == null) return
        this.message = message
        // With no player subtitle formats, the list is reset to a single checked "off" entry and
        // the method returns early.
        if (list.isEmpty()) {
            subtitleTracks.clear()
            subtitleTracks.add(EpisodeSubtitleData(display = getStringOrEmpty(StringResourceIds.OFF), label = getStringOrEmpty(StringResourceIds.OFF)))
            subtitleTracks.lastOrNull()?.isChecked = true
            selectedSubtitle = subtitleTracks.firstOrNull { it.isChecked }
            subtitlesList?.adapter?.notifyDataSetChanged()
            return
        }

        val episodeData = message.getVideoEpisodeData()
        // When the message has no episode data, the previous subtitleTracks are kept. Only the
        // fallback check and the format matching below apply to them.
        if (episodeData != null) {
            subtitleTracks.clear()
            subtitleTracks.addAll(episodeData.subtitles ?: emptyList())
            // The "off" entry always comes last.
            subtitleTracks.add(EpisodeSubtitleData(display = getStringOrEmpty(StringResourceIds.OFF), label = getStringOrEmpty(StringResourceIds.OFF)))
            subtitleTracks.forEach { it.isChecked = false }
            // Matching is case-insensitive. A selected label equal to the "off" text checks the
            // last entry; otherwise it checks the first entry with the same lowercased label.
            val defaultSubLabel: String? = selectedTrack?.label?.lowercase(Locale.ROOT)
            if (defaultSubLabel == getStringOrEmpty(StringResourceIds.OFF).lowercase(Locale.ROOT)) {
                subtitleTracks.lastOrNull()?.isChecked = true
            } else {
                subtitleTracks.firstOrNull { it.label?.lowercase(Locale.ROOT) == defaultSubLabel }?.isChecked = true
            }
        }
        // The fallback picks the last entry, which is "off" whenever the list was just rebuilt.
        if (subtitleTracks.none { it.isChecked }) {
            subtitleTracks.lastOrNull()?.isChecked = true
        }

        // Formats are attached by exact, case-sensitive label equality, and formats with empty
        // labels are skipped. A format labelled "English" does not attach to an entry labelled
        // "english", even though the selection above would match them.
        subtitleTracks.forEach { subtitle ->
            list.forEach { format ->
                if (!format.label.isNullOrEmpty() && subtitle.label == format.label) {
                    subtitle.format = format
                }
            }
        }

        selectedSubtitle = subtitleTracks.firstOrNull { it.isChecked }
        subtitlesList?.adapter?.notifyDataSetChanged()
    }

    /**
     * Leaves the current state unchanged when the label is null, empty or matches no entry.
     * Otherwise it moves the single check mark to the first case-insensitive match.
     */
    fun selectSubtitleByLabel(label: String?) {
        if (label.isNullOrEmpty()) return
        val normalized = label.lowercase(Locale.ROOT)
        val target = subtitleTracks.firstOrNull { it.label?.lowercase(Locale.ROOT) == normalized } ?: return
        subtitleTracks.forEach { it.isChecked = false }
        target.isChecked = true
        selectedSubtitle = target
        subtitlesList?.adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(rootView)
        setCanceledOnTouchOutside(true)

        audioTracksList = rootView.findViewById(ResourceIds.list_audio_tracks)
        audioTracksList?.adapter = AudioTrackAdapter()
        audioTracksList?.layoutManager = LinearLayoutManager(context)

        subtitlesList = rootView.findViewById(ResourceIds.list_subtitles)
        subtitlesList?.adapter = SubtitleTrackAdapter()
        subtitlesList?.layoutManager = LinearLayoutManager(context)

        // If no update has run yet, a checked "off" entry is added so the subtitle list is never
        // shown empty.
        if (subtitleTracks.isEmpty()) {
            subtitleTracks.add(EpisodeSubtitleData(display = getStringOrEmpty(StringResourceIds.OFF), label = getStringOrEmpty(StringResourceIds.OFF), isChecked = true))
            subtitlesList?.adapter?.notifyDataSetChanged()
        }

        backButton = rootView.findViewById(ResourceIds.back)
        backButton?.setOnClickListener { onBackClick(it) }

        // The content is laid out behind the system bars, and the status bar is made transparent.
        window!!.apply {
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * The size and gravity are set in onStart, after the window has been created, so the dialog
     * fills the screen.
     */
    override fun onStart() {
        super.onStart()
        val window = window
        val layoutParams = window?.attributes
        if (layoutParams != null) {
            layoutParams.gravity = Gravity.CENTER
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * The window is marked not focusable, and fullscreen flags are applied before super.show. With
     * FLAG_NOT_FOCUSABLE the dialog window does not take input focus.
     */
    override fun show() {
        window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN)
        window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        super.show()
    }
}
