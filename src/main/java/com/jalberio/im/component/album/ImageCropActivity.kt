/*
 * Extends the uCrop crop screen with its own bottom bar. After uCrop builds its layout, the action
 * bar is hidden and a custom layout is inflated into uCrop's photo box; cancel goes back and
 * choose runs uCrop's crop-and-save.
 */
package com.jalberio.im.component.album

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.yalantis.ucrop.UCropActivity
import app.resource.ViewIds

class ImageCropActivity : UCropActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        val inflater = LayoutInflater.from(this)
        val layoutRoot =
            inflater.inflate(LayoutRes2.activity_layout_image_crop, null, false)

        val layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Pins the inflated bar to the bottom of the photo box. Because it is added after
        // super.onCreate set up the crop view, it is drawn on top of that view.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

        (findViewById<RelativeLayout>(ViewIds.ucrop_photobox)).addView(
            layoutRoot,
            layoutParams
        )
        layoutRoot.findViewById<TextView>(ResourceIds.bt_activity_image_crop_cancel)
            .setOnClickListener {
                // Cancel runs the normal back handling and then also calls finish.
                onBackPressed()
                finish()
            }

        layoutRoot.findViewById<TextView>(ResourceIds.bt_activity_image_crop_choose)
            .setOnClickListener {
                cropAndSaveImage()
            }
    }
}
