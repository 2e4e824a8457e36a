/*
 * Robolectric tests of the first screens with nobody signed in: WelcomeActivity is built, its main
 * looper is idled so its queued work runs, and the activity it started is checked. With every
 * permission granted, the intent is followed into LoginActivity, where an empty submit is refused.
 * With none granted, Welcome first starts the system's permission request, and the test hands back
 * a denial itself.
 */
package com.prilaren.recycle;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.prilaren.recycle.ui.LoginActivity;
import com.prilaren.recycle.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: Welcome opens Login when nobody is signed in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Granted before a screen is built so Welcome skips the system request; the tally and verify
     * tests reuse this array for the same reason.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH, Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void welcomeWithoutUserOpensLoginWhichAsksForThePhone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances the looper's clock one second, so work Welcome posts with a delay runs before
        // the asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Welcome must finish itself once it has handed over to Login.
        assertTrue(welcome.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_phone).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_password).getVisibility());
        // The phone field is still empty, so the click is refused with the phone toast, not sent.
        login.findViewById(R.id.login_button).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionsStillMoveOnAfterTheAnswer() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the system's permission dialog is up, no screen of the app yet
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(welcome).getNextStartedActivity().getAction());
        // Nothing answers the system dialog under Robolectric, so the denial is delivered straight
        // to the callback.
        welcome.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("未授权", ShadowToast.getTextOfLatestToast());
        // Even after the denial toast, Welcome still moves on to Login.
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
