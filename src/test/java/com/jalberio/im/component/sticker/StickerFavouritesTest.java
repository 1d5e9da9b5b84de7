package com.jalberio.im.component.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.test.core.app.ApplicationProvider;
import app.res2.ResourceIds;
import app.sticker.StickerRepository;
import com.bumptech.glide.integration.compose.GlideImageKt;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.album.PictureSelectorActivity;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.chat.ChatActivity;
import com.jalberio.im.component.sticker.model.StickerQueryStickerInfo;
import com.jalberio.im.component.utils.extension.FileExtKt;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;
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

/** J14: in the emoji panel an emoji goes into the input, a picked image becomes a favourite sticker (no more past the limit), and a favourite is sent to the chat. */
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

        // in the emoji panel: an emoji goes into the input
        chat.findViewById(ResourceIds.view_emoji_keyboard_container).performClick();
        Session.settle(chat);
        View panel = chat.findViewById(ResourceIds.view_emoji);
        assertTrue(panel.isShown());
        SemanticsNode emoji = node(panel, n -> n.getConfig().contains(SemanticsProperties.INSTANCE.getText()));
        String value = emoji.getConfig().get(SemanticsProperties.INSTANCE.getText()).get(0).getText();
        click(emoji);
        assertEquals(value, chat.getBinding().editBox.getInput().getText().toString());
        Session.settle(chat);
        // the favourites tab shows its picture, and Delete, shown under the grid, takes the last emoji out
        SemanticsNode favouritesTab = node(panel, n -> described(n, "sticker"));
        AccountSteps.until(() -> favouritesTab.getConfig().get(GlideImageKt.getDisplayedDrawableKey()).getValue() != null, 5_000);
        click(emoji);
        click(node(panel, n -> described(n, "") && !n.getBoundsInRoot().isEmpty()));
        assertEquals(value, chat.getBinding().editBox.getInput().getText().toString());

        // "add" on the favourites page (right of the emoji) opens the album picker; the picked image goes through the
        // sticker processing dialog and becomes a favourite
        node(panel, n -> n.getConfig().contains(SemanticsActions.INSTANCE.getPageRight())).getConfig()
                .get(SemanticsActions.INSTANCE.getPageRight()).getAction().invoke();
        Session.settle(chat);
        click(node(panel, n -> described(n, "add")));
        Activity picker = Session.settle(chat);
        assertEquals(PictureSelectorActivity.class, picker.getClass());
        Shadows.shadowOf(picker).receiveResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/*"), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(image(chat, "cat.png", Color.ORANGE)))));
        AccountSteps.until(picker::isFinishing, 30_000); // it copies the image on an IO coroutine, then ends
        ProgramStart.follow(picker, 3_000); // the picker ends, and the screen under it shows again
        AccountSteps.until(() -> chat.getSupportFragmentManager().findFragmentByTag("StickerProcessingDialog") != null, 5_000);
        AccountSteps.until(() -> repo.getStickers().size() == 1
                && chat.getSupportFragmentManager().findFragmentByTag("StickerProcessingDialog") == null, 10_000);

        // no more past the limit
        FileExtKt.getDefaultKv().edit().putInt("sticker_max_debug_count", 1);
        boolean[] done = new boolean[1];
        chat.getStickerModel().startProcessing(Collections.singletonList(image(chat, "dog.png", Color.BLUE)), () -> { done[0] = true; return Unit.INSTANCE; });
        AccountSteps.until(() -> done[0], 10_000);
        assertEquals(1, repo.getStickers().size());

        // the favourite now shown on the favourites page is sent
        StickerQueryStickerInfo favourite = repo.getStickers().get(0);
        // the chat reloads its favourites on an IO coroutine once the processing dialog has closed
        AccountSteps.until(() -> chat.getStickerModel().getFavorites().getValue().size() == 1, 30_000);
        // the panel re-lays out on the next frame; Robolectric draws none of the chat window after the dialog's closed
        ((ViewGroup) panel).getChildAt(0).requestLayout();
        Session.settle(chat);
        click(node(panel, n -> described(n, "sticker") && n.getParent() != null
                && n.getParent().getChildren().stream().anyMatch(c -> described(c, "add"))));
        AccountSteps.until(() -> s.partnerHistory().contains(favourite.getStickerId()), 5_000);
    }

    private static void click(SemanticsNode n) {
        n.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
    }

    /** A clickable node described as [what] (the favourites page holds "add" and the stickers). */
    private static boolean described(SemanticsNode n, String what) {
        List<String> d = n.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getContentDescription(), () -> null);
        return d != null && d.contains(what) && n.getConfig().contains(SemanticsActions.INSTANCE.getOnClick());
    }

    /** The first node of the Compose panel's merged semantics that [match] takes. */
    private static SemanticsNode node(View composeView, java.util.function.Predicate<SemanticsNode> match) {
        ViewRootForTest root = (ViewRootForTest) ((ViewGroup) composeView).getChildAt(0);
        List<SemanticsNode> nodes = SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), true, true);
        return nodes.stream().filter(match).findFirst().orElseThrow(() -> new AssertionError("no such node in " + nodes.size()));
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
