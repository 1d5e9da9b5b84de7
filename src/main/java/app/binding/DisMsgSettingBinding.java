/*
 * Binds the bsdialog_dis_msg_setting layout, whose root is a LinearLayout holding eight
 * CusDisMsgSettingItem views: off, debug20s, min5, min10, min30, min60, hour24 and hour36. inflate
 * creates the tree, and bind resolves all eight by id and passes them to the constructor. getRoot
 * returns the LinearLayout. A missing item makes bind throw instead of returning a partly filled
 * binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.dismsg.CusDisMsgSettingItem;

public final class DisMsgSettingBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    /**
     * All option fields share one type, so only the id tells them apart. bind requires debug20s
     * just like the others.
     */
    @NonNull
    public final CusDisMsgSettingItem debug20s;

    @NonNull
    public final CusDisMsgSettingItem hour24;

    @NonNull
    public final CusDisMsgSettingItem hour36;

    @NonNull
    public final CusDisMsgSettingItem min10;

    @NonNull
    public final CusDisMsgSettingItem min30;

    @NonNull
    public final CusDisMsgSettingItem min5;

    @NonNull
    public final CusDisMsgSettingItem min60;

    @NonNull
    public final CusDisMsgSettingItem off;

    /**
     * Every parameter after root is a CusDisMsgSettingItem, so the compiler cannot catch a swapped
     * argument. The order must match the call at the end of bind.
     */
    public DisMsgSettingBinding(@NonNull LinearLayout root,
            @NonNull CusDisMsgSettingItem debug20s, @NonNull CusDisMsgSettingItem hour24,
            @NonNull CusDisMsgSettingItem hour36, @NonNull CusDisMsgSettingItem min10,
            @NonNull CusDisMsgSettingItem min30, @NonNull CusDisMsgSettingItem min5,
            @NonNull CusDisMsgSettingItem min60, @NonNull CusDisMsgSettingItem off) {
        this.root = root;
        this.debug20s = debug20s;
        this.hour24 = hour24;
        this.hour36 = hour36;
        this.min10 = min10;
        this.min30 = min30;
        this.min5 = min5;
        this.min60 = min60;
        this.off = off;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static DisMsgSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DisMsgSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only for layout params. The root returned here, not the parent, is what
        // bind receives.
        View root = inflater.inflate(LayoutRes2.bsdialog_dis_msg_setting, parent, false);
        // parent must be non-null when attachToParent is true, or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DisMsgSettingBinding bind(@NonNull View rootView) {
        // Required children are looked up in order; the first missing one breaks out with its id.
        int id;
        // Lookups run in the order debug_20s, hour_24, hour_36, min_10, min_30, min_5, min_60,
        // off. If both min_5 and off are missing, only min_5 is reported, because the block is
        // left at its first failure.
        missingId: {
            id = ResourceIds.debug_20s;
            CusDisMsgSettingItem debug20s = ViewBindings.findChildViewById(rootView, id);
            if (debug20s == null) {
                break missingId;
            }

            id = ResourceIds.hour_24;
            CusDisMsgSettingItem hour24 = ViewBindings.findChildViewById(rootView, id);
            if (hour24 == null) {
                break missingId;
            }

            id = ResourceIds.hour_36;
            CusDisMsgSettingItem hour36 = ViewBindings.findChildViewById(rootView, id);
            if (hour36 == null) {
                break missingId;
            }

            id = ResourceIds.min_10;
            CusDisMsgSettingItem min10 = ViewBindings.findChildViewById(rootView, id);
            if (min10 == null) {
                break missingId;
            }

            id = ResourceIds.min_30;
            CusDisMsgSettingItem min30 = ViewBindings.findChildViewById(rootView, id);
            if (min30 == null) {
                break missingId;
            }

            id = ResourceIds.min_5;
            CusDisMsgSettingItem min5 = ViewBindings.findChildViewById(rootView, id);
            if (min5 == null) {
                break missingId;
            }

            id = ResourceIds.min_60;
            CusDisMsgSettingItem min60 = ViewBindings.findChildViewById(rootView, id);
            if (min60 == null) {
                break missingId;
            }

            id = ResourceIds.off;
            CusDisMsgSettingItem off = ViewBindings.findChildViewById(rootView, id);
            if (off == null) {
                break missingId;
            }

            // The cast requires the bound root to be a LinearLayout. Argument positions must match
            // the constructor's parameter order.
            return new DisMsgSettingBinding((LinearLayout) rootView, debug20s, hour24, hour36,
                    min10, min30, min5, min60, off);
        }
        // id still holds the failing id here because each assignment runs before its lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
