package com.jalberio.im.component.share;

import static com.jalberio.im.component.login.AccountSteps.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import androidx.test.core.app.ApplicationProvider;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.profile.ProfileActivity;
import com.jalberio.im.core.BaseActivity;
import com.jalberio.sdk.deso.NativeClass;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.LoginRepository;

/**
 * J60: a web link carrying an account's link is routed (manifest filter, RouteActivity) to that account's profile:
 * copied before the first login, while the app runs, and when it starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

    @Test
    public void appLinkOpensTheLinkedProfile() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        NativeClass other = new NativeClass(); // another account, on its own device
        File dir = new File(app.getCacheDir(), "partner");
        assertTrue(other.osnInit(Session.b(dir + "/data"), Session.b(dir + "/tmp"), Session.b(dir + "/res"), Session.b(dir + "/dl"), 1));
        assertTrue(other.osnUserCreate(Session.b("passcode3")));
        String otherLink = new String(other.osnUserCreateLink(0), StandardCharsets.UTF_8);
        // copied before the app's first start, it opens once the first account is logged in
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", "jalberio://im-app.example/?g=" + URLEncoder.encode(otherLink, "UTF-8")));
        Activity boarding = Session.settle(ProgramStart.launch());
        assertTrue(LoginRepository.INSTANCE.createUser("passcode1"));
        LoginRepository.INSTANCE.completeLogin(false);
        MainActivity.Companion.start((BaseActivity) boarding, null);
        Activity top = Session.settle(boarding);
        assertEquals(ProfileActivity.class, top.getClass());
        assertEquals(otherLink, top.getIntent().getStringExtra("intent_string_link"));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://im-app.example/?g=" + URLEncoder.encode(otherLink, "UTF-8")));
        view.setPackage(app.getPackageName());
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        view.setClassName(app, target.activityInfo.name);
        assertEquals(RouteActivity.class.getName(), target.activityInfo.name);

        for (int i = 0; i < 5; i++) { // opened while the app runs, each time
            ProgramStart.start(view);
            ProgramStart.endFinished(); // the route finished in onCreate: the host ends it at once
            Intent next;
            do next = nextStarted(15_000); while (next.getComponent() == null); // system permission prompts
            top = ProgramStart.start(next);
            assertEquals(ProfileActivity.class, top.getClass());
            assertEquals(otherLink, top.getIntent().getStringExtra("intent_string_link"));
        }
        // a broken link opens nothing: the route ends and the last profile is on top again
        Activity shown = top;
        top = Session.settle(ProgramStart.start(new Intent(view).setData(Uri.parse("https://im-app.example/?g=" + URLEncoder.encode("[[wire.greeting::0x12:0]]", "UTF-8")))));
        assertSame(shown, top);

        // the app isn't running: the link starts it, and the profile opens over the main screen
        top = People.until(Session.settle(ProgramStart.launch(view)), ProfileActivity.class); // opened once its link is looked up in the background
        assertEquals(ProfileActivity.class, top.getClass());
        assertEquals(otherLink, top.getIntent().getStringExtra("intent_string_link"));
    }
}
