/*
 * Exercises the account screens end to end against TestBackend. Before each test, registerUser
 * registers a fresh phone. The tests then drive LoginActivity, RegisterActivity and
 * ForgetPasswordActivity by typing into fields and clicking buttons. Results are read from the
 * latest toast, from the screen started next and from whether a screen is finishing. Backend
 * replies arrive after the click, so each one is awaited through TestBackend.await before anything
 * is checked.
 */
package com.prilaren.recycle;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prilaren.recycle.ui.ForgetPasswordActivity;
import com.prilaren.recycle.ui.LoginActivity;
import com.prilaren.recycle.ui.MainActivity;
import com.prilaren.recycle.ui.RegisterActivity;
import com.prilaren.recycle.ui.UserAgreementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.prilaren.recycle.AppStartTest.signIn;
import static com.prilaren.recycle.AppStartTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs against the backend stand-in: sign-in errors, the agreement, a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Phone registered before each test with password secret1; every test signs in with it or
     * resets its password.
     */
    private String phone;

    @Before
    public void registerUser() throws Exception {
        // The backend must be running before register sends a code and creates the account.
        TestBackend.start();
        // An 11-digit number made of "137" plus the last eight decimal digits of nanoTime,
        // zero-padded: nanoTime 123456789012 gives "13756789012". Differing times keep repeated
        // runs from reusing a phone.
        phone = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        AppStartTest.register(phone, "李四", "secret1");
    }

    @Test
    public void wrongPasswordAndEmptyPasswordAreRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // signIn waits for the given toast and returns the next started screen, so null means the
        // wrong password opened nothing.
        assertNull(signIn(login, phone, "wrong99", "账号或密码错误"));
        // The empty-password toast is read straight after the click with no await, so this check
        // happens on the screen itself, before any request.
        type(login, R.id.login_password, "");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerShowsTheUserAgreement() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.user_agreement).performClick();
        Intent intent = shadowOf(register).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the started intent so the agreement screen gets exactly what the register
        // screen passed it.
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
        assertTrue(((TextView) agreement.findViewById(R.id.agreement_text)).getText().length() > 0);
    }

    @Test
    public void forgottenPasswordIsResetWithACodeAndTheNewOneSignsIn() throws Exception {
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        start.findViewById(R.id.forget_button).performClick();
        final ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        type(forget, R.id.phone_edit, phone);
        forget.findViewById(R.id.code_button).performClick();
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "验证码发送成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Types a code that is sure to differ from the real one: if the code sent is 000000 it
        // types 000001, otherwise 000000.
        type(forget, R.id.code_edit, "000000".equals(TestBackend.smsCode(phone, "3")) ? "000001" : "000000");
        forget.findViewById(R.id.check_code_button).performClick();
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused code must leave the new-password fields hidden.
        assertEquals(View.GONE, forget.findViewById(R.id.set_password_layout).getVisibility());

        // The real code for this phone; the set-password layout turning visible is the sign that
        // it was accepted.
        type(forget, R.id.code_edit, TestBackend.smsCode(phone, "3"));
        forget.findViewById(R.id.check_code_button).performClick();
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return forget.findViewById(R.id.set_password_layout).getVisibility() == View.VISIBLE;
            }
        });
        type(forget, R.id.password_edit, "newpass2");
        type(forget, R.id.confirm_edit, "newpass2");
        forget.findViewById(R.id.set_button).performClick();
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return forget.isFinishing();
            }
        });
        assertEquals("密码找回成功，请重新登录", ShadowToast.getTextOfLatestToast());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // After the reset the old password no longer signs in, and the new one opens MainActivity.
        assertNull(signIn(login, phone, "secret1", "账号或密码错误"));
        Intent next = signIn(login, phone, "newpass2", "李四登录成功");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
