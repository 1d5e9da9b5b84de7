/*
 * Drives the chat wallpaper flow under Robolectric and checks the picture that ends up drawn.
 * album fakes the device's photo library: each colour becomes a 400×600 PNG served at its own
 * MediaStore image URI, and a stub provider lists those rows. pick walks from the chat to the
 * profile, the background sheet and the photo picker, taps one grid cell, and waits until the
 * stored background bytes change before going back. shown renders the background ImageView into a
 * bitmap and samples its centre pixel, which near compares to the expected colour. album must run
 * before the picker queries MediaStore.
 */
package com.jalberio.im.component.message.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Peers.DataKeys;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.component.album.PictureSelectorActivity;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.profile.ProfileActivity;
import com.jalberio.im.component.setting.model.SettingRepository;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

/** J20: a photo picked in the album as the chat's wallpaper in the partner's profile is stored and shown behind the chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatWallpaperTest {
    /**
     * The two colours are far apart under near: the channel gaps are 170 + 80 + 160 = 410, well
     * over the limit of 60.
     */
    private static final int RED = Color.rgb(200, 40, 40), BLUE = Color.rgb(30, 120, 200);

    @Test
    public void albumPhotoBecomesTheChatBackground() throws Exception {
        // The fake album is registered first, so the picker finds both photos when it queries.
        album(RED, BLUE);
        Session s = new Session();
        s.partnerSays("hello");
        s.main.getChatFragment().onItemClick(0);
        ChatActivity chat = (ChatActivity) Session.settle(s.main);

        byte[] first = pick(chat, 0, s.partnerPeer);
        // Polled because decoding and drawing finish later. Until then shown returns 0, which is
        // not near RED (200 + 40 + 40 = 280).
        AccountSteps.until(() -> near(shown(chat), RED), 30_000);
        byte[] second = pick(chat, 1, s.partnerPeer);
        // The second pick must store different bytes, so the wait inside pick cannot pass on the
        // first photo's data.
        assertFalse(Arrays.equals(first, second));
        AccountSteps.until(() -> near(shown(chat), BLUE), 30_000);
    }

    /** Profile -> Set chat background -> All photos -> taps the album's photo [index]; back in the chat, returns the stored background. */
    private static byte[] pick(ChatActivity chat, int index, int peer) throws Exception {
        // Snapshot of the current value. The wait below passes only on new bytes, not on the
        // previous pick's.
        byte[] before = SettingRepository.INSTANCE.contactGetData(peer, DataKeys.CHAT_BACKGROUND);
        chat.getBinding().titleBar.getBinding().chatSetting.performClick();
        Activity profile = Session.settle(chat);
        assertTrue(profile.toString(), profile instanceof ProfileActivity);
        ((ProfileActivity) profile).backgroundBar.performClick();
        Session.settle(profile);
        // The background sheet is a DialogFragment found by its tag, and its window's decor view
        // holds the sheet's buttons.
        View sheet = ((DialogFragment) ((ProfileActivity) profile).getSupportFragmentManager().findFragmentByTag("AccessPhotoDialog")).getDialog().getWindow().getDecorView();
        assertEquals(profile.getString(StringResourceIds.RESET_BUTTON), ((TextView) sheet.findViewById(ResourceIds.tv_reset)).getText().toString());
        Session.tap(sheet, profile.getString(StringResourceIds.ALL_PHOTOS));
        Activity picker = Session.settle(profile);
        assertEquals(PictureSelectorActivity.class, picker.getClass());
        RecyclerView grid = picker.findViewById(ResourceIds.picture_recycler);
        // One grid cell for each photo the fake album lists, so index 0 is RED and index 1 is
        // BLUE.
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(index).performClick();
        AccountSteps.until(picker::isFinishing, 30_000); // it copies the photo on an IO coroutine, then ends
        assertEquals(profile, Session.settle(picker)); // the picker ends, and the profile shows again
        // A one-slot array lets the polling lambda keep the last value it read, which is then
        // returned.
        byte[][] stored = new byte[1][];
        AccountSteps.until(() -> (stored[0] = SettingRepository.INSTANCE.contactGetData(peer, DataKeys.CHAT_BACKGROUND)) != null
                && stored[0].length > 0 && !Arrays.equals(stored[0], before), 30_000);
        ((ProfileActivity) profile).getOnBackPressedDispatcher().onBackPressed();
        // Back from the profile must land on the same chat activity that opened it.
        assertEquals(chat, Session.settle(profile));
        return stored[0];
    }

    /** The device's album (MediaStore) holds one PNG photo of each colour. */
    public static void album(int... colours) {
        Application app = ApplicationProvider.getApplicationContext();
        // Photo i is served at id i + 1, matching the _ID the provider reports for row i, so each
        // listed row opens its own PNG.
        for (int i = 0; i < colours.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i]);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the solid colour survives the round trip exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            // The supplier builds a fresh stream on each call, so the picker and the copy step can
            // each read the photo from the start.
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1), () -> new ByteArrayInputStream(png.toByteArray()));
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE});
                // Only the images collection gets rows; any other URI gets an empty cursor with
                // the same columns.
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) for (int i = 0; i < colours.length; i++) c.addRow(new Object[] {i + 1, "photo" + i + ".png", "image/png"});
                return c;
            }
            @Override public String getType(Uri uri) { return "image/png"; }
            // Writes are not supported: insert gives no URI, and delete and update report no rows
            // changed.
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // Granting the media read permissions up front lets the picker list photos without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /** The colour at the middle of the chat's background as drawn. */
    private static int shown(ChatActivity chat) {
        ImageView bg = chat.getBinding().background;
        // 0 stands for "nothing drawn yet": no drawable, or a view not yet laid out.
        if (bg.getDrawable() == null || bg.getWidth() == 0 || bg.getHeight() == 0) return 0;
        Bitmap drawn = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
        bg.draw(new Canvas(drawn));
        // The centre pixel, for example (200, 300) in a 400×600 bitmap, which avoids edges where
        // scaling may blend colours.
        return drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
    }

    private static boolean near(int a, int b) {
        // Sums the absolute red, green and blue differences and ignores alpha. A drawn (195, 45,
        // 40) against RED gives 5 + 5 + 0 = 10, so it counts as near.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 60;
    }
}
