/*
 * Robolectric tests of sell orders between two merchants, both registered for each test against
 * the test backend. A seller submits sales kept in the local order database, with a camera photo
 * and an optional location fix, weighs a sale on the buyer's scale, and resubmits, repeals or
 * deletes sales according to their status. The buyer checks the weight, returns a sale or goes on
 * to a purchase. Sales are either inserted straight into the backend through sale() or made
 * through the app's screens and requests, and Answer sends single app requests and waits for their
 * outcome. Each signIn replaces mainIntent, so tab() shows the screens of whoever signed in last;
 * after setup that is the seller.
 */
package com.prilaren.recycle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.google.gson.JsonObject;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.db.OrderBean;
import com.prilaren.recycle.db.OrderDbUtil;
import com.prilaren.recycle.net.HttpManager;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;
import com.prilaren.recycle.request.AddSellOrderRequest;
import com.prilaren.recycle.request.DeleteSellOrderRequest;
import com.prilaren.recycle.request.EditSellOrderRequest;
import com.prilaren.recycle.request.QueryPurchaseDetailRequest;
import com.prilaren.recycle.request.ReturnSellOrderRequest;
import com.prilaren.recycle.ui.ConfirmWeightActivity;
import com.prilaren.recycle.ui.HomeFragment;
import com.prilaren.recycle.ui.LoginActivity;
import com.prilaren.recycle.ui.MainActivity;
import com.prilaren.recycle.ui.MessageFragment;
import com.prilaren.recycle.ui.PurchaseActivity;
import com.prilaren.recycle.ui.PurchaseOrderActivity;
import com.prilaren.recycle.ui.SelfWeightActivity;
import com.prilaren.recycle.ui.SellOrderActivity;
import com.prilaren.recycle.ui.WeighManagerActivity;
import com.prilaren.recycle.utils.SPUtils;
import com.prilaren.recycle.views.LoadingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Supplier;

import backend.BackendServer;
import backend.Contacts;

import static com.prilaren.recycle.Screens.awaitToast;
import static com.prilaren.recycle.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sell orders against the backend stand-in: a kept sale made with a photo, the buyer's weight check, and each move. */
@RunWith(RobolectricTestRunner.class)
public class SellOrderTest {

    private BackendServer backend;
    private String buyerPhone;
    private String sellerPhone;
    private UserInfo buyer;
    private UserInfo seller;
    /**
     * The main-screen intent of the last sign-in. Every tab() call builds a new main screen from
     * it.
     */
    private Intent mainIntent;

    @Before
    public void twoMerchants() throws Exception {
        backend = TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.PERMISSIONS);
        buyerPhone = register("收货商");
        sellerPhone = register("卖货商");
        // The seller signs in last, so each test starts as the seller unless it signs in again.
        buyer = signIn(buyerPhone, "收货商");
        seller = signIn(sellerPhone, "卖货商");
    }

    private static String register(String name) throws Exception {
        // Builds an 11-digit number: 136 plus the low eight decimal digits of nanoTime,
        // zero-padded. For example, 123456789012 gives 56789012 and the phone 13656789012.
        String phone = "136" + String.format("%08d", System.nanoTime() % 100000000L);
        AppStartTest.register(phone, name, "secret1");
        return phone;
    }

    private UserInfo signIn(String phone, String name) throws Exception {
        // Signs in through a fresh login screen and keeps the returned main-screen intent. The
        // user returned is the one the app saved under the login key by this sign-in.
        mainIntent = AppStartTest.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, "secret1",
                name + "登录成功");
        return SPUtils.getObject(RuntimeEnvironment.getApplication(), Constants.LOGIN_USER, UserInfo.class);
    }

    private View tab(Class<? extends Fragment> kind) {
        return tab(mainIntent, kind);
    }

    /** The tab's view on the main screen opened by the intent. */
    static View tab(Intent mainIntent, Class<? extends Fragment> kind) {
        // Builds and sets up a new main screen on each call, so its tabs show data loaded at that
        // moment.
        return Screens.tab(Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get(), kind);
    }

    /** Clicks the view and opens the screen that the click started. */
    static <T extends Activity> T open(View view, Class<T> screen) throws Exception {
        view.performClick();
        // Searches the started intents of the screen that owns the clicked view.
        final ShadowActivity from = shadowOf((Activity) view.getContext());
        // The started intent is matched by class name. It may come only after the click's
        // asynchronous work, hence the wait inside started().
        return Robolectric.buildActivity(screen, started(screen.getName(), () -> from.getNextStartedActivity())).setup().get();
    }

    /** The intent started for the screen class or action named, skipping the others started before it. */
    static Intent started(final String what, final Supplier<Intent> next) throws Exception {
        final Intent[] found = new Intent[1];
        TestBackend.await(() -> {
            // Drains the queue until a match; intents for other screens or actions are consumed
            // and dropped. Once found[0] is set, draining stops and later polls return at once. A
            // match is by action or by target class name, and an intent with no component is
            // checked by action only.
            for (Intent i; found[0] == null && (i = next.get()) != null; ) {
                if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static Intent forResult(String what, final Activity from) throws Exception {
        return started(what, () -> {
            // Takes intents from the for-result queue and unwraps each record. A null ends the
            // drain for this poll.
            ShadowActivity.IntentForResult i = shadowOf(from).getNextStartedActivityForResult();
            return i == null ? null : i.intent;
        });
    }

    /** The list's row at the position, once the list holds that many rows. */
    static View row(final RecyclerView list, final int position) throws Exception {
        // Waits until the adapter is set and holds more than position rows (at least one row for
        // position 0) before Screens.row lays the list out.
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        return Screens.row(list, position);
    }

    /** Presses OK on the confirming dialog that the click shows. */
    static void confirm(View button) {
        button.performClick();
        // Takes the latest dialog shown as the one the click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_text).performClick();
    }

    /** The answer of one of the app's requests that a test sends itself, as the signed-in user. */
    static final class Answer extends HttpOnNextListener<Object> {
        /**
         * Both fields are volatile because the callbacks may run on another thread while the test
         * thread polls done.
         */
        private volatile boolean done;
        private volatile Object result;

        @Override
        public void onNext(Object o) {
            result = o;
            done = true;
        }

        @Override
        public void onError(Throwable e) {
            // An error leaves result null, which run reports as a refusal.
            done = true;
        }

        /** Sends the request (made with this answer) and waits for it; null when refused. */
        Object run(RequestBaseApi request) throws Exception {
            // Resetting both fields before sending keeps an earlier answer from ending the wait.
            // One Answer therefore serves one request at a time.
            done = false;
            result = null;
            HttpManager.getInstance().doHttpDeal(request);
            TestBackend.await(() -> done);
            return result;
        }
    }

    /**
     * Shared by all requests of a test, and each request must be built with it as its listener.
     */
    private final Answer answer = new Answer();

    /** A sale of 1500 kg gross, 500 kg tare between the two merchants, stored in the stand-in. */
    private JsonObject sale(String status) {
        // Holds the backend's monitor while creating and filling the order object the backend
        // keeps; status() reads under the same lock.
        synchronized (backend) {
            // The buyer goes second in addOrder and the seller third. The status string decides
            // which moves the screens offer.
            JsonObject o = backend.addOrder("S" + System.nanoTime(), buyer.getMerchantId(), seller.getMerchantId(), status);
            o.addProperty("demandId", buyer.getMerchantId());
            o.addProperty("demandName", "收货商");
            o.addProperty("supplierName", "卖货商");
            o.addProperty("categoryType", "废钢铁");
            o.addProperty("allCargoName", "废钢铁");
            // Weights are in grams: 1500000 - 500000 = 1000000, and the seller's screen shows the
            // gross as 1500.
            o.addProperty("grossWeight", "1500000");
            o.addProperty("tareWeight", "500000");
            o.addProperty("netWeight", "1000000");
            o.addProperty("totalNetWeight", "1000000");
            return o;
        }
    }

    private String status(JsonObject sale) {
        synchronized (backend) {
            return sale.get("orderStatus").getAsString();
        }
    }

    /** The seller's sale list, from the home button, and the screen that its first row opens. */
    private ConfirmWeightActivity sellerOpensTheSale(JsonObject sale) throws Exception {
        SellOrderActivity list = open(tab(HomeFragment.class).findViewById(R.id.sell_order_button), SellOrderActivity.class);
        ConfirmWeightActivity screen = open(row((RecyclerView) list.findViewById(R.id.swipe_target), 0),
                ConfirmWeightActivity.class);
        // Waits for the order number, since the sale's details load after the screen opens.
        shown(screen, sale);
        return screen;
    }

    private static void shown(final ConfirmWeightActivity screen, JsonObject sale) throws Exception {
        final String orderNo = sale.get("orderNo").getAsString();
        TestBackend.await(() -> orderNo.equals(text(screen, R.id.order_text)));
    }

    /** A kept sale (as SelfWeightActivity keeps one) of 1200.5 kg gross and 200 kg tare. */
    private void keep(String demandId, String rough) {
        // Weights here are kilogram strings, unlike the grams of sale(): 1200.5 - 200 = 1000.5.
        // The refusal test passes an empty rough or a null demandId.
        OrderBean kept = new OrderBean();
        kept.setDemandId(demandId);
        kept.setDemandName("收货商");
        kept.setSupplierId(seller.getMerchantId());
        kept.setSupplierName(seller.getMerchantName());
        kept.setGoods("废纸");
        kept.setRough(rough);
        kept.setTare("200");
        kept.setWeight("1000.5");
        // false marks the kept order as a sale rather than a purchase.
        kept.setIsPurchase(false);
        OrderDbUtil.getInstance().saveOrder(kept);
    }

    private SelfWeightActivity reopenKeptSale() throws Exception {
        WeighManagerActivity manager = open(tab(HomeFragment.class).findViewById(R.id.weigh_button), WeighManagerActivity.class);
        View row = row((RecyclerView) manager.findViewById(R.id.swipe_target), 0);
        return open(row.findViewById(R.id.order_button), SelfWeightActivity.class);
    }

    /** Takes a photo: the camera writes the picture where the screen asked and returns. */
    private static void takePhoto(SelfWeightActivity screen) throws Exception {
        Screens.forgetFileProviderRoots();
        screen.findViewById(R.id.upload_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_picture).performClick();
        // The camera is the activity started for result with the image-capture action, and its
        // output URI says where the picture must go.
        Intent camera = forResult(MediaStore.ACTION_IMAGE_CAPTURE, screen);
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes into the screen's external pictures directory, taking the URI's last path segment
        // as the file name there.
        File file = new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), target.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64 x 48 bitmap compressed as JPEG at quality 90 gives the screen a real
            // picture file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the file written above is the only picture the
        // screen gets.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void aKeptSaleWithAPhotoIsMadeAndFoundInTheList() throws Exception {
        keep(buyer.getMerchantId(), "1200.5");
        SelfWeightActivity weigh = reopenKeptSale();
        assertEquals("1000.5", text(weigh, R.id.weight_text));
        AMapLocation fix = new AMapLocation("gps"); // the one fix the screen asks the location SDK for
        fix.setAddress("浙江省杭州市西湖区");
        // Feeds the fix straight to the screen's listener, with an address set on it.
        weigh.onLocationChanged(fix);
        takePhoto(weigh);
        SellOrderActivity list = open(weigh.findViewById(R.id.submit_button), SellOrderActivity.class);
        assertEquals("销售单提交成功", ShadowToast.getTextOfLatestToast());
        // A submitted sale leaves the local database of kept orders.
        assertTrue(OrderDbUtil.getInstance().queryOrderList().isEmpty());
        View row = row((RecyclerView) list.findViewById(R.id.swipe_target), 0);
        assertEquals("收货商", text(row, R.id.supplier_text));
        assertEquals("废纸", text(row, R.id.supplier_goods));
        // The list shows the net weight: 1200.5 - 200 = 1000.5 kg.
        assertEquals("1000.5kg", text(row, R.id.order_weight));
        assertEquals("重量待确认", text(row, R.id.order_status));
        assertEquals("1单", text(list, R.id.total_size_text));
        // the sale keeps the uploaded photo
        final ConfirmWeightActivity sale = open(row, ConfirmWeightActivity.class);
        // One child in the image layout means the uploaded photo came back with the sale.
        TestBackend.await(() -> ((ViewGroup) sale.findViewById(R.id.add_image_layout)).getChildCount() == 1);
        assertEquals("废纸", text(sale, R.id.goods_text));
        assertEquals(View.GONE, sale.findViewById(R.id.submit_button).getVisibility()); // no scale to weigh on
    }

    @Test
    public void aKeptSaleWithAPhotoIsMadeBeforeAnyLocationFix() throws Exception {
        keep(buyer.getMerchantId(), "1200.5");
        SelfWeightActivity weigh = reopenKeptSale();
        takePhoto(weigh);
        // The submission succeeds even though onLocationChanged was never called.
        open(weigh.findViewById(R.id.submit_button), SellOrderActivity.class);
        assertEquals("销售单提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBuyerChecksTheReportedWeightAndGoesOnToThePurchase() throws Exception {
        // The seller, signed in since setup, sends a copper sale to the buyer: 300 kg gross, 20.5
        // kg tare and 279.5 kg net.
        answer.run(new AddSellOrderRequest(buyer.getMerchantId(), "废铜", "300", "20.5", "279.5", "", "", null, null, answer,
                Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get()));
        // After signing in, the buyer finds the sale as the first message, showing its net weight.
        signIn(buyerPhone, "收货商");
        View message = row((RecyclerView) tab(MessageFragment.class).findViewById(R.id.swipe_target), 0);
        assertEquals("279.5kg", text(message, R.id.message_content));
        final ConfirmWeightActivity check = open(message.findViewById(R.id.message_layout), ConfirmWeightActivity.class);
        TestBackend.await(() -> "卖货商".equals(text(check, R.id.supplier_text)));
        assertEquals("300", text(check, R.id.rough_text));
        assertEquals("20.5", text(check, R.id.tare_text));
        assertEquals("279.5", text(check, R.id.weight_text));
        assertEquals("退回订单", text(check, R.id.return_button));
        // Confirming the weight starts the purchase screen for result with isConfirm set.
        check.findViewById(R.id.submit_button).performClick();
        Intent purchase = forResult(PurchaseActivity.class.getName(), check);
        assertTrue(purchase.getBooleanExtra("isConfirm", false));
        // Builds the purchase screen from the captured intent, since the test drives the activity
        // stack itself.
        final PurchaseActivity fill = Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get();
        assertEquals("279.5", text(fill, R.id.weight_text));
        AppStartTest.type(fill, R.id.price_text, "2.5");
        AppStartTest.type(fill, R.id.license_text, "浙A12345");
        // With a price of 2.5 per kg and a plate entered, the purchase is confirmed and the screen
        // finishes with RESULT_OK.
        confirm(fill.findViewById(R.id.purchase_button));
        TestBackend.await(fill::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(fill).getResultCode());
        // Hands the fill screen's result back to the check screen by hand, after which the check
        // screen finishes.
        shadowOf(check).receiveResult(purchase, shadowOf(fill).getResultCode(), shadowOf(fill).getResultIntent());
        assertTrue(check.isFinishing());
        PurchaseOrder order = (PurchaseOrder) answer.run(new QueryPurchaseDetailRequest(text(check, R.id.order_text), answer,
                Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get()));
        assertEquals(Constants.STATUS_PURCHASE_ORDER_CONFIRMING, order.getOrderStatus());
        // The net weight comes back in grams (279.5 kg is 279500) and the unit price in fen (2.5
        // is 250).
        assertEquals("279500", order.getTotalNetWeight());
        assertEquals("250", order.getUnitPrice());
        assertEquals("69800", order.getTotalAmount()); // 698.75 yuan without the decimals, the default rounding
        assertEquals("浙A12345", order.getCarNumber());
    }

    /** The scale's reading on the weighing button, once the field shows it. */
    private void weigh(final SelfWeightActivity screen, String scale, int button, final int field, final String kg) throws Exception {
        // Sets the scale reading in the backend's equipment before the press, so the field must
        // end up showing exactly kg.
        backend.equipment.setWeight(scale, kg);
        screen.findViewById(button).performClick();
        TestBackend.await(() -> kg.equals(text(screen, field)));
    }

    @Test
    public void theSellerWeighsASaleOnTheBuyersScaleThatWeighedItsOrder() throws Exception {
        signIn(buyerPhone, "收货商");
        // The buyer registers a scale with code wx06. The seller then weighs 1500 kg gross on it
        // by that code, after which the first row of the seller's sale list offers to weigh.
        String scale = EquipmentTest.scaleWithCode(mainIntent, "wx06");
        signIn(sellerPhone, "卖货商");
        backend.equipment.setWeight(scale, "1500");
        EquipmentTest.weighByCode(mainIntent, "wx06", "毛重", "1500kg");
        SellOrderActivity list = open(tab(HomeFragment.class).findViewById(R.id.sell_order_button), SellOrderActivity.class);
        final ConfirmWeightActivity order = open(row((RecyclerView) list.findViewById(R.id.swipe_target), 0),
                ConfirmWeightActivity.class);
        TestBackend.await(() -> "称重".equals(text(order, R.id.submit_button)));
        // weighed, then left before sending: a draft
        SelfWeightActivity weigh = open(order.findViewById(R.id.submit_button), SelfWeightActivity.class);
        // Weighs 1480 kg gross and then goes back, leaving a draft kept locally, which the check
        // at the end confirms.
        weigh(weigh, scale, R.id.rough_weight_button, R.id.rough_weight_text, "1480");
        weigh.findViewById(R.id.back_button).performClick();
        // goods, gross and tare weighed, then sent
        weigh = open(order.findViewById(R.id.submit_button), SelfWeightActivity.class);
        weigh.findViewById(R.id.goods_layout).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.goods_layout)).getChildAt(0).performClick();
        weigh(weigh, scale, R.id.rough_weight_button, R.id.rough_weight_text, "1500");
        weigh(weigh, scale, R.id.tare_button, R.id.tare_text, "500.5");
        // The net weight is 1500 - 500.5 = 999.5 kg, the figure the buyer's message shows.
        open(weigh.findViewById(R.id.submit_button), SellOrderActivity.class);
        assertEquals("销售单提交成功", ShadowToast.getTextOfLatestToast());
        // The earlier draft with 1480 kg gross is still kept after the later sale was sent.
        assertEquals("1480", text(reopenKeptSale(), R.id.rough_weight_text));
        // A third merchant, registered here, becomes the buyer's first supplier.
        String other = Contacts.of(backend).merchantOfPhone(register("南湖再生资源"));
        buyer = signIn(buyerPhone, "收货商");
        // the buyer's suppliers, another merchant first: the purchase must go to the sale's own seller
        for (String supplier : new String[]{other, seller.getMerchantId()}) {
            PurchaseTest.call(buyer, "POST", "/app/contacts/add", "id", supplier, "type", "1");
        }
        View message = row((RecyclerView) tab(MessageFragment.class).findViewById(R.id.swipe_target), 0);
        assertEquals("999.5kg", text(message, R.id.message_content));
        final ConfirmWeightActivity check = open(message.findViewById(R.id.message_layout), ConfirmWeightActivity.class);
        TestBackend.await(() -> "500.5".equals(text(check, R.id.tare_text)));
        assertEquals("废纸", text(check, R.id.goods_text));
        check.findViewById(R.id.submit_button).performClick();
        final PurchaseActivity fill = Robolectric.buildActivity(PurchaseActivity.class,
                forResult(PurchaseActivity.class.getName(), check)).setup().get();
        // Waits until every loading dialog has closed, so the supplier field holds what the screen
        // loaded for the sale.
        TestBackend.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingView && d.isShowing()));
        assertEquals("卖货商", text(fill, R.id.supplier_text));
    }

    @Test
    public void theSellerResubmitsARepealedSale() throws Exception {
        JsonObject sale = sale(Constants.STATUS_SELL_ORDER_REPEALED);
        ConfirmWeightActivity screen = sellerOpensTheSale(sale);
        // For a repealed sale the two buttons read delete and resubmit. Resubmitting brings the
        // status back to waiting for confirmation, which the last check reads from the backend.
        assertEquals("采购商", text(screen, R.id.supplier_title));
        assertEquals("收货商", text(screen, R.id.supplier_text));
        assertEquals("1500", text(screen, R.id.rough_text));
        assertEquals("删除", text(screen, R.id.return_button));
        assertEquals("重新提交", text(screen, R.id.submit_button));
        confirm(screen.findViewById(R.id.submit_button));
        awaitToast("销售单提交成功");
        assertTrue(screen.isFinishing());
        assertEquals(Constants.STATUS_SELL_ORDER_CONFIRM, status(sale));
    }

    @Test
    public void theSellerRepealsOneSaleAndTheBuyerReturnsAnother() throws Exception {
        JsonObject repealed = sale(Constants.STATUS_SELL_ORDER_CONFIRM);
        ConfirmWeightActivity screen = sellerOpensTheSale(repealed);
        assertEquals("撤回订单", text(screen, R.id.return_button));
        // Repealing a sale that waits for confirmation moves it to the repealed status.
        confirm(screen.findViewById(R.id.return_button));
        awaitToast("销售单撤回成功");
        assertEquals(Constants.STATUS_SELL_ORDER_REPEALED, status(repealed));

        JsonObject returned = sale(Constants.STATUS_SELL_ORDER_CONFIRM);
        // The buyer returns the second sale, opening it from the purchase order list rather than
        // the sale list.
        signIn(buyerPhone, "收货商");
        PurchaseOrderActivity orders = open(tab(HomeFragment.class).findViewById(R.id.purchase_order_button),
                PurchaseOrderActivity.class);
        View row = row((RecyclerView) orders.findViewById(R.id.swipe_target), 0);
        assertEquals("确认重量", text(row, R.id.order_button));
        screen = open(row.findViewById(R.id.order_button), ConfirmWeightActivity.class);
        shown(screen, returned);
        assertEquals("退回订单", text(screen, R.id.return_button));
        confirm(screen.findViewById(R.id.return_button));
        awaitToast("销售单退回成功");
        assertEquals(Constants.STATUS_SELL_ORDER_RETURNED, status(returned));
    }

    @Test
    public void theSellerDeletesAReturnedSale() throws Exception {
        ConfirmWeightActivity screen = sellerOpensTheSale(sale(Constants.STATUS_SELL_ORDER_RETURNED));
        // For a returned sale the left button deletes it, and the seller's list then counts zero
        // orders.
        confirm(screen.findViewById(R.id.return_button));
        awaitToast("销售单删除成功");
        final SellOrderActivity list = open(tab(HomeFragment.class).findViewById(R.id.sell_order_button),
                SellOrderActivity.class);
        TestBackend.await(() -> "0单".equals(text(list, R.id.total_size_text)));
    }

    @Test
    public void aSaleWithNoWeightOrNoBuyerIsRefused() throws Exception {
        // The screen refuses an empty gross weight at once. The kept order is then deleted by
        // hand, so the next kept order is the first row of the list.
        keep(buyer.getMerchantId(), "");
        reopenKeptSale().findViewById(R.id.submit_button).performClick();
        assertEquals("毛重不能为空", ShadowToast.getTextOfLatestToast());
        OrderDbUtil.getInstance().deleteOrder(OrderDbUtil.getInstance().queryOrderList().get(0));

        // Without a buyer the refusal toast comes after a wait, and the kept order stays in the
        // local database.
        keep(null, "1200.5");
        reopenKeptSale().findViewById(R.id.submit_button).performClick();
        awaitToast("采购商不能为空");
        assertEquals(1, OrderDbUtil.getInstance().queryOrderList().size());
    }

    @Test
    public void theStandInRefusesAMoveThatTheStatusDoesNotAllow() throws Exception {
        // The requests below go out as the seller, who has been signed in since setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        String waiting = sale(Constants.STATUS_SELL_ORDER_CONFIRM).get("orderNo").getAsString();
        // Editing and then deleting are refused while the sale waits for confirmation. run returns
        // null, and a toast shows the refusal.
        assertNull(answer.run(new EditSellOrderRequest(waiting, answer, main)));
        assertEquals("当前订单状态不允许此操作", ShadowToast.getTextOfLatestToast());
        assertNull(answer.run(new DeleteSellOrderRequest(waiting, answer, main)));
        assertEquals("当前订单状态不允许此操作", ShadowToast.getTextOfLatestToast());
        // only the buyer returns a sale
        assertNull(answer.run(new ReturnSellOrderRequest(waiting, "", answer, main)));
        // A return sent by the seller is refused with an order-not-found message.
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
    }
}
