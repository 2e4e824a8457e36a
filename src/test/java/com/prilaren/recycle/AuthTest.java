/*
 * Covers certification from the profile screen against TestBackend, with one user registered and
 * signed in through AppStartTest before each test. profile opens the profile from the me tab and
 * waits until its personal and business labels match the expected states; this is how each test
 * confirms what the backend holds. personalForm fills the personal form up to the code, identity
 * and bank fields. The personal test submits two gallery photos and reopens the form read-only.
 * The business test sets a place through a hand-made map result, picks goods and photos and goes
 * through a confirm screen. It stays pending until the backend approves it. The last test checks
 * that a bad code or a missing photo is refused.
 */
package com.prilaren.recycle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.ui.BusinessAuthActivity;
import com.prilaren.recycle.ui.BusinessAuthConfirmActivity;
import com.prilaren.recycle.ui.BusinessAuthLocationActivity;
import com.prilaren.recycle.ui.PersonAuthActivity;
import com.prilaren.recycle.ui.PersonFragment;
import com.prilaren.recycle.ui.PersonInfoActivity;
import com.prilaren.recycle.ui.SelectAuthActivity;
import com.prilaren.recycle.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Person;

import static com.prilaren.recycle.Screens.awaitToast;
import static com.prilaren.recycle.Screens.next;
import static com.prilaren.recycle.PersonTest.pickFromGallery;
import static com.prilaren.recycle.PersonTest.picture;
import static com.prilaren.recycle.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal certification from the profile screen, and business certification waiting for the stand-in's reviewer. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    /**
     * Kept so the business test can approve the submission on the backend side.
     */
    private BackendServer backend;
    private UserInfo user;
    private Intent mainIntent;

    @Before
    public void signIn() throws Exception {
        backend = TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.PERMISSIONS);
        // The main-screen intent for a freshly registered, signed-in user; every profile call
        // opens its tabs from it.
        mainIntent = AppStartTest.signedIn("孙七");
        // The saved login user, read for its phone and merchant id.
        user = SPUtils.getObject(RuntimeEnvironment.getApplication(), Constants.LOGIN_USER, UserInfo.class);
    }

    /** The profile screen once it shows the labels of the stand-in's state. */
    private PersonInfoActivity profile(final String personal, final String business) throws Exception {
        final PersonInfoActivity info = PersonTest.fromTab(mainIntent, PersonFragment.class, R.id.person_info_layout,
                PersonInfoActivity.class);
        // Both labels must match at once; they are filled from a backend reply, so they are polled
        // rather than read a single time.
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return personal.equals(text(info, R.id.person_auth_text)) && business.equals(text(info, R.id.company_auth_text));
            }
        });
        return info;
    }

    /** Fills the personal form with the code the stand-in sent to the phone. */
    private PersonAuthActivity personalForm(String code) throws Exception {
        // A new user starts with both certifications at 未认证, so the form opens editable.
        PersonInfoActivity info = profile("未认证", "未认证");
        info.findViewById(R.id.person_auth_layout).performClick();
        PersonAuthActivity auth = next(info, PersonAuthActivity.class);
        AppStartTest.type(auth, R.id.auth_name, "孙七");
        AppStartTest.type(auth, R.id.auth_phone, user.getPhone());
        auth.findViewById(R.id.auth_code_button).performClick();
        // The code must be sent before smsCode can report it.
        awaitToast("验证码发送成功");
        // A null code means the code really sent to this phone; any other string is typed as
        // given, so a wrong code can be tested.
        AppStartTest.type(auth, R.id.auth_code, code != null ? code : TestBackend.smsCode(user.getPhone(), "4"));
        AppStartTest.type(auth, R.id.auth_identity, "330106199001011234");
        AppStartTest.type(auth, R.id.auth_card, "6222020200112233");
        AppStartTest.type(auth, R.id.auth_bank, "工商银行");
        return auth;
    }

    @Test
    public void personalCertificationWithIdPhotosIsCertified() throws Exception {
        final PersonAuthActivity auth = personalForm(null);
        // Each picture gets its own file name and colour so the front and back images differ.
        pickFromGallery(auth, auth.findViewById(R.id.identity_front_layout), picture("front.png", 0xCC3333));
        pickFromGallery(auth, auth.findViewById(R.id.identity_back_layout), picture("back.png", 0x33CC33));
        // Once the front photo is set, its add button is hidden.
        assertEquals(View.GONE, auth.findViewById(R.id.identity_front_button).getVisibility());
        auth.findViewById(R.id.auth_button).performClick();
        awaitToast("实名认证通过");
        assertTrue(auth.isFinishing());

        // certified: the form opens read-only with what was sent
        PersonInfoActivity info = profile("已认证", "未认证");
        info.findViewById(R.id.person_auth_layout).performClick();
        final PersonAuthActivity sent = next(info, PersonAuthActivity.class);
        // The read-only form loads what was sent from the backend, so the identity number is
        // awaited before other fields are read.
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "330106199001011234".equals(text(sent, R.id.auth_identity));
            }
        });
        assertEquals(View.GONE, sent.findViewById(R.id.auth_button).getVisibility());
        assertEquals("工商银行", text(sent, R.id.auth_bank));
    }

    @Test
    public void businessCertificationWithPhotosAndAPlaceIsPendingThenApproved() throws Exception {
        PersonInfoActivity info = profile("未认证", "未认证");
        info.findViewById(R.id.company_auth_layout).performClick();
        SelectAuthActivity select = next(info, SelectAuthActivity.class);
        select.findViewById(R.id.select_auth_company).performClick();
        BusinessAuthActivity form = next(select, BusinessAuthActivity.class);
        assertEquals("处理企业", text(form, R.id.title_text));
        AppStartTest.type(form, R.id.auth_name, "Huanbao01");
        AppStartTest.type(form, R.id.auth_address, "12-3");
        AppStartTest.type(form, R.id.auth_person, "孙七");
        AppStartTest.type(form, R.id.auth_phone, "13800000001");
        AppStartTest.type(form, R.id.auth_scope, "废纸回收");

        // the place comes back from the map screen, whose AMap service can't be reached here
        form.findViewById(R.id.auth_province_layout).performClick();
        // The map screen is started for a result; its intent is kept so the result can be
        // delivered against it.
        Intent map = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(BusinessAuthLocationActivity.class.getName(), map.getComponent().getClassName());
        // A location built by hand with the fields the form uses, returned under the extra
        // "location" as if the map screen had picked it.
        AMapLocation place = new AMapLocation("");
        place.setProvince("浙江省");
        place.setCity("杭州市");
        place.setDistrict("西湖区");
        place.setAddress("浙江省杭州市西湖区文三路");
        place.setLatitude(30.28);
        place.setLongitude(120.13);
        shadowOf(form).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("location", place));
        // The form shows the full address string, not the province alone.
        assertEquals("浙江省杭州市西湖区文三路", text(form, R.id.auth_province_text));

        form.findViewById(R.id.goods_layout).performClick();
        // The goods picker is the latest dialog; its first row is ticked and confirmed, which
        // reads back as 废纸.
        Dialog goods = ShadowDialog.getLatestDialog();
        ((ViewGroup) goods.findViewById(R.id.goods_layout)).getChildAt(0).performClick();
        goods.findViewById(R.id.ok_text).performClick();
        assertEquals("废纸", text(form, R.id.auth_goods));
        pickFromGallery(form, form.findViewById(R.id.auth_license), picture("license.png", 0x3333CC));
        pickFromGallery(form, form.findViewById(R.id.auth_shop), picture("shop.png", 0xCCCC33));

        form.findViewById(R.id.auth_button).performClick();
        // Kept so the confirm screen's outcome can be delivered back to the form below.
        Intent review = shadowOf(form).getNextStartedActivityForResult().intent;
        BusinessAuthConfirmActivity confirm = next(form, BusinessAuthConfirmActivity.class);
        assertEquals("Huanbao01", text(confirm, R.id.auth_name));
        confirm.findViewById(R.id.ok_button).performClick();
        awaitToast("认证提交成功，请等待审核");
        // The confirm screen reports RESULT_OK once the submission is accepted.
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // Robolectric does not route the confirm screen's result to the form by itself, so it is
        // delivered by hand, and the form then finishes.
        shadowOf(form).receiveResult(review, Activity.RESULT_OK, null);
        assertTrue(form.isFinishing());

        // pending: the form opens read-only with what the stand-in stored
        info = profile("未认证", "认证中");
        info.findViewById(R.id.company_auth_layout).performClick();
        final BusinessAuthActivity stored = next(info, BusinessAuthActivity.class);
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "12-3".equals(text(stored, R.id.auth_address));
            }
        });
        assertEquals("浙江省杭州市西湖区文三路", text(stored, R.id.auth_province_text));
        assertEquals(View.GONE, stored.findViewById(R.id.auth_button).getVisibility());

        // Approves the merchant's submission on the backend, after which the profile's business
        // label turns to 已认证.
        Person.reviewIndustry(backend, user.getMerchantId(), true, null);
        profile("未认证", "已认证");
    }

    @Test
    public void aWrongCodeOrAMissingPhotoIsRefused() throws Exception {
        // A five-digit code that is refused, so the first submit fails on the code.
        PersonAuthActivity auth = personalForm("12345");
        auth.findViewById(R.id.auth_button).performClick();
        awaitToast("验证码错误或已失效");
        AppStartTest.type(auth, R.id.auth_code, TestBackend.smsCode(user.getPhone(), "4"));
        auth.findViewById(R.id.auth_button).performClick();
        // With the right code, the next check is the missing front ID photo, and the submit button
        // stays usable.
        awaitToast("请上传身份证正面照片");
        assertEquals(View.VISIBLE, auth.findViewById(R.id.auth_button).getVisibility());
    }
}
