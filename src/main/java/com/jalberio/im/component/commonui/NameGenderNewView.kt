/*
 * Shows a user name beside a gender icon inflated from a layout. It remembers the last gender so
 * that a skin change can reload the matching themed drawable.
 */
package com.jalberio.im.component.commonui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.setVisibleIf
import constraint.SkinCompatConstraintLayout
import Peers.GenderConstants

class NameGenderNewView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SkinCompatConstraintLayout(context, attrs, defStyleAttr) {

    // Renamed on the JVM so that getName() below can stand beside the property.
    @get:JvmName("getNameView")
    lateinit var name: TextView
    lateinit var gender: ImageView
    /**
     * Holds the last value given to setGender; applySkin feeds it back, so the effect of
     * setGenderVisible lasts only until the next skin change.
     */
    private var genderInt: Int? = 0

    init {
        initView()
    }


    private fun initView() {
        // In the layout editor nothing is inflated, so name and gender stay uninitialised.
        if (isInEditMode) return
        val root = LayoutInflater.from(context)
            .inflate(LayoutRes2.cus_profile_name_gender_new_view, this)

        name = root.findViewById(ResourceIds.tv_pers_prof_username) as TextView
        gender = root.findViewById(ResourceIds.tv_pers_prof_gender) as ImageView

    }

    override fun applySkin() {
        super.applySkin()
        setGender(genderInt)
    }

    fun setName(content: String? = "") {
        // Each backslash-quote pair becomes a bare quote; null content leaves the text null.
        name.text = content?.replace("\\\"", "\"")
    }

    /** The view showing the name; callers read the shown name from it. */
    fun getName(): TextView = name

    fun setGender(genderLocal: Int? = null) {
        genderInt = genderLocal
        // Any value other than MALE or FEMALE, null included, hides the icon. The drawable is
        // looked up through ThemeUtils so that it follows the current skin.
        when (genderLocal) {
            GenderConstants.MALE -> {
                gender.setVisibleIf(true)
                gender.background = ThemeUtils.getDrawable(DrawableIds.ic_gender_male)
            }
            GenderConstants.FEMALE -> {
                gender.setVisibleIf(true)
                gender.background = ThemeUtils.getDrawable(DrawableIds.ic_gender_female)
            }
            else -> {
                gender.setVisibleIf(false)
            }
        }
    }

    fun setGenderVisible(visible:Boolean) {
        gender.setVisibleIf(visible)

    }
}
