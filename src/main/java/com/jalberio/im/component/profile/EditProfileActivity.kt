/*
 * Lets the signed-in user edit their display name, gender, region and avatar, then uploads the
 * result. onCreate reads a ProfileData passed in the intent, fills the views from it, and wires
 * the handlers. Gender and region open CommonPickerDialog lists that come from ProfileViewModel.
 * The avatar opens a photo picker after an EasyPermissions check. Edits turn on the save button's
 * selected state, and saveProfile copies the view contents back into profileData before handing it
 * to ProfileRepository and finishing. The containers' selected flags mark the active field; focus
 * changes and onDismiss reset them.
 */
package com.jalberio.im.component.profile

import android.Manifest
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.jalberio.im.component.album.PictureSelector
import com.jalberio.im.component.album.config.PictureMimeType
import com.jalberio.im.component.album.engine.GlideEngine
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.album.listener.OnResultCallbackListener
import com.jalberio.im.component.commonui.CommonButton
import com.jalberio.im.component.commonui.dialog.CommonPickerDialog
import com.jalberio.im.component.commonui.textview.UidView
import com.jalberio.im.component.profile.data.ProfileData
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.profile.model.ProfileViewModel
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setThrottledClickListener
import com.jalberio.im.component.utils.extension.setSelfAvatar
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.component.utils.extension.showSucceededToast
import com.jalberio.im.component.utils.extension.showToastMessage
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.core.BaseActivity
import logging.Logger
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import pub.devrel.easypermissions.EasyPermissions
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.LoginRepository
import wm.widget.ScrollViewIntercepted
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

class EditProfileActivity : BaseActivity(), EasyPermissions.PermissionCallbacks, DialogInterface.OnDismissListener {
    /**
     * Gender choices for the picker, with the unset label inserted at index 0; null until a gender
     * list has been observed.
     */
    private var genderOptions: Array<String>? = null

    lateinit var fullName: EditText

    lateinit var fullNameContainer: View

    lateinit var nameCount: TextView

    lateinit var gender: TextView

    lateinit var region: TextView

    lateinit var genderContainer: View

    lateinit var regionContainer: View

    /**
     * Region choices in the same layout as genderOptions, filled only by the locationList
     * observer.
     */
    private var locationOptions: Array<String>? = null

    lateinit var save: CommonButton

    lateinit var avatar: CircleImageView

    lateinit var uid: UidView

    private val viewModel: ProfileViewModel by viewModels()

    /**
     * Profile passed by the caller. If the intent carries none, it stays null, so saveProfile's
     * safe calls skip every field update and null is passed to the upload.
     */
    private var profileData: ProfileData? = null

    private lateinit var scrollBounce: ScrollViewIntercepted

    lateinit var avatarContainer: View

    /**
     * Only an "intent_object" extra that is a ProfileData is kept; any other type leaves
     * profileData null.
     */
    private fun readIntentData() {
        if (intent.hasExtra("intent_object")) {
            val obj = intent.getSerializableExtra("intent_object")
            if (obj != null && obj is ProfileData) {
                profileData = obj
            }
        }
    }

    private fun accessPhotos() {
        // From API 33 (TIRAMISU) storage reads are split into media permissions, so images and
        // video are requested there; older versions ask for READ_EXTERNAL_STORAGE.
        val permissions =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
                )
            } else {
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        if (EasyPermissions.hasPermissions(this, *permissions)) {
            openGallery()
        } else {
            // Request code 2 must match the checks in onPermissionsGranted and
            // onPermissionsDenied; in this branch the gallery opens from the granted callback, not
            // here.
            EasyPermissions.requestPermissions(
                this,
                "Accessing photos needs permission",
                2,
                *permissions
            )
            Logger.d("Ready to access album photos but no permissions")
        }
    }

    /**
     * Builds genderOptions with the unset label first and preselects the current text. For
     * example, list [Male, Female] gives [Unset, Male, Female]. If the text matches Female,
     * position 2 is preselected; an unmatched text gives -1, which falls back to 0. A null or
     * empty list shows nothing.
     */
    private fun showGenderPicker(profileOptionList: Array<String>?) {
        if (!profileOptionList.isNullOrEmpty()) {
            val options_ = profileOptionList.toMutableList()
            options_.add(0, getString(StringResourceIds.UNSET_BUTTON))
            genderOptions = options_.toTypedArray()
            val selectPosition = genderOptions!!.indexOf(gender.text)
            val pickerDialog = CommonPickerDialog(
                gender,
                genderOptions,
                if (selectPosition < 0) 0 else selectPosition
            )
            val supportFragmentManager = supportFragmentManager
            // Tag "1" names the gender picker; the region picker uses "2".
            pickerDialog.showDialogIfNotShown(supportFragmentManager, "1")
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_edit_profile)

        // Must run before the views are filled, since the setText calls below read profileData.
        readIntentData()


        fullName = findViewById(ResourceIds.et_activity_edit_profile_full_name)
        fullNameContainer = findViewById(ResourceIds.view_activity_edit_profile_full_name_container)
        nameCount = findViewById(ResourceIds.tv_content_count)
        avatarContainer = findViewById(ResourceIds.view_activity_edit_profile_avatar)
        val back = findViewById<View>(ResourceIds.view_activity_title_back)
        gender = findViewById(ResourceIds.tv_activity_edit_profile_set_gender)
        region = findViewById(ResourceIds.tv_activity_edit_profile_set_region)
        genderContainer = findViewById(ResourceIds.view_activity_edit_profile_set_gender_container)
        regionContainer = findViewById(ResourceIds.view_activity_edit_profile_set_region_container)
        save = findViewById(ResourceIds.bt_edit_profile_activity_save)
        save.text = getString(StringResourceIds.SAVE_BUTTON)
        save.isSelected = false
        avatar = findViewById(ResourceIds.iv_activity_edit_profile_avatar)
        setSelfAvatar(avatar)
        uid = findViewById(ResourceIds.tv_activity_edit_profile_uid)
        scrollBounce = findViewById(ResourceIds.scroll_bounce)
        OverScrollDecoratorHelper.setUpOverScroll(scrollBounce)

        // Empty when there is no profile or no name, so the byte counter below starts at 0/63.
        fullName.setText(if ((profileData as ProfileData?)?.name != null) (profileData as ProfileData?)?.name else "")
        val loginRepository = LoginRepository
        // The UID view is set only when the login repository holds a non-empty uid; otherwise it
        // keeps its layout text.
        if (!TextUtils.isEmpty(loginRepository.uid)) {
            uid.text = loginRepository.uid
        }
        // When the localized value is empty, the unset label is shown; saveProfile maps that label
        // back to "".
        gender.text = if (!profileData?.genderLocal.isNullOrEmpty()) profileData?.genderLocal else getString(
            StringResourceIds.UNSET_BUTTON
        )
        region.text =
            if (!profileData?.locationLocal.isNullOrEmpty()) profileData?.locationLocal else getString(
                StringResourceIds.UNSET_BUTTON
            )
        // Preloads the gender options so the first tap can show the picker at once; the click
        // handler fetches again if they are still null.
        viewModel.genderList.observe(this) { profileOptionList ->
            if (!profileOptionList.isNullOrEmpty()) {
                val options_ = profileOptionList.toMutableList()
                options_.add(0, getString(StringResourceIds.UNSET_BUTTON))
                genderOptions = options_.toTypedArray()

            }
        }
        viewModel.fetchGenderList()
        // Unlike gender, each location list that arrives opens the region picker directly, so the
        // fetchLocationList call in the region click handler is what shows this dialog.
        viewModel.locationList.observe(this) { profileOptionList ->
            run {
                if (!profileOptionList.isNullOrEmpty()) {
                    // The +1 offsets for the unset label inserted at 0. For example, [A, B, C]
                    // with text B gives 1+1=2, and [Unset, A, B, C] has B at 2; unmatched text
                    // gives -1+1=0, the unset entry.
                    val selectPosition = profileOptionList.indexOf(region.text) + 1
                    var options_ = profileOptionList.toMutableList()
                    options_.add(0, getString(StringResourceIds.UNSET_BUTTON))
                    locationOptions = options_.toTypedArray()

                    val pickerDialog = CommonPickerDialog(
                        region,
                        locationOptions,
                        if (selectPosition < 0) 0 else selectPosition
                    )
                    val supportFragmentManager = supportFragmentManager
                    pickerDialog.showDialogIfNotShown(supportFragmentManager, "2")
                }
            }
        }


        // Any non-null payload, true or false alike, marks save as selected.
        val profileChangedObserver = Observer<Boolean> { isProfileChanged ->
            if (isProfileChanged != null) {
                save.isSelected = true
            }
        }
        observeEvent(
            "osne_event_contact_profile_changed", Boolean::class.java, profileChangedObserver
        )
        avatarContainer.setThrottledClickListener {


            accessPhotos()
        }
        gender.setThrottledClickListener {
            // Clearing focus fires the focus listener below. The flags are then set so only the
            // gender container stays highlighted while the picker is up; onDismiss clears them.
            fullName.clearFocus()
            fullNameContainer.isSelected = false
            regionContainer.isSelected = false
            genderContainer.isSelected = true
            if (genderOptions != null && genderOptions!!.isNotEmpty()) {
                val selectPosition = genderOptions!!.indexOf(gender.text)
                val pickerDialog = CommonPickerDialog(
                    gender,
                    genderOptions,
                    if (selectPosition < 0) 0 else selectPosition
                )
                val supportFragmentManager = supportFragmentManager
                pickerDialog.showDialogIfNotShown(supportFragmentManager, "1")
            } else {
                // Each time this branch runs it registers another observer on genderList;
                // showGenderPicker opens the dialog once the fetched list arrives.
                viewModel.genderList.observe(this) { profileOptionList -> showGenderPicker(profileOptionList) }
                viewModel.fetchGenderList()

            }
        }
        region.setThrottledClickListener {
            fullName.clearFocus()
            fullNameContainer.isSelected = false
            genderContainer.isSelected = false
            regionContainer.isSelected = true
            viewModel.fetchLocationList()

        }
        back.setOnClickListener { _: View? -> onBackPressed() }
        // Passes the two TextViews whose current text saveProfile turns into gender and region
        // values.
        save.setOnClickListener { if (save.enabled()) saveProfile(gender, region) }
        fullName.onFocusChangeListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
            fullNameContainer.isSelected = hasFocus
            if (hasFocus) {
                genderContainer.isSelected = false
                regionContainer.isSelected = false
            }
        }
        // The name is limited to 63 bytes in UTF-8
        InputLengthFilter.applyLengthFilter(fullName, 63)
        // Counts UTF-8 bytes, not characters. For example, "héllo" shows 6/63 because é takes two
        // bytes.
        nameCount.text = "${fullName.text.toString().stringToUtf8Bytes().size}/63"
        fullName.addTextChangeListener {
            nameCount.text = "${it.stringToUtf8Bytes().size}/63"
            // Selection follows only the trimmed name, so clearing the name deselects save even
            // after an avatar change.
            save.isSelected = it.trim().isNotEmpty()
        }
    }

    /**
     * Clears the gender and region highlights set by their click handlers.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        genderContainer.isSelected = false
        regionContainer.isSelected = false
    }

    override fun onPermissionsDenied(
        requestCode: Int,
        perms: List<String>
    ) {
        // Only request code 2, the photo request, is handled; a denial shows a toast and nothing
        // else.
        if (requestCode == 2) {
            showToastMessage(
                "Permissions needed to access photos"
            )
        }
    }

    override fun onPermissionsGranted(
        requestCode: Int,
        perms: List<String>
    ) {
        if (requestCode == 2) {
            openGallery()
        }
    }


    /**
     * Opens an image-only gallery with cropping enabled; the chosen media comes back through the
     * callback below.
     */
    private fun openGallery() {
        PictureSelector
            .create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .selectionMode(1)
            .isEnableCrop(true)
            .isSingleDirectReturn(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>?) {
                    if (result.isNullOrEmpty()) {
                        return
                    }
                    val media = result[0]
                    //保存选择的图片地址，以供上传时用
                    //single selector
                    val path = media.cutPath
                    if (path == null) {
                        return
                    }
                    // The path is kept in the avatar's tag, which saveProfile passes to
                    // uploadSelfAvatar; if no image was picked, the tag as it stands is passed.
                    avatar.tag = path
                    Glide.with(avatar).load(path).into(avatar)
                    save.isSelected = true

                }

                // Cancelling leaves the avatar and save state as they were.
                override fun onCancel() {

                }
            })

    }


    private fun saveProfile(
        genderTextView: TextView,
        regionTextView: TextView
    ) {
        // The unset label maps back to "", so an unset gender or region is saved as empty and
        // looked up as "".
        val genderString = if ((genderTextView.text.toString() == getString(StringResourceIds.UNSET_BUTTON))) "" else genderTextView.text.toString()
        val regionString = if ((regionTextView.text.toString() == getString(StringResourceIds.UNSET_BUTTON))) "" else regionTextView.text.toString()

        val fullNameString = fullName.text.toString().trimStart().trimEnd()

        profileData?.name = fullNameString
        // Gender and location are stored twice: as the id that ProfileRepository finds for the
        // name, and as the localized name itself.
        profileData?.gender = ProfileRepository.getGenderIdByName(genderString)
        profileData?.genderLocal = genderString
        profileData?.location = ProfileRepository.getLocationIdByName(regionString)
        profileData?.locationLocal = regionString


        // No result from either upload is checked here; the activity finishes and the success
        // toast shows once both calls return.
        ProfileRepository.uploadProfileWithoutCommunity(profileData)
        ProfileRepository.uploadSelfAvatar(avatar.tag)
        Logger.d("Save success profile:$profileData")
        finish()
        showSucceededToast(
            true
        )
    }


    /**
     * A touch that reaches the activity hides the keyboard and drops name focus, which also
     * removes the name container's highlight through the focus listener.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        KeyboardUtils.hideKeyboard(
            this
        )
        fullName.clearFocus()
        return super.onTouchEvent(event)
    }

}
