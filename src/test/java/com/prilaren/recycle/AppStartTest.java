/*
 * Drives the app's first run against TestBackend and holds the shared steps that the other test
 * classes import. type fills an EditText, register walks RegisterActivity with the texted code,
 * signIn fills LoginActivity and returns the screen it started, and signedIn chains both for a
 * fresh phone. The test goes from WelcomeActivity through LoginActivity, registration and sign-in
 * to MainActivity, checks the saved login user and prints where it ended. Backend replies come
 * after the clicks, so each step waits on a toast, a finishing screen or a stored value before
 * reading results.
 */
package com.prilaren.recycle;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.ui.LoginActivity;
import com.prilaren.recycle.ui.MainActivity;
import com.prilaren.recycle.ui.RegisterActivity;
import com.prilaren.recycle.ui.WelcomeActivity;
import com.prilaren.recycle.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's run: the app from WelcomeActivity registers a new user against the backend
 * stand-in, signs in with it and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Replaces the whole text of the view with the given id; a view that is not an EditText throws
     * ClassCastException.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Registers phone/password through RegisterActivity, with the code that the stand-in sent. */
    static void register(String phone, String name, String password) throws Exception {
        // A new register screen on each call, so earlier field values never carry over.
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_phone, phone);
        register.findViewById(R.id.get_code).performClick();
        // The code must be sent before smsCode can return it, so the toast confirming the send is
        // awaited first.
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "验证码发送成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        type(register, R.id.register_code, TestBackend.smsCode(phone, "1"));
        type(register, R.id.register_name, name);
        type(register, R.id.register_password, password);
        type(register, R.id.confirm_password, password);
        // the agreement box starts ticked
        register.findViewById(R.id.register_button).performClick();
        // On success the register screen finishes itself; waiting for that before reading the
        // toast makes the success toast the latest one.
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return register.isFinishing();
            }
        });
        assertEquals("注册成功,请登录", ShadowToast.getTextOfLatestToast());
    }

    /** Signs in on the login screen; returns the screen started after it, if any. */
    static Intent signIn(final LoginActivity login, String phone, String password, final String toast) throws Exception {
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                // the public key arrives when the screen opens
                return EplusyunAppState.getInstance().readObject("publicKey") != null;
            }
        });
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_button).performClick();
        // The caller names the toast it expects, so the same helper serves both successful and
        // refused sign-ins.
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Null when nothing was started, which callers use to check refused passwords. The call
        // takes the intent off the shadow's queue, so a second call would not see it again.
        return shadowOf(login).getNextStartedActivity();
    }

    /** Registers and signs in a new user; returns the intent that opens the main screen. */
    static Intent signedIn(String name) throws Exception {
        // The same phone scheme as the account tests but with a 135 prefix: nanoTime % 100000000 =
        // 42 gives "13500000042".
        String phone = "135" + String.format("%08d", System.nanoTime() % 100000000L);
        register(phone, name, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return signIn(login, phone, "secret1", name + "登录成功");
    }

    @Test
    public void startRegistersSignsInAndReachesTheMainScreen() throws Exception {
        TestBackend.start();
        // Granting the permissions up front keeps permission prompts from stopping the screens
        // that ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.PERMISSIONS);
        // Uses the last eight digits of the wall clock, padded to eight, after the 139 prefix.
        String phone = "139" + String.format("%08d", System.currentTimeMillis() % 100000000L);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Moves the main looper one second forward so the welcome screen's delayed work has
        // started the next screen before that screen is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        // Only checks that the register button opens RegisterActivity; the registration itself
        // runs through the shared helper on a new register screen.
        login.findViewById(R.id.register_button).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        register(phone, "张三", "secret1");

        // The same login screen is reused after registering; on success the toast names the user.
        Intent next = signIn(login, phone, "secret1", "张三登录成功");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The login user saved in preferences under Constants.LOGIN_USER must carry a token and
        // the registered phone.
        UserInfo user = SPUtils.getObject(login, Constants.LOGIN_USER, UserInfo.class);
        assertNotNull(user.getToken());
        assertEquals(phone, user.getPhone());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Printing the user and the screen reached is the output of this run.
        System.out.println("Signed in as " + user.getUserName() + " (" + phone + "); screen reached: "
                + main.getClass().getSimpleName());
    }
}
