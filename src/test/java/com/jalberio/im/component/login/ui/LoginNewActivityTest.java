package com.jalberio.im.component.login.ui;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.nextStarted;
import static com.jalberio.im.component.login.AccountSteps.tap;
import static com.jalberio.im.component.login.AccountSteps.type;
import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Layout;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.main.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.LoginRepository;

/** J3: with accounts on the device and none logged in, the start opens the account list; the passcode logs in. */
@RunWith(RobolectricTestRunner.class)
public class LoginNewActivityTest {

    @Test
    public void picksAnAccountAndLogsInWithItsPasscode() throws Exception {
        ProgramStart.launch();
        makeAccount("Bob", "secret2", false);
        makeAccount("Carol", "secret3", false);

        Activity list = ProgramStart.launch();
        assertEquals(LoginNewActivity.class, list.getClass());
        assertEquals(0, ((LoginNewActivity) list).getSelectedIndex());
        type(list.getWindow().getDecorView(), ResourceIds.ed_login_pass_code, "secret2");
        tap(list.findViewById(ResourceIds.view_login_page_login));

        assertEquals(MainActivity.class.getName(), nextStarted(list, 5_000).getComponent().getClassName());
        assertTrue(LoginRepository.INSTANCE.isLogin());
        assertEquals("Bob", LoginRepository.INSTANCE.getUserName(LoginRepository.INSTANCE.getActiveUserIndex()));
    }

    /** Issue 54: at the default 320x470 dp each name shows on one line (whole or ending in "…") under its own avatar, clear of its neighbours. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as drawn
    public void namesReadApartUnderTheirAvatars() throws Exception {
        ProgramStart.launch();
        makeAccount("Wendeline", "secret1", false);
        makeAccount("Cormac", "secret2", false);
        makeAccount("Ysolde", "secret3", false);

        Activity list = ProgramStart.launch();
        RecyclerView rows = list.findViewById(ResourceIds.rv_login_user_list);
        until(() -> rows.getChildCount() >= 2 && ((TextView) rows.getChildAt(0).findViewById(ResourceIds.tv_login_list_user_name)).getLayout() != null, 5_000);
        int lastRight = Integer.MIN_VALUE;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            View avatar = row.findViewById(ResourceIds.iv_login_list_user_avatar);
            TextView name = row.findViewById(ResourceIds.tv_login_list_user_name);
            Layout text = name.getLayout();
            assertEquals(name.getText() + " on one line", 1, text.getLineCount());
            int left = row.getLeft() + name.getLeft() + name.getTotalPaddingLeft() + (int) Math.floor(text.getLineLeft(0));
            int right = row.getLeft() + name.getLeft() + name.getTotalPaddingLeft() + (int) Math.ceil(text.getLineRight(0));
            assertTrue(name.getText() + " within its row", left >= row.getLeft() && right <= row.getRight());
            assertTrue(name.getText() + " under its avatar", left < row.getLeft() + avatar.getRight() && right > row.getLeft() + avatar.getLeft());
            assertTrue(name.getText() + " apart from the name before it", left > lastRight);
            lastRight = right;
        }
    }
}
