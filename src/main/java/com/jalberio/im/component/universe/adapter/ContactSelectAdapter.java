/*
 * Builds an indexed contact picker on IndexableAdapter. Title rows show an index string, and
 * content rows show a contact's avatar, name and check icon. Tapping a row toggles the contact's
 * checked flag, swaps the icon, adjusts selectedCount and passes the new count to the
 * onSelectionChanged callback given to the constructor. Contacts marked checkedGray show a gray
 * check and ignore taps. Within this class selectedCount changes only in onItemClick, so it counts
 * toggles made here, starting from zero.
 */
package com.jalberio.im.component.universe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalberio.im.component.chat.data.Contact;
import com.jalberio.im.component.commonui.recyclerview.indexable.IndexableAdapter;
import com.jalberio.im.component.commonui.recyclerview.indexable.IndexableEntity;
import com.jalberio.im.component.utils.extension.ComponentExtKt;
import com.jalberio.im.component.utils.extension.ImageExtKt;
import com.jalberio.im.component.utils.extension.MessageExtKt;
import com.jalberio.im.component.utils.extension.RelationUtils;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.res2.DrawableIds;
import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class ContactSelectAdapter extends IndexableAdapter {
    
    /**
     * Starts at 0. Contacts that arrive already checked are not counted until they are tapped.
     */
    public int selectedCount;

    /**
     * Called with the updated selectedCount after every toggle, never for gray contacts.
     */
    public Function1<? super Integer, Unit> onSelectionChanged;

    public ContactSelectAdapter(@NotNull Function1<? super Integer, Unit> onSelectionChanged) {
        Objects.requireNonNull(onSelectionChanged);
        this.onSelectionChanged = onSelectionChanged;
    }

    /**
     * Gray contacts are ignored. Otherwise the flag flips and the count moves by one. For example,
     * with a count of 2, tapping an unchecked contact sets it checked, raises the count to 3 and
     * invokes the callback with 3. Clearing any Glide request on the icon first keeps an earlier
     * load from replacing the new drawable.
     */
    public static void onItemClick(Contact contact, ContactSelectAdapter.ContactViewHolder holder, ContactSelectAdapter adapter, View view) {
        if (!contact.getCheckedGray()) {
            if (contact.isChecked()) {
                contact.setChecked(false);
                Glide.with(holder.getCheckIcon()).clear(holder.getCheckIcon());
                ImageView icon = holder.getCheckIcon();
                ImageExtKt.loadDrawableRes(icon, DrawableIds.ic_uncheck_circle);
                --adapter.selectedCount;
                adapter.onSelectionChanged.invoke(adapter.selectedCount);
            } else {
                contact.setChecked(true);
                Glide.with(holder.getCheckIcon()).clear(holder.getCheckIcon());
                ImageView icon = holder.getCheckIcon();
                ImageExtKt.loadDrawableRes(icon, DrawableIds.ic_check_circle);
                ++adapter.selectedCount;
                adapter.onSelectionChanged.invoke(adapter.selectedCount);
            }
        }
    }

    /**
     * Empty, so payload-only rebinds leave the row exactly as it was.
     */
    public void onBindContentViewHolderPayload(@NotNull RecyclerView.ViewHolder holder, @NotNull Contact data, int position) {
    }

    @Override
    public void onBindContentViewHolder(@NotNull RecyclerView.ViewHolder holder, @NotNull IndexableEntity entity) {
        // The cast assumes every content entity is a Contact. Any other entity throws
        // ClassCastException.
        onBindContentViewHolder(holder, (Contact)entity);
    }

    public void onBindContentViewHolder(@NotNull RecyclerView.ViewHolder holder, @NotNull Contact entity) {
        // A holder of another type gets nothing bound.
        if (entity != null && holder instanceof ContactSelectAdapter.ContactViewHolder) {
            final ContactViewHolder contactHolder = (ContactViewHolder)holder;
            // The gray state takes precedence over the checked flag when choosing the icon.
            if (entity.getCheckedGray()) {
                ImageView icon = contactHolder.getCheckIcon();
                ImageExtKt.loadDrawableRes(icon, DrawableIds.ic_check_gray_circle);
            } else if (entity.isChecked()) {
                ImageView icon = contactHolder.getCheckIcon();
                ImageExtKt.loadDrawableRes(icon, DrawableIds.ic_check_circle);
            } else {
                ImageView icon = contactHolder.getCheckIcon();
                ImageExtKt.loadDrawableRes(icon, DrawableIds.ic_uncheck_circle);
            }

            // The click listener is replaced on each bind so it refers to the entity now in this
            // row.
            contactHolder.itemView.setOnClickListener(v -> onItemClick(entity, contactHolder, this, v));
            Integer peerId = entity.getPeerId();
            // A contact without a peer id throws NullPointerException here.
            Objects.requireNonNull(peerId);
            // Non-negative ids are peers; others load their avatar from the contact's own image
            if (peerId.intValue() >= 0) {
                // When no activity is found, the avatar is left untouched.
                AppCompatActivity activity = ComponentExtKt.findActivity(contactHolder.itemView);
                if (activity != null) {
                    ImageView avatar = contactHolder.getAvatar();
                    MessageExtKt.loadPeerAvatar(activity, avatar, entity.getPeerId(), false, 0);
                }
            } else {
                ImageView icon = contactHolder.getAvatar();
                ImageExtKt.loadAvatar(icon, entity.getGreeting(), 0, false);
            }

            View checkContainer = contactHolder.getCheckContainer();
            // The check container is made visible on every bind, so recycled rows cannot keep it
            // hidden.
            ComponentExtKt.setVisible(checkContainer, true);

            TextView name = contactHolder.getName();
            name.setText(RelationUtils.getContactDisplayName(entity));
        }
    }

    @Override
    public void onBindContentViewHolderPayload(@NotNull RecyclerView.ViewHolder holder, @NotNull IndexableEntity entity, int position) {
       
        onBindContentViewHolderPayload(holder, (Contact)entity, position);
    }

    @Override
    public void onBindTitleViewHolder(@NotNull RecyclerView.ViewHolder holder, @NotNull String title) {
        // The cast holds because onCreateTitleViewHolder only returns IndexTitleViewHolder.
        Objects.requireNonNull(holder);
        ((IndexTitleViewHolder) holder).getIndex().setText(title);
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(@Nullable ViewGroup parent) {
        // parent is nullable, and in that case a null context is handed to LayoutInflater.from.
        Context context = null;
        if (parent != null) {
            context = parent.getContext();
        }
        View itemView = LayoutInflater.from(context).inflate(LayoutRes2.item_conn_tab_list, parent, false);
        Objects.requireNonNull(itemView);
        return new ContactSelectAdapter.ContactViewHolder(itemView);
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(@Nullable ViewGroup parent) {
        Context context = null;
        if (parent != null) {
            context = parent.getContext();
        }
        View itemView = LayoutInflater.from(context).inflate(LayoutRes2.item_conn_index_contact, parent, false);
        Objects.requireNonNull(itemView);
        return new ContactSelectAdapter.IndexTitleViewHolder(itemView);
    }

    public static final class IndexTitleViewHolder extends RecyclerView.ViewHolder {
        
        public TextView indexView;

        /**
         * Throws NullPointerException if the layout lacks tv_index.
         */
        public IndexTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            View view = itemView.findViewById(ResourceIds.tv_index);
            if (view != null) {
                indexView = (TextView)view;
            } else {
                throw new NullPointerException("null cannot be cast to non-null type android.widget.TextView");
            }
        }

        public final TextView getIndex() {
            return indexView;
        }
    }

    public static final class ContactViewHolder extends RecyclerView.ViewHolder {
        
        public final ImageView checkIcon;
        public final View checkContainer;
        public final TextView nameView;
        public final ImageView avatarView;
        /**
         * Unlike IndexTitleViewHolder, these lookups are not checked. A missing id leaves the
         * field null.
         */
        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            checkIcon = (ImageView)itemView.findViewById(ResourceIds.iv_choose_contact_list_item_check);
            checkContainer = itemView.findViewById(ResourceIds.view_choose_contact_list_item_check);
            nameView = (TextView)itemView.findViewById(ResourceIds.tv_conns_item_user_name);
            avatarView = (ImageView)itemView.findViewById(ResourceIds.iv_conns_item_user_avatar);
        }

        public final ImageView getAvatar() {
            return avatarView;
        }

        public final ImageView getCheckIcon() {
            return checkIcon;
        }

        public final View getCheckContainer() {
            return checkContainer;
        }

        public final TextView getName() {
            return nameView;
        }
    }
}
