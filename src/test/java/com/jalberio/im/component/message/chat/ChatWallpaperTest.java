package com.jalberio.im.component.message.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Peers.DataKeys;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.component.album.entity.LocalMedia;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.profile.ProfileActivity;
import com.jalberio.im.component.setting.model.SettingRepository;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J20: a photo picked as the chat's wallpaper in the partner's profile is stored and shown behind the chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatWallpaperTest {

    @Test
    public void pickedWallpaperShowsInTheChat() throws Exception {
        Session s = new Session();
        s.partnerSays("hello");
        s.main.getChatFragment().onItemClick(0);
        ChatActivity chat = (ChatActivity) Session.settle(s.main);
        chat.getBinding().titleBar.getBinding().chatSetting.performClick();
        Activity profile = Session.settle(chat);
        assertTrue(profile.toString(), profile instanceof ProfileActivity);
        ((ProfileActivity) profile).backgroundBar.performClick();
        Session.settle(profile);
        View sheet = ((DialogFragment) ((ProfileActivity) profile).getSupportFragmentManager().findFragmentByTag("AccessPhotoDialog")).getDialog().getWindow().getDecorView();
        assertEquals(profile.getString(StringResourceIds.RESET_BUTTON), ((TextView) sheet.findViewById(ResourceIds.tv_reset)).getText().toString());
        Session.tap(sheet, profile.getString(StringResourceIds.CANCEL_BUTTON));

        File photo = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "wall.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getAbsolutePath());
        ((ProfileActivity) profile).getInitHelper().getBarsHelper().handlePhoto(media);
        Session.settle(profile);
        byte[] stored = SettingRepository.INSTANCE.contactGetData(s.partnerPeer, DataKeys.CHAT_BACKGROUND);
        assertTrue(stored != null && stored.length > 0);

        profile.finish();
        chat.finish();
        s.main.getChatFragment().onItemClick(0);
        ChatActivity again = (ChatActivity) Session.settle(s.main);
        assertNotNull(again.getBinding().background.getDrawable());
    }
}
