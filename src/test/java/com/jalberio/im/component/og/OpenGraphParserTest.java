/*
 * Serves a small HTML page with an Open Graph title and image from a local HTTP server, then
 * drives a chat screen where typing a link should produce a preview, send it with the message,
 * show its picture in the sent bubble and open the link on a tap. The server lives for the whole
 * test and is stopped in the finally block, so a failed assertion does not leave the port bound.
 */
package com.jalberio.im.component.og;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import app.res2.ResourceIds;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.chat.ChatActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J15: a link typed in a chat shows the page's Open Graph preview, and is sent with it; the sent preview shows its picture and opens the link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class OpenGraphParserTest {

    @Test
    public void typedLinkShowsPreviewAndIsSentWithIt() throws Exception {
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 64x48 RGB image is encoded to PNG in memory and served as the page's og:image at
        // /cover.png.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        // og:image is the relative path /cover.png, so the app must resolve it against the page
        // URL to fetch it from this server; the title tag holds only "x", so finding "Lakeside
        // trip notes" at 228 shows that og:title is what the preview uses.
        page.createContext("/trip", ex -> reply(ex, "text/html", ("<html><head><title>x</title>"
                + "<meta property=\"og:title\" content=\"Lakeside trip notes\">"
                + "<meta property=\"og:image\" content=\"/cover.png\"></head><body></body></html>").getBytes(StandardCharsets.UTF_8)));
        page.createContext("/cover.png", ex -> reply(ex, "image/png", png.toByteArray()));
        // The server must run before the link is typed, since the preview is fetched as soon as
        // the text changes.
        page.start();
        try {
            Session s = new Session();
            s.partnerSays("send me the notes");
            // The partner's message puts its chat at the top of the list, so item 0 opens it.
            s.main.getChatFragment().onItemClick(0);
            Activity chat = Session.settle(s.main);
            assertTrue(chat.toString(), chat instanceof ChatActivity);
            String url = "http://" + page.getAddress().getAddress().getHostAddress() + ":" + page.getAddress().getPort() + "/trip";
            ((EditText) chat.findViewById(ResourceIds.et_msg_input_text)).setText("notes: " + url);
            // The page is fetched in the background, so this polls for up to 10 seconds before
            // preview mode is on.
            AccountSteps.until(() -> ((ChatActivity) chat).linkPreviewHelper.isLinkPreviewMode(), 10_000);
            assertTrue(Session.find(chat.getWindow().getDecorView(), "Lakeside trip notes").isShown());

            AccountSteps.tap(chat.findViewById(ResourceIds.iv_msg_input_send));
            // The preview title reaching the partner's history shows that the preview travels with
            // the message, and 232 checks that the typed text goes too.
            AccountSteps.until(() -> s.partnerHistory().contains("Lakeside trip notes"), 5_000);
            assertTrue(s.partnerHistory().contains("notes: http"));
            // the sent bubble shows the page's picture, and a tap on it opens the link
            RecyclerView list = chat.findViewById(ResourceIds.list);
            // A BitmapDrawable on the bubble's icon means the cover image was downloaded and
            // decoded, not merely that the preview row exists.
            AccountSteps.until(() -> list.findViewById(ResourceIds.link_preview) != null
                    && ((ImageView) list.findViewById(ResourceIds.link_preview).findViewById(ResourceIds.icon)).getDrawable() instanceof BitmapDrawable, 5_000);
            AccountSteps.tap(list.findViewById(ResourceIds.link_preview));
            Intent open = AccountSteps.nextStarted(5_000);
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            // An exact match shows the link opens unchanged.
            assertEquals(url, open.getDataString());
        } finally {
            // Delay 0 stops the server at once without waiting for open exchanges.
            page.stop(0);
        }
    }

    /**
     * Headers must be sent before the body; giving the exact body length sets Content-Length, and
     * close ends the exchange.
     */
    private static void reply(HttpExchange ex, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
