/*
 * Builds a share sheet: on construction it inflates the dialog layout, reads an optional XML
 * attribute, parses a fixed JSON list of share targets, drops entries whose apps are not reported
 * installed and those excluded by the mode flags, and shows the rest in a horizontal RecyclerView.
 * The inner adapter binds each entry's icon and label from its numeric type and passes taps to the
 * listener as the matching ShareEntity. Callers then fill the header with setTitleText and
 * setSubTitleText and, once a link exists, call setQrCode to show the QR image. The mode flags are
 * read only inside initList, so changing them later has no effect until initList runs again.
 */
package com.jalberio.im.component.commonui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import appcompat.widget.SkinCompatFrameLayout
import com.bumptech.glide.Glide
import com.squareup.moshi.Types
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.share.data.ShareEntity
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.isAppInstalled
import com.jalberio.im.component.utils.extension.loadImageResource
import com.jalberio.im.component.utils.extension.qrCodeOptions
import com.jalberio.im.component.utils.extension.setBottomOutlineRound
import com.jalberio.im.component.utils.extension.setOnSingleClickListener
import com.jalberio.im.component.utils.extension.setVisibleIf
import java.lang.reflect.ParameterizedType
import java.util.Objects
import qrcode.QrCodeGenerator
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import app.res2.StyleableIds

/**
 * 分享菜单布局，shareLinkOnly链接菜单，shareQrOnly二维码分享
 */
@SuppressLint("Recycle")
class ShareContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    var listener: ShareContainerCallBack? = null,
    var shareLinkOnly: Boolean = false,
    var shareQrOnly: Boolean = false,
    var shareUniverseQr: Boolean = false,
    var shareUniverseLink: Boolean = false
) :
    SkinCompatFrameLayout(context, attrs, defStyleAttr) {
    lateinit var qr: ImageView
    lateinit var qrConatainer: View
    lateinit var title: TextView
    lateinit var subTitle: TextView
    lateinit var qrProgress: ProgressBar
    lateinit var recyclerView: RecyclerView
    lateinit var sheet: View

    /**
     * The entries on display; null when parsing fails, otherwise the filtered list the adapter
     * reads by position.
     */
    var list: List<ShareEntity>? = null

    /**
     * Type codes that match the "type" values in json and the branches in onBindViewHolder, so a
     * listener can compare ShareEntity.type against them.
     */
    companion object {
        const val SHARE_COPY: Int = 0

        const val SHARE_SAVE: Int = 1

        const val SHARE_CONTACTS: Int = 2

        const val SHARE_MESSAGE: Int = 3

        const val SHARE_FACEBOOK: Int = 4

        const val SHARE_TWITTER: Int = 5

        const val SHARE_INSTAGRAM: Int = 6

        const val SHARE_TELEGRAM: Int = 7

        const val SHARE_MESSENGER: Int = 8

        const val SHARE_WHATSAPP: Int = 9

        const val SHARE_MORE: Int = 10

    }

    /**
     * Source of every share target, in display order; each entry's name is what the filters in
     * initList match on, and its type picks the icon and label when bound.
     */
    private val json = "[\n" +
            "  {\"name\": \"Copy\", \"type\": 0, \"pkgName\": \"\"},\n" +
            "  {\"name\": \"Save\", \"type\": 1, \"pkgName\": \"\"},\n" +
            "  {\"name\": \"Contacts\", \"type\": 2, \"pkgName\": \"\"},\n" +
            "  {\"name\": \"Message\", \"type\": 3, \"pkgName\": \"\"},\n" +
            "  {\"name\": \"Facebook\", \"type\": 4, \"pkgName\": \"com.facebook.katana\"},\n" +
            "  {\"name\": \"Twitter\", \"type\": 5, \"pkgName\": \"com.twitter.android\"},\n" +
            "  {\"name\": \"Instagram\", \"type\": 6, \"pkgName\": \"com.instagram.android\"},\n" +
            "  {\"name\": \"Telegram\", \"type\": 7, \"pkgName\": \"org.telegram.messenger\"},\n" +
            "  {\"name\": \"Messenger\", \"type\": 8, \"pkgName\": \"com.facebook.orca\"},\n" +
            "  {\"name\": \"Whatsapp\", \"type\": 9, \"pkgName\": \"com.whatsapp\"},\n" +
            "  {\"name\": \"More\", \"type\": 10, \"pkgName\": \"\"}\n" +
            "]"

    init {
        LayoutInflater.from(context).inflate(app.res2.LayoutRes2.dialog_profile_share, this)
        setBottomOutlineRound(this, dpToPx(15))
        this.title = findViewById(ResourceIds.tv_share_container_title)
        this.subTitle = findViewById(ResourceIds.tv_share_container_sub_title)
        this.qrProgress = findViewById(ResourceIds.pb_share_container_qr)
        this.qr = findViewById(ResourceIds.iv_share_container_qr)
        this.qrConatainer = findViewById(ResourceIds.view_share_container_qr_container)
        this.recyclerView = findViewById(ResourceIds.rv_share_dialog_list)
        this.sheet = findViewById(ResourceIds.view_dialog_share_profile_sheet)

        // The XML attribute is read only when QR-only mode is off, and then its value, false by
        // default, replaces whatever shareLinkOnly was passed to the constructor.
        if (!shareQrOnly) {
            val array = context.obtainStyledAttributes(attrs, StyleableIds.ShareContainerView)
            shareLinkOnly = array.getBoolean(StyleableIds.ShareContainerView_link_share_only, false)
            array.recycle()
        }
        // Runs after the views are looked up, because initList installs the adapter on
        // recyclerView.
        initList()
        initListener()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initListener() {
        // 消费点击事件，防止穿透
        sheet.setOnClickListener { }
    }

    /**
     * Deserializes json with the shared Moshi instance from SettingRepository; any parse exception
     * yields null, and initList then returns without installing an adapter.
     */
    private fun parseShare(): List<ShareEntity>? {
        val type: ParameterizedType = Types.newParameterizedType(MutableList::class.java, ShareEntity::class.java)
        val moshi = SettingRepository.moshi.adapter<List<ShareEntity>>(type)
        return try {
            moshi.fromJson(json)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * After a skin change every bound row is bound again so its icon and label are set under the
     * current skin.
     */
    override fun applySkin() {
        super.applySkin()
        recyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * Each filter removes entries by name from the result of the previous one, so they stack. For
     * example, with shareLinkOnly true and the other flags false, Contacts, Instagram and Save are
     * removed, leaving at most eight of the eleven entries. Calling this again parses json afresh
     * and installs a new adapter.
     */
    fun initList() {
        this.list = parseShare()
        if (list == null) {
            return
        }
        // 过滤未安装的app
        val locallist: MutableList<ShareEntity> =
            list!!.filter { it.pkgName == "com.twitter.android" || isAppInstalled(it.pkgName) }
                .toMutableList()
        // The install check keeps the entry with the hard-coded package name even when
        // isAppInstalled reports it missing; every other entry depends on isAppInstalled for its
        // own package name.
        list = locallist
        if (shareLinkOnly) {
            //过滤友链
            list = list?.filter { it.name != "Contacts" && it.name != "Instagram" }
        }
        if (shareQrOnly) {
            //过滤二维码
            list = list?.filter { it.name != "Copy" && it.name != "Message" }
        }
        // Exactly one branch runs: universe QR mode keeps Save but drops Copy, Message and four
        // app targets, while every other mode drops Save here.
        if (shareUniverseQr) {
            //过滤宇宙二维码
            list =
                list?.filter { it.name != "Copy" && it.name != "Message" && it.name != "Facebook" && it.name != "Twitter" && it.name != "Messenger" && it.name != "Whatsapp" }
        } else {
            //非宇宙二维码时过滤保存
            list =
                list?.filter { it.name != "Save" }

        }

        // Applied last, so Instagram goes even if the earlier filters kept it.
        if (shareUniverseLink) {
            list =
                list?.filter { it.name != "Instagram" }
        }
        // Horizontal scrolling; with the fixed item width set in onBindViewHolder, five items span
        // the screen.
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = ShareListAdapter()
        recyclerView.adapter?.notifyDataSetChanged()
    }


    /**
     * The context must be a LifecycleOwner, or the cast throws before the link is checked. A null
     * or empty link returns with no view changed; otherwise the container is shown, the progress
     * bar hidden, and the QR drawable set on the image.
     */
    fun setQrCode(link: String?) {
        with(context as LifecycleOwner) {
            if (link.isNullOrEmpty()) {
                return
            }
            setVisibleIf(qrConatainer, true)
            setVisibleIf(qrProgress, false)
            qr.setImageDrawable(QrCodeGenerator.createDrawable({ link!! }, qrCodeOptions()))
        }
    }


    fun setTitleText(str: String) {
        title.text = str
    }

    /**
     * An empty string hides the subtitle; any other text shows it.
     */
    fun setSubTitleText(str: String) {
        setVisibleIf(subTitle, str.isNotEmpty())
        subTitle.text = str
    }

    /**
     * Implemented by the host to receive the tapped entry; it is set through the listener
     * constructor parameter or property.
     */
    interface ShareContainerCallBack {
        fun onShareItemClick(item: ShareEntity)
    }

    inner class ShareListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Looks up the entry at the position captured when the row was bound; with no listener the
         * tap is ignored.
         */
        private fun notifyItemClick(view: ShareContainerView, i: Int) {
            val listener1 = view.listener
            if (listener1 != null) {
                val lst: List<ShareEntity> = view.list!!
                listener1.onShareItemClick(lst[i])
            }
        }

        /**
         * The adapter is installed only after initList has produced a non-null list, so list!!
         * holds unless list is set to null later.
         */
        override fun getItemCount(): Int {
            return list!!.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            list?.let {
                // Each row is a fifth of the screen width; a 1080 px wide screen gives 216 px per
                // item.
                val screenWidth = DimensionUtils.getScreenWidth() / 5
                val layoutParams = holder.itemView.layoutParams
                layoutParams.width = screenWidth
                holder.itemView.layoutParams = layoutParams
                val thisView = this@ShareContainerView
                holder.itemView.setOnSingleClickListener {
                    notifyItemClick(thisView, position)
                }
                val viewHolder = holder as ShareListViewHolder
                // The type selects the icon and label; a type outside 0 to 10 sets neither, so a
                // recycled row keeps its previous icon and text.
                when (list!![position].type) {
                    0 -> {
                        viewHolder.icon.loadImageResource(DrawableIds.ic_share_copylink)
                        viewHolder.name.text = getStringOrEmpty(StringResourceIds.COPY_BUTTON)
                    }

                    1 -> {
                        viewHolder.icon.loadImageResource(DrawableIds.ic_share_save)
                        viewHolder.name.text = getStringOrEmpty(StringResourceIds.SAVE_PHOTO)
                    }

                    2 -> {
                        viewHolder.icon.loadImageResource(DrawableIds.ic_share_contacts)
                        viewHolder.name.text = getStringOrEmpty(StringResourceIds.CONTACTS_SHARE)
                    }

                    3 -> {
                        Glide.with(viewHolder.icon).load(DrawableIds.ic_share_message).into(viewHolder.icon)
                        viewHolder.name.text = getStringOrEmpty(StringResourceIds.MESSAGE_APP)
                    }

                    4 -> {
                        Glide.with(viewHolder.icon).load(DrawableIds.ic_share_facebook).into(viewHolder.icon)
                        viewHolder.name.text = getStringOrEmpty(StringResourceIds.FACEBOOK_SHARE)
                    }

                    5 -> {
                        Glide.with(viewHolder.icon).load(DrawableIds.ic_share_twitter).into(viewHolder.icon)
                        viewHolder.name.text = getStringOrEmpty(StringResourceIds.TWITTER_SHARE)
                    }

                    6 -> {
                        Glide.with(viewHolder.icon).load(DrawableIds.ic_share_instagram).into(viewHolder.icon)
                        viewHolder.name.text = getStringOrEmpty(StringResourceIds.INSTAGRAM_SHARE)
                    }

                    7 -> {
                        Glide.with(viewHolder.icon).load(DrawableIds.ic_share_telegram).into(viewHolder.icon)
                        viewHolder.name.text = getStringOrEmpty(StringResourceIds.TELEGRAM_SHARE)
                    }

                    // Unlike the other entries, this one sets the icon as the view background
                    // rather than the image content.
                    8 -> {
                        viewHolder.icon.setBackgroundResource(DrawableIds.ic_share_messenger)
                        viewHolder.name.text = getStringOrEmpty(StringResourceIds.MESSENGER_SHARE)
                    }
                    9 -> {
                        Glide.with(viewHolder.icon).load(DrawableIds.ic_share_whatapp).into(viewHolder.icon)
                        viewHolder.name.text = getStringOrEmpty(StringResourceIds.WHATSAPP_SHARE)
                    }

                    10 -> {
                        viewHolder.icon.loadImageResource(DrawableIds.ic_share_more)
                        viewHolder.name.text = getStringOrEmpty(StringResourceIds.MORE_SHARE)
                    }
                }
            }

        }

        /**
         * Inflates item_share_list without attaching it to parent, since RecyclerView adds the row
         * itself; requireNonNull throws if inflation returns null.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val i: View =
                LayoutInflater.from(parent.context).inflate(LayoutRes2.item_share_list, parent, false)
            return ShareListViewHolder(Objects.requireNonNull(i))
        }

        /**
         * Holds the icon and label views, looked up once per inflated row, so binding does not
         * search the row's hierarchy again.
         */
        inner class ShareListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var icon: ImageView = itemView.findViewById(ResourceIds.iv_item_share_list_icon)
            var name: TextView = itemView.findViewById(ResourceIds.tv_item_share_list_name)

        }

    }


}
