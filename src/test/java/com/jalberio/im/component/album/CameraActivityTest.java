/*
 * Drives a chat under Robolectric through Session and ProgramStart. Each test opens a chat, sends
 * media with the camera, album or file button, and waits with AccountSteps.until until the
 * partner's history, a toast or a view shows the outcome. pick() bypasses the document picker by
 * handing the chat an ACTION_OPEN_DOCUMENT result directly. The large-file tests build a 25 MiB
 * file, open a second screen with ProgramStart.start, finish it, and check with Session.settle
 * that the same chat is on top again before acting on it.
 */
package com.jalberio.im.component.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.download.WmFilesActivity;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.chat.ChatActivity;
import com.jalberio.im.component.setting.MediaDataSettingActivity;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import com.jalberio.library.camera.WmCamera;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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
        // find can return null until the capture result appears, so both the existence check and
        // the shown check must hold before the tap.
        AccountSteps.until(() -> Session.find(root, confirm) != null && Session.find(root, confirm).isShown(), 5_000);
        Session.tap(root, confirm);
        // A sent photo appears in the partner's history as photo_data, and the camera screen has
        // finished by then.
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
            // Each photo is a real 32x32 PNG in the chat's cache. The first creates the ClipData
            // and the second is added as an item, so the result carries two Uris.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
            if (photos == null) photos = ClipData.newRawUri(name, Uri.fromFile(photo));
            else photos.addItem(new ClipData.Item(Uri.fromFile(photo)));
        }

        // the gallery is empty here, so the album picker opens the documents (a system screen), where two photos are picked
        chat.findViewById(ResourceIds.tiv_album).performClick();
        Activity picker = Session.settle(chat);
        assertEquals(PictureSelectorActivity.class, picker.getClass());
        // The picker's pending request for a result is answered with both photos, as the documents
        // screen would answer it.
        Intent documents = org.robolectric.Shadows.shadowOf(picker).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        picked.setClipData(photos);
        org.robolectric.Shadows.shadowOf(picker).receiveResult(documents, Activity.RESULT_OK, picked);
        AccountSteps.until(picker::isFinishing, 5_000);
        // the picker ends and its result goes to the chat, which sends both photos
        assertSame(chat, Session.settle(picker));
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // match count: two photo_data matches give three pieces.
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
            // 25L << 20 is 25 x 1,048,576 = 26,214,400 bytes. setLength sets that size without
            // writing any content.
            f.setLength(25L << 20);
        }
        pick(chat, big);
        // While large file sharing is on, as it is at first, the pick is refused with the
        // size-limit toast.
        AccountSteps.until(() -> chat.getString(StringResourceIds.FILE_SIZE_EXCEED_LIMIT).equals(ShadowToast.getTextOfLatestToast()), 5_000);

        MediaDataSettingActivity media = (MediaDataSettingActivity) ProgramStart.start(new Intent(chat, MediaDataSettingActivity.class));
        // Turning the toggle off takes effect only after the dialog's ok is tapped.
        AccountSteps.tap(media.getBinding().lfsToggle);
        AccountSteps.tap(ShadowDialog.getLatestDialog().findViewById(ResourceIds.ok));
        media.finish();
        // Finishing the media screen and settling must bring back this same chat instance, so chat
        // stays valid for the second pick.
        assertSame(chat, Session.settle(media));
        pick(chat, big);
        // The same file is now refused with the reminder that large file sharing is off.
        AccountSteps.until(() -> chat.getString(StringResourceIds.LRS_OFF_REMINDER).equals(ShadowToast.getTextOfLatestToast()), 5_000);
    }

    /** The sender opens their own 25 MiB file from its chat row: Share and Save give its bytes; once deleted from Shared files (My files) the row opens to the deleted tip, and both screens draw. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownLargeFileOpensFromItsRowUntilDeletedFromSharedFiles() throws Exception {
        Session s = new Session();
        s.partnerSays("send the big one");
        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        File big = new File(chat.getCacheDir(), "big.bin");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            f.setLength(25L << 20);
            // The write starts at offset 0, inside the set length, so the file stays 25 MiB but
            // begins with known text.
            f.write(Session.b("the big one"));
        }
        // These are the bytes that Share and Save must both reproduce exactly.
        byte[] bytes = Files.readAllBytes(big.toPath());
        pick(chat, big);
        View root = chat.getWindow().getDecorView();
        AccountSteps.until(() -> Session.find(root, "big.bin") != null, 10_000);

        Activity detail = openRow(chat);
        AccountSteps.until(() -> detail.findViewById(ResourceIds.view_file_detail_actions_container).isShown(), 10_000);
        AccountSteps.tap(detail.findViewById(ResourceIds.view_image_viewer_attach_container));
        Intent share = Shadows.shadowOf(detail).getNextStartedActivity();
        // The started intent wraps another in EXTRA_INTENT, whose EXTRA_STREAM Uri is read back
        // through the content resolver.
        Uri shared = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = detail.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The same stream is registered for Downloads rows 1 to 10, so whichever of those rows the
        // save writes to, its bytes end up in saved.
        for (int i = 1; i <= 10; i++) Shadows.shadowOf(detail.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/" + i), saved);
        AccountSteps.tap(detail.findViewById(ResourceIds.view_image_viewer_download_button_container));
        assertArrayEquals(bytes, saved.toByteArray());
        detail.finish();

        // deleted from Shared files (My files): back in the chat its row shows the warning, and opens to the deleted tip
        WmFilesActivity files = (WmFilesActivity) ProgramStart.start(new Intent(chat, WmFilesActivity.class));
        AccountSteps.tap(files.findViewById(ResourceIds.view_files_share));
        View list = files.getWindow().getDecorView();
        AccountSteps.until(() -> Session.find(list, "big.bin") != null, 5_000);
        // row() climbs to the list's child view, whose long click opens the popup that holds
        // Delete.
        assertTrue(row(Session.find(list, "big.bin")).performLongClick());
        Session.tap(Shadows.shadowOf(files.getApplication()).getLatestPopupWindow().getContentView(), "Delete");
        AccountSteps.until(() -> Session.find(list, "big.bin") == null, 5_000);
        files.finish();
        assertSame(chat, Session.settle(files));
        // The row's progress view being shown is taken as the sign that the file was deleted.
        AccountSteps.until(() -> row(root.findViewById(ResourceIds.view_msg_list_item_file_container)).findViewById(ResourceIds.dp_msg_list_item_progress).isShown(), 5_000);
        Activity gone = openRow(chat);
        assertTrue(ProgramStart.visibleTexts(gone).contains(gone.getString(StringResourceIds.SOURCE_FILE_DELETED)));
        for (View window : new View[] {gone.getWindow().getDecorView(), root}) {
            // Both windows are drawn into bitmaps of their own size, so a drawing failure on
            // either screen fails the test.
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** The list row that holds [v]. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static Activity openRow(Activity chat) throws Exception {
        // Clicks the first file row found in the chat's view tree, then follows the activities it
        // starts to the one on top.
        chat.getWindow().getDecorView().findViewById(ResourceIds.view_msg_list_item_file_container).performClick();
        return Session.settle(chat);
    }

    private static void pick(Activity chat, File file) {
        // The chat gets the same result shape that the file button's document request expects,
        // carrying the file's Uri.
        chat.findViewById(ResourceIds.tiv_file).performClick();
        org.robolectric.Shadows.shadowOf(chat).receiveResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
