/*
 * Shows the user's devices as rows, each with an icon chosen from the device model, a name decoded
 * from Base64 bytes and a colored state label. devices starts empty and is replaced by setDevices.
 * A row click goes through the static onItemClick to the listener, if one is set. context is
 * captured from the inflated view in onCreateViewHolder, and bindDevice returns early while it is
 * null. Binding therefore depends on a holder having been created first. DeviceViewHolder throws
 * if any of its three views is missing from the layout.
 */
package com.jalberio.im.component.setting.ui;

import Peers.DeviceState;
import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalberio.im.component.setting.data.DevicesItemData;
import com.jalberio.im.component.utils.extension.ComponentExtKt;
import com.jalberio.im.component.utils.extension.ImageExtKt;
import com.jalberio.im.component.utils.extension.ThemeUtils;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.res2.ColorIds;
import app.res2.DrawableIds;
import app.res2.LayoutRes2;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;

import Peers.DesoConfig;

public final class MyDevicesAdapter extends RecyclerView.Adapter {

    /**
     * Starts as an empty list, so getItemCount is 0 until setDevices is called.
     */
    public List<DevicesItemData> devices = (List) (new ArrayList());
    
    /**
     * Optional. While null, row clicks do nothing.
     */
    public MyDevicesAdapter.OnDeviceClickListener listener;
    
    /**
     * Null until onCreateViewHolder runs. Each created holder overwrites it with the context of
     * its inflated view.
     */
    public Context context;

    /**
     * Reads adapter.listener at click time, so a listener set after the rows were bound still
     * receives clicks.
     */
    public static void onItemClick(MyDevicesAdapter adapter, DevicesItemData device, View view) {
        MyDevicesAdapter.OnDeviceClickListener clickListener = adapter.listener;
        if (clickListener != null) {
            clickListener.onDeviceClick(device);
        }
    }

    @NotNull
    public final List<DevicesItemData> getDevices() {
        return devices;
    }

    public void bindDevice(@NotNull final MyDevicesAdapter.DeviceViewHolder holder, int position) {
         Objects.requireNonNull(holder);
         // Returning here leaves the row showing whatever it held before.
         if (this.context == null) {
             return;
         }
         // The device is captured per bind, so the click lambda reports the device bound to this
         // row. A rebind installs a new click listener for the new device.
         final DevicesItemData device = (DevicesItemData) devices.get(position);
         holder.itemView.setOnClickListener(v -> onItemClick(this, device, v));

         // Icon by device model; models not listed show a phone
         Integer model = device.getModel();
         // A null model matches no branch and reaches the final else, so it also shows the phone
         // icon.
         if (model != null && model.intValue() == DesoConfig.PHONE) {
            ImageExtKt.loadDrawableRes(holder.getIcon(), DrawableIds.ic_device_phone);
         } else if (model != null && model.intValue() == DesoConfig.MOBILE) {
            ImageExtKt.loadDrawableRes(holder.getIcon(), DrawableIds.ic_device_phone);
         } else if (model != null && model.intValue() == DesoConfig.PC) {
            ImageExtKt.loadDrawableRes(holder.getIcon(), DrawableIds.ic_device_pc);
         } else if (model != null && model.intValue() == DesoConfig.DESKTOP) {
            ImageExtKt.loadDrawableRes(holder.getIcon(), DrawableIds.ic_device_pc);
         } else if (model != null && model.intValue() == DesoConfig.COMPUTER) {
            ImageExtKt.loadDrawableRes(holder.getIcon(), DrawableIds.ic_device_pc);
         } else if (model != null && model.intValue() == DesoConfig.WORKSTATION) {
            ImageExtKt.loadDrawableRes(holder.getIcon(), DrawableIds.ic_device_pc);
         } else if (model != null && model.intValue() == DesoConfig.TERMINAL) {
            ImageExtKt.loadDrawableRes(holder.getIcon(), DrawableIds.ic_device_pc);
         } else if (model != null && model.intValue() == DesoConfig.TABLET) {
            ImageExtKt.loadDrawableRes(holder.getIcon(), DrawableIds.ic_device_tablet);
         } else if (model != null && model.intValue() == DesoConfig.PAD) {
            ImageExtKt.loadDrawableRes(holder.getIcon(), DrawableIds.ic_device_tablet);
         } else if (model != null && model.intValue() == DesoConfig.LAPTOP) {
            ImageExtKt.loadDrawableRes(holder.getIcon(), DrawableIds.ic_device_laptop);
         } else if (model != null && model.intValue() == DesoConfig.NOTEBOOK) {
            ImageExtKt.loadDrawableRes(holder.getIcon(), DrawableIds.ic_device_laptop);
         } else if (model != null && model.intValue() == DesoConfig.NETBOOK) {
            ImageExtKt.loadDrawableRes(holder.getIcon(), DrawableIds.ic_device_laptop);
         } else {
            ImageExtKt.loadDrawableRes(holder.getIcon(), DrawableIds.ic_device_phone);
         }

         // The name field holds Base64 text, decoded with flags 0 (Base64.DEFAULT) into bytes and
         // then into a string. Input that is not valid Base64 makes Base64.decode throw
         // IllegalArgumentException.
         holder.getName().setText((CharSequence) ComponentExtKt.bytesToString(Base64.decode(device.getName(), 0)));

         // All four labels are looked up on every bind, even though at most one is used below.
         Resources onlineResources = Objects.requireNonNull(this.context).getResources();
         String onlineText = onlineResources != null ? onlineResources.getString(StringResourceIds.ONLINE) : null;
         Resources offlineResources = Objects.requireNonNull(this.context).getResources();
         String offlineText = offlineResources != null ? offlineResources.getString(StringResourceIds.OFFLINE) : null;
         Resources logoutResources = Objects.requireNonNull(this.context).getResources();
         String logoutText = logoutResources != null ? logoutResources.getString(StringResourceIds.LOGOUT_REQUESTED) : null;
         Resources currentResources = Objects.requireNonNull(this.context).getResources();
         String currentDeviceText = currentResources != null ? currentResources.getString(StringResourceIds.MY_DEVICES_CURRENT_DEVICE) : null;

         // The first matching state sets text and color and returns. A null state or one not
         // listed changes neither, so the label keeps what the holder showed before.
         Integer state = device.getState();
         if (state != null && state.intValue() == DeviceState.ONLINE) {
            holder.getState().setText(onlineText);
            // Online, offline and logout colors come from the context. Only the current-device
            // label takes its color from ThemeUtils.
            holder.getState().setTextColor(Objects.requireNonNull(this.context).getColor(ColorIds.green_2bcea0));
            return;
         }

         if (state != null && state.intValue() == DeviceState.OFFLINE) {
            holder.getState().setText(offlineText);
            holder.getState().setTextColor(Objects.requireNonNull(this.context).getColor(ColorIds.orange_ffab1c));
            return;
         }

         if (state != null && state.intValue() == DeviceState.LOGOUT_REQUESTED) {
            holder.getState().setText(logoutText);
            holder.getState().setTextColor(Objects.requireNonNull(this.context).getColor(ColorIds.red_error_f31629));
            return;
         }

         if (state != null && state.intValue() == DeviceState.CURRENT_DEVICE) {
            holder.getState().setText(currentDeviceText);
            holder.getState().setTextColor(ThemeUtils.getColor(ColorIds.secondary_text_color_2));
         }
    }

    @NotNull
    @Override
    public MyDevicesAdapter.DeviceViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
         Objects.requireNonNull(parent);
         View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.item_my_devices_list, parent, false);
         // Every created holder refreshes the shared context field, so the most recent parent's
         // context is the one bindDevice uses.
         this.context = view.getContext();
         return new MyDevicesAdapter.DeviceViewHolder(view);
    }

    public final void setDevices( final List<DevicesItemData> devices) {
        
        // Rejects null but sends no change notification. The caller must notify the adapter for
        // the list to redraw.
        Objects.requireNonNull(devices);
        this.devices = devices;
    }

    public final void setListener(@Nullable final MyDevicesAdapter.OnDeviceClickListener listener) {
        
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
       return devices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns DeviceViewHolder.
        bindDevice((MyDevicesAdapter.DeviceViewHolder) holder, position);       
    }

    public interface OnDeviceClickListener {       
        void onDeviceClick(@NotNull DevicesItemData device);
    }

    public final class DeviceViewHolder extends RecyclerView.ViewHolder {

        public final ImageView iconView;

        public final TextView nameView;
        public final TextView stateView;

        /**
         * Views are looked up in the order icon, name, state. The first one missing throws
         * NullPointerException, so the row layout must contain all three ids.
         */
        public DeviceViewHolder(@NotNull View itemView) {
            super(itemView);
            View found = itemView.findViewById(ResourceIds.iv_item_my_devices_list_device_icon);
            if (found != null) {
                this.iconView = (ImageView) found;
                found = itemView.findViewById(ResourceIds.tv_item_my_devices_list_device_name);
                if (found != null) {
                    this.nameView = (TextView) found;
                    found = itemView.findViewById(ResourceIds.tv_item_my_devices_list_device_state);
                    if (found != null) {
                        this.stateView = (TextView) found;
                    } else {
                         throw new NullPointerException("null cannot be cast to non-null type android.widget.TextView");
                    }
                } else {
                     throw new NullPointerException("null cannot be cast to non-null type android.widget.TextView");
                }
            } else {
                 throw new NullPointerException("null cannot be cast to non-null type android.widget.ImageView");
            }
        }

        public final TextView getState() {
            return this.stateView;
        }

        public final ImageView getIcon() {
            return this.iconView;
        }


        public final TextView getName() {
            return this.nameView;
        }
    }
}
