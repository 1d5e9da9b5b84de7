/*
 * Checks location sharing in a chat on a tall screen. In the first test, the partner writes, the
 * chat is opened from the list, a place is searched and picked on the map search screen, and it is
 * then confirmed. The partner's history and the chat must both show it. In the second test, a
 * location received from the partner opens the map detail screen with its name and address. A
 * local depth-first finder locates the first view of a given type.
 */
package com.jalberio.im.component.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.chat.ChatActivity;
import nominatim.NominatimStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.maps.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J16: in a chat, a place found by search is shown on the map and sent as a location; the partner gets it; a received one opens on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MapSearchActivityTest {

    @Test
    public void placeFoundBySearchIsSentToTheChat() throws Exception {
        // Only this test starts NominatimStandIn; the received-location test does no search.
        NominatimStandIn.start();
        Session s = new Session();
        // Waiting for this message makes the partner's chat the first row of the list, which is
        // the row onItemClick(0) opens.
        s.partnerSays("where are you?");
        s.main.getChatFragment().onItemClick(0);
        // settle runs the looper and returns the activity that was started, here the chat.
        Activity chat = Session.settle(s.main);
        assertTrue(chat.toString(), chat instanceof ChatActivity);
        chat.findViewById(ResourceIds.tiv_location).performClick();
        Activity map = Session.settle(chat);
        assertEquals(MapSearchActivity.class, map.getClass());

        View root = map.getWindow().getDecorView();
        // the page's own lookup of the places around it lands before the search, as it would before a user's: landing later, it
        // replaces the places found and drops the one picked
        RecyclerView around = map.findViewById(ResourceIds.rv_activity_map_search_list);
        AccountSteps.until(() -> around.getChildCount() > 0, 5_000);
        ((EditText) find(root, EditText.class)).setText("eiffel");
        Session.tap(root, map.getString(android.R.string.search_go));
        AccountSteps.until(() -> Session.find(root, "Eiffel Tower") != null, 5_000);
        Session.tap(root, "Eiffel Tower");
        // The latitude is read through the map's callback into a one-element array, since a lambda
        // can't assign a local.
        double[] shown = new double[1];
        ((MapView) map.findViewById(ResourceIds.view_map)).getMapAsync(m -> shown[0] = m.getCameraPosition().target.getLatitude());
        // The camera must be centred on the picked place, 48.8584, within 1e-6.
        assertEquals(48.8584, shown[0], 1e-6);
        Session.tap(root, map.getString(StringResourceIds.CONFIRM));
        // Confirming should end the map screen; the test polls isFinishing for up to 5000 ms.
        AccountSteps.until(map::isFinishing, 5_000);

        String history = s.partnerHistory();
        // The partner's raw history must contain both location_data and the latitude, which shows
        // the place was sent as a location and not only shown.
        assertTrue(history, history.contains("location_data") && history.contains("48.8584"));
        AccountSteps.until(() -> Session.find(chat.getWindow().getDecorView(), "Eiffel Tower") != null, 5_000);
    }

    @Test
    public void receivedLocationOpensOnTheMap() throws Exception {
        Session s = new Session();
        s.partnerSays("meet me here");
        byte[] preview = new byte[0];
        // The call sends latitude 48.8606 and longitude 2.3376 with an empty preview and a JSON
        // text carrying the name and address; a result above 0 counts as sent.
        assertTrue(s.partner.osnChatSendLocation(new int[] {s.meOnPartner}, 0, 0, -1, 48.8606, 2.3376, 0.0, preview, 0, 0,
                Session.b("{\"name\":\"Louvre\",\"address\":\"Rue de Rivoli, Paris\",\"geoSystem\":\"WGS84\"}"), 0, 0, 0, new byte[0]) > 0);
        Session.settle(s.main);
        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        assertTrue(chat.toString(), chat instanceof ChatActivity);

        // Both the received-side bubble and the name must be present before the row is looked up,
        // because messages are bound after the chat opens.
        AccountSteps.until(() -> chat.findViewById(ResourceIds.cv_msg_list_left_item_bubble) != null
                && Session.find(chat.getWindow().getDecorView(), "Louvre") != null, 5_000);
        View row = Session.find(chat.getWindow().getDecorView(), "Louvre");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        row.findViewById(ResourceIds.cv_msg_list_left_item_bubble).performClick();
        Activity map = Session.settle(chat);
        assertEquals(MapDetailActivity.class, map.getClass());
        View root = map.getWindow().getDecorView();
        // The detail screen must show the name and contain the address sent in the JSON.
        assertTrue(Session.find(root, "Louvre").isShown() && Session.find(root, "Rue de Rivoli, Paris") != null);
    }

    /**
     * Searches depth-first in child order, checking the view itself first. Returns the first
     * instance of the type, or null when there is none.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }
}
