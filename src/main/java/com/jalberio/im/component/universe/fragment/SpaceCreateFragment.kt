/*
 * Runs the first step of a space-creation form, which collects a name, a description, an
 * announcement and an optional avatar image. onCreateView inflates the layout, initView binds
 * every view and the activity-scoped UniverseViewModel, and initListener then wires the handlers,
 * so binding must come first. Each text field shows a live UTF-8 byte count against its own limit,
 * and only the name field decides whether the next button is enabled. On next, the three texts are
 * copied onto the hosting SpaceCreateActivity before it moves to its next page. A cropped image
 * chosen in the picker is stored on that activity and loaded into the avatar view through Glide.
 */
package com.jalberio.im.component.universe.fragment

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import logging.Logger
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.jalberio.im.component.album.PictureSelector
import com.jalberio.im.component.album.config.PictureMimeType
import com.jalberio.im.component.album.engine.GlideEngine
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.album.listener.OnResultCallbackListener
import com.jalberio.im.component.commonui.CommonButton
import com.jalberio.im.component.profile.InputLengthFilter
import com.jalberio.im.component.universe.SpaceCreateActivity
import com.jalberio.im.component.universe.model.UniverseViewModel
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.getColorRes
import com.jalberio.im.component.utils.extension.isOverflowingLines
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.simulateTouch
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.core.BaseKeyboardFragment

/**
 * Expects to be hosted by SpaceCreateActivity, because onNextClicked casts the host activity to
 * that type without checking it.
 */
class SpaceCreateFragment : BaseKeyboardFragment() {
    companion object Factory {
        /**
         * Returns a bare instance with no arguments bundle, so nothing is carried over from the
         * caller.
         */
        fun create() : SpaceCreateFragment{
            return SpaceCreateFragment()
        }
    }

    lateinit var nameContainer: View
    lateinit var descContainer : View
    lateinit var rootView : View
    lateinit var scrollView: ScrollView

    lateinit var nextButton : CommonButton
    lateinit var nextContainer : View
    lateinit var avatarContainer: View

    lateinit var nameAnchor : TextView
    lateinit var descAnchor : TextView
    lateinit var avatar : ImageView

    lateinit var nameEdit : EditText
    lateinit var descEdit : EditText

    lateinit var announceEdit : EditText
    lateinit var announceContainer : View

    lateinit var nameCount : TextView
    lateinit var descCount : TextView
    lateinit var annoCount : TextView

    lateinit var annoAnchor : TextView
    /**
     * Fetched from the activity's ViewModelProvider, so any other fragment in the same activity
     * that asks for this class gets the same instance.
     */
    lateinit var viewModel: UniverseViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val view = inflater.inflate(LayoutRes2.fragment_create_universe,container,false)
        // initView must run before initListener, since the listeners read lateinit views that
        // would otherwise throw UninitializedPropertyAccessException.
        initView(view)
        initListener()
        initEvent()
        return view
    }

    private fun initEvent() {
    }

    private fun initListener() {
        nextButton.setOnClickListener {
            onNextClicked()
        }

        val nameField = nameEdit
        nameField.setOnFocusChangeListener { _, hasFocus ->
            onNameFocusChanged(
                hasFocus
            )
        }
        // The counter starts from whatever text the field already holds, which is empty on a fresh
        // inflate and shows "0/63". The count is in UTF-8 bytes, not characters; for example,
        // "héllo" shows 6/63 because é takes two bytes.
        InputLengthFilter.applyLengthFilterWithToast(nameField, 63, "")
        nameCount.text = "${nameField.text.toString().stringToUtf8Bytes().size}/63"
        // Each edit refreshes the byte counter and re-evaluates whether the next button is
        // enabled.
        nameField.addTextChangeListener { input: String -> onNameTextChanged(input) }
        // The handler returns false, so the editor's own handling of the IME action still runs
        // after the simulated touch.
        nameField.setOnEditorActionListener { _, actionId, _ -> onNameEditorAction(actionId) }

        // Desc
        descContainer.setOnClickListener { onDescContainerClick() }
        val descField = descEdit
        descField.setOnFocusChangeListener { _, hasFocus ->
            onDescFocusChanged(hasFocus)
        }
        // Unlike the name field, this uses the plain length filter without a toast, with a limit
        // of 200.
        InputLengthFilter.applyLengthFilter(descField, 200)
        descCount.text = "${descField.text.toString().stringToUtf8Bytes().size}/200"

        descField.addTextChangeListener { input: String -> onDescTextChanged(input) }

        // While the text overflows, touches on the description field scroll its own content rather
        // than the surrounding scroll view.
        descField.setOnTouchListener { view, event -> onEditTextTouch(descField, view, event) }
        descField.setOnEditorActionListener { _, actionId, _ -> onDescEditorAction(actionId) }

        // Announcement
        announceContainer.setOnClickListener { onAnnounceContainerClick() }
        val announceField = announceEdit
        announceField.setOnFocusChangeListener { _, hasFocus ->
            onAnnounceFocusChanged(
                hasFocus
            )
        }
        // The announcement has the largest limit here, 600, and its counter starts from the
        // current text.
        InputLengthFilter.applyLengthFilter(announceField, 600)
        annoCount.text = "${announceField.text.toString().stringToUtf8Bytes().size}/600"
        // The field is passed in so that its line count can be read after each change.
        announceField.addTextChangeListener { onAnnounceTextChanged(announceField, it) }
        announceField.setOnTouchListener { view, event -> onAnnounceTouch(announceField, view, event) }

        avatarContainer.setThrottledClick {
            onAvatarClicked()
        }
    }

    private fun initView(root: View) {
        viewModel = ViewModelProvider(requireActivity()).get(UniverseViewModel::class.java)
        rootView = root.findViewById(ResourceIds.root)
        scrollView = root.findViewById(ResourceIds.sv_universe_create_activity)

        nextButton = root.findViewById(ResourceIds.view_universe_create_next)
        nextContainer = root.findViewById(ResourceIds.view_universe_create_next_container)
        nextButton.apply {
            text = getString(StringResourceIds.CREATE_NEW_VIEW_NEXT_BUTTON)
            // The button starts disabled, and only onNameTextChanged turns it on once the name
            // contains non-blank text.
            isEnabled = false
            // The minimum width is converted from 80 dp to pixels for the current screen density.
            minimumWidth = 80.dpToPx()
        }

        avatar = root.findViewById(ResourceIds.iv_universe_create_avatar)
        avatarContainer = root.findViewById(ResourceIds.iv_universe_create_avatar_container)

        nameContainer = root.findViewById(ResourceIds.view_universe_create_name_enter_container)
        descContainer = root.findViewById(ResourceIds.view_universe_create_desc_enter_container)
        announceContainer = root.findViewById(ResourceIds.view_universe_create_announce_enter_container)

        nameEdit = root.findViewById(ResourceIds.et_universe_create_name_enter)
        descEdit = root.findViewById(ResourceIds.ed_universe_create_desc_enter)
        announceEdit = root.findViewById(ResourceIds.ed_universe_create_announce_enter)

        nameCount = root.findViewById(ResourceIds.tv_universe_create_name_enter_count)
        descCount = root.findViewById(ResourceIds.tv_universe_create_desc_enter_count)
        annoCount = root.findViewById(ResourceIds.tv_universe_create_anno_enter_count)

        nameAnchor = root.findViewById(ResourceIds.tv_universe_create_name_anchor)
        descAnchor = root.findViewById(ResourceIds.tv_universe_create_desc_anchor)
        annoAnchor = root.findViewById(ResourceIds.tv_universe_create_anno_anchor)
    }

    private fun onNameFocusChanged(hasFocus: Boolean) {
        nameContainer.isSelected = hasFocus
    }

    private fun onNameTextChanged(input : String) {
        val sizeInUtf8 = input.stringToUtf8Bytes().size
        nameCount.text = "$sizeInUtf8/63"
        // Whitespace is trimmed before the check, so "   " leaves the button disabled while " a "
        // enables it.
        nextButton.isEnabled = input.trim().isNotEmpty()
    }

    private fun onNameEditorAction(actionId: Int): Boolean {
        if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_NEXT) {
            // IME "next" moves into the description by simulating a touch on it, instead of
            // relying on the default focus search.
            simulateTouch(descEdit)
        }
        return false
    }

    private fun onDescContainerClick() {
        // Tapping anywhere in the container focuses the field and opens the soft keyboard, not
        // just tapping the text itself.
        descEdit.requestFocus()
        KeyboardUtils.showKeyboard(descEdit)
    }

    private fun onDescFocusChanged(hasFocus: Boolean) {
        descContainer.isSelected = hasFocus
    }

    private fun onDescTextChanged(input: String) {
        val sizeInUtf8 = input.stringToUtf8Bytes().size
        descCount.text = "$sizeInUtf8/200"
    }

    // Lets the edit text scroll its own content instead of the parent while it overflows.
    private fun onEditTextTouch(editText: EditText, view: View, event: MotionEvent): Boolean {
        // While the content is taller than the field, the parents are told not to intercept, so a
        // drag scrolls the text itself. On ACTION_UP the request is lifted, so the next gesture
        // can scroll the outer view again. Returning false lets the EditText keep handling the
        // touch for cursor placement and selection.
        if (view == editText && editText.isOverflowingLines()) {
            editText.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action == MotionEvent.ACTION_UP) {
                editText.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return false
    }

    private fun onDescEditorAction(actionId: Int): Boolean {
        if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_NEXT) {
            // Chains "next" from the description to the announcement field, the same way the name
            // field chains to the description.
            simulateTouch(announceEdit)
        }
        return false
    }

    private fun onAnnounceContainerClick() {
        announceEdit.requestFocus()
        KeyboardUtils.showKeyboard(announceEdit)
    }

    private fun onAnnounceFocusChanged(hasFocus: Boolean) {
        announceContainer.isSelected = hasFocus
    }

    private fun onAnnounceTextChanged(announceEdit: EditText, input: String) {
        val sizeInUtf8 = input.stringToUtf8Bytes().size
        annoCount.text = "$sizeInUtf8/600"

        // Once the announcement wraps past three lines, onAnnounceLaidOut is posted to the
        // container's queue, so it runs after the current text change has been handled.
        if (announceEdit.lineCount > 3) {
            announceContainer.post {
                onAnnounceLaidOut()
            }
        }
    }

    private fun onAnnounceLaidOut() {
    }

    private fun onAnnounceTouch(editText: EditText, view: View, event: MotionEvent): Boolean {
        // This applies the same overflow and intercept rule as onEditTextTouch, here for the
        // announcement field.
        if (view == editText && editText.isOverflowingLines()) {
            editText.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action == MotionEvent.ACTION_UP) {
                editText.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return false
    }



    private fun onNextClicked() {
        // Only a truly empty name is rejected here. A blank name cannot reach this point through
        // the button, because the button stays disabled for it.
        if (nameEdit.text.isNullOrEmpty()) {
            showToast(StringResourceIds.NAME_IS_EMPTY)
            return
        }
        (requireActivity() as SpaceCreateActivity).apply {
            communityName = nameEdit.text.toString()
            description = descEdit.text.toString()
            announcement = announceEdit.text.toString()
            goToNextPage()
        }
    }

    private fun onAvatarClicked() {
        openAvatarPicker()
    }

    private fun showAvatar(path : String?) {

        // A null path, for example a pick with no crop output, leaves the current avatar
        // untouched.
        if (path == null) return

        // The avatar gets 8 dp rounded corners and a fixed 75 by 75 dp size. The layout params are
        // edited in place, so the new size takes effect on the view's next layout pass.
        avatar.setRoundCornerOutline(8.dpToPx())
        avatar.run {
            layoutParams.width = 75.dpToPx()
            layoutParams.height = 75.dpToPx()
        }
        // Here the host type is checked before the avatar path is stored, unlike the unconditional
        // cast in onNextClicked.
        if (requireActivity() is SpaceCreateActivity) {
            (requireActivity() as SpaceCreateActivity).avatarUrl = path
        }

        // The target's setResource is overridden so that each delivered drawable is set through
        // the normal path and a white background is placed behind it, which shows through any
        // transparent areas of the image.
        Glide.with(requireContext()).load(path).into(object:DrawableImageViewTarget(avatar){
            fun setResourceOnWhite(drawable: Drawable?) {
                super.setResource(drawable)
                val colorDrawable = ColorDrawable(getColorRes(ColorIds.white))
                avatar.background = colorDrawable
            }

            override fun setResource(resource: Drawable?) {
                setResourceOnWhite(resource)
            }

        })

    }

    /**
     * The picker is limited to images, with the camera off, single selection (mode 1), cropping
     * on, and a direct return after one pick.
     */
    private fun openAvatarPicker() {
        // Open avatar picker.
        PictureSelector.create(requireActivity())
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine()).isCamera(false)
            .selectionMode(1).isEnableCrop(true)
            .isSingleDirectReturn(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>?) {
                    Logger.d("avatar edit onResult start")
                    // A null or empty result is logged and ignored, so the avatar and the
                    // activity's stored path stay as they were.
                    if (result == null || result.isEmpty()) {
                        Logger.d("avatar edit onResult is null return")
                        return
                    }
                    // Only the first item's crop output path is used, and that path may be null,
                    // which showAvatar handles by returning early.
                    val imagePath =  result[0].cutPath
                    Logger.d("avatar edit onResult cut path[${imagePath}]")
                    showAvatar(imagePath)
                }

                override fun onCancel() {
                    Logger.d("avatar edit onCancel")
                }

            })
    }

}
