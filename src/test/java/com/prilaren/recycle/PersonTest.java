/*
 * Drives the signed-in user's screens under Robolectric against the BackendServer started before
 * each test, then checks what the screens show and what the backend stored. Every test starts from
 * the intent and the UserInfo that signIn leaves in the fields. fromTab builds a fresh
 * MainActivity, clicks a button on one of its tab fragments and returns the screen that opens.
 * picture and pickFromGallery fake the file a gallery hands back, and awaitLoaded waits for Glide.
 * Steps whose outcome arrives asynchronously poll through TestBackend.await or awaitToast rather
 * than asserting at once.
 */
package com.prilaren.recycle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.db.DownloadDbUtil;
import com.prilaren.recycle.service.MqttService;
import com.prilaren.recycle.ui.DownloadManagerActivity;
import com.prilaren.recycle.ui.FeedbackActivity;
import com.prilaren.recycle.ui.HomeFragment;
import com.prilaren.recycle.ui.ImageCropActivity;
import com.prilaren.recycle.ui.LoginActivity;
import com.prilaren.recycle.ui.ModifyPasswordActivity;
import com.prilaren.recycle.ui.ModifyPhoneActivity;
import com.prilaren.recycle.ui.OrderSettingsTypeActivity;
import com.prilaren.recycle.ui.OrderSettingsVerifyActivity;
import com.prilaren.recycle.ui.PurchaseOrderDetailActivity;
import com.prilaren.recycle.ui.QRCodeActivity;
import com.prilaren.recycle.ui.MainActivity;
import com.prilaren.recycle.ui.PersonFragment;
import com.prilaren.recycle.ui.PersonInfoActivity;
import com.prilaren.recycle.utils.SPUtils;
import com.iflytek.cloud.SpeechSynthesizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.Person;

import static com.prilaren.recycle.Screens.awaitToast;
import static com.prilaren.recycle.Screens.next;
import static com.prilaren.recycle.Screens.tab;
import static com.prilaren.recycle.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab's screens against the backend stand-in: profile, avatar, password, phone, QR code, feedback, settings, downloads. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {

    /**
     * Set afresh by signIn before each test, so every test talks to a running backend.
     */
    BackendServer backend;
    /**
     * The account as the app saved it under Constants.LOGIN_USER; its user id, merchant id, phone
     * and code name the records the tests ask the backend about.
     */
    UserInfo user;
    /**
     * Intent that opens MainActivity signed in; each fromMeTab call builds a new MainActivity from
     * it.
     */
    Intent mainIntent;

    @Before
    public void signIn() throws Exception {
        // The backend is started and the permissions granted before signing in, so the sign-in
        // runs with both in place.
        backend = TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.PERMISSIONS);
        mainIntent = AppStartTest.signedIn("赵六");
        // Read back from what the sign-in saved, so the tests compare against the values the app
        // holds rather than constants of their own.
        user = SPUtils.getObject(RuntimeEnvironment.getApplication(), Constants.LOGIN_USER, UserInfo.class);
    }

    /** The screen that the button of the main screen's tab opens. */
    static <T extends Activity> T fromTab(Intent mainIntent, Class<? extends Fragment> tab, int button, Class<T> screen) {
        // Each call runs a new MainActivity through its full setup, so a test can open several
        // screens one after another from clean main screens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // The button is looked up inside the tab fragment's own view and clicked as a user would.
        tab(main, tab).findViewById(button).performClick();
        return next(main, screen);
    }

    <T extends Activity> T fromMeTab(int entry, Class<T> screen) {
        return fromTab(mainIntent, PersonFragment.class, entry, screen);
    }

    /** A picture file as the gallery or camera leaves it. */
    static File picture(String name, int rgb) throws Exception {
        // A 64 by 48 RGB image: columns with x below 32 take the given colour and the rest are
        // white.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, x < 32 ? rgb : 0xFFFFFF);
            }
        }
        // Written as PNG into the app's cache directory; pickFromGallery hands the app this file's
        // URI.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Taps the photo area, chooses the gallery in the dialog and returns the picture from it. */
    static void pickFromGallery(Activity screen, View photoArea, File picture) {
        // Tapping the photo area shows a chooser; the latest dialog is that chooser, and its
        // upload_potoes entry asks for the gallery.
        photoArea.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.upload_potoes).performClick();
        // The gallery request must be an ACTION_PICK started for a result; the reply then carries
        // the picture's file URI as its data, the way a gallery answers.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void aNewAvatarIsCroppedUploadedAndShownThereAndOnTheMeTab() throws Exception {
        // The controller is kept, not only the activity, so the main screen can be paused and
        // resumed further down.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        tab(main.get(), PersonFragment.class).findViewById(R.id.person_info_layout).performClick();
        final PersonInfoActivity info = next(main.get(), PersonInfoActivity.class);
        pickFromGallery(info, info.findViewById(R.id.user_image_layout), picture("avatar.png", 0x3366CC));
        // Picking the picture opens the crop screen; its confirm button sets RESULT_OK with the
        // cropped file in the result intent.
        ImageCropActivity crop = next(info, ImageCropActivity.class);
        crop.findViewById(R.id.confirm_button).performClick();
        Intent cropped = shadowOf(crop).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop result is handed to the info screen as the reply to the request it started
        // last; the upload's success toast is awaited after it.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, cropped);
        awaitToast("头像上传成功");
        awaitLoaded((ImageView) info.findViewById(R.id.person_logo));
        main.pause().resume(); // back on the "me" tab
        // After the resume the same Glide wait runs on the person_logo of the me tab's fragment.
        awaitLoaded((ImageView) tab(main.get(), PersonFragment.class).findViewById(R.id.person_logo));
        // the stand-in keeps the cropped file as the user's avatar
        String appImg = Person.avatarOf(backend, user.getUserId());
        // The bytes the app sent are read from the crop's EXTRA_OUTPUT_URI file; they must equal
        // the file the backend stores under the user's avatar name.
        byte[] sent = Files.readAllBytes(new File(Uri.parse(cropped.getParcelableExtra(
                com.prilaren.recycle.views.crop.UCrop.EXTRA_OUTPUT_URI).toString()).getPath()).toPath());
        assertArrayEquals(sent, Person.fileOf(backend, appImg));
        assertNotNull(appImg);
    }

    /** Waits until the view shows a picture that Glide loaded, faded in from the default image or at once from its cache. */
    private static void awaitLoaded(final ImageView avatar) throws Exception {
        TestBackend.await(() -> {
            // Glide's fade shows a TransitionDrawable whose layer 1 is the loaded picture; with no
            // fade the picture is the drawable itself. The wait ends only when that drawable's
            // class is in Glide's package.
            Drawable shown = avatar.getDrawable() instanceof TransitionDrawable
                    ? ((TransitionDrawable) avatar.getDrawable()).getDrawable(1) : avatar.getDrawable();
            return shown != null && shown.getClass().getName().startsWith("com.bumptech.glide");
        });
    }

    @Test
    public void thePasswordChangedWithACodeSignsIn() throws Exception {
        PersonInfoActivity info = fromMeTab(R.id.person_info_layout, PersonInfoActivity.class);
        info.findViewById(R.id.modify_layout).performClick();
        final ModifyPasswordActivity modify = next(info, ModifyPasswordActivity.class);
        // The screen shows the signed-in phone; the code the backend issued for that phone is
        // typed with the new password twice.
        assertEquals(user.getPhone(), text(modify, R.id.phone_text));
        modify.findViewById(R.id.code_button).performClick();
        awaitToast("验证码发送成功");
        AppStartTest.type(modify, R.id.code_edit, TestBackend.smsCode(user.getPhone(), "3"));
        AppStartTest.type(modify, R.id.password_edit, "newpass1");
        AppStartTest.type(modify, R.id.confirm_edit, "newpass1");
        modify.findViewById(R.id.submit_button).performClick();
        awaitToast("密码修改成功");
        // On success the screen finishes; a new LoginActivity then shows the new password signs in
        // and leads to MainActivity.
        assertTrue(modify.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), AppStartTest.signIn(login, user.getPhone(), "newpass1", "赵六登录成功")
                .getComponent().getClassName());
    }

    @Test
    public void thePhoneChangesAfterAWrongCodeIsRefusedAndTheUserSignsInWithIt() throws Exception {
        PersonInfoActivity info = fromMeTab(R.id.person_info_layout, PersonInfoActivity.class);
        info.findViewById(R.id.phone_layout).performClick();
        final ModifyPhoneActivity modify = next(info, ModifyPhoneActivity.class);
        assertEquals(user.getPhone(), text(modify, R.id.phone_text));
        // Replaces the first three digits with 137, so a number starting 138 becomes one starting
        // 137 with the rest unchanged.
        String phone = "137" + user.getPhone().substring(3);
        AppStartTest.type(modify, R.id.phone_edit, phone);
        modify.findViewById(R.id.send_button).performClick();
        awaitToast("验证码发送成功");
        // Once the code is sent, the code area is visible and repeats the new number.
        assertEquals(View.VISIBLE, modify.findViewById(R.id.send_code_layout).getVisibility());
        assertEquals(phone, text(modify, R.id.send_phone_text));
        // A made-up code is refused first; the code the backend issued for the new phone is then
        // accepted.
        AppStartTest.type(modify, R.id.code_edit, "12345");
        modify.findViewById(R.id.submit_button).performClick();
        awaitToast("验证码错误或已失效");
        AppStartTest.type(modify, R.id.code_edit, TestBackend.smsCode(phone, "6"));
        modify.findViewById(R.id.submit_button).performClick();
        awaitToast("手机号码更换成功，请重新登录");
        // Success leads to LoginActivity, where the new phone with the unchanged password secret1
        // must sign in.
        LoginActivity login = next(modify, LoginActivity.class);
        assertEquals(MainActivity.class.getName(), AppStartTest.signIn(login, phone, "secret1", "赵六登录成功")
                .getComponent().getClassName());
    }

    @Test
    public void signingOutLeavesForTheLoginScreen() {
        PersonInfoActivity info = fromMeTab(R.id.person_info_layout, PersonInfoActivity.class);
        // The sign-out toast is read at once, without waiting; the login intent's flags must be
        // exactly CLEAR_TASK and NEW_TASK, and the stored user must be gone.
        info.findViewById(R.id.loginout_button).performClick();
        assertEquals("已退出当前账号", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        assertNull(SPUtils.getObject(info, Constants.LOGIN_USER, UserInfo.class));
        assertTrue(info.isFinishing());
    }

    @Test
    public void myCodeShowsAndTheScalesUseOfItIsSpokenAndOpensTheOrder() throws Exception {
        // MqttService needs the broker to connect to; the service is created here and destroyed in
        // finally, so it does not outlive the test when an assertion fails.
        TestBackend.startBroker();
        final QRCodeActivity qrcode = fromTab(mainIntent, HomeFragment.class, R.id.qrcode_button, QRCodeActivity.class);
        ServiceController<MqttService> service = Robolectric.buildService(MqttService.class).create();
        try {
            final ImageView code = (ImageView) qrcode.findViewById(R.id.user_qrcode);
            TestBackend.await(new Callable<Boolean>() {
                public Boolean call() {
                    // The QR image must be showing and the MQTT connection made before the order
                    // is set up.
                    return code.getDrawable() != null && MqttService.getMqttConfig().isConnect();
                }
            });
            // The stored QR path is built from the user's code: code ABC gives qrcode/ABC.png.
            assertEquals("qrcode/" + user.getCode() + ".png", user.getQrCode());
            Thread.sleep(500); // the subscription goes out right after the connection
            // System.nanoTime makes the order number differ between runs against the same backend.
            String orderNo = "P" + System.nanoTime();
            backend.addOrder(orderNo, user.getMerchantId(), "29999", "1").addProperty("weighMode", "0");
            // After Person.useCode reports the user's code used for the new order, the app must
            // speak 扫码成功，订单 followed by the number and finish the QR screen.
            Person.useCode(backend, user.getCode(), orderNo, "1");
            final String spoken = "扫码成功，订单" + orderNo;
            TestBackend.await(new Callable<Boolean>() {
                public Boolean call() {
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the service hands messages on after 500 ms
                    return SpeechSynthesizer.SPOKEN.contains(spoken) && qrcode.isFinishing();
                }
            });
            // The next started screen is the order's detail, given the order number as the "order"
            // extra.
            Intent detail = shadowOf(qrcode).getNextStartedActivity();
            assertEquals(PurchaseOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(orderNo, detail.getStringExtra("order"));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void feedbackOfFifteenCharactersIsSent() throws Exception {
        FeedbackActivity feedback = fromMeTab(R.id.person_feedback_button, FeedbackActivity.class);
        // 称重太慢 is four characters, under the 15 the screen asks for, so the refusal toast appears
        // at once; the 19-character text is then sent and is the user's only stored feedback.
        AppStartTest.type(feedback, R.id.content_text, "称重太慢");
        feedback.findViewById(R.id.feedback_button).performClick();
        assertEquals("您输入的内容长度少于15个字", ShadowToast.getTextOfLatestToast());
        String content = "称重结果出来得太慢，希望能快一点，谢谢";
        AppStartTest.type(feedback, R.id.content_text, content);
        feedback.findViewById(R.id.feedback_button).performClick();
        awaitToast("您的意见反馈提交成功");
        assertTrue(feedback.isFinishing());
        assertEquals(Collections.singletonList(content), Person.feedbackOf(backend, user.getUserId()));
    }

    @Test
    public void theWeighModeOfACertifiedMerchantIsSetAndReadBack() throws Exception {
        // With the user as signed in, the verify entry is refused with 您没有访问权限.
        OrderSettingsTypeActivity settings = fromMeTab(R.id.person_order_settings_button, OrderSettingsTypeActivity.class);
        settings.findViewById(R.id.order_settings_verify).performClick();
        assertEquals("您没有访问权限", ShadowToast.getTextOfLatestToast());

        // The user is saved under LOGIN_USER with approve status "1" and a new settings screen is
        // opened; the same click then reaches the verify screen.
        user.setApproveStatus("1");
        SPUtils.putObject(settings, Constants.LOGIN_USER, user);
        settings = fromMeTab(R.id.person_order_settings_button, OrderSettingsTypeActivity.class);
        settings.findViewById(R.id.order_settings_verify).performClick();
        OrderSettingsVerifyActivity verify = next(settings, OrderSettingsVerifyActivity.class);
        // Choosing the second option must store weigh mode "2" for the merchant; the backend is
        // polled until it holds that mode.
        verify.findViewById(R.id.order_settings_verify2).performClick();
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(Person.weighModeOf(backend, user.getMerchantId()));
            }
        });
        // Reopening the verify screen from the same settings screen shows the mode read back:
        // image2 has the pressed drawable and image1 the normal one.
        settings.findViewById(R.id.order_settings_verify).performClick();
        verify = next(settings, OrderSettingsVerifyActivity.class);
        final ImageView second = (ImageView) verify.findViewById(R.id.order_settings_image2);
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(second.getDrawable()).getCreatedFromResId() == R.drawable.settings_select_press;
            }
        });
        ImageView first = (ImageView) verify.findViewById(R.id.order_settings_image1);
        assertEquals(R.drawable.settings_select_normal, shadowOf(first.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aDownloadedFileIsListedAndDeleted() throws Exception {
        // The file is written into the app's external Download directory and recorded in
        // DownloadDbUtil; the list screen is checked against that record.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Download"), "采购订单.xls");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        DownloadDbUtil.getInstance().save(file.getName(), file.getAbsolutePath()); // as an order export records it
        DownloadManagerActivity downloads = fromMeTab(R.id.person_download_button, DownloadManagerActivity.class);
        RecyclerView list = (RecyclerView) downloads.findViewById(R.id.swipe_target);
        // RecyclerView creates view holders only once it is measured and laid out; without this
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("采购订单.xls", ((TextView) row.findViewById(R.id.download_title)).getText().toString());
        assertEquals(file.getAbsolutePath(), ((TextView) row.findViewById(R.id.download_path)).getText().toString());
        // Delete asks for confirmation; after OK both the adapter and the database are empty.
        row.findViewById(R.id.delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_text).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(DownloadDbUtil.getInstance().queryDownloadList(null, null).isEmpty());
    }
}
