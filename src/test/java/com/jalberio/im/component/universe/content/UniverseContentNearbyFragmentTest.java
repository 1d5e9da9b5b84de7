/*
 * Drives the Nearby entry of the Spaces tab, with a second mesh service acting as another device
 * in range. The test grants the Bluetooth and location permissions, turns on the shadow adapter
 * and location, and taps through to the nearby chat. It then checks that the chat intent targets
 * the mesh peer id and that the main activity's mesh service is running. A second
 * BluetoothMeshService with its own ChatViewModel must receive what is typed there, and a packet
 * it sends must show in the chat. The core's history is then read to count the outgoing text
 * exactly once.
 */
package com.jalberio.im.component.universe.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Peers.AppConstants;
import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import java.nio.charset.StandardCharsets;
import app.res2.ResourceIds;
import com.alritix.android.mesh.BluetoothMeshService;
import com.alritix.android.protocol.AlritixPacket;
import com.alritix.android.ui.ChatViewModel;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.application.MessageFlowHub;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.chat.ChatActivity;
import com.jalberio.im.component.universe.Spaces;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J45: with Bluetooth and location on, Nearby on the Spaces tab starts the mesh and opens the nearby chat; a message typed there reaches another device, and one from it shows. */
@RunWith(RobolectricTestRunner.class)
public class UniverseContentNearbyFragmentTest {

    @Test
    public void nearbyStartsMeshAndOpensChat() throws Exception {
        MainActivity main = new Session().main;
        // All four permissions are granted through the shadow application, so the tap meets no
        // runtime request to answer.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION);
        ((BluetoothManager) main.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        main.getBottomNavigationView().setSelectedItemId(ResourceIds.nav_univ_host);
        // The Nearby page is chosen by its label before its button can be found.
        Session.tap(main.getWindow().getDecorView(), "Nearby");
        AccountSteps.tap(main.findViewById(ResourceIds.bit_nearby));

        Intent chat = Spaces.opened(ChatActivity.class, 5_000);
        // A missing extra reads as -1, which fails the match with the mesh peer id.
        assertEquals(AppConstants.ALRITIX_PEER_ID, chat.getIntExtra("intent_peer_id", -1));
        assertTrue(main.getNearbyHelper().getMeshService().isRunning());

        // a second device in range gets what is typed in the nearby chat
        BluetoothMeshService other = new BluetoothMeshService(main);
        // The second device runs on the same context, with its own view model wired in before its
        // services start.
        ChatViewModel otherChat = new ChatViewModel(main.getApplication(), other);
        other.setChatViewModel(otherChat);
        other.startServices();
        // The subscriber count before the chat opens is the baseline; a higher count means the
        // chat has begun collecting messages.
        int listening = MessageFlowHub.getChatFlow().getSubscriptionCount().getValue();
        Activity nearby = ProgramStart.start(chat);
        // the chat listens for new messages before the user types
        AccountSteps.until(() -> MessageFlowHub.getChatFlow().getSubscriptionCount().getValue() > listening, 5_000);
        View root = nearby.getWindow().getDecorView();
        ((EditText) root.findViewById(ResourceIds.et_msg_input_text)).setText("anyone near?");
        AccountSteps.tap(root.findViewById(ResourceIds.iv_msg_input_send));
        // The text reaching the other device's view model shows it left over the mesh.
        AccountSteps.until(() -> otherChat.getMessages().getValue().contains("anyone near?"), 5_000);
        // Our own screen must show the sent text too.
        AccountSteps.until(() -> Session.find(root, "anyone near?") != null, 5_000);

        // the other device answers; its copy of our message did not come back as a second one
        other.send(new AlritixPacket(AlritixPacket.MESSAGE, Session.b("I am, by the door")));
        AccountSteps.until(() -> Session.find(root, "I am, by the door") != null, 5_000);
        // Reads the whole history with the mesh peer, from time 0 to Long.MAX_VALUE, as UTF-8
        // text.
        String history = new String(Peers.NativeClassHolder.nativeApi().osnChatGetHistory(AppConstants.ALRITIX_PEER_ID, 0, Long.MAX_VALUE, 0, false), StandardCharsets.UTF_8);
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts occurrences:
        // a history holding the text once splits into 2 pieces, giving 1. The question mark is
        // escaped because split takes a regex.
        assertEquals(1, history.split("anyone near\\?", -1).length - 1);
        other.stopServices();
    }
}
