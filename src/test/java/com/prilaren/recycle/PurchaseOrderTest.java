/*
 * Checks purchase orders that already exist. Tests seed orders straight into the BackendServer,
 * open PurchaseOrderActivity from the home tab and act on a list row or a detail screen, then
 * compare the screen with the backend's stored JSON. The backend keeps weights in grams and money
 * in fen, so a seeded order of 200000 g at 150 per kg shows as 200kg and 300 yuan. Stored
 * JsonObjects are read and changed only while holding the backend's monitor, because the backend
 * serves those same objects to the app. open, list and detail reach the screens, answer confirms
 * the latest dialog, and boundSupplier sets up a trusted supplier for screens that need one.
 */
package com.prilaren.recycle;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.ui.HomeFragment;
import com.prilaren.recycle.ui.LoginActivity;
import com.prilaren.recycle.ui.MainActivity;
import com.prilaren.recycle.ui.MerchantManagerActivity;
import com.prilaren.recycle.ui.PrintOrderActivity;
import com.prilaren.recycle.ui.PurchaseActivity2;
import com.prilaren.recycle.ui.PurchaseOrderActivity;
import com.prilaren.recycle.ui.PurchaseOrderDetailActivity;
import com.prilaren.recycle.ui.PurchaseReviewActivity;
import com.prilaren.recycle.ui.PurchaseReviewActivity2;
import com.prilaren.recycle.utils.SPUtils;
import com.prilaren.recycle.views.LoadingView;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Contacts;

import static com.prilaren.recycle.TestBackend.await;
import static com.prilaren.recycle.Screens.awaitToast;
import static com.prilaren.recycle.Screens.next;
import static com.prilaren.recycle.Screens.row;
import static com.prilaren.recycle.Screens.tab;
import static com.prilaren.recycle.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchase orders after they are made: the list, an order's actions, export and printing. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseOrderTest {

    /**
     * Set afresh by signIn before each test.
     */
    private BackendServer backend;
    /**
     * The buyer as the app saved it after signing in; its merchant id is the buyer side of the
     * seeded orders.
     */
    private UserInfo user;
    /**
     * Opens MainActivity signed in as the buyer; tests that sign someone else in replace it or
     * sign the buyer back in.
     */
    private Intent mainIntent;

    @Before
    public void signIn() throws Exception {
        backend = TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.PERMISSIONS);
        // Signing in saves the user the next line reads back.
        mainIntent = AppStartTest.signedIn("周采购");
        user = SPUtils.getObject(RuntimeEnvironment.getApplication(), Constants.LOGIN_USER, UserInfo.class);
    }

    /**
     * An order the buyer's merchant buys from the seller, as a purchase screen stores it; its
     * number ends with the buyer's id, since the stand-in serves every test class.
     */
    static JsonObject seed(BackendServer backend, String no, String buyer, String seller, String status) {
        // The stored number is no, a dash and the buyer id: L1 for merchant 42 becomes L1-42, the
        // form later passed to status().
        JsonObject o = backend.addOrder(no + "-" + buyer, buyer, seller, status);
        // The properties are added under the backend's lock, since the object addOrder returns is
        // the one the backend serves.
        synchronized (backend) {
            o.addProperty("demandName", "采购站");
            o.addProperty("supplierName", "供货商" + no);
            o.addProperty("cargoName", "废纸");
            o.addProperty("allCargoName", "废纸");
            o.addProperty("unitPrice", "150");
            // 200000 g at 150 fen per kg gives 30000 fen: 200 kg × 1.50 = 300 yuan, which is what
            // amount holds.
            o.addProperty("netWeight", "200000");
            o.addProperty("totalNetWeight", "200000");
            o.addProperty("amount", "30000");
            o.addProperty("totalAmount", "30000");
            o.addProperty("createByName", "周采购");
        }
        return o;
    }

    /** The stand-in's stored orders, oldest first (its data is package-private); read them synchronized on it. */
    @SuppressWarnings("unchecked")
    static java.util.List<JsonObject> orders(BackendServer backend) throws Exception {
        // The field is read by reflection after setAccessible; Field.get hands back the backend's
        // list object itself, so callers iterate it inside synchronized(backend).
        java.lang.reflect.Field orders = BackendServer.class.getDeclaredField("orders");
        orders.setAccessible(true);
        return (java.util.List<JsonObject>) orders.get(backend);
    }

    /** The stored order's status, null when there is none. */
    static String status(BackendServer backend, String no) throws Exception {
        // Linear search by orderNo under the lock; it returns the first match's orderStatus, or
        // null when no stored order has that number, which is how a deleted order shows up.
        synchronized (backend) {
            for (JsonObject o : orders(backend)) {
                if (no.equals(o.get("orderNo").getAsString())) {
                    return o.get("orderStatus").getAsString();
                }
            }
        }
        return null;
    }

    /** Clicks the dialog's view (its OK by default), typing the reason first when it asks one. */
    static void answer(String reason) {
        // The latest dialog is the one the last click opened; a null reason skips the reasons
        // field for dialogs that have none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (reason != null) {
            ((TextView) dialog.findViewById(R.id.dialog_reasons)).setText(reason);
        }
        dialog.findViewById(R.id.dialog_ok_text).performClick();
    }

    /** The screen the home button opens, as the app opens it. */
    static <T extends Activity> T open(Intent mainIntent, int button, Class<T> screen) {
        // Each call builds and sets up a new MainActivity from the given intent, so the same
        // screen can be opened again or for another signed-in account.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        tab(main, HomeFragment.class).findViewById(button).performClick();
        return next(main, screen);
    }

    private PurchaseOrderActivity list() {
        return open(mainIntent, R.id.purchase_order_button, PurchaseOrderActivity.class);
    }

    private static void awaitRows(final RecyclerView list, final int count) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Equality, not at least: the wait holds until the adapter has exactly count rows.
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    /** Opens the list's first order's detail and waits for its status. */
    static PurchaseOrderDetailActivity detail(PurchaseOrderActivity list, final String status) throws Exception {
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.swipe_target);
        // The list must hold exactly one order before row 0 is clicked, so callers seed a single
        // order of the buyer.
        awaitRows(rows, 1);
        row(rows, 0).performClick();
        final PurchaseOrderDetailActivity detail = next(list, PurchaseOrderDetailActivity.class);
        // The detail loads on its own; waiting for the expected status text makes sure the order
        // is on screen before the caller acts on it.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return status.equals(text(detail.getWindow().getDecorView(), R.id.order_status));
            }
        });
        return detail;
    }

    /**
     * Registers a supplier with the phone, which the buyer keeps on its 供应商 tab; the supplier
     * lists the buyer as 需求商 and binds it as trusted from its own merchant list's row. Signs the
     * buyer back in; returns the supplier as it signed in.
     */
    static UserInfo boundSupplier(UserInfo buyer, String phone, String name) throws Exception {
        AppStartTest.register(phone, name, "secret1");
        // The contacts are added in the backend directly, in both directions, rather than through
        // the screens.
        Contacts contacts = Contacts.of(TestBackend.start());
        String supplier = contacts.merchantOfPhone(phone);
        contacts.addContact(buyer.getMerchantId(), supplier, 1);
        contacts.addContact(supplier, buyer.getMerchantId(), 2);
        // The supplier signs in on a new LoginActivity; the user read next is the supplier's and
        // has to be read before the buyer's sign-in below replaces it.
        Intent supplierMain = AppStartTest.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, "secret1", name + "登录成功");
        UserInfo signedIn = SPUtils.getObject(RuntimeEnvironment.getApplication(), Constants.LOGIN_USER, UserInfo.class);
        MerchantManagerActivity merchants = open(supplierMain, R.id.merchant_button, MerchantManagerActivity.class);
        final RecyclerView rows = (RecyclerView) merchants.findViewById(R.id.swipe_target);
        // The wait keeps the demand tab selected until its list holds the single buyer row; that
        // row's supplier_call, confirmed in the dialog, binds the trust.
        TestBackend.awaitTab(merchants.findViewById(R.id.demand_layout), () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        row(rows, 0).findViewById(R.id.supplier_call).performClick();
        answer(null);
        awaitToast("商户信任关系绑定成功");
        // The buyer signs in again so later screens act for the buyer.
        AppStartTest.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), buyer.getPhone(), "secret1", buyer.getUserName() + "登录成功");
        return signedIn;
    }

    @Test
    public void theListShowsTheOrdersOfEachStatusAndDateRange() throws Exception {
        String me = user.getMerchantId();
        // Three orders this merchant buys, in statuses "1", "2" and "3"; X1 it sells, so the list
        // has 3 rows and 3 × 200 kg = 600kg.
        seed(backend, "L1", me, "29001", "1");
        seed(backend, "L2", me, "29002", "2");
        JsonObject old = seed(backend, "L3", me, "29003", "3");
        synchronized (backend) {
            old.addProperty("createDate", "2020-01-05 09:30:00");
        }
        seed(backend, "X1", "29009", me, "1"); // another merchant's purchase
        PurchaseOrderActivity list = list();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.swipe_target);
        awaitRows(rows, 3);
        assertEquals("3单", text(list.getWindow().getDecorView(), R.id.total_size_text));
        assertEquals("600kg", text(list.getWindow().getDecorView(), R.id.total_weight_text));

        // The settling tab leaves only the status "2" order, L2, shown as 待结算.
        list.findViewById(R.id.status_settleing_layout).performClick();
        awaitRows(rows, 1);
        assertEquals("供货商L2", text(row(rows, 0), R.id.supplier_text));
        assertEquals("待结算", text(row(rows, 0), R.id.order_status));

        // from today to today, by the drawer's date pickers
        for (int field : new int[]{R.id.start_time_layout, R.id.end_time_layout}) {
            // Each date field opens a picker dialog, and its OK keeps the picker's current value
            // for that field.
            list.findViewById(field).performClick();
            ShadowLooper.idleMainLooper(); // the wheels are filled once the dialog is attached
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_text).performClick();
        }
        // With today's range applied two rows remain, L2 above L1; L3's older createDate falls
        // outside the range.
        list.findViewById(R.id.ok_button).performClick();
        awaitRows(rows, 2);
        assertEquals("供货商L2", text(row(rows, 0), R.id.supplier_text));
        assertEquals("供货商L1", text(row(rows, 1), R.id.supplier_text));
    }

    @Test
    public void anOrderThatASupplierWeighedOnTheBuyersScaleIsListed() throws Exception {
        // The supplier weighs 1500 on the buyer's scale through its code.
        String scale = EquipmentTest.scaleWithCode(mainIntent, "wx05");
        backend.equipment.setWeight(scale, "1500");
        EquipmentTest.weighByCode(AppStartTest.signedIn("郑供货"), "wx05", "毛重", "1500kg");
        // weighByCode signed the supplier in, so the buyer signs in again and mainIntent is
        // replaced before the list opens.
        mainIntent = AppStartTest.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), user.getPhone(),
                "secret1", "周采购登录成功");
        RecyclerView rows = (RecyclerView) list().findViewById(R.id.swipe_target);
        awaitRows(rows, 1);
        assertEquals("郑供货", text(row(rows, 0), R.id.supplier_text));
        // The row shows the supplier's name and the weight it weighed.
        assertEquals("1500kg", text(row(rows, 0), R.id.order_weight));
    }

    @Test
    public void anOrderIsConfirmedAndItsStatusChanges() throws Exception {
        // the merchant records a purchase from itself, so it is the supplier who confirms
        seed(backend, "C1", user.getMerchantId(), user.getMerchantId(), "1");
        // With buyer and seller the same merchant the detail offers 确认订单; OK in the dialog moves
        // the order from status "1" (待确认) to "2" (待结算).
        final PurchaseOrderDetailActivity detail = detail(list(), "待确认");
        assertEquals("确认订单", text(detail.getWindow().getDecorView(), R.id.order_button));
        detail.findViewById(R.id.order_button).performClick();
        answer(null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "待结算".equals(text(detail.getWindow().getDecorView(), R.id.order_status));
            }
        });
        assertEquals("2", status(backend, "C1-" + user.getMerchantId()));
        assertEquals("订购单确认成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneOrderIsReturnedAndAnotherRecalled() throws Exception {
        JsonObject order = seed(backend, "R1", user.getMerchantId(), user.getMerchantId(), "1");
        final PurchaseOrderDetailActivity detail = detail(list(), "待确认");
        // confirmed meanwhile on another phone: the refused return is not shown as done
        synchronized (backend) {
            // With status "2" in the backend, the return below is refused and the refusal toast is
            // shown.
            order.addProperty("orderStatus", "2");
        }
        detail.findViewById(R.id.return_button).performClick();
        answer("价格不对");
        awaitToast("订单当前状态不可退回");
        synchronized (backend) {
            // Back at "1", the same return succeeds; the business log line ends with the reason in
            // brackets.
            order.addProperty("orderStatus", "1");
        }
        detail.findViewById(R.id.return_button).performClick();
        answer("价格不对");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "已退回".equals(text(detail.getWindow().getDecorView(), R.id.order_status));
            }
        });
        assertTrue(text(detail.findViewById(R.id.business_layout), R.id.business_person).endsWith("退回订单 [价格不对]"));

        // W1 joins R1 in the list; row 0 holds W1, which offers 撤回订单 and ends in status "5" (已撤回),
        // while R1 keeps "4".
        seed(backend, "W1", user.getMerchantId(), "29001", "1");
        PurchaseOrderActivity list = list();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.swipe_target);
        awaitRows(rows, 2);
        View row = row(rows, 0);
        assertEquals("撤回订单", text(row, R.id.order_button));
        row.findViewById(R.id.order_button).performClick();
        answer("重新称重");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "已撤回".equals(text(row(rows, 0), R.id.order_status));
            }
        });
        assertEquals("5", status(backend, "W1-" + user.getMerchantId()));
        assertEquals("4", status(backend, "R1-" + user.getMerchantId()));
    }

    @Test
    public void aReturnedOrderIsDeleted() throws Exception {
        // A status "4" order shows as 已退回, and its detail offers 删除 on the return button; after OK
        // the screen finishes and status() finds no order.
        seed(backend, "D1", user.getMerchantId(), "29001", "4");
        final PurchaseOrderDetailActivity detail = detail(list(), "已退回");
        assertEquals("删除", text(detail.getWindow().getDecorView(), R.id.return_button));
        detail.findViewById(R.id.return_button).performClick();
        answer(null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertEquals(null, status(backend, "D1-" + user.getMerchantId()));
        assertEquals("采购单删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOrderToSettleIsReviewedWithANewPrice() throws Exception {
        // The review button needs a bound supplier; the order starts in status "2".
        JsonObject o = seed(backend, "V1", user.getMerchantId(), boundSupplier(user, MerchantTest.phone(), "信任供货").getMerchantId(), "2");
        synchronized (backend) {
            // Gross 250000 g minus tare 50000 g matches the seeded 200000 g net; the review shows
            // the gross as 250.
            o.addProperty("grossWeight", "250000");
            o.addProperty("tareWeight", "50000");
        }
        PurchaseOrderDetailActivity detail = detail(list(), "待结算");
        assertEquals("复核订单", text(detail.getWindow().getDecorView(), R.id.order_button));
        detail.findViewById(R.id.order_button).performClick();
        // The review screen is started for a result; the test builds it itself from that intent.
        Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
        final PurchaseReviewActivity review = Robolectric.buildActivity(PurchaseReviewActivity.class, asked).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "250".equals(text(review.getWindow().getDecorView(), R.id.rough_weight_text));
            }
        });
        ((TextView) review.findViewById(R.id.price_text)).setText("2");
        // Price 2 per kg is stored as unitPrice 200, and the amount becomes 200 kg × 2 = 400 yuan,
        // stored as 40000.
        review.findViewById(R.id.submit_button).performClick();
        answer(null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return review.isFinishing();
            }
        });
        assertEquals("订单复核成功", ShadowToast.getTextOfLatestToast());
        synchronized (backend) {
            assertEquals("200", o.get("unitPrice").getAsString());
            assertEquals("40000", o.get("amount").getAsString());
        }
    }

    @Test
    public void aMultipleOrderToSettleIsReviewedLineByLine() throws Exception {
        // Both categories are added before the purchase rows name them.
        PurchaseTest.call(user, "POST", "/app/category/add", "categoryType", "废钢铁", "categoryName", "铁皮");
        PurchaseTest.call(user, "POST", "/app/category/add", "categoryType", "废纸", "categoryName", "纸板");
        UserInfo supplier = boundSupplier(user, MerchantTest.phone(), "城北供货"); // it signs the buyer in again
        // the merchant buys two goods from its trusted supplier on the multiple screen, and the supplier confirms
        PurchaseActivity2 purchase = PurchaseTest.openPurchase(mainIntent, PurchaseActivity2.class, R.id.purchase_multiple_button);
        PurchaseTest.pickSupplier(purchase, supplier.getMerchantId(), "城北供货");
        ViewGroup goods = (ViewGroup) purchase.findViewById(R.id.purchase_list_layout);
        PurchaseTest.fillRow(purchase, goods.getChildAt(0), "铁皮", "100", "2");
        purchase.findViewById(R.id.add_purchase_button).performClick();
        PurchaseTest.fillRow(purchase, goods.getChildAt(1), "纸板", "50", "1.2");
        // The rows hold 铁皮 100 kg at 2 and 纸板 50 kg at 1.2, that is 200 + 60 = 260 yuan; the
        // purchase is then submitted and confirmed.
        purchase.findViewById(R.id.purchase_button).performClick();
        PurchaseTest.confirm(purchase);
        JsonObject o;
        synchronized (backend) {
            // The newest stored order is this purchase; the supplier affirms it through
            // /app/purchase/affirm so it reaches the list as an order to settle.
            o = orders(backend).get(orders(backend).size() - 1);
        }
        PurchaseTest.call(supplier, "PUT", "/app/purchase/affirm", "orderNo", o.get("orderNo").getAsString());
        PurchaseOrderActivity list = list();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.swipe_target);
        awaitRows(rows, 1);
        assertEquals("均价", text(row(rows, 0), R.id.order_price_title)); // 260 yuan for 150 kg
        // 260 / 150 = 1.7333…, shown to three decimals.
        assertEquals("¥1.733", text(row(rows, 0), R.id.order_price));
        assertEquals("复核订单", text(row(rows, 0), R.id.order_button1));
        // order_button1 is the row's second button, which opens PurchaseReviewActivity2 for this
        // order.
        row(rows, 0).findViewById(R.id.order_button1).performClick();
        final PurchaseReviewActivity2 review = next(list, PurchaseReviewActivity2.class);
        final ViewGroup lines = (ViewGroup) review.findViewById(R.id.purchase_list_layout);
        await(() -> lines.getChildCount() == 2);
        // Only the second line's price changes, to 1.5: 50 kg × 1.5 = 75 yuan, stored as unitPrice
        // 150, amount 7500 and netWeight 50000 g; the total becomes 20000 + 7500 = 27500.
        PurchaseTest.type(lines.getChildAt(1), R.id.price_text, "1.5");
        review.findViewById(R.id.submit_button).performClick();
        answer(null);
        await(review::isFinishing);
        assertEquals("订单复核成功", ShadowToast.getTextOfLatestToast());
        synchronized (backend) {
            JsonArray stored = o.getAsJsonArray("cargoJsons");
            assertEquals("200", stored.get(0).getAsJsonObject().get("unitPrice").getAsString());
            assertEquals("150", stored.get(1).getAsJsonObject().get("unitPrice").getAsString());
            assertEquals("7500", stored.get(1).getAsJsonObject().get("amount").getAsString());
            assertEquals("50000", stored.get(1).getAsJsonObject().get("netWeight").getAsString());
            assertEquals("27500", o.get("totalAmount").getAsString());
        }
    }

    @Test
    public void theBuyerCancelsAnOrderToSettle() throws Exception {
        // Seller 29001 is not bound, so no review button is shown; 取消订单 with OK sets status "999",
        // shown as 已取消, after which the print button is hidden.
        seed(backend, "K1", user.getMerchantId(), "29001", "2");
        final PurchaseOrderDetailActivity detail = detail(list(), "待结算");
        assertEquals("取消订单", text(detail.getWindow().getDecorView(), R.id.return_button));
        assertEquals(View.GONE, detail.findViewById(R.id.order_button).getVisibility()); // no review from an unbound supplier
        detail.findViewById(R.id.return_button).performClick();
        answer(null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "已取消".equals(text(detail.getWindow().getDecorView(), R.id.order_status));
            }
        });
        assertEquals("999", status(backend, "K1-" + user.getMerchantId()));
        assertEquals(View.GONE, detail.findViewById(R.id.print_button).getVisibility());
    }

    @Test
    public void anActionTheStatusForbidsShowsTheStandInsMessage() throws Exception {
        seed(backend, "F1", user.getMerchantId(), user.getMerchantId(), "1");
        PurchaseOrderActivity list = list();
        // Two detail screens of the same order are opened from one list; the first confirms it, so
        // the second, still showing 待确认, sends a confirm the backend refuses.
        PurchaseOrderDetailActivity first = detail(list, "待确认");
        final PurchaseOrderDetailActivity stale = detail(list, "待确认");
        first.findViewById(R.id.order_button).performClick();
        answer(null);
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "2".equals(status(backend, "F1-" + user.getMerchantId()));
            }
        });
        stale.findViewById(R.id.order_button).performClick();
        answer(null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "订单当前状态不可确认".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The refusal leaves the status at "2".
        assertEquals("2", status(backend, "F1-" + user.getMerchantId()));
    }

    @Test
    public void exportAnswersAFileAddressThatIsDownloaded() throws Exception {
        seed(backend, "E1", user.getMerchantId(), "29001", "3");
        PurchaseOrderActivity list = list();
        awaitRows((RecyclerView) list.findViewById(R.id.swipe_target), 1);
        // Export asks through a dialog; after OK the app hands DownloadManager one request for the
        // address the backend answered.
        list.findViewById(R.id.save_button).performClick();
        answer(null);
        final DownloadManager downloads = (DownloadManager) list.getSystemService(Context.DOWNLOAD_SERVICE);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(downloads).getRequestCount() == 1;
            }
        });
        DownloadManager.Request request = null;
        for (long id = 0; request == null; id++) { // the shadow's ids run on across tests
            request = shadowOf(downloads).getRequest(id);
        }
        // The address must be a .csv under FILE_DOWNLOAD_URL's export/ path; it is fetched
        // directly, and its E1 line holds the order number, supplier, status "3", 200 kg and 300
        // yuan.
        String url = shadowOf(request).getUri().toString();
        assertTrue(url, url.startsWith(BuildConfig.FILE_DOWNLOAD_URL + "export/") && url.endsWith(".csv"));
        java.net.URLConnection file = new java.net.URL(url).openConnection();
        String csv = new String(readAll(file.getInputStream()), "UTF-8");
        assertTrue(csv, csv.contains("E1-" + user.getMerchantId() + ",供货商E1,3,200,300,"));
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at end of stream, then closes the
        // stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void anOrderIsPrintedOnTheSunmiPrinter() throws Exception {
        seed(backend, "P1", user.getMerchantId(), "29001", "2");
        PurchaseOrderDetailActivity detail = detail(list(), "待结算");
        detail.findViewById(R.id.print_button).performClick();
        final PrintOrderActivity print = next(detail, PrintOrderActivity.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ("P1-" + user.getMerchantId()).equals(text(print.getWindow().getDecorView(), R.id.order_number));
            }
        });
        // PRINTED collects the lines the printer service was given; clearing it first keeps other
        // tests' lines out.
        SunmiPrinterService.PRINTED.clear();
        print.findViewById(R.id.print_button).performClick();
        // The labels are padded with spaces, and the amount of 30000 fen prints as 300.
        assertTrue(SunmiPrinterService.PRINTED.contains("     订单号：P1-" + user.getMerchantId()));
        assertTrue(SunmiPrinterService.PRINTED.contains("     供应商：供货商P1"));
        assertTrue(SunmiPrinterService.PRINTED.contains("   金额(元)：300"));
        assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOrderIsPrintedOnTheMerchantsServerPrinter() throws Exception {
        String me = user.getMerchantId();
        for (String place : new String[]{"前台", "库房"}) {
            // Two printers of type "03" are added for the merchant, numbered 前台-id and 库房-id.
            PurchaseTest.call(user, "POST", "/app/equipment/add", "equType", "03", "equModel", "PT-58",
                    "equName", place + "小票机", "equNo", place + "-" + me);
        }
        // only an enabled ("02") printer is offered
        PurchaseTest.call(user, "PUT", "/app/equipment/changeStatus", "equNo", "库房-" + me, "status", "02");
        // A status "3" order, shown as 已结算.
        seed(backend, "S1", me, "29001", "3");
        PurchaseOrderDetailActivity detail = detail(list(), "已结算");
        InnerPrinterManager.setServiceInstalled(false); // an ordinary phone, with no Sunmi print service
        // The flag is set back in finally, so later tests see the Sunmi service again.
        try {
            detail.findViewById(R.id.print_button).performClick();
            final PrintOrderActivity print = next(detail, PrintOrderActivity.class);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    // Polls until no LoadingView dialog is showing and the order number is on
                    // screen, so the print click reaches a loaded screen.
                    for (Dialog shown : ShadowDialog.getShownDialogs()) {
                        if (shown instanceof LoadingView && shown.isShowing()) {
                            return false; // the order or the printers still loading
                        }
                    }
                    return ("S1-" + user.getMerchantId()).equals(text(print.getWindow().getDecorView(), R.id.order_number));
                }
            });
            print.findViewById(R.id.print_button).performClick();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return "打印成功".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            InnerPrinterManager.setServiceInstalled(true);
        }
        // The backend records the print only on the enabled 库房 printer.
        assertEquals(Collections.singletonList("S1-" + me), backend.purchaseOrders.printedOn("库房-" + me));
        assertTrue(backend.purchaseOrders.printedOn("前台-" + me).isEmpty());
    }

    /** A goods line as bean/PurchaseOrderItem names it, weights in grams and money in fen. */
    private static JsonObject line(String name, String kind, String gross, String tare, String net, String price, String amount) {
        JsonObject c = new JsonObject();
        // values and fields pair by index, so both arrays must keep the same order and length.
        String[] values = {name, kind, gross, tare, net, price, amount};
        String[] fields = {"cargoName", "categoryType", "grossWeight", "tareWeight", "netWeight", "unitPrice", "amount"};
        for (int i = 0; i < fields.length; i++) {
            c.addProperty(fields[i], values[i]);
        }
        // Every line also gets an empty remark.
        c.addProperty("remark", "");
        return c;
    }

    @Test
    public void aReturnedMultipleOrderIsReopenedWithItsLinesAndSentAgain() throws Exception {
        // A returned multiple order, status "4" with isSingleCategory "0": 铁皮 400000 g net at 250
        // = 100000 and 纸板 200000 g at 120 = 24000, together 124000.
        JsonObject returned = seed(backend, "M1", user.getMerchantId(), "29001", "4");
        JsonArray lines = new JsonArray();
        lines.add(line("铁皮", "废钢铁", "500000", "100000", "400000", "250", "100000"));
        lines.add(line("纸板", "废纸", "0", "0", "200000", "120", "24000"));
        synchronized (backend) {
            returned.addProperty("isSingleCategory", "0");
            returned.add("cargoJsons", lines);
            returned.addProperty("amount", "124000");
            returned.addProperty("carNumber", "苏E12345");
        }
        // the list shows the returned order with no reopen button (only an order to settle has a second one)
        PurchaseOrderActivity list = list();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.swipe_target);
        awaitRows(rows, 1);
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.order_button1).getVisibility());

        // the screen as the list's reopen branch opens it: the order number, which it loads
        Intent reopen = new Intent(list, PurchaseActivity2.class).putExtra("order", "M1-" + user.getMerchantId());
        final PurchaseActivity2 screen = Robolectric.buildActivity(PurchaseActivity2.class, reopen).setup().get();
        final ViewGroup shown = (ViewGroup) screen.findViewById(R.id.purchase_list_layout);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The screen counts as loaded once both lines are rows and the total reads
                // ¥1240.00, which is 124000 fen.
                return shown.getChildCount() == 2 && "¥1240.00".equals(text(screen.getWindow().getDecorView(), R.id.total_price_text));
            }
        });
        assertEquals("铁皮", text(shown.getChildAt(0), R.id.goods_text));
        // Grams and fen are shown as kg and yuan: 500000 gives 500, 400000 gives 400, 250 gives
        // 2.500 and 24000 gives ¥240.
        assertEquals("500", text(shown.getChildAt(0), R.id.rough_weight_text));
        assertEquals("400", text(shown.getChildAt(0), R.id.weight_text));
        assertEquals("2.500", text(shown.getChildAt(0), R.id.price_text));
        assertEquals("货名二", text(shown.getChildAt(1), R.id.item_title_text));
        assertEquals("¥240", text(shown.getChildAt(1), R.id.purchase_price_text));
        assertEquals("苏E12345", text(screen.getWindow().getDecorView(), R.id.license_text));

        // Sending again adds a new order: the newest stored one has status "1", M1's supplier and
        // totals 124000 and 400000 + 200000 = 600000 g.
        screen.findViewById(R.id.purchase_button).performClick();
        answer(null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals("采购单提交成功", ShadowToast.getTextOfLatestToast());
        synchronized (backend) {
            JsonObject sent = orders(backend).get(orders(backend).size() - 1);
            assertEquals("1", sent.get("orderStatus").getAsString());
            assertEquals("29001", sent.get("supplierId").getAsString());
            assertEquals("供货商M1", sent.get("supplierName").getAsString());
            assertEquals("124000", sent.get("totalAmount").getAsString());
            assertEquals("600000", sent.get("totalNetWeight").getAsString());
            // deepCopy leaves the stored order intact while the ids are removed to compare the
            // lines with the seeded ones.
            JsonArray stored = sent.getAsJsonArray("cargoJsons").deepCopy();
            for (JsonElement line : stored) {
                assertTrue(line.getAsJsonObject().remove("id") != null); // each line stored with an id
            }
            assertEquals(lines, stored);
        }
        // M1 itself stays returned.
        assertEquals("4", status(backend, "M1-" + user.getMerchantId()));
    }
}
