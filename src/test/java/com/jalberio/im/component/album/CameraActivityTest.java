package com.jalberio.im.component.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.chat.ChatActivity;
import com.jalberio.im.component.setting.MediaDataSettingActivity;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import com.jalberio.library.camera.WmCamera;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J12: in a chat, a camera shot, two photos picked in the album and a picked document are sent; the partner gets them; in a chat space a file too large for it is refused. */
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

    @Test
    public void albumPickAndPickedDocumentAreSent() throws Exception {
        Session s = new Session();
        s.partnerSays("send the plan");
        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        assertTrue(chat.toString(), chat instanceof ChatActivity);
        ClipData photos = null;
        for (String name : new String[] {"plan.png", "map.png"}) {
            File photo = new File(chat.getCacheDir(), name);
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
            if (photos == null) photos = ClipData.newRawUri(name, Uri.fromFile(photo));
            else photos.addItem(new ClipData.Item(Uri.fromFile(photo)));
        }

        // the gallery is empty here, so the album picker opens the documents (a system screen), where two photos are picked
        chat.findViewById(ResourceIds.tiv_album).performClick();
        Activity picker = Session.settle(chat);
        assertEquals(PictureSelectorActivity.class, picker.getClass());
        Intent documents = org.robolectric.Shadows.shadowOf(picker).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        picked.setClipData(photos);
        org.robolectric.Shadows.shadowOf(picker).receiveResult(documents, Activity.RESULT_OK, picked);
        AccountSteps.until(picker::isFinishing, 5_000);
        // the picker ends and its result goes to the chat, which sends both photos
        assertSame(chat, Session.settle(picker));
        AccountSteps.until(() -> s.partnerHistory().split("photo_data", -1).length - 1 == 2, 10_000);

        File doc = new File(chat.getCacheDir(), "notes.txt");
        Files.write(doc.toPath(), "the plan".getBytes("UTF-8"));
        chat.findViewById(ResourceIds.tiv_file).performClick();
        org.robolectric.Shadows.shadowOf(chat).receiveResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        AccountSteps.until(() -> s.partnerHistory().contains("notes.txt"), 5_000);
    }

    /** In a chat space a picked 25 MiB file is refused: too large while large file sharing is on (as it is at first), as posting-off once Media turns it off. */
    @Test
    public void largeFileInSpaceFollowsLargeFileSharing() throws Exception {
        Session s = new Session();
        int space = UniverseCommunityRepository.INSTANCE.createCommunity("Harbour Lights", true, false, false, false, false);
        ChatActivity.Companion.startMessage(s.main, space, "Harbour Lights", "", false, false, false, true);
        Activity chat = Session.settle(s.main);
        File big = new File(chat.getCacheDir(), "big.bin");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            f.setLength(25L << 20);
        }
        pick(chat, big);
        AccountSteps.until(() -> chat.getString(StringResourceIds.FILE_SIZE_EXCEED_LIMIT).equals(ShadowToast.getTextOfLatestToast()), 5_000);

        MediaDataSettingActivity media = (MediaDataSettingActivity) ProgramStart.start(new Intent(chat, MediaDataSettingActivity.class));
        AccountSteps.tap(media.getBinding().lfsToggle);
        AccountSteps.tap(ShadowDialog.getLatestDialog().findViewById(ResourceIds.ok));
        media.finish();
        assertSame(chat, Session.settle(media));
        pick(chat, big);
        AccountSteps.until(() -> chat.getString(StringResourceIds.LRS_OFF_REMINDER).equals(ShadowToast.getTextOfLatestToast()), 5_000);
    }

    private static void pick(Activity chat, File file) {
        chat.findViewById(ResourceIds.tiv_file).performClick();
        org.robolectric.Shadows.shadowOf(chat).receiveResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
