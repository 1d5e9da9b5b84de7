package com.jalberio.im.component.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Peers.ChatConstants;
import Peers.ChatParams;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import app.player.VideoPlayerAdapter;
import app.res2.DrawableIds;
import app.res2.ResourceIds;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.chat.ChatActivity;
import com.jalberio.im.component.video.model.EpisodePostValueData;
import com.jalberio.im.component.video.repo.EpisodeRepo;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J58: a show the partner shares in the chat opens in the episode player, which plays it from the core's local server;
 *  Next and the episodes panel switch its episodes, releasing the one left; Next shows disabled on the last episode and does nothing there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmEpisodePlayerActivityTest {

    @Test
    public void sharedShowPlaysFromLocalServer() throws Exception {
        Session s = new Session();
        s.partnerSays("a show for you");
        File video = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "garden.mp4");
        Files.write(video.toPath(), wav(8000 * 300)); // long enough that no episode ends and moves on by itself
        String hash = new String(s.partner.osnDownloadAddSource(Session.b(video), s.meOnPartner, new byte[0], new byte[0]), "UTF-8");
        JSONObject show = new JSONObject().put("show_id", "garden").put("title", "Night Garden").put("episode_count", 2)
                .put("data_host", "swarm").put("episodes", new JSONObject().put("size", video.length()).put("k", "").put("h", hash));
        assertTrue(s.partner.osnChatSendComplex(new int[] {s.meOnPartner}, ChatParams.CHAT_TYPE, ChatConstants.CONTENT_TYPE, -1,
                Session.b(new JSONObject().put("type", 4).put("episodes", show)), new byte[0], new int[0], new byte[0][], 0, 0, 0, new byte[0]) > 0);
        Session.settle(s.main);

        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        assertTrue(chat.toString(), chat instanceof ChatActivity);
        AccountSteps.until(() -> chat.findViewById(ResourceIds.view_msg_list_item_episode_cover_container) != null, 5_000);
        chat.findViewById(ResourceIds.view_msg_list_item_episode_cover_container).performClick();
        Activity top = Session.settle(chat);
        assertTrue(top.toString(), top instanceof WmEpisodePlayerActivity);

        WmSubtitleVideoPlayer player = player(top.getWindow().getDecorView());
        AccountSteps.until(() -> player.e1.endsWith("/episode/garden/1/video.mp4"), 10_000);
        assertEquals("Night Garden", String.valueOf(player.c2.getText()));
        // ExoPlayer is prepared with the stream's url (it then buffers; Robolectric brings it to no READY state)
        AccountSteps.until(() -> exo() != null && exo().getPlaybackState() != Player.STATE_IDLE, 5_000);
        assertEquals(player.e1, exo().getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(2, EpisodeRepo.INSTANCE.getEpisodes("garden").size());
        try (InputStream in = new URL(player.e1).openStream()) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
        }
        // Next, then a pick in the episodes panel, switch the episode, and the player goes on with its stream;
        // Next shows enabled on the first episode and disabled on the last, where it is refused
        ImageView next = top.findViewById(ResourceIds.next);
        shows(next, DrawableIds.ic_player_next);
        ExoPlayer first = exo();
        AccountSteps.tap(next);
        playing(player, 2);
        // the episode left is released (stopped), so its end can't move the player on by itself
        AccountSteps.until(() -> first.getPlaybackState() == Player.STATE_IDLE, 5_000);
        shows(next, DrawableIds.ic_player_next_disable);
        AccountSteps.tap(next);
        Session.settle(top);
        assertTrue(player.e1, player.e1.endsWith("/episode/garden/2/video.mp4"));
        shows(next, DrawableIds.ic_player_next_disable);
        AccountSteps.tap(top.findViewById(ResourceIds.episodes));
        RecyclerView list = player.getMEpisodesDialog().getRootView().findViewById(ResourceIds.list_episodes);
        AccountSteps.until(() -> list.getChildCount() == 2 && list.getChildAt(1).isSelected(), 30_000);
        AccountSteps.tap(list.getChildAt(0));
        playing(player, 1);
    }

    /** A single show's saved playback record leaves the episode it resumes at as it was, and both read back. */
    @Test
    public void showDataKeepsResumeEpisode() {
        EpisodeRepo.INSTANCE.saveProgress("film", 2);
        EpisodeRepo.INSTANCE.saveShowData(new EpisodePostValueData("film", "", "", "", "", "HD", 2, 5000L, 9000L, 1));
        assertEquals(2, EpisodeRepo.INSTANCE.loadStoredPosition("film"));
        assertEquals("HD", EpisodeRepo.INSTANCE.loadShowData("film").getQuality());
    }

    /** Waits until the picture the player last gave Next has loaded, then checks it is that picture (by its background colour). */
    private static void shows(ImageView view, int picture) throws Exception {
        AccountSteps.until(() -> {
            Request r = new DrawableImageViewTarget(view).getRequest();
            return r != null && r.isComplete();
        }, 10_000);
        int want = BitmapFactory.decodeResource(view.getResources(), picture).getPixel(0, 0);
        int got = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
        assertTrue(Integer.toHexString(got), Math.abs((want >> 16 & 255) - (got >> 16 & 255)) + Math.abs((want >> 8 & 255) - (got >> 8 & 255))
                + Math.abs((want & 255) - (got & 255)) < 24);
    }

    /** Waits until the player streams the episode from the local server, with ExoPlayer prepared with that url. */
    private static void playing(WmSubtitleVideoPlayer player, int episode) throws Exception {
        AccountSteps.until(() -> player.e1.endsWith("/episode/garden/" + episode + "/video.mp4") && exo() != null
                && player.e1.equals(exo().getCurrentMediaItem().localConfiguration.uri.toString()), 30_000);
    }

    private static ExoPlayer exo() {
        Object manager = ExoVideoManager.Companion.getInstance().playerManager;
        return manager instanceof VideoPlayerAdapter && ((VideoPlayerAdapter) manager).player != null ? ((VideoPlayerAdapter) manager).player.getDisplayPlayer() : null;
    }

    /** 16-bit mono PCM at 8 kHz as a WAV file. */
    private static byte[] wav(int samples) {
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(i / 4.0)));
        return b.array();
    }

    private static WmSubtitleVideoPlayer player(View v) {
        if (v instanceof WmSubtitleVideoPlayer) return (WmSubtitleVideoPlayer) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WmSubtitleVideoPlayer p = player(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }
}
