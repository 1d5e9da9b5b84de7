/*
 * Extends the uCrop crop screen with its own bar of cancel and choose buttons. After the base
 * onCreate builds the crop UI, this code hides the action bar and adds the inflated bar at the
 * bottom of the ucrop_photobox layout. Choose hands off to uCrop's cropAndSaveImage.
 */
package com.jalberio.im.component.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.RelativeLayout
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.resource.ViewIds
import com.yalantis.ucrop.UCropActivity
import timber.log.Timber

class ImageCropActivity : UCropActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        // Inflated without a parent, so the RelativeLayout params below, not those of the XML
        // root, decide where the bar is placed.
        val view = LayoutInflater.from(this).inflate(LayoutRes2.activity_layout_image_crop,null,false)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // This lookup depends on the layout that super.onCreate has already set, so it has to come
        // after that call.
        val layout = findViewById<RelativeLayout>(ViewIds.ucrop_photobox)
        layout.addView(view,params)

        view.findViewById<Button>(ResourceIds.bt_activity_image_crop_cancel).setOnClickListener{
            onBackPressed()
            finish()
            Timber.d("Image Crop Activity Finished")
        }
        view.findViewById<Button>(ResourceIds.bt_activity_image_crop_choose).setOnClickListener {
            cropAndSaveImage()
            Timber.d("Image Crop Activity Finished")
        }
    }
}
