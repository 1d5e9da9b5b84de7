package com.jalberio.im.component.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.application.WmApp;
import com.jalberio.im.component.login.web3.BoardingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the program starts as Android starts it and, on a fresh install, settles on the boarding screen. */
@RunWith(RobolectricTestRunner.class)
public class BootActivityTest {

    @Test
    public void freshInstallStartsTheCoreAndOpensBoarding() throws Exception {
        Activity top = ProgramStart.launch();

        assertTrue(WmApp.Companion.isDesoInitialized());
        assertEquals(BoardingActivity.class, top.getClass());
    }
}
