/*
 * Lays out a name and a gender label side by side within a pixel width given by the caller, and
 * shrinks the name when the pair would not fit. Each setter measures the other view's current
 * content, and both setters set the name's width, so the later call decides it.
 */
package com.jalberio.im.component.commonui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setVisibleIf

@Deprecated("Use NameGenderNewView instead")
class NameGenderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    lateinit var name: TextView
    lateinit var gender: TextView

    /**
     * Each width is the screen width less fixed dp margins, worked out at first use of the
     * companion. On a 1080px screen at density 3, totalWidthNormal is 1080 minus 136dp (408px),
     * which gives 672px.
     */
    companion object {
        val totalWidthNormal =
            DimensionUtils.getScreenWidth() - 75.dpToPx() - 16.dpToPx() - 10.dpToPx() - 16.dpToPx() - 12.dpToPx() - 7.dpToPx()

        val totalWidthCodePage =
            DimensionUtils.getScreenWidth() - 16.dpToPx() - 15.dpToPx() - 75.dpToPx() - 10.dpToPx() - 16.dpToPx() - 16.dpToPx() - 14.dpToPx()

        val totalWidthInvitePage =
            DimensionUtils.getScreenWidth() - 40.dpToPx() - 40.dpToPx()
    }

    init {
        initView()
    }


    private fun initView() {
        val root = LayoutInflater.from(context)
            .inflate(LayoutRes2.cus_profile_name_gender_view, this)

        name = root.findViewById(ResourceIds.tv_pers_prof_username) as TextView
        gender = root.findViewById(ResourceIds.tv_pers_prof_gender) as TextView

    }

    fun setName(content: String, totalWidth: Int) {
        name.text = content

        val nameLength = name.paint.measureText(name.text.toString())
        // Measuring with spec 0, which means unspecified, gives the gender label's natural width;
        // a fixed 14dp is then added to it.
        gender.measure(0, 0)
        val genderWidth = gender.measuredWidth + 14.dpToPx()

        val lp = name.layoutParams

        // Worked example: with totalWidth 600, a 500px name and a 122px gender block sum to 622,
        // so the name is cut to 478px.
        if (nameLength + genderWidth <= totalWidth) {
            lp.width = nameLength.toInt()
            name.layoutParams = lp
        } else if (nameLength + genderWidth > totalWidth) {
            lp.width = totalWidth - genderWidth
            name.layoutParams = lp
        } else {
            lp.width = nameLength.toInt()
            name.layoutParams = lp
        }

    }

    fun setGender(content: String, totalWidth: Int) {
        // The name's natural width, padding included, comes from a measure with unspecified specs,
        // taken before the gender text changes.
        name.measure(0, 0)
        val nameWidth = name.measuredWidth
        gender.text = content
        val genderWidth = gender.paint.measureText(gender.text.toString()) + 14.dpToPx()
        if (nameWidth + genderWidth < totalWidth) {
            val lp = name.layoutParams
            lp.width = nameWidth
            name.layoutParams = lp
        } else {
            val lp = name.layoutParams
            lp.width = totalWidth - genderWidth.toInt()
            name.layoutParams = lp
        }
    }

    fun setGenderVisible(visible: Boolean) {
        gender.setVisibleIf(visible)

    }
}
