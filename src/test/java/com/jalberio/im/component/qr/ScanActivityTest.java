package com.jalberio.im.component.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import androidx.test.core.app.ApplicationProvider;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.album.PictureSelectorActivity;
import com.jalberio.im.component.beepay.withdraw.BpWithdrawActivity;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.feed.activity.FeedProfileActivity;
import com.jalberio.im.component.invite.InviteLinkService;
import com.jalberio.im.component.invite.InviteServiceFactory;
import com.jalberio.im.component.invite.data.InviteLinkEntity;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.chat.ChatActivity;
import com.jalberio.im.component.profile.ProfileActivity;
import com.jalberio.im.component.universe.UniverseExploreActivity;
import com.jalberio.im.component.utils.extension.BeepayCategory;
import com.jalberio.im.component.utils.extension.ShareExtKt;
import com.jalberio.im.core.BaseActivity;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import invitehost.InviteHostStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J32: the scanner decodes a picked picture of someone's contact QR and opens that account's profile; the wallet-address scanner hands a scanned address back to the withdraw screen (which fills it in when it resumes). J39: scanned from Explore, a space's QRs join it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {

    @Test
    public void pickedQrPictureOpensTheProfile() throws Exception {
        People.signUp("Alice");
        String link = new String(People.device("Bob").osnUserCreateLink(0));
        File png = qrPicture(link);
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);

        BaseActivity main = (BaseActivity) ProgramStart.launch();
        main.startScan();
        Activity scan = Session.settle(main);
        assertEquals(ScanActivity.class, scan.getClass());
        Activity picker = pickPicture(scan, png);
        Activity profile = Session.settle(picker);
        for (int i = 0; i < 10 && !(profile instanceof ProfileActivity); i++) profile = Session.settle(profile);
        assertEquals(ProfileActivity.class, profile.getClass());
        Activity shown = profile;
        AccountSteps.until(() -> People.shows(shown, "Bob"), 10_000); // the profile is read from the link off the main thread
    }

    @Test
    public void pickedAddressQrFillsTheWithdrawAddress() throws Exception {
        People.signUp("Alice");
        String address = "1A1zP1eP5QGefi2DMPTfTL5SLmv7DivfNa";
        File png = qrPicture(address);
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);

        Activity top = ProgramStart.launch();
        BpWithdrawActivity.Companion.startWithdraw(top, BeepayCategory.BTC, "", BigDecimal.ZERO);
        Activity withdraw = Session.settle(top);
        People.tap(withdraw.findViewById(ResourceIds.scan));
        Activity scan = Session.settle(withdraw);
        assertEquals(BeepayScanActivity.class, scan.getClass());
        top = Session.settle(pickPicture(scan, png));
        for (int i = 0; i < 10 && !scan.isFinishing(); i++) top = Session.settle(top); // the copy, then the decode, run off the main thread
        assertTrue(scan.isFinishing());
        assertEquals(address, ((BpWithdrawActivity) withdraw).getWalletAddress());
    }

    @Test
    public void pickedSpaceQrPicturesJoinTheSpaces() throws Exception {
        InviteHostStandIn.start();
        Session s = new Session();
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        int hikers = s.partner.osnCommunityCreate(Session.b("Hikers"), true, true, false, false, false);
        int tides = s.partner.osnCommunityCreate(Session.b("Tides"), true, true, false, true, false);
        // the QR on a space's share image: the invite link under the short key its owner's device keeps on the invite server
        String link = new String(s.partner.osnCommunityCreateLink(hikers), StandardCharsets.UTF_8);
        String key = InviteServiceFactory.INSTANCE.create(InviteLinkService.class)
                .postShortLink(new InviteLinkEntity(link, "Hikers", "", "Bob", 2592000, "", "partner")).execute().body().getKey();
        Activity chat = scanFromExplore(s, ShareExtKt.getShareBaseUrl() + "?g=" + key, ChatActivity.class);
        assertEquals("Hikers", chat.getIntent().getStringExtra("intent_peer_name"));
        // a QR of a feed space's own link
        scanFromExplore(s, new String(s.partner.osnCommunityCreateLink(tides), StandardCharsets.UTF_8), FeedProfileActivity.class);
    }

    /** Explore -> Scan -> Album with a picture of a QR of {@code text}; returns the screen it leads to, of {@code type}. */
    private static Activity scanFromExplore(Session s, String text, Class<? extends Activity> type) throws Exception {
        UniverseExploreActivity.Companion.start(s.main);
        Activity explore = Session.settle(s.main);
        assertEquals(UniverseExploreActivity.class, explore.getClass());
        People.tap(explore.findViewById(ResourceIds.iv_univ_explore_scan));
        Activity scan = Session.settle(explore);
        assertEquals(ScanActivity.class, scan.getClass());
        Activity top = Session.settle(pickPicture(scan, qrPicture(text)));
        for (int i = 0; i < 10 && !type.isInstance(top); i++) top = Session.settle(top); // the decode and the link's look-ups run off the main thread
        assertEquals(type, top.getClass());
        return top;
    }

    /** Taps the scanner's photo button and hands {@code png} back from the system's document picker; returns the app's picker. */
    private static Activity pickPicture(Activity scan, File png) throws Exception {
        People.tap(scan.findViewById(ResourceIds.iv_capture_qr_photo));
        Activity picker = Session.settle(scan);
        assertEquals(PictureSelectorActivity.class, picker.getClass());
        Intent documents = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(documents, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        return picker;
    }

    private static File qrPicture(String text) throws Exception {
        File file = File.createTempFile("card", ".png");
        Files.write(file.toPath(), People.qrPng(text, 400));
        return file;
    }
}
