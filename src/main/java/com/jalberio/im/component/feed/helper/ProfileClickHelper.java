/*
 * Wires the profile screen's buttons and opens its wallpaper viewer. bindClickListeners sends
 * back, settings, follow and post taps to the handlers here, which call the activity for
 * navigation, show the settings popup, toggle follow through the universe view model, or open the
 * new-post screen for the community. openPostViewer stores the wallpaper view in the shared viewer
 * cache under the community id before building the viewer item.
 */
package com.jalberio.im.component.feed.helper;

import android.view.View;
import android.widget.PopupWindow;

import com.jalberio.im.component.chat.data.Contact;
import com.jalberio.im.component.feed.activity.FeedNewPostActivity;
import com.jalberio.im.component.feed.activity.FeedProfileActivity;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import com.jalberio.im.component.utils.extension.CommonExtKt;
import com.jalberio.im.component.image.viewer.ViewerCache;

import app.imageviewer.ImageViewerBuilder;

import kotlin.Unit;

import wallpaper.FeedWallpaperItem;

public final class ProfileClickHelper {
    public final FeedProfileActivity activity;

    public ProfileClickHelper(FeedProfileActivity activity) {
        super();
        this.activity = activity;
    }

    public final void bindClickListeners() {
        FeedProfileActivity profileActivity = this.activity;
        profileActivity.getBack().setOnClickListener(v -> onBackClick(profileActivity, v));
        profileActivity.getSetting().setOnClickListener(v -> onSettingClick(this, v));
        // The follow view takes a no-argument listener that returns Unit, which is why
        // onFollowClick returns Unit.INSTANCE.
        profileActivity.getTitleFollow().setOnClickListener(() -> onFollowClick(this));
        profileActivity.getBottom().setOnClickListener(v -> onPostClick(profileActivity, v));
    }

    public static final void onSettingClick(ProfileClickHelper helper, View v) {
        helper.showSettingsPopup();
    }

    public final void showSettingsPopup() {
        FeedProfileActivity profileActivity = this.activity;
        PopupWindow popup = profileActivity.getPopupWindow();
        View setting = profileActivity.getSetting();
        PopupWindow measuredPopup = profileActivity.getPopupWindow();
        // Aligns the popup's right edge with the settings button.
        popup.showAsDropDown(setting, -(measuredPopup.getContentView().getMeasuredWidth() - profileActivity.getSetting().getMeasuredWidth()) - CommonExtKt.dpToPx(5), CommonExtKt.dpToPx(-16));
    }

    public static final Unit onFollowClick(ProfileClickHelper helper) {
        helper.toggleFollow();
        return Unit.INSTANCE;
    }

    public final void toggleFollow() {
        FeedProfileActivity profileActivity = this.activity;
        Contact contact = profileActivity.getStateHelper().getContact();
        // The toggle runs only when a contact is loaded and the repository reports that its peer
        // is not followed. A null contact does nothing.
        if (contact != null && !UniverseCommunityRepository.instance.isFollowing(contact.getPeerId())) {
            profileActivity.getUniverseViewModel().toggleFollowState(profileActivity.getCommunityId());
        }
    }

    public static final void onBackClick(FeedProfileActivity activity, View it) {
        activity.onBackPressed();
    }

    public static final void onPostClick(FeedProfileActivity activity, View it) {
        FeedNewPostActivity.Companion.launch(activity, activity.getCommunityId());
    }

    public final void openPostViewer() {
        FeedProfileActivity profileActivity = this.activity;
        Object tag = profileActivity.getWallpaper().getTag();
        String tagText;
        if (tag instanceof String) {
            tagText = (String)tag;
        } else {
            tagText = null;
        }

        ViewerCache viewerCache = ViewerCache.INSTANCE;
        // The old entry is removed and the current wallpaper view is put under the same community
        // id, so the viewer reads this view.
        viewerCache.getCache("key_single").remove(profileActivity.getCommunityId());
        viewerCache.getCache("key_single").put(profileActivity.getCommunityId(), profileActivity.getWallpaper());
        // Mask 30 lets the second to fifth arguments take their defaults.
        FeedWallpaperItem item = new FeedWallpaperItem(profileActivity.getCommunityId(), (String)null, false, (String)null, (String)null, tagText, 30, null);
        // The tag text is passed as the sixth argument, and only the string form of the
        // wallpaper's tag is kept.
        ImageViewerBuilder.instance.createWallpaperViewer(this.activity, item).show();
    }
}
