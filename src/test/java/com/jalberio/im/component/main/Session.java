package com.jalberio.im.component.main;

import static org.junit.Assert.assertTrue;

import Peers.ChatConstants;
import Peers.ChatParams;
import Peers.NativeClassHolder;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.chat.ChatFragment;
import com.jalberio.im.component.chat.ChatTabListAdapter;
import com.jalberio.im.component.chat.data.Chat;
import com.jalberio.im.component.chat.model.ChatListRepository;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.core.BaseActivity;
import com.jalberio.sdk.deso.NativeClass;
import java.io.File;
import java.time.Duration;
import java.util.List;
import org.robolectric.Shadows;
import java.nio.charset.StandardCharsets;
import unnamed.LoginRepository;

/**
 * State for the chat tests, made through the program's own calls: an account created and logged in
 * as the create-account screen does, then the main screen; and a partner account on a second device
 * (a second core with its own data folder) that has added the logged-in account by its link.
 */
public final class Session {
    public final MainActivity main;
    public final NativeClass partner = new NativeClass();
    /** The partner as the logged-in account knows it, once a message of the partner has come. */
    public int partnerPeer = -1;
    public final int meOnPartner;

    public Session() throws Exception {
        Activity top = ProgramStart.launch();
        assertTrue(LoginRepository.INSTANCE.createUser("passcode1"));
        LoginRepository.INSTANCE.completeLogin(false);
        File dir = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "partner");
        assertTrue(partner.osnInit(b(dir + "/data"), b(dir + "/tmp"), b(dir + "/res"), b(dir + "/dl"), 1));
        assertTrue(partner.osnUserCreate(b("passcode2")));
        meOnPartner = partner.osnContactAddByLink(NativeClassHolder.INSTANCE.getInstance().osnUserCreateLink(0), b("hi"));
        MainActivity.Companion.start((BaseActivity) top, null);
        main = (MainActivity) settle(top);
    }

    /** The partner sends a text to the logged-in account. */
    public void partnerSays(String text) throws Exception {
        partnerSays(text, 0);
    }

    /** The partner sends a text that disappears [countdown] seconds after it was sent (0: never). */
    public void partnerSays(String text, int countdown) throws Exception {
        assertTrue(partner.osnChatSendText(new int[] {meOnPartner}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, b(text), countdown, 0, 0, new byte[0]) > 0);
        arrived(text);
    }

    /** Waits until the logged-in account holds the partner's message that names [text], then lets the screens take it. */
    private void arrived(String text) throws Exception {
        AccountSteps.until(() -> {
            List<Chat> chats = ChatListRepository.INSTANCE.fetchChatListFromDeso(0);
            return chats != null && !chats.isEmpty() && new String(NativeClassHolder.nativeApi().osnChatGetHistory(
                    partnerPeer = chats.get(0).getChatId(), 0, Long.MAX_VALUE, 0, false), StandardCharsets.UTF_8).contains(text);
        }, 30_000);
        settle(main);
        // the chat list on screen takes the chat by its own fetch (debounced, off the main thread) before a test opens it
        ChatFragment chats = main.getChatFragment();
        if (chats.isResumed() && chats.isActive()) {
            RecyclerView list = chats.requireView().findViewById(ResourceIds.rv_chat_tab_list);
            AccountSteps.until(() -> ((ChatTabListAdapter) list.getAdapter()).getItems().stream().anyMatch(c -> Integer.valueOf(partnerPeer).equals(c.getChatId())), 30_000);
        }
    }

    /** The partner sends a file whole with the message (HVS), described by its name and size. */
    public void partnerSendsFile(File file) throws Exception {
        String desc = "{\"name\":\"" + file.getName() + "\",\"fileSize\":" + file.length() + "}";
        assertTrue(partner.osnChatSendFileByHvs(new int[] {meOnPartner}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, b(file), b(desc), 0, 0, new byte[0], 0, 0, 0, new byte[0]) > 0);
        arrived(file.getName());
    }

    /** The texts of the partner's history of the chat with the logged-in account. */
    public String partnerHistory() {
        return new String(partner.osnChatGetHistory(meOnPartner, 0, Long.MAX_VALUE, 0, false), StandardCharsets.UTF_8);
    }

    /** Runs the main looper with its clock moved on (delays and debounces of the screens), then follows started activities. */
    public static Activity settle(Activity top) throws Exception {
        for (int i = 0; i < 4; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return ProgramStart.follow(top, 3_000);
    }

    /** Taps the shown view that reads [text] (or its nearest clickable parent) under [root]. */
    public static void tap(View root, String text) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View v = find(root, text);
        assertTrue("no view reads " + text, v != null);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A second device of the logged-in account (passcode [passcode]), moved there with its mnemonic and reborn with [newPasscode]. */
    public static NativeClass secondDevice(String passcode, String newPasscode) {
        byte[] words = NativeClassHolder.nativeApi().osnUserGetMnemonic(b(passcode));
        NativeClass other = new NativeClass();
        File dir = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "other");
        assertTrue(other.osnInit(b(dir + "/data"), b(dir + "/tmp"), b(dir + "/res"), b(dir + "/dl"), 1));
        assertTrue(other.osnMigrateStartOnNewDeviceWithMnemonic(words));
        assertTrue(other.osnMigrateReborn(b(newPasscode)));
        return other;
    }

    public static byte[] b(Object s) {
        return String.valueOf(s).getBytes(StandardCharsets.UTF_8);
    }
}
