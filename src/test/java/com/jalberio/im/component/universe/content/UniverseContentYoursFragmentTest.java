package com.jalberio.im.component.universe.content;

import app.res2.ResourceIds;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J35: the Universe tab opens on its Yours page, which lists the space I made. */
@RunWith(RobolectricTestRunner.class)
public class UniverseContentYoursFragmentTest {

    @Test
    public void universeTabListsMySpace() throws Exception {
        MainActivity main = new Session().main;
        UniverseCommunityRepository.INSTANCE.createCommunity("Hikers", true, true, false, false, false);
        main.getBottomNavigationView().setSelectedItemId(ResourceIds.nav_univ_host);
        AccountSteps.until(() -> People.shows(main, "Hikers"), 5_000);
    }
}
