package com.jalberio.im.component.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import androidx.test.core.app.ApplicationProvider;
import app.sticker.StickerRepository;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.chat.ChatActivity;
import com.jalberio.im.component.sticker.model.StickerQueryStickerInfo;
import com.jalberio.im.component.utils.extension.FileExtKt;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import javax.imageio.ImageIO;
import kotlin.Unit;
import okhttp3.OkHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import stickerhost.StickerHostStandIn;

/** J14: a picked image becomes a favourite sticker (no more past the limit), and a favourite is sent to the chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerFavouritesTest {

    @Test
    public void pickedImageBecomesFavouriteUpToTheLimitAndIsSent() throws Exception {
        StickerHostStandIn.start();
        onWifi();
        Session s = new Session();
        s.partnerSays("a sticker please");
        s.main.getChatFragment().onItemClick(0);
        Activity top = Session.settle(s.main);
        assertTrue(top.toString(), top instanceof ChatActivity);
        ChatActivity chat = (ChatActivity) top;
        StickerRepository repo = new StickerRepository(new OkHttpClient());

        // the paths the album picker hands to the sticker processing screen
        boolean[] done = new boolean[1];
        chat.getStickerModel().startProcessing(Collections.singletonList(image(chat, "cat.png", Color.ORANGE)), () -> { done[0] = true; return Unit.INSTANCE; });
        AccountSteps.until(() -> done[0], 10_000);
        assertEquals(1, repo.getStickers().size());

        FileExtKt.getDefaultKv().edit().putInt("sticker_max_debug_count", 1);
        done[0] = false;
        chat.getStickerModel().startProcessing(Collections.singletonList(image(chat, "dog.png", Color.BLUE)), () -> { done[0] = true; return Unit.INSTANCE; });
        AccountSteps.until(() -> done[0], 10_000);
        assertEquals(1, repo.getStickers().size());

        StickerQueryStickerInfo favourite = repo.getStickers().get(0);
        chat.clickHelper.onSendSticker(favourite);
        AccountSteps.until(() -> s.partnerHistory().contains(favourite.getStickerId()), 5_000);
    }

    /** The device is on Wi-Fi (the program uploads stickers only with a network); network state is an install-time permission. */
    private static void onWifi() {
        android.app.Application app = ApplicationProvider.getApplicationContext();
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    private static String image(Activity activity, String name, Color color) throws Exception {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillOval(8, 8, 80, 80);
        g.dispose();
        File file = new File(activity.getCacheDir(), name);
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }
}
