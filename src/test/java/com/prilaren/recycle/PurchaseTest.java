/*
 * Drives the purchase screens through Robolectric against the local TestBackend and checks what
 * the backend stores. Each test signs in as a purchaser and adds two goods categories. It then
 * opens a screen from the main activity, either the single or multiple purchase screen, weighing
 * management, or the order settings. The static helpers play the user's part in a fixed order:
 * pick a supplier, pick goods, type or weigh, submit and confirm. Scale readings are written into
 * the Robolectric Bluetooth socket's input stream, and stored orders are read back through call()
 * and lastOrder(). The assertions compare stored figures with the screen's own: amounts and prices
 * scaled by 100, weights by 1000.
 */
package com.prilaren.recycle;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilaren.recycle.bean.Supplier;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.db.OrderBean;
import com.prilaren.recycle.db.OrderDbUtil;
import com.prilaren.recycle.ui.HomeFragment;
import com.prilaren.recycle.ui.MainActivity;
import com.prilaren.recycle.ui.OrderSettingsMoneyActivity;
import com.prilaren.recycle.ui.OrderSettingsTypeActivity;
import com.prilaren.recycle.ui.PersonFragment;
import com.prilaren.recycle.ui.PurchaseActivity;
import com.prilaren.recycle.ui.PurchaseActivity2;
import com.prilaren.recycle.ui.PurchaseOrderActivity;
import com.prilaren.recycle.ui.SelectGoodsActivity;
import com.prilaren.recycle.ui.SelectSupplierActivity;
import com.prilaren.recycle.ui.WeighManagerActivity;
import com.prilaren.recycle.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.concurrent.Callable;

import static com.prilaren.recycle.Screens.row;
import static com.prilaren.recycle.Screens.tab;
import static com.prilaren.recycle.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** New purchase orders against the backend stand-in: the single and multiple screens, the scale, the rounding. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * The signed-in user as the app saved it under Constants.LOGIN_USER; call() takes its id and
     * token, draft() its merchant.
     */
    private UserInfo user;
    /**
     * Intent that opens MainActivity already signed in; every test builds its screens from it.
     */
    private Intent mainIntent;

    /**
     * The backend must be running before signedIn() and before the category calls. The user can
     * only be read back from SPUtils after signedIn() has stored it.
     */
    @Before
    public void signIn() throws Exception {
        TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.PERMISSIONS);
        mainIntent = AppStartTest.signedIn("采购员");
        user = SPUtils.getObject(RuntimeEnvironment.getApplication(), Constants.LOGIN_USER, UserInfo.class);
        // These two categories give the goods picker the names "铁皮" and "纸板" that the tests search
        // for, and they give order lines their categoryType.
        call(user, "POST", "/app/category/add", "categoryType", "废钢铁", "categoryName", "铁皮");
        call(user, "POST", "/app/category/add", "categoryType", "废纸", "categoryName", "纸板");
    }

    /** A call to the stand-in with the user's session; answers its result. */
    static JsonObject call(UserInfo user, String method, String path, String... params) throws Exception {
        // Session fields always come first. Values in params are URL-encoded but keys are appended
        // as given.
        StringBuilder query = new StringBuilder("curUserId=" + user.getUserId() + "&userToken=" + user.getToken());
        // params alternate name and value, so an odd count reads past the array's end on the last
        // pair.
        for (int i = 0; i < params.length; i += 2) {
            query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // The same string goes into the query for any method, POST included; nothing is written to
        // a request body.
        HttpURLConnection c = (HttpURLConnection) new URL(BuildConfig.BASE_URL + "/prilaren/recycle" + path + "?" + query).openConnection();
        c.setRequestMethod(method);
        try (Reader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            JsonObject answer = new JsonParser().parse(in).getAsJsonObject();
            // Any error_no other than 0 fails the test, and the whole answer becomes the failure
            // message.
            assertEquals(answer.toString(), 0, answer.get("error_no").getAsInt());
            // A result that is an array, a primitive or JSON null is answered as null.
            return answer.get("result").isJsonObject() ? answer.getAsJsonObject("result") : null;
        }
    }

    /** The newest order that the user's merchant bought, as the stand-in keeps it. */
    private JsonObject lastOrder() throws Exception {
        // Only record 0 is used, which the helper treats as the newest. An empty list gives null,
        // and that is what the refusal test checks with assertNull.
        JsonArray records = call(user, "GET", "/app/purchase/list").getAsJsonArray("records");
        return records.size() == 0 ? null : records.get(0).getAsJsonObject();
    }

    /** The screen that an entry of the main screen's tab opens. */
    static Intent entry(Intent mainIntent, Class<? extends Fragment> kind, int button) {
        // A fresh MainActivity is built for each call, so earlier screens' started intents don't
        // mix in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        tab(main, kind).findViewById(button).performClick();
        // Null if the click started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Home: purchase_button, then the single or multiple choice of its dialog. */
    static <T extends Activity> T openPurchase(Intent mainIntent, Class<T> screen, int choice) {
        // The purchase button opens a dialog whose two buttons choose the screen; choice is the id
        // of one of them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        tab(main, HomeFragment.class).findViewById(R.id.purchase_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails here, not later with a cast error, when the dialog starts a screen other than the
        // one the caller asked for.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen is built from the intent the app sent, so extras it carries reach the
        // screen's setup.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The screen started for a result last of this kind (the Bluetooth prompt may come before). */
    static Intent started(Activity screen, Class<?> kind) {
        Intent intent;
        // Each pass takes the next started-for-result intent and discards it. An implicit intent
        // has no component, so the Bluetooth enable request is passed over the same way as other
        // screens.
        do {
            intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        } while (intent.getComponent() == null || !kind.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** The result that SelectSupplierActivity returns for a supplier. */
    static void pickSupplier(Activity screen, String merchantId, String name) {
        screen.findViewById(R.id.supplier_layout).performClick();
        // The picker activity itself is never built; only its intent is needed so the result can
        // be addressed to it.
        Intent picker = started(screen, SelectSupplierActivity.class);
        Supplier supplier = new Supplier();
        supplier.setMerchantId(merchantId);
        supplier.setMerchantName(name);
        // The screen gets the supplier under the "supplier" extra as if the picker had returned it
        // with RESULT_OK.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("supplier", supplier));
    }

    /** Taps goods_layout (of the screen or a row) and picks the goods in SelectGoodsActivity. */
    static void pickGoods(Activity screen, View goodsLayout, final String name) throws Exception {
        goodsLayout.performClick();
        Intent intent = started(screen, SelectGoodsActivity.class);
        // Unlike the supplier picker, this one is really built, so the goods it lists come from
        // the backend categories added in signIn().
        final SelectGoodsActivity select = Robolectric.buildActivity(SelectGoodsActivity.class, intent).setup().get();
        // The list fills asynchronously, so the test polls until a text view with the name appears
        // before clicking it.
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return find((ViewGroup) select.findViewById(R.id.goods_layout), name) != null;
            }
        });
        find((ViewGroup) select.findViewById(R.id.goods_layout), name).performClick();
        // Picking a goods item must finish the picker at once; its own result code and intent are
        // then handed back to the calling screen.
        assertEquals(true, select.isFinishing());
        shadowOf(screen).receiveResult(intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** The text view showing exactly this text under the root, or null. */
    static View find(ViewGroup root, String text) {
        // Depth-first over children in order, so the first match in layout order wins. Only a text
        // view's exact text counts, not a substring.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return child;
            }
            // A matching child group is searched once to test and again to return the same view.
            if (child instanceof ViewGroup && find((ViewGroup) child, text) != null) {
                return find((ViewGroup) child, text);
            }
        }
        return null;
    }

    /** Focuses the field first, as a user's tap does, so the screen knows the row being edited. */
    static void type(View root, int id, String text) {
        EditText field = (EditText) root.findViewById(id);
        // Without the focus the text watcher could not tell which row of the multiple screen is
        // edited, and the totals would not follow.
        field.requestFocus();
        field.setText(text);
    }

    /** Confirms the "是否确认提交？" dialog and waits until the screen closes. */
    static void confirm(final Activity screen) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the message from the dialog's decor view, so this checks the submit confirmation
        // and not some other latest dialog.
        assertEquals("是否确认提交？", text(dialog.getWindow().getDecorView(), R.id.dialog_message_text));
        dialog.findViewById(R.id.dialog_ok_text).performClick();
        // Submitting goes over the network, so the test waits for the screen to finish and only
        // then reads the success toast.
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals("采购单提交成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Two rows: the first gets gross 1000.5 and tare 200.25, so net is 800.25, and at 2.5 it is
     * worth 2000.625, shown as ¥2000.62. The second gets net 300 at 1.2, which is 360.
     */
    @Test
    public void aMultiplePurchaseWithTwoGoodsLinesIsStoredWithTheAppsAmounts() throws Exception {
        PurchaseActivity2 screen = openPurchase(mainIntent, PurchaseActivity2.class, R.id.purchase_multiple_button);
        pickSupplier(screen, "29001", "回收站甲");
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.purchase_list_layout);
        View first = rows.getChildAt(0);
        pickGoods(screen, first.findViewById(R.id.goods_layout), "铁皮");
        type(first, R.id.rough_weight_text, "1000.5");
        type(first, R.id.tare_text, "200.25");
        type(first, R.id.price_text, "2.5");
        // Net weight is worked out on the screen as gross minus tare.
        assertEquals("800.25", text(first, R.id.weight_text));
        assertEquals("¥2000.62", text(first, R.id.purchase_price_text));

        screen.findViewById(R.id.add_purchase_button).performClick();
        View second = rows.getChildAt(1);
        // A row added with add_purchase_button is numbered in its title.
        assertEquals("货名二", text(second, R.id.item_title_text));
        pickGoods(screen, second.findViewById(R.id.goods_layout), "纸板");
        type(second, R.id.weight_text, "300");
        type(second, R.id.price_text, "1.2");
        assertEquals("¥360", text(second, R.id.purchase_price_text));
        // 2000.62 + 360 = 2360.62, but the total shows ¥2360: the default money setting drops the
        // cents.
        assertEquals("¥2360", text(screen, R.id.total_price_text));

        screen.findViewById(R.id.purchase_button).performClick();
        confirm(screen);
        // After a multiple purchase the app moves on to the purchase order list.
        assertEquals(PurchaseOrderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        JsonObject order = lastOrder();
        assertEquals("29001", order.get("supplierId").getAsString());
        assertEquals("回收站甲", order.get("supplierName").getAsString());
        assertEquals(Constants.STATUS_PURCHASE_ORDER_CONFIRMING, order.get("orderStatus").getAsString());
        // The stored total is the rounded screen total times 100: 2360 becomes 236000.
        assertEquals("236000", order.get("totalAmount").getAsString());
        // Weights are stored times 1000: 800.25 + 300 = 1100.25 becomes 1100250.
        assertEquals("1100250", order.get("totalNetWeight").getAsString());
        JsonArray lines = order.getAsJsonArray("cargoJsons");
        assertEquals(2, lines.size());
        JsonObject line = lines.get(0).getAsJsonObject();
        assertEquals("铁皮", line.get("cargoName").getAsString());
        assertEquals("废钢铁", line.get("categoryType").getAsString());
        // 1000.5 × 1000 = 1000500.
        assertEquals("1000500", line.get("grossWeight").getAsString());
        assertEquals("250", line.get("unitPrice").getAsString());
        // The line keeps the row's own unrounded amount, 2000.62 × 100 = 200062, while the order
        // total uses the rounded sum.
        assertEquals("200062", line.get("amount").getAsString());
        assertEquals("36000", lines.get(1).getAsJsonObject().get("amount").getAsString());
    }

    /** A scale paired with the phone. */
    private static void pairScale() {
        // The address only identifies the shadow device. The name is what Constants.BLUETOOTH
        // holds, and the paired set is replaced by this one device.
        BluetoothDevice scale = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(scale).setName(Constants.BLUETOOTH);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(scale));
    }

    @Test
    public void aSinglePurchaseTakesItsWeightsFromTheBluetoothScale() throws Exception {
        pairScale();
        final PurchaseActivity screen = openPurchase(mainIntent, PurchaseActivity.class, R.id.purchase_single_button);
        // the app asks to switch Bluetooth on, then connects to the paired scale
        Intent enable = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Bluetooth starts off, so the first started-for-result intent is the enable request and
        // not a picker.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(screen).receiveResult(enable, Activity.RESULT_OK, null);
        // The connection comes from the screen's reader thread, so the test polls the title until
        // it says the scale is connected.
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "已连接蓝牙称".equals(text(screen, R.id.bluetooth_title));
            }
        });
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rough_weight_button).getVisibility());
        // Bytes written to this stream are what the screen's reader thread reads from the socket.
        OutputStream scaleOut = shadowOf(socket(screen)).getInputStreamFeeder();
        // A reading in quotes and one with a "T,GS," prefix must both parse to the kilogram
        // number.
        weigh(scaleOut, "\"+1250.5kg\"\r\n", "1250.5");
        // The reading is only kept in Constants.BLUETOOTH_WEIGHT until this button copies it into
        // the gross field.
        screen.findViewById(R.id.rough_weight_button).performClick();
        weigh(scaleOut, "T,GS,+250.5kg\r\n", "250.5");
        screen.findViewById(R.id.tare_button).performClick();
        assertEquals("1250.5", text(screen, R.id.rough_weight_text));
        // 1250.5 − 250.5 = 1000, shown without decimals.
        assertEquals("1000", text(screen, R.id.weight_text));

        pickSupplier(screen, "29002", "回收站乙");
        pickGoods(screen, screen.findViewById(R.id.goods_layout), "铁皮");
        type(screen.getWindow().getDecorView(), R.id.price_text, "2.345");
        // 1000 kg × 2.345 = 2345, shown whole.
        assertEquals("¥2345", text(screen, R.id.total_price_text));
        screen.findViewById(R.id.purchase_button).performClick();
        confirm(screen);
        JsonObject order = lastOrder();
        // The single screen marks its order as one category and keeps goods and weights on the
        // order itself, not in cargo lines.
        assertEquals("1", order.get("isSingleCategory").getAsString());
        assertEquals("铁皮", order.get("cargoName").getAsString());
        assertEquals("1250500", order.get("grossWeight").getAsString());
        assertEquals("1000000", order.get("totalNetWeight").getAsString());
        // 2.345 × 100 = 234.5: the unit price keeps the fraction instead of being rounded to a
        // whole.
        assertEquals("234.5", order.get("unitPrice").getAsString());
        assertEquals("234500", order.get("totalAmount").getAsString());
    }

    @Test
    public void aNewGoodsRowTakesItsGrossAndTareFromTheBluetoothScale() throws Exception {
        // Only the added second row asks for the scale, so the last assertion can check that the
        // first row is left alone.
        pairScale();
        final PurchaseActivity2 screen = openPurchase(mainIntent, PurchaseActivity2.class, R.id.purchase_multiple_button);
        screen.findViewById(R.id.add_purchase_button).performClick();
        final View row = ((ViewGroup) screen.findViewById(R.id.purchase_list_layout)).getChildAt(1);
        // the row's gross "获取" offers the scan and the scale; the scale connects once Bluetooth is on
        row.findViewById(R.id.rough_weight_button).performClick();
        // The gross button offers a choice dialog, and its Bluetooth button starts the connection.
        ShadowDialog.getLatestDialog().findViewById(R.id.purchase_bluetooth_button).performClick();
        assertEquals("蓝牙秤正在连接，请稍候", ShadowToast.getTextOfLatestToast());
        Intent enable = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // Once the enable request is answered, the connection is made in the background, so the
        // wait is on the dialog's message.
        shadowOf(screen).receiveResult(enable, Activity.RESULT_OK, null);
        TestBackend.await(() -> { // the choice dialog stays the latest until the scale connects
            View message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_text);
            return message != null && "蓝牙秤连接成功，请称重！".equals(((TextView) message).getText().toString());
        });
        OutputStream scaleOut = shadowOf(socket(screen)).getInputStreamFeeder();
        weigh(scaleOut, "+1200.5kg\r\n", row, R.id.rough_weight_text, "1200.5");
        row.findViewById(R.id.tare_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.purchase_bluetooth_button).performClick();
        // A second request on the same screen reuses the open connection, with a different toast
        // and no new enable request.
        assertEquals("蓝牙秤已连接，请称重", ShadowToast.getTextOfLatestToast());
        // 1200.5 − 200.5 = 1000 in the row's net field.
        weigh(scaleOut, "T,GS,+200.5kg\r\n", row, R.id.tare_text, "200.5");
        assertEquals("1200.5", text(row, R.id.rough_weight_text));
        assertEquals("1000", text(row, R.id.weight_text));
        // The first row's gross stays empty: a reading goes only to the row whose button asked for
        // it.
        assertEquals("", text(((ViewGroup) screen.findViewById(R.id.purchase_list_layout)).getChildAt(0), R.id.rough_weight_text));
    }

    /** The scale sends one reading; waits until the row's field shows it. */
    private static void weigh(OutputStream scale, String bytes, final View row, final int field, final String kg) throws Exception {
        // Unlike the single screen, the row's field fills straight from the reading with no
        // further click, so the wait is on the field's text.
        scale.write(bytes.getBytes("UTF-8"));
        scale.flush();
        TestBackend.await(() -> kg.equals(text(row, field)));
    }

    /** The socket that the screen's reader thread opened to the scale. */
    private static BluetoothSocket socket(Activity screen) throws Exception {
        // Reads the private field "thread" of the screen and that object's "socket" by reflection,
        // so both names must stay as they are in the app.
        Field threadField = screen.getClass().getDeclaredField("thread");
        threadField.setAccessible(true);
        Object thread = threadField.get(screen);
        Field socketField = thread.getClass().getDeclaredField("socket");
        socketField.setAccessible(true);
        return (BluetoothSocket) socketField.get(thread);
    }

    /** The scale sends one reading; waits until the screen keeps it. */
    private static void weigh(OutputStream scale, String bytes, final String kg) throws Exception {
        // The single screen keeps the latest reading in the static Constants.BLUETOOTH_WEIGHT, so
        // the wait compares that string and not a view.
        scale.write(bytes.getBytes("UTF-8"));
        scale.flush();
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                // An exact string match: "1250.5" only matches if the screen keeps the number as
                // the scale wrote it.
                return kg.equals(Constants.BLUETOOTH_WEIGHT);
            }
        });
    }

    @Test
    public void aMissingSupplierOrWeightIsRefusedWithTheAppsMessage() throws Exception {
        PurchaseActivity2 multiple = openPurchase(mainIntent, PurchaseActivity2.class, R.id.purchase_multiple_button);
        // With no supplier, the check stops before any weight is looked at.
        multiple.findViewById(R.id.purchase_button).performClick();
        assertEquals("请选择供应商", ShadowToast.getTextOfLatestToast());
        pickSupplier(multiple, "29003", "回收站丙");
        View row = ((ViewGroup) multiple.findViewById(R.id.purchase_list_layout)).getChildAt(0);
        pickGoods(multiple, row.findViewById(R.id.goods_layout), "纸板");
        type(row, R.id.price_text, "1.5");
        // A row with a price but no weight has amount 0, so the order total is refused.
        multiple.findViewById(R.id.purchase_button).performClick();
        assertEquals("订单合计金额必须大于0", ShadowToast.getTextOfLatestToast());

        PurchaseActivity single = openPurchase(mainIntent, PurchaseActivity.class, R.id.purchase_single_button);
        pickSupplier(single, "29003", "回收站丙");
        pickGoods(single, single.findViewById(R.id.goods_layout), "纸板");
        type(single.getWindow().getDecorView(), R.id.price_text, "1.5");
        // The single screen checks the net weight itself rather than the total.
        single.findViewById(R.id.purchase_button).performClick();
        assertEquals("净重必须大于0", ShadowToast.getTextOfLatestToast());
        // None of the refused submits reached the backend.
        assertNull(lastOrder());
    }

    @Test
    public void aNetWeightStartingWithADotCountsAsZeroBesideADotAdjustment() throws Exception {
        PurchaseActivity screen = openPurchase(mainIntent, PurchaseActivity.class, R.id.purchase_single_button);
        View root = screen.getWindow().getDecorView();
        // Price 2 is set first, so only a non-zero weight could make the total non-zero.
        type(root, R.id.price_text, "2");
        screen.findViewById(R.id.change_money_button).performClick();
        // A lone "." in the adjustment field must be read as zero, not fail to parse.
        type(root, R.id.change_money_text, ".");
        // ".5" typed key by key: the field holds "." first
        type(root, R.id.weight_text, ".");
        // 0.5 × 2 would give 1. The expected ¥0 shows that a net weight typed from "." upward
        // counts as zero.
        type(root, R.id.weight_text, ".5");
        // The popup's add choice applies the adjustment; with a zero adjustment the result stays
        // ¥0.
        screen.findViewById(R.id.change_money_type).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.change_type_add).performClick();
        assertEquals("¥0", text(screen, R.id.total_price_text));
        assertEquals("¥0", text(screen, R.id.change_result_text));
    }

    /** One goods line of the multiple screen: goods from the picker, net weight and price typed. */
    static void fillRow(Activity screen, View row, String goods, String net, String price) throws Exception {
        // Order of steps matters: goods first, then weight and price, each typed with focus so the
        // row's amount follows.
        pickGoods(screen, row.findViewById(R.id.goods_layout), goods);
        type(row, R.id.weight_text, net);
        type(row, R.id.price_text, price);
    }

    @Test
    public void aCarNumberEnteredOnceIsOfferedAgainForThatSupplier() throws Exception {
        // The first order stores supplier 29005 with a plate number. The next screen shows that
        // plate is offered only for that supplier.
        PurchaseActivity2 first = openPurchase(mainIntent, PurchaseActivity2.class, R.id.purchase_multiple_button);
        pickSupplier(first, "29005", "回收站丁");
        fillRow(first, ((ViewGroup) first.findViewById(R.id.purchase_list_layout)).getChildAt(0), "铁皮", "100", "2");
        ((EditText) first.findViewById(R.id.license_text)).setText("京A12345");
        // The plate is set without focus; it only has to be sent with the order.
        first.findViewById(R.id.purchase_button).performClick();
        confirm(first);
        assertEquals("京A12345", lastOrder().get("carNumber").getAsString());

        PurchaseActivity2 next = openPurchase(mainIntent, PurchaseActivity2.class, R.id.purchase_multiple_button);
        pickSupplier(next, "29006", "回收站戊");
        next.findViewById(R.id.license_text).performClick();
        // Supplier 29006 has no stored plate, so tapping the field opens no popup.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        pickSupplier(next, "29005", "回收站丁");
        next.findViewById(R.id.license_text).performClick();
        PopupWindow offer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(true, offer.isShowing());
        find((ViewGroup) offer.getContentView(), "京A12345").performClick();
        assertEquals("京A12345", text(next, R.id.license_text));
        // Choosing the offered plate fills the field and closes the popup.
        assertEquals(false, offer.isShowing());
    }

    @Test
    public void orderKeptOnTheDeviceIsSentFromWeighingManagementAndLeavesTheList() throws Exception {
        // Both drafts have four-character supplier names, so both get supplierId "29004". Only the
        // kept one is sent.
        OrderBean kept = draft("回收站己", "1200", "200", "2");
        draft("回收站庚", "500", "100", "1");
        final WeighManagerActivity weigh = Robolectric.buildActivity(WeighManagerActivity.class,
                entry(mainIntent, HomeFragment.class, R.id.weigh_button)).setup().get();
        RecyclerView list = (RecyclerView) weigh.findViewById(R.id.swipe_target);
        assertEquals(2, list.getAdapter().getItemCount());
        // the newest first: delete it
        row(list, 0).findViewById(R.id.order_button1).performClick();
        // The delete button asks first; confirming removes the row from the adapter at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_text).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("回收站己", text(row, R.id.supplier_text));
        // After the delete, the first row is the older draft, which shows its goods.
        assertEquals("货品：铁皮", text(row, R.id.supplier_goods));

        row.findViewById(R.id.order_button).performClick();
        // Opening a draft starts the single purchase screen prefilled: 1200 − 200 = 1000 kg, and
        // at 2 that is ¥2000.
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(weigh).getNextStartedActivity()).setup().get();
        assertEquals("1000", text(screen, R.id.weight_text));
        assertEquals("¥2000", text(screen, R.id.total_price_text));
        screen.findViewById(R.id.purchase_button).performClick();
        confirm(screen);
        // Once the draft is sent, it leaves the list and the empty text shows.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, weigh.findViewById(R.id.empty_text).getVisibility());
        JsonObject order = lastOrder();
        assertEquals(kept.getSupplierId(), order.get("supplierId").getAsString());
        assertEquals("EQ-7", order.get("equipmentCode").getAsString());
        // 1000 kg × 1000 = 1000000, and 2000 × 100 = 200000. The equipment code passes through
        // unchanged.
        assertEquals("1000000", order.get("netWeight").getAsString());
        assertEquals("200000", order.get("amount").getAsString());
    }

    /** A purchase kept on the device, as a weighing device's screen leaves it (weights in kg). */
    private OrderBean draft(String supplier, String rough, String tare, String price) {
        // Weights and price are kept as the strings typed. The supplier id is "2900" plus the
        // name's length, so "回收站己" gives "29004".
        OrderBean bean = new OrderBean();
        bean.setIsPurchase(true);
        bean.setSupplierId("2900" + supplier.length());
        bean.setSupplierName(supplier);
        bean.setDemandId(user.getMerchantId());
        bean.setDemandName(user.getMerchantName());
        bean.setEquipment("EQ-7");
        bean.setGoods("铁皮");
        bean.setRough(rough);
        bean.setTare(tare);
        bean.setPrice(price);
        // Saved straight into the device database, as if a weighing screen had left it there.
        OrderDbUtil.getInstance().saveOrder(bean);
        return bean;
    }

    @Test
    public void theMoneySettingChangesHowTheTotalIsRounded() throws Exception {
        // The money settings are reached from the person tab through the order settings type
        // screen.
        Activity types = Robolectric.buildActivity(OrderSettingsTypeActivity.class,
                entry(mainIntent, PersonFragment.class, R.id.person_order_settings_button)).setup().get();
        types.findViewById(R.id.order_settings_money).performClick();
        Activity money = Robolectric.buildActivity(OrderSettingsMoneyActivity.class, shadowOf(types).getNextStartedActivity()).setup().get();
        // The third choice is sent to the backend, so the test polls the personal center info
        // until orderConfigureSet reads "3".
        money.findViewById(R.id.order_settings_money3).performClick();
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "3".equals(PurchaseTest.call(user, "GET", "/app/user/getPersonalCenterInfo").get("orderConfigureSet").getAsString());
            }
        });

        PurchaseActivity2 screen = openPurchase(mainIntent, PurchaseActivity2.class, R.id.purchase_multiple_button);
        // A new purchase screen takes the saved setting: drop the units, a unit of 5 or more
        // becomes 5, below 5 becomes 0.
        assertEquals("抹个位（大于等于5的取5，小于5的取0）", text(screen, R.id.amount_settings_text));
        fillRow(screen, ((ViewGroup) screen.findViewById(R.id.purchase_list_layout)).getChildAt(0), "铁皮", "100", "1.379");
        assertEquals("¥137.9", text(((ViewGroup) screen.findViewById(R.id.purchase_list_layout)).getChildAt(0), R.id.purchase_price_text));
        // 100 × 1.379 = 137.9. The units digit 7 is 5 or more, so 137.9 becomes 135.
        assertEquals("¥135", text(screen, R.id.total_price_text));
        // this order only: the screen's own choice, not saved
        screen.findViewById(R.id.amount_settings_layout).performClick();
        // Here the money settings screen is started for a result, and its result is passed back by
        // hand.
        Intent picker = started(screen, OrderSettingsMoneyActivity.class);
        Activity choice = Robolectric.buildActivity(OrderSettingsMoneyActivity.class, picker).setup().get();
        choice.findViewById(R.id.order_settings_money2).performClick();
        shadowOf(screen).receiveResult(picker, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        assertEquals("抹个位", text(screen, R.id.amount_settings_text));
        // Setting 2 drops the units entirely: 137.9 becomes 130.
        assertEquals("¥130", text(screen, R.id.total_price_text));
        // The saved setting is still "3": the choice made on the screen applies to this order
        // only.
        assertEquals("3", SPUtils.getString(screen, Constants.KEY_SETTINGS_ORDER_MONEY, "1"));
    }
}
