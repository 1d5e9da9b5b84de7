/*
 * Collects a name, a description, an avatar and a wallpaper image for a new universe feed and
 * hands them to the host FeedCreateActivity. onCreateView inflates the layout and then calls
 * initView, initListener and initEvent in that order; initView must come first because the
 * listeners read the lateinit view fields it assigns. Images come from PictureSelector crop
 * callbacks and go to applyAvatar or applyWallpaper, which store the cropped path on the activity
 * and load it with Glide. The Next click copies both texts onto the activity and calls
 * goToNextPage.
 */
package com.jalberio.im.component.feed.fragment

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.jalberio.im.component.album.PictureSelector
import com.jalberio.im.component.album.config.PictureMimeType
import com.jalberio.im.component.album.engine.GlideEngine
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.album.listener.OnResultCallbackListener
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.CommonButton
import com.jalberio.im.component.feed.activity.FeedCreateActivity
import com.jalberio.im.component.profile.InputLengthFilter
import com.jalberio.im.component.universe.model.UniverseViewModel
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.getColorRes
import com.jalberio.im.component.utils.extension.getDrawableOrNull
import com.jalberio.im.component.utils.extension.isOverflowingLines
import com.jalberio.im.component.utils.extension.setOnThrottledClickListener
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.simulateTouch
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.core.BaseKeyboardFragment
import logging.Logger
import imaging.BitmapCompressor
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

class UniverseCreateFeedFragment : BaseKeyboardFragment() {
    /**
     * Taken from ViewModelProvider(requireActivity()), so it is scoped to the host activity rather
     * than to this fragment.
     */
    lateinit var viewModel: UniverseViewModel

    lateinit var nameAnchor: TextView
    lateinit var descAnchor: TextView
    lateinit var root: View
    lateinit var scrollView: ScrollView
    lateinit var nameContainer: View
    lateinit var descContainer: View

    lateinit var nameEdit: EditText
    lateinit var descEdit: EditText

    lateinit var next: CommonButton
    lateinit var nextContainer: View
    lateinit var avatar: ImageView
    lateinit var wallpaper: ImageView
    lateinit var wallpaperEdit: ImageView

    lateinit var descCount: TextView
    lateinit var nameCount: TextView

    /**
     * Reads the lateinit views, so it must run after initView or it throws
     * UninitializedPropertyAccessException.
     */
    private fun initListener() {
        next.setOnClickListener {
            // Only null or empty text is rejected here. A name of only spaces is handled by the
            // text listener below, which keeps Next disabled while the trimmed text is empty.
            if (nameEdit.text.isNullOrEmpty()) {
                showToast(StringResourceIds.NAME_IS_EMPTY)
                return@setOnClickListener
            }

            (requireActivity() as FeedCreateActivity).apply {
                name = nameEdit.text.toString()
                description = descEdit.text.toString()
                goToNextPage()
            }
        }

        nameEdit.apply {
            // Mirrors the field's focus into the container's selected state, so the container's
            // look follows focus.
            onFocusChangeListener =
                View.OnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        nameContainer.isSelected = true

                    } else {
                        nameContainer.isSelected = false
                    }
                }

            // Caps the name at 63 with a toast. The counter below uses the same 63.
            InputLengthFilter.applyLengthFilterWithToast(
                this,
                63,
                ""
            )
            // Shows the size of stringToUtf8Bytes rather than the character count. It is set once
            // for the initial text because the change listener only fires on later edits.
            nameCount.text = "${text.toString().stringToUtf8Bytes().size}/63"
            addTextChangeListener {
                nameCount.text = "${it.stringToUtf8Bytes().size}/63"
                // Recomputed on every change; "  " gives an empty trimmed string, so Next turns
                // off.
                next.isEnabled = it.trim().isNotEmpty()
            }

            // Returning false leaves the IME action to the default handling.
            setOnEditorActionListener { v, actionId, event -> return@setOnEditorActionListener false }
        }

        // Tapping anywhere in the container focuses the description and opens the keyboard, not
        // just taps on the field itself.
        descContainer.setOnClickListener {
            descEdit.requestFocus()
            KeyboardUtils.showKeyboard(descEdit)
        }
        descEdit.apply {
            onFocusChangeListener =
                View.OnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        descContainer.isSelected = true

                    } else {
                        descContainer.isSelected = false
                    }
                }
            // Limits the description to 200, with no toast unlike the name field.
            InputLengthFilter.applyLengthFilter(
                this,
                200
            )
            descCount.text = "${text.toString().stringToUtf8Bytes().size}/200"
            addTextChangeListener {
                descCount.text = "${it.stringToUtf8Bytes().size}/200"
            }

            // While the text overflows, keep the touch for the edit field's own scrolling.
            setOnTouchListener { v, event ->
                if (v == descEdit && isOverflowingLines(descEdit)) {
                    // Stops the parent ScrollView from taking the gesture, so a drag scrolls the
                    // description text instead of the page.
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    if (event.action == MotionEvent.ACTION_UP) {
                        // Given back on ACTION_UP so the page can scroll again on the next gesture
                        // that starts outside an overflowing description.
                        v.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
                // Returning false lets the EditText still process the touch for cursor placement
                // and its own scrolling.
                return@setOnTouchListener false
            }
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) descEdit.simulateTouch()
                return@setOnEditorActionListener false
            }
        }

        // Uses the throttled listener, so rapid repeat taps should not open the picker more than
        // once.
        avatar.setOnThrottledClickListener {
            pickAvatar()
        }

        wallpaperEdit.setOnThrottledClickListener {
            pickWallpaper()
        }

        // The wallpaper image and its edit icon both open the same picker.
        wallpaper.setOnThrottledClickListener {
            pickWallpaper()
        }
    }

    private fun initView(view: View) {
        // The views found below must exist in fragment_create_feed_universe, or the lateinit
        // assignments fail at runtime.
        viewModel = ViewModelProvider(requireActivity()).get(UniverseViewModel::class.java)
        root = view.findViewById(ResourceIds.root)
        scrollView = view.findViewById(ResourceIds.sv_universe_create_activity)
        next = view.findViewById(ResourceIds.view_universe_create_next)
        nextContainer = view.findViewById(ResourceIds.view_universe_create_next_container)
        next.let {
            it.text = getString(StringResourceIds.CREATE_NEW_VIEW_NEXT_BUTTON)
            // Starts disabled; it becomes enabled only once the name listener sees non-blank text.
            it.isEnabled = false
            it.setMinimumWidth(dpToPx(80))
        }

        avatar = view.findViewById(ResourceIds.iv_universe_create_feed_real_avatar)
        wallpaper = view.findViewById(ResourceIds.iv_universe_create_feed_bg)
        wallpaperEdit = view.findViewById(ResourceIds.iv_universe_wall_paper_edit)

        nameContainer = view.findViewById(ResourceIds.view_universe_create_name_enter_container)
        descContainer = view.findViewById(ResourceIds.view_universe_create_desc_enter_container)

        nameEdit = view.findViewById(ResourceIds.et_universe_create_name_enter)
        descEdit = view.findViewById(ResourceIds.ed_universe_create_desc_enter)
        nameCount = view.findViewById(ResourceIds.tv_universe_create_name_enter_count)
        descCount = view.findViewById(ResourceIds.tv_universe_create_desc_enter_count)

        nameAnchor = view.findViewById(ResourceIds.tv_universe_create_name_anchor)
        descAnchor = view.findViewById(ResourceIds.tv_universe_create_desc_anchor)
    }

    private fun initEvent() {

    }

    /**
     * A null or empty path makes the avatar transparent (alpha 0) and leaves the activity's
     * avatarPath unchanged. Otherwise it stores the path, makes the avatar visible and loads the
     * image.
     */
    private fun applyAvatar(path: String?) {
        if (path.isNullOrEmpty()) {
            avatar.alpha = 0f
            return
        }

        if (requireActivity() is FeedCreateActivity) {
            (requireActivity() as FeedCreateActivity).avatarPath = path
        }
        avatar.alpha = 1f

        // Turns the white color drawable into a bitmap and wraps it as a circular
        // RoundedBitmapDrawable, giving a white disc behind the avatar.
        val bitmap = BitmapCompressor.drawableToBitmap(getDrawableOrNull(ColorIds.white))
        val roundCorner = RoundedBitmapDrawableFactory.create(
            WmApp.appContext.resources,
            bitmap
        )
        roundCorner.isCircular = true
        Glide.with(requireContext()).load(path).into(object : DrawableImageViewTarget(avatar) {
            override fun setResource(resource: Drawable?) {
                super.setResource(resource)
                // Set only after Glide delivers the image, so the white disc appears together with
                // the loaded picture and not before.
                avatar.background = roundCorner
            }
        })
    }

    /**
     * Opens the gallery for images only, with no camera, single selection, cropping enabled and a
     * direct return after one pick.
     */
    fun pickAvatar() {
        PictureSelector.create(requireActivity())
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .isCamera(false)
            .selectionMode(1)
            .isEnableCrop(true)
            .isSingleDirectReturn(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onCancel() {
                    Logger.d("avatar edit onCancel")
                }

                override fun onResult(result: List<LocalMedia>?) {
                    Logger.d("avatar edit onResult start")
                    if (!result.isNullOrEmpty()) {
                        // Only the first selected item is used. Its cutPath is the cropped file,
                        // and a null cutPath hides the avatar through applyAvatar.
                        val media = result[0]
                        Logger.d("avatar edit onResult cut path[${media.cutPath}]")
                        applyAvatar(media.cutPath)
                    } else {
                        Logger.d("avatar edit onResult is null return")
                        return
                    }
                }
            })
    }

    /**
     * Unlike applyAvatar, a null or empty path returns without changing the view or the stored
     * backgroundPath, so an earlier wallpaper stays.
     */
    private fun applyWallpaper(path: String?) {
        if (path.isNullOrEmpty()) {
            return
        }
        if (requireActivity() is FeedCreateActivity) {
            (requireActivity() as FeedCreateActivity).backgroundPath = path
        }

        // Clips the wallpaper to 8dp rounded corners before the image loads.
        wallpaper.setRoundCornerOutline(dpToPx(8))
        Glide.with(requireContext()).load(path).into(object : DrawableImageViewTarget(wallpaper) {
            override fun setResource(resource: Drawable?) {
                super.setResource(resource)
                // Adds a white background once the image arrives, visible wherever the drawable
                // does not cover the view.
                wallpaper.background = ColorDrawable(getColorRes(ColorIds.white))
            }
        })
    }

    /**
     * Same picker setup as pickAvatar, except the crop is fixed to a 2:1 aspect ratio for the
     * wallpaper.
     */
    fun pickWallpaper() {
        PictureSelector.create(requireActivity())
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .isCamera(false)
            .selectionMode(1)
            .isEnableCrop(true)
            .withAspectRatio(2, 1)
            .isSingleDirectReturn(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onCancel() {
                    Logger.d("bg edit onCancel")
                }

                override fun onResult(result: List<LocalMedia>?) {
                    Logger.d("bg edit onResult start")
                    if (!result.isNullOrEmpty()) {
                        // Only the first result is used; an empty or null list just logs and
                        // leaves the current wallpaper.
                        val media = result[0]
                        Logger.d("bg edit onResult cut path[${media.cutPath}]")
                        applyWallpaper(media.cutPath)
                    } else {
                        Logger.d("bg edit onResult is null return")
                        return
                    }
                }
            })
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflated with attachToRoot false, since the fragment manager attaches the returned view
        // itself.
        val view = inflater.inflate(LayoutRes2.fragment_create_feed_universe, container, false)
        initView(view)
        initListener()
        initEvent()
        return view
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no Bundle to be recreated.
         */
        fun newInstance(): UniverseCreateFeedFragment = UniverseCreateFeedFragment()
    }

}
