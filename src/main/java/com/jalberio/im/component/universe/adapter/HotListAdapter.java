/*
 * Lists communities, held as Contact items, each with an avatar, name, description, type icon and
 * join button. bindHotItem reads the item at the holder's absolute adapter position and picks the
 * icon and avatar corner radius from the gender field through CommunityExtKt. It then hands name
 * and description to bindName and bindMessage. Tapping join passes the item's space link to
 * handleCommunityInviteLink together with the hosting BaseActivity. items starts empty and is
 * replaced wholesale by setItems.
 */
package com.jalberio.im.component.universe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalberio.im.component.chat.data.Contact;
import com.jalberio.im.component.utils.extension.CommonExtKt;
import com.jalberio.im.component.utils.extension.CommunityExtKt;
import com.jalberio.im.component.utils.extension.ComponentExtKt;
import com.jalberio.im.component.utils.extension.ComposeExtKt;
import com.jalberio.im.component.utils.extension.ImageExtKt;
import com.jalberio.im.component.utils.extension.RelationUtils;
import com.jalberio.im.core.BaseActivity;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.Unit;

import app.res2.DrawableIds;
import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class HotListAdapter extends RecyclerView.Adapter {
    public ArrayList<Contact> items = new ArrayList<Contact>();

    /**
     * The view's context is cast to BaseActivity, so a row hosted by any other context type throws
     * ClassCastException on tap.
     */
    public static final Unit onJoinClick(HotListAdapter.HotViewHolder holder, Contact item) {
        Context context = holder.itemView.getContext();
        BaseActivity act = (BaseActivity)(context);
        Context viewContext = holder.itemView.getContext();
        ComposeExtKt.handleCommunityInviteLink(act, viewContext, item.getSpaceLink(), -1, null, null, null);
        return Unit.INSTANCE;
    }

    public void bindHotItem(@NotNull final HotViewHolder holder, int position) {
        Objects.requireNonNull(holder); 
        // The position argument is ignored. The item index comes from the holder's absolute
        // adapter position, the same value later given to bindName and bindMessage.
        final Contact item = (Contact)this.items.get(holder.getAbsoluteAdapterPosition());
        // Space communities get the space icon, and anything else gets the feed icon.
        int descIcon = CommunityExtKt.isSpace(item.getGender())
                ? DrawableIds.ic_discovery_list_space_desc
                : DrawableIds.ic_discovery_list_feed_desc;

        Glide.with(holder.getIcon()).load(descIcon).into(holder.getIcon());
        this.bindName(holder, holder.getAbsoluteAdapterPosition());
        TextView joinButton = holder.getJoinButton();
        // The item is captured per bind, so the join action uses the community bound to this row.
        ComponentExtKt.setIntervalClick(joinButton, () -> onJoinClick(holder, item));
        ImageView avatar = holder.getAvatar();
        // Square-cornered types get radius 0, and others get 8 dp converted to pixels. On a screen
        // with density 2.0 that is 16 px.
        ImageExtKt.loadCommunityAvatarByLink(avatar, item.getSpaceLink(), CommunityExtKt.usesSquareCorners(item.getGender()) ? 0 : CommonExtKt.dpToPx(Integer.valueOf(8)));
        bindMessage(holder, holder.getAbsoluteAdapterPosition());
    }

    @NotNull
    @Override
    public HotViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Objects.requireNonNull(parent);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.item_univ_join_hot_list, parent, false);
        return new HotListAdapter.HotViewHolder(Objects.requireNonNull(itemView));
    }
    
    public final void bindMessage(@NonNull HotListAdapter.HotViewHolder holder, int position) {
        Contact item = (Contact)this.items.get(position);
        TextView messageView = holder.getMessageView();
        CharSequence description = item.getDescription();
        // A null or empty description shows the "- -" placeholder instead, so a recycled row never
        // keeps an old description.
        if (description != null && description.length() != 0) {
            messageView.setText(item.getDescription());
            return;
        }
        messageView.setText((CharSequence)"- -");
    }

    public final void bindName(@NonNull HotListAdapter.HotViewHolder holder, int position) {
        Contact item = (Contact)this.items.get(position);
        holder.getName().setText(RelationUtils.getContactDisplayName(item));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @NotNull
    public final ArrayList<Contact> getItems() {
        return this.items;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHotItem((HotViewHolder) holder, position); 
    }

    /**
     * Takes a raw ArrayList and rejects null. No change notification is sent, so the caller must
     * notify the adapter.
     */
    public final void setItems( ArrayList items) {
        Objects.requireNonNull(items);
        this.items = items;
    }

    public final class HotViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final ImageView avatarView;
        public final TextView messageView;
        public final TextView joinButton;
        public final ImageView iconView;

        /**
         * These lookups are not checked. A missing id leaves the field null and fails later, when
         * bindHotItem uses it.
         */
        public HotViewHolder(@NonNull View itemView) {
            super(itemView);
            this.nameView = (TextView)itemView.findViewById(ResourceIds.tv_univ_hot_list_item_name);
            this.avatarView = (ImageView)itemView.findViewById(ResourceIds.iv_univ_hot_list_item_avatar);
            
            this.messageView = (TextView)itemView.findViewById(ResourceIds.tv_univ_hot_list_item_msg);
            this.joinButton = (TextView)itemView.findViewById(ResourceIds.tv_univ_hot_list_item_join);
            this.iconView = (ImageView)itemView.findViewById(ResourceIds.iv_univ_discovery_list_item_desc_icon);
        }

        public final TextView getJoinButton() {
            return this.joinButton;
        }

        public final TextView getMessageView() {
            return this.messageView;
        }

        public final ImageView getAvatar() {
            return this.avatarView;
        }

        public final ImageView getIcon() {
            return this.iconView;
        }

        public final TextView getName() {
            return this.nameView;
        }
    }
}
