/*
 * Binds a list of device entries to rows that each show an icon picked by device model, a name
 * decoded from Base64 into UTF-8 text, and a state label with its own color. The context used for
 * strings and colors is taken from the first inflated row view, so binding depends on
 * onCreateViewHolder having run first. Row clicks pass the bound item to the listener. The list is
 * swapped by assigning devices, which does not notify the RecyclerView by itself.
 */
package com.jalberio.im.component.setting.ui

import Peers.DesoConfig
import Peers.DeviceState
import android.content.Context
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.setting.data.DevicesItemData
import com.jalberio.im.component.utils.extension.toUtf8String
import com.jalberio.im.component.utils.extension.setImageRes

class DevicesListAdapter : RecyclerView.Adapter<DevicesListAdapter.ViewHolder>() {

    /**
     * Stays null until onCreateViewHolder sets it from an inflated row view; onBindViewHolder
     * reads it for resources and colors.
     */
    var context: Context? = null
    var listener: DeviceListItemClickListener? = null
    /**
     * Plain property with no setter logic, so the caller must notify the adapter after assigning a
     * new list.
     */
    var devices: List<DevicesItemData> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(LayoutRes2.item_my_devices_list, parent, false)
        this.context = view.context
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Without a context, binding returns before touching the row.
        val context = context ?: return

        val item = devices[position]

        // The listener is read when the click happens, not at bind time, so a listener assigned
        // later still receives clicks on rows already bound.
        holder.itemView.setOnClickListener {
            listener?.onDeviceItemClick(item)
        }

        // Models not listed in any branch fall through to else and get the phone icon, the same as
        // ANDROID_PHONE and IPHONE.
        when (item.model) {
            DesoConfig.ANDROID_PHONE,
            DesoConfig.IPHONE,
            -> {
                holder.icon.setImageRes(DrawableIds.ic_device_phone)
            }

            DesoConfig.IOS,
            DesoConfig.ANDROID,
            DesoConfig.WINDOWS_DESKTOP,
            DesoConfig.MAC,
            DesoConfig.LINUX_DESKTOP
                -> {
                holder.icon.setImageRes(DrawableIds.ic_device_pc)
            }

            DesoConfig.ANDROID_TABLET,
            DesoConfig.IPAD
                -> {
                holder.icon.setImageRes(DrawableIds.ic_device_tablet)
            }

            DesoConfig.LINUX_LAPTOP,
            DesoConfig.WINDOWS_LAPTOP,
            DesoConfig.MACBOOK
                -> {
                holder.icon.setImageRes(DrawableIds.ic_device_laptop)
            }

            else -> {
                holder.icon.setImageRes(DrawableIds.ic_device_phone)
            }
        }

        // The stored name is Base64 text, and its decoded bytes are read as UTF-8; Android's
        // Base64.decode throws IllegalArgumentException on malformed input.
        val deviceName = Base64.decode(item.name, Base64.DEFAULT)
        holder.name.text = deviceName.toUtf8String()


        val resources = context.resources
        val onlineText = resources?.getString(StringResourceIds.ONLINE)
        val offlineText = resources?.getString(StringResourceIds.OFFLINE)
        val logoutAttemptedText = resources?.getString(StringResourceIds.LOGOUT_REQUESTED)
        val currentDeviceText = resources?.getString(StringResourceIds.MY_DEVICES_CURRENT_DEVICE)

        // Each state sets both text and color, so a recycled row never keeps the other state's
        // color.
        when (item.state) {
            DeviceState.ONLINE -> {
                holder.state.text = onlineText
                holder.state.setTextColor(context.getColor(ColorIds.green_2bcea0))
            }

            DeviceState.OFFLINE -> {
                holder.state.text = offlineText
                holder.state.setTextColor(context.getColor(ColorIds.orange_ffab1c))
            }

            DeviceState.LOGOUT_REQUESTED -> {
                holder.state.text = logoutAttemptedText
                holder.state.setTextColor(context.getColor(ColorIds.red_error_f31629))
            }

            DeviceState.CURRENT -> {
                holder.state.text = currentDeviceText
                holder.state.setTextColor(context.getColor(ColorIds.gray_808083))
            }
        }
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    /**
     * The three views are looked up once when the holder is created and reused on every bind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(ResourceIds.iv_item_my_devices_list_device_icon)
        val name: TextView = view.findViewById(ResourceIds.tv_item_my_devices_list_device_name)
        val state: TextView = view.findViewById(ResourceIds.tv_item_my_devices_list_device_state)
    }

    interface DeviceListItemClickListener {
        fun onDeviceItemClick(device: DevicesItemData)
    }
}
