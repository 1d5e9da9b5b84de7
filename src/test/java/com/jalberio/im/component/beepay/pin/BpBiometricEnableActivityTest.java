/*
 * Drives the biometric-pay enable flow end to end under Robolectric. openWalletSettings makes an
 * account, stores pay PIN 135790 and sets the shadow BiometricManager to report a strong biometric
 * it can use, then opens the wallet settings. Each test taps the switch overlay, brings up the
 * screen that tap starts, enters the PIN and answers the fingerprint prompt through
 * ShadowBiometricPrompt. The tests poll with until, because the prompt and the enabled flag appear
 * asynchronously. The first test also checks that a wrong PIN shows an error and opens no prompt,
 * and that the settings switch turns on only after settings is on top again.
 */
package com.jalberio.im.component.beepay.pin;

import static com.jalberio.im.component.login.AccountSteps.makeAccount;
import static com.jalberio.im.component.login.AccountSteps.nextStarted;
import static com.jalberio.im.component.login.AccountSteps.tap;
import static com.jalberio.im.component.login.AccountSteps.type;
import static com.jalberio.im.component.login.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.commonui.ToggleButton;
import com.jalberio.im.component.utils.extension.BeepayPinKtKt;
import com.jalberio.im.component.utils.extension.UserFlagsKtKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import unnamed.LoginRepository;

/** J52: from the wallet settings, the biometric switch asks the pay PIN, then a fingerprint, and turns biometric pay on; back in the settings, the switch shows it. */
@RunWith(RobolectricTestRunner.class)
public class BpBiometricEnableActivityTest {

    @Test
    public void pinThenFingerprintEnablesBiometricPay() throws Exception {
        Activity settings = openWalletSettings();
        // The tap goes to the overlay above the switch, and the enable screen is the activity that
        // this tap starts.
        tap(settings.findViewById(ResourceIds.tb_biometric_overlay));
        Activity enable = ProgramStart.start(nextStarted(30_000));

        // 000000 differs from the stored 135790, so the error tip shows and no biometric prompt
        // exists yet.
        type(enable.getWindow().getDecorView(), ResourceIds.pin, "000000");
        assertTrue(enable.findViewById(ResourceIds.tip_error).isShown());
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());

        // The field is emptied first, so the correct six digits start from nothing rather than
        // following the wrong ones.
        type(enable.getWindow().getDecorView(), ResourceIds.pin, "");
        type(enable.getWindow().getDecorView(), ResourceIds.pin, "135790");
        until(() -> ShadowBiometricPrompt.getCurrentPrompt() != null, 30_000);
        // With the prompt open the flag is still off, so a right PIN alone does not enable
        // biometric pay; only the successful session below does.
        assertFalse(UserFlagsKtKt.isBiometricEnabled());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        until(UserFlagsKtKt::isBiometricEnabled, 30_000);
        assertTrue(enable.isFinishing());
        // While the finishing enable screen still covers settings, the switch has not been
        // refreshed and reads unchecked.
        ToggleButton biometric = settings.findViewById(ResourceIds.tb_biometric);
        assertFalse(biometric.isChecked());
        // follow yields the activity on top once the enable screen is gone; settings is on top
        // again and its switch now reads checked.
        assertEquals(settings, ProgramStart.follow(enable, 3_000));
        assertTrue(biometric.isChecked());
    }

    /** A finger that does not match leaves the prompt open for another try, which then turns biometric pay on. */
    @Test
    public void aFingerThatDoesNotMatchCanTryAgain() throws Exception {
        Activity settings = openWalletSettings();
        tap(settings.findViewById(ResourceIds.tb_biometric_overlay));
        Activity enable = ProgramStart.start(nextStarted(30_000));
        type(enable.getWindow().getDecorView(), ResourceIds.pin, "135790");
        until(() -> ShadowBiometricPrompt.getCurrentPrompt() != null, 30_000);

        // A single failed match is delivered as a callback on the main looper, so the looper is
        // idled before checking that the screen stayed open.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(enable.isFinishing());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        until(UserFlagsKtKt::isBiometricEnabled, 30_000);
        assertTrue(enable.isFinishing());
    }

    /** Makes an account with pay PIN 135790 on a device with a strong fingerprint sensor, and opens the wallet settings. */
    private static Activity openWalletSettings() throws Exception {
        Activity boarding = ProgramStart.launch();
        makeAccount("Di", "secret8", true);
        until(() -> !LoginRepository.INSTANCE.getUid().isEmpty(), 5_000); // the PIN is kept under the account's uid
        BeepayPinKtKt.savePin("135790");
        // Shadow.extract returns the Robolectric shadow of the system BiometricManager, whose
        // answers the program reads when it asks whether it can authenticate.
        ShadowBiometricManager sensor = Shadow.extract(boarding.getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(true);
        // The sensor is set before settings opens, so settings sees a device with a strong
        // biometric from its first frame.
        sensor.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        return ProgramStart.start(new Intent(boarding, BpSettingActivity.class));
    }
}
