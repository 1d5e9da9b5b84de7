/*
 * Shows the user's devices in a RecyclerView and keeps the list current. onCreateView inflates the
 * layout, attaches the adapter, observes DevicesViewModel.devices, requests a fetch and subscribes
 * to a bus event. More fetches follow when the fragment is shown again or the event carries true.
 * Each emitted list is deduplicated by deviceId before it reaches the adapter.
 */
package com.jalberio.im.component.setting.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res2.LayoutRes2
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.setting.MyDevicesActivity
import com.jalberio.im.component.setting.data.DevicesItemData
import com.jalberio.im.component.setting.model.DevicesViewModel

/**
 * A fragment representing a list of Items.
 */
class DeviceListFragment : Fragment() {
    /**
     * Stays 1 only when no arguments bundle is set; a bundle without the key makes getInt return
     * 0.
     */
    private var columnCount = 1
    private val model: DevicesViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            columnCount = it.getInt("column-count")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(LayoutRes2.fragment_my_devices_list, container, false)
        // initView must come before bindDevices, because updateDeviceList casts view.adapter to
        // MyDevicesAdapter.
        initView(view)
        bindDevices(view)
        initEvent()
        return view
    }

    /**
     * Covers show/hide transactions, where onCreateView is not called again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            model.fetchDevicesList()
        }
    }

    private fun initEvent() {
        // Bound to viewLifecycleOwner, so the subscription ends when the view is destroyed.
        LiveEventBus.get("event_my_device_state_changed", Boolean::class.java)
            .observe(viewLifecycleOwner) {
                if (it) {
                    model.fetchDevicesList()
                }
            }
    }

    private fun initView(view: View) {
        // All setup and updates are skipped unless the inflated root is itself a RecyclerView.
        if (view is RecyclerView) {
            view.layoutManager = LinearLayoutManager(view.context)
            // The host activity must be MyDevicesActivity, or the cast on the next line throws.
            view.adapter = MyDevicesAdapter()
            (view.adapter as MyDevicesAdapter).setListener(requireActivity() as MyDevicesActivity)
        }
    }

    private fun bindDevices(root: View) {
        model.devices.observe(viewLifecycleOwner) {
            updateDeviceList(root, it.toMutableList())
        }
        // Requested after the observer is attached, so the result reaches updateDeviceList.
        model.fetchDevicesList()
    }

    companion object {

        private fun updateDeviceList(view: View, devices: MutableList<DevicesItemData>?) {
            if (view is RecyclerView) {
                val adapter: MyDevicesAdapter = view.adapter as MyDevicesAdapter

                // A null or empty list clears the adapter instead.
                if (!devices.isNullOrEmpty()) {
                    // keep only the first entry per device id
                    val seen = HashSet<Any?>()
                    val list = mutableListOf<DevicesItemData>()
                    for (item in devices) {
                        // HashSet.add returns false for repeats, so ids A, B, A yield A then B,
                        // keeping first-seen order.
                        if (seen.add(item.deviceId)) {
                            list.add(item)
                        }
                    }
                    adapter.devices.clear()
                    adapter.setDevices(list.toMutableList())
                    adapter.notifyDataSetChanged()
                } else {
                    adapter.devices.clear()
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
