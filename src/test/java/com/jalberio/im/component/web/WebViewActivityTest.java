package com.jalberio.im.component.web;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.nextStarted;
import static com.jalberio.im.component.login.AccountSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.setting.AboutActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J59: the terms row of About opens the web page screen, which loads the terms page; its Close word closes it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void termsOpenInTheWebPageScreen() throws Exception {
        Activity web = openTerms();

        WebView page = web.findViewById(ResourceIds.web_view);
        assertEquals("https://app.example/main/#/terms", shadowOf(page).getLastLoadedUrl());
        Session.tap(web.getWindow().getDecorView(), "Close");
        assertTrue(web.isFinishing());
    }

    /** When the system ends the page's renderer, the web view made in its place loads the page again. */
    @Test
    public void pageLoadsAgainAfterItsRendererIsGone() throws Exception {
        Activity web = openTerms();

        WebView page = web.findViewById(ResourceIds.web_view);
        WebViewContainer container = web.findViewById(ResourceIds.wv_web_view_activity);
        assertTrue(shadowOf(page).getWebViewClient().onRenderProcessGone(page, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return false;
            }

            @Override
            public int rendererPriorityAtExit() {
                return WebView.RENDERER_PRIORITY_BOUND;
            }
        }));
        assertEquals("https://app.example/main/#/terms", shadowOf(container.getWebView()).getLastLoadedUrl());
    }

    /** Makes an account, opens About and taps its terms row, which opens the web page screen. */
    private static Activity openTerms() throws Exception {
        Activity boarding = ProgramStart.launch();
        makeAccount("Hal", "secret8", true);
        Activity about = ProgramStart.start(new Intent(boarding, AboutActivity.class));
        tap(about.findViewById(ResourceIds.view_activity_about_privacy_bar));
        return ProgramStart.start(nextStarted(3_000));
    }
}
