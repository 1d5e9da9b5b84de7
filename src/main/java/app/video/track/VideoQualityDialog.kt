/*
 * Shows a right-anchored list of video quality options and marks one as chosen. bindQualities
 * copies the quality strings from a message's episode data, and QualityAdapter renders each one
 * through labelOf as a localized label. Tapping a row stores it in selectedQuality, redraws the
 * list and reports the raw quality string to qualitySelectListener. When selectedQuality is empty,
 * the first row is shown as chosen.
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
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.getColorRes
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.getVideoEpisodeData
import com.jalberio.im.component.utils.extension.setIntervalClick
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import app.res2.StyleRes2

/**
 * Quality picker as a full-height, non-focusable panel on the end side that closes on an outside
 * touch.
 */
class VideoQualityDialog(context: Context) : Dialog(context, StyleRes2.video_style_dialog_quality) {
    lateinit var rootView: View
    private var qualityList: RecyclerView? = null
    var qualitySelectListener: ((String) -> Unit)? = null
    private var qualities: List<String> = emptyList()
    /**
     * Raw quality string of the chosen row; empty means no explicit choice, so the first row is
     * highlighted.
     */
    var selectedQuality: String = ""

    init {
        rootView = LayoutInflater.from(context).inflate(LayoutRes2.video_quality_wm_dialog, null)
    }

    /**
     * A null message changes nothing. Missing episode data keeps the previous list but still
     * redraws it, and null quality data clears it.
     */
    fun bindQualities(message: Message?) {
        if (message != null) {
            val videoEpisodeData = message.getVideoEpisodeData()
            if (videoEpisodeData != null) {
                qualities = videoEpisodeData.quality ?: emptyList()
            }
            qualityList?.adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(rootView)
        setCanceledOnTouchOutside(true)
        qualityList = rootView.findViewById(ResourceIds.list_quality)
        qualityList?.adapter = QualityAdapter()
        qualityList?.layoutManager = LinearLayoutManager(context)
        val dialogWindow = window!!
        dialogWindow.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialogWindow.statusBarColor = 0
    }

    override fun onStart() {
        super.onStart()
        val attributes = window?.attributes
        // Measuring with unconstrained specs gives the content's natural width, which sizes the
        // window below.
        rootView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        if (attributes != null) {
            attributes.gravity = Gravity.END
            // Uses the natural width but never less than 200dp; the height fills the screen.
            window?.setLayout(rootView.measuredWidth.coerceAtLeast(200.dpToPx()), ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun show() {
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_FULLSCREEN
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        // FLAG_NOT_FOCUSABLE is set beforehand so the window is added without taking focus.
        super.show()
    }

    /**
     * Maps a raw quality string to a display label by case-insensitive prefix. For example,
     * "hd720" gives the third label and "fhd" gives the fourth. Any unmatched string, such as
     * "4K", falls back to the first label. The "SD" and "HD" checks do not catch "FSD" or "FHD",
     * because those strings start with F.
     */
    private fun labelOf(quality: String): String {
        return when {
            quality.startsWith("SD", ignoreCase = true) -> StringResourceIds.VIDEO_QUALITY_ONE.getStringOrEmpty()
            quality.startsWith("FSD", ignoreCase = true) -> StringResourceIds.VIDEO_QUALITY_TWO.getStringOrEmpty()
            quality.startsWith("HD", ignoreCase = true) -> StringResourceIds.VIDEO_QUALITY_THREE.getStringOrEmpty()
            quality.startsWith("FHD", ignoreCase = true) -> StringResourceIds.VIDEO_QUALITY_FOUR.getStringOrEmpty()
            quality.startsWith("QHD", ignoreCase = true) -> StringResourceIds.VIDEO_QUALITY_FIVE.getStringOrEmpty()
            quality.startsWith("UHD", ignoreCase = true) -> StringResourceIds.VIDEO_QUALITY_SIX.getStringOrEmpty()
            else -> StringResourceIds.VIDEO_QUALITY_ONE.getStringOrEmpty()
        }
    }

    inner class QualityAdapter : RecyclerView.Adapter<QualityViewHolder>() {
        override fun getItemCount(): Int = qualities.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QualityViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(LayoutRes2.item_video_quality, parent, false)
            return QualityViewHolder(view)
        }

        override fun onBindViewHolder(holder: QualityViewHolder, position: Int) {
            val quality = qualities[holder.absoluteAdapterPosition]
            holder.qualityText.text = labelOf(quality)
            // A row is drawn as unselected unless it equals selectedQuality, or selectedQuality is
            // empty and the row is at position 0. With the list ["SD","HD"], an empty selection
            // highlights SD, and the selection "HD" highlights only HD. If the same string appears
            // twice, every row with that string is highlighted.
            if (quality != selectedQuality && (selectedQuality.isNotEmpty() || holder.absoluteAdapterPosition != 0)) {
                holder.checkIcon.setInvisibleOrVisible(true)
                holder.qualityText.setTextColor(getColorRes(ColorIds.gray_d5d5d5))
                holder.qualityText.typeface =
                    ResourcesCompat.getFont(holder.itemView.context, com.jalberio.im.R.font.manrope_medium)
            } else {
                holder.checkIcon.setInvisibleOrVisible(false)
                holder.qualityText.setTextColor(getColorRes(ColorIds.green_00ffA0))
                holder.qualityText.typeface =
                    ResourcesCompat.getFont(holder.itemView.context, com.jalberio.im.R.font.manrope_semibold)
            }
            // The quality is captured at bind time; the list is redrawn so the highlight moves
            // before the listener is told.
            holder.itemView.setIntervalClick {
                selectedQuality = quality
                notifyDataSetChanged()
                qualitySelectListener?.invoke(quality)
            }
        }
    }

    /**
     * Caches the label and check icon views once per inflated row.
     */
    inner class QualityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val qualityText: TextView = itemView.findViewById(ResourceIds.quality)
        val checkIcon: android.widget.ImageView = itemView.findViewById(ResourceIds.check)
    }
}
