package com.jalberio.im.component.share;

import static com.jalberio.im.component.login.AccountSteps.nextStarted;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import androidx.test.core.app.ApplicationProvider;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.profile.ProfileActivity;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J60: a web link carrying an account's link is routed (manifest filter, RouteActivity) to that account's profile. */
@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

    @Test
    public void appLinkOpensTheLinkedProfile() throws Exception {
        Session session = new Session();
        String link = new String(session.partner.osnUserCreateLink(0), StandardCharsets.UTF_8);
        Application app = ApplicationProvider.getApplicationContext();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://im-app.example/?g=" + URLEncoder.encode(link, "UTF-8")));
        view.setPackage(app.getPackageName());
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        view.setClassName(app, target.activityInfo.name);
        assertEquals(RouteActivity.class.getName(), target.activityInfo.name);

        ProgramStart.start(view);
        Intent next;
        do next = nextStarted(5_000); while (next.getComponent() == null); // system permission prompts
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
    }
}
