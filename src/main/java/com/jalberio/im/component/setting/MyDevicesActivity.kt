/*
 * Shows the device list screen with a back button and, when the adapter reports a click, slides a
 * detail fragment for that device into the fragment container. The transaction goes onto the back
 * stack, so a back press first pops the detail and returns to the list.
 */
package com.jalberio.im.component.setting

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentContainerView
import com.jalberio.im.component.setting.data.DevicesItemData
import com.jalberio.im.component.setting.ui.DeviceDetailFragment
import com.jalberio.im.component.setting.ui.MyDevicesAdapter
import com.jalberio.im.core.BaseActivity
import app.res2.AnimRes
import app.res2.LayoutRes2
import app.res2.ResourceIds

class MyDevicesActivity : BaseActivity(), MyDevicesAdapter.OnDeviceClickListener {
    lateinit var back: View
    lateinit var fragmentContainer: FragmentContainerView

    private fun onBackClicked(view: View) = onBackPressed()

    private fun initView() {
        back = findViewById(ResourceIds.view_activity_title_back)
        fragmentContainer = findViewById(ResourceIds.view_fragment_container)
    }

    private fun bindBackClick() {
        back.setOnClickListener { onBackClicked(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_my_devices)

        initView()
        bindBackClick()
    }

    /**
     * A null deviceId is passed on as an empty string, and the second argument is always empty.
     */
    override fun onDeviceClick(device: DevicesItemData) {
        device.toTitle()
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                AnimRes.anim_enter_from_right,
                AnimRes.anim_exit_to_left,
                AnimRes.anim_enter_from_left,
                AnimRes.anim_exit_to_right
            )
            .replace(
                ResourceIds.view_fragment_container,
                DeviceDetailFragment.newInstance(device.deviceId ?: "", "")
            )
            .addToBackStack(null)
            .commitAllowingStateLoss() //解决问题：IllegalStateException: Can not perform this action after onSaveInstanceState
    }
}
