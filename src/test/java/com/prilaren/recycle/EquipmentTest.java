/*
 * Robolectric tests that drive the app's equipment screens against a backend started for each
 * test: adding, editing, activating, unbinding and deleting scales, adding recorders and printers,
 * and weighing orders by scanning a bound code on the home tab. signIn runs before each test, and
 * most tests then reach a list through openList and fill its add form through scaleForm,
 * chooseModel and pick. Screens are started by intents, so next reads the activity a screen
 * started, and back hands a finished screen's result to the screen that started it. Backend
 * replies arrive asynchronously, so tests poll a condition through await instead of checking at
 * once. scaleWithCode and weighByCode are package-visible rather than private.
 */
package com.prilaren.recycle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prilaren.recycle.qrcode.MipcaActivityCapture;
import com.prilaren.recycle.ui.EquipmentActivity;
import com.prilaren.recycle.ui.EquipmentAddActivity;
import com.prilaren.recycle.ui.EquipmentChannelActivity;
import com.prilaren.recycle.ui.EquipmentCodeActivity;
import com.prilaren.recycle.ui.EquipmentConfigActivity;
import com.prilaren.recycle.ui.EquipmentDetailActivity;
import com.prilaren.recycle.ui.HomeFragment;
import com.prilaren.recycle.ui.MainActivity;
import com.prilaren.recycle.ui.NightModelActivity;
import com.prilaren.recycle.ui.NightModelAddActivity;
import com.prilaren.recycle.ui.PersonFragment;
import com.prilaren.recycle.ui.PreviewImageActivity;
import com.prilaren.recycle.ui.PurchaseOrderDetailActivity;
import com.prilaren.recycle.ui.SelectEquipmentActivity;
import com.prilaren.recycle.ui.SelectVideoActivity;
import com.prilaren.recycle.ui.VerifyWeightActivity;
import com.prilaren.recycle.ui.WeightResultActivity;
import com.prilaren.recycle.views.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.function.Predicate;

import backend.BackendServer;

import static com.prilaren.recycle.TestBackend.await;
import static com.prilaren.recycle.Screens.next;
import static com.prilaren.recycle.Screens.tab;
import static com.prilaren.recycle.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Weighing scales, their recorders' cameras and codes, reached from the "me" tab and the home scan. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentTest {

    /**
     * Started anew before each test; tests set a scale's reported weight through its equipment
     * part and read order status through it.
     */
    private BackendServer backend;
    /**
     * Intent for MainActivity as the user signed in before each test; openList and scan build a
     * fresh MainActivity from it on each call.
     */
    private Intent mainIntent;

    @Before
    public void signIn() throws Exception {
        backend = TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.PERMISSIONS);
        mainIntent = AppStartTest.signedIn("秤管理员");
    }

    // ---- jobs ----

    @Test
    public void aScaleOfAModelWithAChannelAndANightModeIsAddedAndListed() throws Exception {
        // The recorder must exist first so that SelectVideoActivity lists exactly the one channel
        // the await below expects.
        addRecorder("Gate", "Cam1", "1");
        ActivityController<EquipmentActivity> list = openList(mainIntent, R.id.select_equipment_weight);
        EquipmentAddActivity add = scaleForm(list.get(), "North");
        // the channel: one of the recorder's, picked on SelectVideoActivity
        add.findViewById(R.id.select_equipment_layout).performClick();
        // next returns the screen the add form started; once it saves and finishes, back feeds its
        // result to the add form, which then shows the channel name.
        final SelectVideoActivity videos = next(add, SelectVideoActivity.class);
        final LinearLayout channels = videos.findViewById(R.id.goods_list_layout);
        // The channel list fills only once the backend answers, so wait for the single row of the
        // recorder added above.
        await(() -> channels.getChildCount() == 1);
        channels.getChildAt(0).performClick();
        videos.findViewById(R.id.save_button).performClick();
        back(add, videos);
        assertEquals("Cam1", text(add, R.id.equipment_video));
        // the night mode: 22:00 to 6:00 next day, added on NightModelAddActivity
        add.findViewById(R.id.schema_equipment_layout).performClick();
        NightModelActivity modes = next(add, NightModelActivity.class);
        modes.findViewById(R.id.add_button).performClick();
        NightModelAddActivity mode = next(modes, NightModelAddActivity.class);
        mode.findViewById(R.id.start_hour_layout).performClick();
        // Index 22 is expected to read as "22:00", so the hour wheel's index is the hour; an end
        // of 6 that is below the start of 22 is shown as next day.
        pick(22);
        mode.findViewById(R.id.end_hour_layout).performClick();
        pick(6);
        mode.findViewById(R.id.confirm_button).performClick();
        back(modes, mode);
        // The first row of the mode list shows start, end and enabled state as one text.
        assertEquals("22:00-次日6:00  已启用", ((TextView) ((ViewGroup) modes.findViewById(R.id.model_layout)).getChildAt(0)).getText());
        // Leaving the mode list finishes it, and back passes the chosen mode to the add form.
        modes.findViewById(R.id.back_button).performClick();
        back(add, modes);
        assertEquals("22:00-次日6:00", text(add, R.id.schema_text));
        submit(add, "设备添加成功");

        // firstRow resumes the list so it reloads, then waits until the first row is the new
        // scale.
        View row = firstRow(list, r -> "North".equals(text(r, R.id.equipment_text)));
        assertEquals("型号：TCS-150台秤", text(row, R.id.equipment_model));
        // A freshly added scale is listed as not activated; the activation test below shows the
        // opposite state.
        assertEquals("未激活", text(row, R.id.equipment_status));
        // its detail shows the channel and the night mode the stand-in keeps
        row.performClick();
        final EquipmentDetailActivity detail = next(list.get(), EquipmentDetailActivity.class);
        // The detail loads from the backend, so wait for the channel before checking the night
        // mode.
        await(() -> "Cam1".equals(text(detail, R.id.equipment_video)));
        assertEquals("22:00-次日6:00", text(detail, R.id.schema_text));
    }

    @Test
    public void aScaleIsEdited() throws Exception {
        ActivityController<EquipmentActivity> list = openList(mainIntent, R.id.select_equipment_weight);
        submit(scaleForm(list.get(), "North"), "设备添加成功");
        // Only one scale exists, so the first row is the one just added.
        firstRow(list, r -> true).findViewById(R.id.edit_button).performClick();
        EquipmentAddActivity edit = next(list.get(), EquipmentAddActivity.class);
        assertEquals("编辑电子秤", text(edit, R.id.title_text));
        // The number field is disabled when editing, so only name and remark can change.
        assertFalse(edit.findViewById(R.id.equipment_number).isEnabled());
        AppStartTest.type(edit, R.id.equipment_name, "South");
        AppStartTest.type(edit, R.id.equipment_remark, "dock2");
        submit(edit, "设备编辑成功");
        // Waiting for the new name in the reloaded list shows the edit reached the backend.
        firstRow(list, r -> "South".equals(text(r, R.id.equipment_text))).performClick();
        assertEquals("dock2", text(next(list.get(), EquipmentDetailActivity.class), R.id.equipment_remark));
    }

    @Test
    public void aScalesTestWeightAndARecordersTestPictureAreRead() throws Exception {
        ActivityController<EquipmentActivity> list = openList(mainIntent, R.id.select_equipment_weight);
        EquipmentAddActivity add = scaleForm(list.get(), "North");
        // The weight is keyed by the form's generated number and set before the preview button is
        // pressed; the scale does not need to be submitted.
        backend.equipment.setWeight(text(add, R.id.equipment_number), "12.5");
        add.findViewById(R.id.preview_button).performClick();
        Dialog weight = awaitDialog(R.id.dialog_title_text);
        // The dialog shows the reported value with "kg" appended: "12.5" becomes "12.5kg".
        assertEquals("12.5kg", ((TextView) weight.findViewById(R.id.dialog_title_text)).getText().toString());

        // recorderForm opens its own list from the mainIntent field, which is why it is an
        // instance method.
        EquipmentAddActivity recorder = recorderForm("Gate", "Cam1", "3");
        recorder.findViewById(R.id.preview_button).performClick();
        // The preview screen starts only after the backend replies, so awaitNext polls for it.
        PreviewImageActivity preview = awaitNext(recorder, PreviewImageActivity.class);
        assertEquals("Cam1", text(preview, R.id.preview_title));
        // the picture the camera took is served from the file port
        @SuppressWarnings("unchecked")
        String path = ((HashMap<String, String>) preview.getIntent().getSerializableExtra("images")).get("3");
        // Only the first four bytes are read: a PNG file opens with one non-text byte followed by
        // the letters "PNG", so bytes 1 to 3 must spell it.
        try (InputStream in = new URL(BuildConfig.FILE_DOWNLOAD_URL + path).openStream()) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        }
    }

    @Test
    public void aScalesQrCodeIsShown() throws Exception {
        ActivityController<EquipmentActivity> list = openList(mainIntent, R.id.select_equipment_weight);
        EquipmentAddActivity add = scaleForm(list.get(), "North");
        String number = text(add, R.id.equipment_number);
        submit(add, "设备添加成功");
        firstRow(list, r -> true).findViewById(R.id.qrcode_button).performClick();
        EquipmentCodeActivity code = next(list.get(), EquipmentCodeActivity.class);
        // The QR image on the code screen is expected to hold a BitmapDrawable whose bitmap holds
        // the code.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.equipment_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The ARGB pixels go through a luminance source and HybridBinarizer to QRCodeReader; the
        // decoded text must equal the scale's number, so the code encodes that number.
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals(number, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void aCodeScannedOnHomeIsBoundToTheScaleOnWhichASupplierThenWeighsAnOrder() throws Exception {
        // Adds a scale and binds code "wx01" to it through the home scan; the returned number keys
        // the weights set below.
        String number = scaleWithCode(mainIntent, "wx01");
        Intent supplier = AppStartTest.signedIn("郑供货");
        // The first weighing is set before the second user scans.
        backend.equipment.setWeight(number, "1500");
        Intent gross = weighByCode(supplier, "wx01", "毛重", "1500kg");
        // The returned intent is started as VerifyWeightActivity, which waits until it shows the
        // scale owner's name as the order's supplier.
        final VerifyWeightActivity waiting = Robolectric.buildActivity(VerifyWeightActivity.class, gross).setup().get();
        await(() -> "秤管理员".equals(text(waiting, R.id.order_supplier_text)));
        // The first weighing creates an order whose id the started intent carries under "order".
        String order = gross.getStringExtra("order");
        // Order status is read from the backend through PurchaseOrderTest.status after each
        // weighing.
        assertEquals("01", PurchaseOrderTest.status(backend, order));
        backend.equipment.setWeight(number, "500");
        // A second reading of the same code is taken as the other weight type and completes the
        // existing order.
        Intent tare = weighByCode(supplier, "wx01", "皮重", "500kg");
        // The second weighing leads to the order's detail screen for the same order id, not to a
        // new order.
        assertEquals(PurchaseOrderDetailActivity.class.getName(), tare.getComponent().getClassName());
        assertEquals(order, tare.getStringExtra("order"));
        assertEquals("04", PurchaseOrderTest.status(backend, order));
    }

    @Test
    public void theScalesOwnerWeighsGrossAndThenTareOfItsOwnOrder() throws Exception {
        String number = scaleWithCode(mainIntent, "wx07");
        backend.equipment.setWeight(number, "1500");
        // Here the owner of the scale weighs both readings, without a second user.
        String order = weighByCode(mainIntent, "wx07", "毛重", "1500kg").getStringExtra("order");
        backend.equipment.setWeight(number, "500");
        Intent tare = weighByCode(mainIntent, "wx07", "皮重", "500kg");
        // Both weighings must land on one order, whose status afterwards matches the supplier case
        // above.
        assertEquals(order, tare.getStringExtra("order"));
        assertEquals("04", PurchaseOrderTest.status(backend, order));
    }

    @Test
    public void aScalesCodeIsUnboundAndTheScaleDeleted() throws Exception {
        scaleWithCode(mainIntent, "wx02");
        ActivityController<EquipmentActivity> list = openList(mainIntent, R.id.select_equipment_weight);
        // with a bound code, unbinding and deleting sit in the more menu
        View row = firstRow(list, r -> r.findViewById(R.id.more_button).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row.findViewById(R.id.delete_button).getVisibility());
        row.findViewById(R.id.more_button).performClick();
        // The more button opens a popup window; its first menu entry is the unbind action.
        ViewGroup menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.area_layout);
        menu.getChildAt(0).performClick();
        confirm("您确定要解绑设备North的二维码吗？");
        await(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        // After unbinding, the reloaded row hides the more menu and shows the delete button, which
        // firstRow waits for.
        firstRow(list, r -> r.findViewById(R.id.delete_button).getVisibility() == View.VISIBLE)
                .findViewById(R.id.delete_button).performClick();
        confirm("您确定要删除设备North吗？");
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        final RecyclerView rows = list.get().findViewById(R.id.swipe_target);
        // The list is empty once the only scale is deleted.
        await(() -> rows.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aScaleWithoutNameOrModelIsRefused() throws Exception {
        EquipmentActivity list = openList(mainIntent, R.id.select_equipment_weight).get();
        list.findViewById(R.id.add_button).performClick();
        EquipmentAddActivity add = next(list, EquipmentAddActivity.class);
        AppStartTest.type(add, R.id.equipment_number, "SN1");
        // Only the number is filled, so the first refusal is for the name; filling the name then
        // moves the refusal to the model, in that order.
        add.findViewById(R.id.submit_button).performClick();
        assertEquals("设备名称不能为空", ShadowToast.getTextOfLatestToast());
        AppStartTest.type(add, R.id.equipment_name, "North");
        add.findViewById(R.id.submit_button).performClick();
        assertEquals("设备型号不能为空", ShadowToast.getTextOfLatestToast());
        // Refused input keeps the form open.
        assertFalse(add.isFinishing());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void aScaleIsActivatedFromItsDetailAndThenNeitherEditedNorDeleted() throws Exception {
        ActivityController<EquipmentActivity> list = openList(mainIntent, R.id.select_equipment_weight);
        submit(scaleForm(list.get(), "North"), "设备添加成功");
        firstRow(list, r -> true).performClick();
        EquipmentDetailActivity detail = next(list.get(), EquipmentDetailActivity.class);
        // Activation is done from the detail screen, and the button's label then switches to the
        // stop action.
        detail.findViewById(R.id.update_button).performClick();
        await(() -> "设备激活成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("停用", text(detail, R.id.update_button));
        View row = firstRow(list, r -> "已激活".equals(text(r, R.id.equipment_status)));
        // Edit and delete turn INVISIBLE rather than GONE once a scale is active, so the row keeps
        // their space.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.edit_button).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.delete_button).getVisibility());
    }

    @Test
    public void aScannedCodeIsRefusedWhenItIsNoWeChatCodeOrNoScaleIsFree() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // Text that is not a WeChat code URL is refused before any backend lookup.
        scan(main, "plain text");
        await(() -> "无法识别当前二维码".equals(ShadowToast.getTextOfLatestToast()));
        // A well-formed code URL is refused too, because this user has added no scale to bind it
        // to.
        scan(main, "http://weixin.qq.com/q/wx03");
        await(() -> "当前没有设备可绑定此二维码".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aWeightIsRefusedWhileTheScaleReportsNone() throws Exception {
        ActivityController<EquipmentActivity> list = openList(mainIntent, R.id.select_equipment_weight);
        // No weight is set for the generated number, so the backend reports none and the preview
        // shows a toast instead of a dialog.
        scaleForm(list.get(), "North").findViewById(R.id.preview_button).performClick();
        await(() -> "设备未上传重量".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewPrintersSettingsShowTickedWhatItStoresAsPrinted() throws Exception {
        ActivityController<EquipmentActivity> list = openList(mainIntent, R.id.select_equipment_print);
        list.get().findViewById(R.id.add_button).performClick();
        EquipmentAddActivity add = next(list.get(), EquipmentAddActivity.class);
        AppStartTest.type(add, R.id.equipment_name, "Desk");
        AppStartTest.type(add, R.id.equipment_number, "PT01");
        chooseModel(add);
        add.findViewById(R.id.config_equipment_layout).performClick();
        EquipmentConfigActivity config = next(add, EquipmentConfigActivity.class);
        // Read through ticked, each digit is one box in screen order; here the 4th and 6th to 9th
        // are ticked.
        assertEquals("00010111100", ticked(config)); // deduct, weight, price, money and operator
        config.findViewById(R.id.submit_button).performClick();
        back(add, config);
        submit(add, "设备添加成功");
        firstRow(list, r -> "Desk".equals(text(r, R.id.equipment_text))).performClick();
        EquipmentDetailActivity detail = next(list.get(), EquipmentDetailActivity.class);
        detail.findViewById(R.id.equipment_config_layout).performClick();
        // The detail's settings screen shows the same string, so the defaults are stored with the
        // new printer and read back.
        assertEquals("00010111100", ticked(next(detail, EquipmentConfigActivity.class)));
    }

    // ---- helpers ----

    /** The print settings' boxes in screen order, 1 for each ticked one. */
    private static String ticked(Activity config) {
        // Builds one digit per box in the fixed order below, so the eleven boxes always give an
        // eleven-character string.
        StringBuilder ticked = new StringBuilder();
        for (int box : new int[]{R.id.config_car_image, R.id.config_code_image, R.id.config_phone_image, R.id.config_deduct_image,
                R.id.config_perten_image, R.id.config_weight_image, R.id.config_price_image, R.id.config_money_image,
                R.id.config_employee_image, R.id.config_address_image, R.id.config_telephone_image}) {
            ticked.append(((CheckBox) config.findViewById(box)).isChecked() ? 1 : 0);
        }
        return ticked.toString();
    }

    /** The "me" tab's equipment entry, then one kind on SelectEquipmentActivity: its list screen. */
    private static ActivityController<EquipmentActivity> openList(Intent mainIntent, int kind) {
        // A new MainActivity is built on each call, so tests can open several lists from one
        // intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        tab(main, PersonFragment.class).findViewById(R.id.person_equipment_button).performClick();
        SelectEquipmentActivity select = next(main, SelectEquipmentActivity.class);
        select.findViewById(kind).performClick();
        // The intent SelectEquipmentActivity started is built and set up by hand; the controller
        // is returned so firstRow can pause and resume the list.
        return Robolectric.buildActivity(EquipmentActivity.class, shadowOf(select).getNextStartedActivity()).setup();
    }

    /** The list's add screen with a name, the first model and a generated number. */
    private static EquipmentAddActivity scaleForm(EquipmentActivity list, String name) throws Exception {
        list.findViewById(R.id.add_button).performClick();
        final EquipmentAddActivity add = next(list, EquipmentAddActivity.class);
        AppStartTest.type(add, R.id.equipment_name, name);
        chooseModel(add);
        // The number is generated by the backend; the form is ready once the field shows a value
        // beginning with "SN".
        add.findViewById(R.id.get_code_button).performClick();
        await(() -> text(add, R.id.equipment_number).startsWith("SN"));
        return add;
    }

    /** Adds a scale through its screens; returns its number. */
    private static String addScale(Intent mainIntent, String name) throws Exception {
        ActivityController<EquipmentActivity> list = openList(mainIntent, R.id.select_equipment_weight);
        EquipmentAddActivity add = scaleForm(list.get(), name);
        // Read before submitting, since the form finishes afterwards.
        String number = text(add, R.id.equipment_number);
        submit(add, "设备添加成功");
        return number;
    }

    /** A scale added on the "me" tab with the code bound to it by the home scan; returns its number. */
    static String scaleWithCode(Intent mainIntent, String code) throws Exception {
        String number = addScale(mainIntent, "North");
        // The bind happens from a separate MainActivity built from the same intent; the code is
        // given as a WeChat code URL.
        scan(Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get(), "http://weixin.qq.com/q/" + code);
        // Binding succeeds only when the toast reports it, which waits for the backend reply.
        await(() -> "二维码绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        return number;
    }

    /** The home scan of a scale's code, whose reading is shown and confirmed; returns the screen started after. */
    static Intent weighByCode(Intent mainIntent, String code, String type, String weight) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        scan(main, "http://weixin.qq.com/q/" + code);
        // The result screen opens only after the backend returns the scale's reading, so awaitNext
        // polls for it.
        final WeightResultActivity result = awaitNext(main, WeightResultActivity.class);
        assertEquals(type, text(result, R.id.weight_type_text));
        assertEquals(weight, text(result, R.id.weight_result_text));
        result.findViewById(R.id.confirm_button).performClick();
        // Confirming finishes the result screen asynchronously; the screen it started is read only
        // once it is finishing.
        await(result::isFinishing);
        // Callers read the order id and the target screen from this intent.
        return shadowOf(result).getNextStartedActivity();
    }

    /** The recorder list's add screen, filled, with one channel added on EquipmentChannelActivity. */
    private EquipmentAddActivity recorderForm(String name, String channel, String channelNo) throws Exception {
        // Uses the recorder kind on the equipment chooser, so the form is for a recorder.
        ActivityController<EquipmentActivity> list = openList(mainIntent, R.id.select_equipment_video);
        list.get().findViewById(R.id.add_button).performClick();
        EquipmentAddActivity add = next(list.get(), EquipmentAddActivity.class);
        AppStartTest.type(add, R.id.equipment_name, name);
        // The recorder number is its name with "01" appended, for example "Gate01".
        AppStartTest.type(add, R.id.equipment_number, name + "01");
        chooseModel(add);
        add.findViewById(R.id.add_video_button).performClick();
        EquipmentChannelActivity form = next(add, EquipmentChannelActivity.class);
        AppStartTest.type(form, R.id.equipment_name, channel);
        AppStartTest.type(form, R.id.equipment_number, channelNo);
        // The channel form has its own model picker and needs a model too.
        chooseModel(form);
        form.findViewById(R.id.submit_button).performClick();
        back(add, form);
        // Checks that the add form's first channel row shows the channel just added.
        assertEquals(channel, text(((ViewGroup) add.findViewById(R.id.equipment_channel_layout)).getChildAt(0), R.id.video_channel));
        return add;
    }

    private void addRecorder(String name, String channel, String channelNo) throws Exception {
        submit(recorderForm(name, channel, channelNo), "设备添加成功");
    }

    /** Opens the model picker once the models have arrived and takes the first. */
    private static void chooseModel(final Activity form) throws Exception {
        // The picker opens only once the models have arrived, so each poll clicks again until a
        // wheel dialog is showing.
        await(() -> {
            form.findViewById(R.id.select_model_layout).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.wheelView) != null;
        });
        // Takes the first model on the wheel.
        pick(0);
    }

    /** Picks the item at index on the wheel dialog that is showing. */
    private static void pick(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wheelView)).setDefault(index);
        dialog.findViewById(R.id.ok_text).performClick();
    }

    private static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks the exact question before pressing OK, so a wrong dialog fails the test instead
        // of being confirmed.
        assertEquals(message, ((TextView) dialog.findViewById(R.id.dialog_message_text)).getText().toString());
        dialog.findViewById(R.id.dialog_ok_text).performClick();
    }

    private static void submit(final Activity form, final String toast) throws Exception {
        form.findViewById(R.id.submit_button).performClick();
        // Waits for both the form finishing and this toast, since a toast alone could be left over
        // from an earlier step.
        await(() -> form.isFinishing() && toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Resumes the list (it reloads there) until its first row, laid out, passes check; returns that row. */
    private static View firstRow(ActivityController<EquipmentActivity> list, final Predicate<View> check) throws Exception {
        // Pausing and resuming makes the list reload from the backend.
        list.pause().resume();
        final RecyclerView rows = list.get().findViewById(R.id.swipe_target);
        // A one-element array lets the lambda hand the row back to this method.
        final View[] row = new View[1];
        await(() -> {
            // Measure and layout are done by hand on each poll, at a fixed 480 by 1600, so the
            // RecyclerView binds position 0; the holder stays null until data has arrived.
            rows.measure(0, 0);
            rows.layout(0, 0, 480, 1600);
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(0);
            row[0] = holder == null ? null : holder.itemView;
            return row[0] != null && check.test(row[0]);
        });
        return row[0];
    }

    /** The home scan: the capture screen decodes a camera frame that shows text as a QR code. */
    private static void scan(MainActivity main, String text) throws Exception {
        // Opens the capture screen from the home tab's scan button.
        tab(main, HomeFragment.class).findViewById(R.id.scan_button).performClick();
        final MipcaActivityCapture capture = next(main, MipcaActivityCapture.class);
        // The SurfaceView sits at the first child of the first child of the content view; calling
        // surfaceCreated with its holder makes the capture screen open its camera.
        capture.surfaceCreated(((android.view.SurfaceView) ((ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0)).getHolder());
        // The capture screen's private camera field is read by reflection to learn the preview
        // size.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR square is as wide as the preview is high, so it fits in the frame's left part.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // A preview frame in YUV 4:2:0 holds width times height luma bytes plus half as many
        // chroma bytes; a 640 by 480 preview gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luma plane is written: dark modules inside the square become 0,
                // everything else 255, and the chroma bytes stay zero.
                frame[y * size.width + x] = (byte) (x < size.height && matrix.get(x, y) ? 0 : 255);
            }
        }
        capture.onPreviewFrame(frame, camera);
        // The capture screen finishes once it has decoded the frame, and back then passes the
        // decoded result to the main screen.
        await(capture::isFinishing);
        back(main, capture);
    }

    private static <T extends Activity> T awaitNext(final Activity from, Class<T> kind) throws Exception {
        // peek leaves the started intent in place so that next can still take it.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, kind);
    }

    /** Hands the result of the finished screen to the one that started it for a result. */
    private static void back(Activity from, Activity finished) {
        // Fails unless the screen has finished, then delivers its result code and result intent to
        // the starting screen.
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static Dialog awaitDialog(final int id) throws Exception {
        // Waits until the latest dialog is the one holding the given view, since an earlier dialog
        // may still be the latest.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

}
