package com.jalberio.im.component.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.chat.ChatActivity;
import com.jalberio.library.camera.WmCamera;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J12: in a chat, a shot taken with the camera and confirmed is sent as a photo; the partner gets it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CameraActivityTest {

    @Test
    public void confirmedShotIsSentAsPhoto() throws Exception {
        Session s = new Session();
        s.partnerSays("show me");
        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        assertTrue(chat.toString(), chat instanceof ChatActivity);
        org.robolectric.Shadows.shadowOf(chat.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        chat.findViewById(ResourceIds.tiv_camera).performClick();
        Activity camera = Session.settle(chat);
        assertEquals(CameraActivity.class, camera.getClass());

        ((WmCamera) camera.findViewById(ResourceIds.camera_activity_camera)).triggerCapture();
        View root = camera.getWindow().getDecorView();
        String confirm = camera.getString(StringResourceIds.CONFIRM);
        AccountSteps.until(() -> Session.find(root, confirm) != null && Session.find(root, confirm).isShown(), 5_000);
        Session.tap(root, confirm);
        AccountSteps.until(() -> s.partnerHistory().contains("photo_data"), 5_000);
        assertTrue(camera.isFinishing());
    }
}
