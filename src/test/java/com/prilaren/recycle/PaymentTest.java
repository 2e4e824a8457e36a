/*
 * Drives the app's payment screens under Robolectric against a local backend and checks both what
 * the screens show and what the backend records afterwards. Before each test, two users sign in in
 * turn: the seller first and the buyer last. The buyer stays the stored login user and owns
 * mainIntent. Orders and rate entries are JsonObjects added to the backend, and statuses are read
 * back from them after the app acts. Balances come from the personal-center API, so the wallet
 * effects of each job are checked against the backend. Amounts are kept in fen, while the screens
 * and the recharge calls use yuan.
 */
package com.prilaren.recycle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.ui.DepositActivity;
import com.prilaren.recycle.ui.HomeFragment;
import com.prilaren.recycle.ui.MainActivity;
import com.prilaren.recycle.ui.MessageFragment;
import com.prilaren.recycle.ui.MyWalletActivity;
import com.prilaren.recycle.ui.PayOrderActivity;
import com.prilaren.recycle.ui.PayOrderDetailActivity;
import com.prilaren.recycle.ui.PersonFragment;
import com.prilaren.recycle.ui.ProceedsOrderActivity;
import com.prilaren.recycle.ui.PurchasePayActivity;
import com.prilaren.recycle.ui.RechargeActivity;
import com.prilaren.recycle.ui.WalletOrderActivity;
import com.prilaren.recycle.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendServer;

import static com.prilaren.recycle.Screens.awaitToast;
import static com.prilaren.recycle.Screens.row;
import static com.prilaren.recycle.Screens.tab;
import static com.prilaren.recycle.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying purchase orders, the seller's proceeds and the wallet, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Restarted for each test by signIn; the order, rate and balance helpers all work through this
     * instance.
     */
    private BackendServer backend;
    /**
     * Read from preferences right after the first sign-in, before the buyer's sign-in overwrites
     * the stored login user.
     */
    private UserInfo seller;
    private UserInfo buyer;
    /**
     * Intent from the buyer's sign-in, from which every main screen in these tests is built.
     */
    private Intent mainIntent;

    @Before
    public void signIn() throws Exception {
        backend = TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.PERMISSIONS);
        AppStartTest.signedIn("卖家");
        // SPUtils holds one login user at a time, so the seller must be read here, before the
        // second sign-in replaces it.
        seller = SPUtils.getObject(RuntimeEnvironment.getApplication(), Constants.LOGIN_USER, UserInfo.class);
        mainIntent = AppStartTest.signedIn("买家");
        buyer = SPUtils.getObject(RuntimeEnvironment.getApplication(), Constants.LOGIN_USER, UserInfo.class);
        // a personally certified buyer, whom the wallet lets withdraw
        backend.setCertificationStatus(buyer.getUserId(), "1");
    }

    // ---- helpers, also used by ReportTest ----

    /** Opens the main screen and clicks a button of the given tab; returns the main screen. */
    static MainActivity click(Intent mainIntent, Class<? extends Fragment> tab, int button) {
        // A fresh main screen is built on each call, so every job starts its path from the home or
        // person tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        tab(main, tab).findViewById(button).performClick();
        return main;
    }

    /** Builds the screen that the activity started last, after checking that it is the expected one. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        // Robolectric removes the returned intent from the started-activity queue, so each started
        // screen can be matched only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Gives -1 while the list has no adapter yet, so an await for a count (even 0) does not pass
     * before the list has loaded.
     */
    static int count(Activity activity) {
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(R.id.swipe_target)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /** A call of the app's API on behalf of the user, as the stand-in answers it (its result). */
    static JsonElement call(UserInfo user, String method, String path, String query) throws Exception {
        // The user's id and token always come first in the query. An empty query leaves a trailing
        // '&'.
        HttpURLConnection c = (HttpURLConnection) new URL(BuildConfig.BASE_URL + "/prilaren/recycle" + path
                + "?curUserId=" + user.getUserId() + "&userToken=" + user.getToken() + "&" + query).openConnection();
        c.setRequestMethod(method);
        try (Reader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            JsonObject answer = new JsonParser().parse(in).getAsJsonObject();
            // Fails the test with the whole answer as the message unless error_no is 0, so callers
            // get only the result member.
            assertEquals(answer.toString(), 0, answer.get("error_no").getAsInt());
            return answer.get("result");
        }
    }

    /** A purchase order to settle from the buyer to the seller, amount in fen. */
    private JsonObject order(String no, long fen) {
        // System.nanoTime() is appended so that two orders made with the same prefix in one test,
        // such as "P" and "P", get distinct order numbers.
        JsonObject o = backend.addOrder(no + System.nanoTime(), buyer.getMerchantId(), seller.getMerchantId(),
                Constants.STATUS_PURCHASE_ORDER_SETTLEING);
        o.addProperty("supplierName", "卖家");
        o.addProperty("allCargoName", "废铜");
        o.addProperty("amount", String.valueOf(fen));
        o.addProperty("totalAmount", String.valueOf(fen));
        return o;
    }

    /** Adds a rate entry (extJson RATE_EXTRA or RATE_CONTAIN) to the order. */
    private static void rate(JsonObject order, String kind, String name, String percent, long fen) {
        JsonObject ext = new JsonObject();
        ext.addProperty("orderNo", order.get("orderNo").getAsString());
        ext.addProperty("extName", name);
        ext.addProperty("extValue", percent);
        ext.addProperty("extJson", kind);
        ext.addProperty("paramValue", String.valueOf(fen));
        JsonArray list = new JsonArray();
        list.add(ext);
        order.add("orderDetailList", list);
        // Only an extra rate raises what the buyer pays. For example, amount 100000 with an extra
        // fee of 1000 gives 101000, while a contained rate of 1500 on 50000 leaves 50000.
        order.addProperty("payableAmount", String.valueOf(order.get("amount").getAsLong() + (Constants.RATE_EXTRA.equals(kind) ? fen : 0)));
    }

    private static String status(JsonObject order) {
        return order.get("orderStatus").getAsString();
    }

    private long balance(UserInfo user) throws Exception {
        // The balance is read in fen, so a recharge of "2000" yuan shows up as 200000.
        return call(user, "GET", "/app/user/getPersonalCenterInfo", "").getAsJsonObject().get("balance").getAsLong();
    }

    private void recharge(String yuan) throws Exception {
        // tradeMoney is given in yuan. It is asserted only through error_no 0, and later balances
        // show the credit applying at once.
        call(buyer, "POST", "/app/wallet/recharge", "bankCardNo=6222&cardholder=买家&tradeMoney=" + yuan);
    }

    /** Takes a photo with the camera for the image view (of the screen or its dialog): the camera's part is played here. */
    static void photo(Activity activity, View image) throws Exception {
        Screens.forgetFileProviderRoots();
        image.performClick();
        dialog(R.id.upload_picture).findViewById(R.id.upload_picture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 40x30 JPEG in the app's external Pictures directory under the file name taken
        // from the capture intent's EXTRA_OUTPUT uri, where the app expects the photo.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), target.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns RESULT_OK for the capture intent itself, so the activity handles it as the
        // camera request it started.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** The last shown dialog that holds the view (a progress dialog may be shown after it). */
    static Dialog dialog(int view) {
        // Keeps the last match rather than the first: if the view is in several shown dialogs, the
        // newest one wins. Gives null if no dialog holds the view.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(view) != null) {
                found = d;
            }
        }
        return found;
    }

    private PurchasePayActivity purchasePay(int orders) throws Exception {
        PurchasePayActivity pay = next(click(mainIntent, HomeFragment.class, R.id.purchase_pay_button), PurchasePayActivity.class).get();
        // Waits until the list holds exactly this many orders; purchasePay(0) waits for a loaded
        // but empty list.
        TestBackend.await(() -> count(pay) == orders);
        return pay;
    }

    // ---- jobs ----

    @Test
    public void twoSettledOrdersArePaidFromTheBalance() throws Exception {
        // 120000 + 30000 fen is the ¥1500 checked below. The recharge of 2000 yuan covers it,
        // leaving 50000 for the buyer and giving 150000 to the seller.
        JsonObject first = order("P", 120000);
        JsonObject second = order("P", 30000);
        recharge("2000");
        PurchasePayActivity list = purchasePay(2);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.swipe_target);
        // select_text is clicked first; the two row clicks that follow then select both rows,
        // which brings the total to ¥1500.
        list.findViewById(R.id.select_text).performClick();
        row(rows, 0).performClick();
        row(rows, 1).performClick();
        assertEquals("¥1500", text(list, R.id.amount_text));
        list.findViewById(R.id.pay_button).performClick();
        PayOrderActivity pay = next(list, PayOrderActivity.class).get();
        assertEquals("¥1500", text(pay, R.id.offline_amount_text));
        pay.findViewById(R.id.pay_button).performClick();
        // The confirm dialog's message is read through its decor view, since text() takes a view
        // there.
        Dialog confirm = dialog(R.id.dialog_ok_text);
        assertEquals("是否确认付款？", text(confirm.getWindow().getDecorView(), R.id.dialog_message_text));
        confirm.findViewById(R.id.dialog_ok_text).performClick();
        awaitToast("线下支付成功");
        assertTrue(pay.isFinishing());
        assertEquals("3", status(first));
        assertEquals("3", status(second));
        assertEquals(50000, balance(buyer));
        assertEquals(150000, balance(seller));
        TestBackend.await(() -> count(list) == 0); // the list reloads without the paid orders
    }

    @Test
    public void oneOrderIsPaidByTransferWithAVoucherPhoto() throws Exception {
        JsonObject order = order("T", 80000);
        PurchasePayActivity list = purchasePay(1);
        row((RecyclerView) list.findViewById(R.id.swipe_target), 0).findViewById(R.id.order_pay).performClick();
        PayOrderActivity pay = next(list, PayOrderActivity.class).get();
        // Picks the online tab, whose total is awaited because it loads from the backend: 80000
        // fen shows as ¥800.
        pay.findViewById(R.id.pay_online_layout).performClick();
        TestBackend.await(() -> "¥800".equals(text(pay, R.id.amount_text)));
        pay.findViewById(R.id.pay_button).performClick();
        Dialog transfer = dialog(R.id.transfer_account);
        // The photo is taken for the dialog's image view, so the camera result goes to the pay
        // screen that owns the dialog.
        photo(pay, transfer.findViewById(R.id.transfer_image1));
        ((EditText) transfer.findViewById(R.id.transfer_account)).setText("6222000011112222");
        ((EditText) transfer.findViewById(R.id.transfer_user)).setText("买家");
        transfer.findViewById(R.id.pay_confirm_button).performClick();
        awaitToast("订单已确认转账，请等待财务人员审核");
        // The transfer moves the order to the check status, and the final assert shows the wallet
        // untouched.
        assertEquals(Constants.STATUS_PURCHASE_ORDER_CHECK, status(order));
        // The first record with payStatus 1 is taken as the pay order this transfer made; it is
        // the only commit in this test.
        JsonObject payOrder = call(buyer, "GET", "/app/payable/list", "payStatus=1").getAsJsonObject()
                .getAsJsonArray("records").get(0).getAsJsonObject();
        assertEquals("80000", payOrder.get("payAmount").getAsString());
        HttpURLConnection voucher = (HttpURLConnection) new URL(BuildConfig.FILE_DOWNLOAD_URL
                + payOrder.get("transferVoucher").getAsString()).openConnection();
        // A 200 for the voucher path proves the photo was uploaded and stored with the pay order.
        assertEquals(200, voucher.getResponseCode());
        assertEquals(0, balance(buyer)); // a transfer leaves the wallet alone
    }

    @Test
    public void aPayOrderDetailShowsItsOrdersAndFee() throws Exception {
        JsonObject order = order("F", 100000);
        rate(order, Constants.RATE_EXTRA, "服务费", "1", 1000);
        // Commits the fee order by transfer through the API, so the list starts with nothing left
        // to pay, which is why purchasePay waits for 0.
        call(buyer, "POST", "/app/payable/commit", "payAmount=1000.00&orderNoList=" + order.get("orderNo").getAsString()
                + ",&transferAccount=6222&transferUser=买家&transferVoucher=");
        PurchasePayActivity list = purchasePay(0);
        TestBackend.awaitTab(list.findViewById(R.id.purchase_check_layout), () -> count(list) == 1);
        View payRow = row((RecyclerView) list.findViewById(R.id.swipe_target), 0);
        assertEquals("审核中", text(payRow, R.id.order_status));
        // The row shows 1010 yuan: the 1000 order amount plus the 1% extra fee of 10.
        assertEquals("¥1010", text(payRow, R.id.order_money));
        payRow.performClick();
        PayOrderDetailActivity detail = next(list, PayOrderDetailActivity.class).get();
        LinearLayout orders = (LinearLayout) detail.findViewById(R.id.order_layout);
        TestBackend.await(() -> orders.getChildCount() == 1);
        assertEquals("订单编号：" + order.get("orderNo").getAsString(), text(orders.getChildAt(0), R.id.order_number));
        assertEquals("¥1000", text(orders.getChildAt(0), R.id.order_money));
        assertEquals("本次交易包含1%服务费\t¥10\n", text(detail, R.id.rate_text));
        assertEquals("订单金额¥1000", text(detail, R.id.order_amount));
        assertEquals("¥1010.00", text(detail, R.id.amount_text));
    }

    /**
     * Covers a full wallet path: recharge, withdrawal, the wallet list with both entries, the
     * recharge detail, and the withdrawal detail opened from its message.
     */
    @Test
    public void aRechargeAndAWithdrawalShowInTheWalletAndItsDetail() throws Exception {
        ActivityController<MyWalletActivity> walletScreen = next(click(mainIntent, PersonFragment.class,
                R.id.person_wallet_button), MyWalletActivity.class);
        MyWalletActivity wallet = walletScreen.get();
        wallet.findViewById(R.id.recharge_button).performClick();
        RechargeActivity recharge = next(wallet, RechargeActivity.class).get();
        AppStartTest.type(recharge, R.id.recharge_card, "6222000011112222");
        AppStartTest.type(recharge, R.id.recharge_user, "买家");
        AppStartTest.type(recharge, R.id.recharge_text, "800");
        photo(recharge, recharge.findViewById(R.id.transfer_image1));
        recharge.findViewById(R.id.recharge_button).performClick();
        awaitToast("充值提交成功，请耐心等待财务审核");

        // Takes the wallet through pause and resume; the await after it expects the balance and
        // list to reload with the 800 yuan recharge.
        walletScreen.pause().resume();
        TestBackend.await(() -> "¥800".equals(text(wallet, R.id.wallet_text)) && count(wallet) == 1);
        wallet.findViewById(R.id.wallet_button).performClick();
        DepositActivity deposit = next(wallet, DepositActivity.class).get();
        TestBackend.await(() -> "本次可提现金额:¥800".equals(text(deposit, R.id.deposit_tips)));
        AppStartTest.type(deposit, R.id.deposit_text, "300");
        deposit.findViewById(R.id.deposit_button).performClick();
        awaitToast("验证码发送成功");
        Dialog code = dialog(R.id.code_text);
        ((EditText) code.findViewById(R.id.code_text)).setText(TestBackend.smsCode(buyer.getPhone(), "5"));
        code.findViewById(R.id.confirm_button).performClick();
        awaitToast("提现申请提交成功，请耐心等待审核");

        walletScreen.pause().resume();
        // 800 - 300 leaves ¥500, and the list now has the withdrawal on top and the recharge
        // below.
        TestBackend.await(() -> "¥500".equals(text(wallet, R.id.wallet_text)) && count(wallet) == 2);
        RecyclerView rows = (RecyclerView) wallet.findViewById(R.id.swipe_target);
        assertEquals("提现", text(row(rows, 0), R.id.order_name));
        assertEquals("-300.00", text(row(rows, 0), R.id.order_amount));
        assertEquals("余额：¥500", text(row(rows, 0), R.id.order_balance));
        assertEquals("+800.00", text(row(rows, 1), R.id.order_amount));
        row(rows, 1).performClick();
        WalletOrderActivity recharged = next(wallet, WalletOrderActivity.class).get();
        TestBackend.await(() -> "+800".equals(text(recharged, R.id.purchase_order_amount)));
        assertEquals("已到账", text(recharged, R.id.purchase_order_status));
        assertEquals("6222000011112222", text(recharged, R.id.purchase_order_card));

        // the withdrawal's message opens its detail
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        RecyclerView list = tab(main, MessageFragment.class).findViewById(R.id.swipe_target);
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.message_layout).performClick();
        // A one-element array lets the await's lambda hand the matching intent out, since a lambda
        // can only capture final locals.
        Intent[] opened = new Intent[1];
        TestBackend.await(() -> { // the main screen may have started others before (such as a permission request)
            Intent i = shadowOf(main).getNextStartedActivity();
            if (i != null && i.getComponent() != null && WalletOrderActivity.class.getName().equals(i.getComponent().getClassName())) {
                opened[0] = i;
            }
            return opened[0] != null;
        });
        WalletOrderActivity withdrawn = Robolectric.buildActivity(WalletOrderActivity.class, opened[0]).setup().get();
        TestBackend.await(() -> "-300".equals(text(withdrawn, R.id.order_amount)));
        assertEquals("提现成功", text(withdrawn, R.id.order_status));
        assertEquals("¥500", text(withdrawn, R.id.order_balance));
    }

    @Test
    public void aWithdrawalAboveTheBalanceOrWithAWrongCodeIsRefused() throws Exception {
        // 100 yuan, that is 10000 fen, which is the balance still asserted at the end after both
        // refusals.
        recharge("100");
        MyWalletActivity wallet = next(click(mainIntent, PersonFragment.class, R.id.person_wallet_button),
                MyWalletActivity.class).get();
        // the refreshed user (balance, certification) has arrived
        TestBackend.await(() -> "¥100".equals(text(wallet, R.id.wallet_text)));
        wallet.findViewById(R.id.wallet_button).performClick();
        DepositActivity deposit = next(wallet, DepositActivity.class).get();
        TestBackend.await(() -> "本次可提现金额:¥100".equals(text(deposit, R.id.deposit_tips)));
        AppStartTest.type(deposit, R.id.deposit_text, "150");
        deposit.findViewById(R.id.deposit_button).performClick();
        // Read right after the click with no await, so the 150 over 100 refusal happens before any
        // request.
        assertEquals("当前余额不足", ShadowToast.getTextOfLatestToast());

        AppStartTest.type(deposit, R.id.deposit_text, "50");
        deposit.findViewById(R.id.deposit_button).performClick();
        awaitToast("验证码发送成功");
        Dialog code = dialog(R.id.code_text);
        String sent = TestBackend.smsCode(buyer.getPhone(), "5");
        ((EditText) code.findViewById(R.id.code_text)).setText(sent.equals("000000") ? "111111" : "000000");
        code.findViewById(R.id.confirm_button).performClick();
        awaitToast("验证码错误或已失效");
        // Waits for the confirm button to be enabled again after the error, so the user can retry
        // in the same dialog.
        TestBackend.await(() -> code.findViewById(R.id.confirm_button).isEnabled());
        assertFalse(deposit.isFinishing());
        // The balance stays 10000, and the deposit screen stays open: neither refusal took money.
        assertEquals(10000, balance(buyer));
    }

    @Test
    public void theProceedsListShowsWhatWasPaid() throws Exception {
        JsonObject paid = order("R", 50000);
        JsonObject open = order("R", 20000);
        recharge("500");
        // Pays only the first order from the balance: the 500 yuan recharge equals its 50000 fen,
        // while the second order stays open.
        call(buyer, "POST", "/app/payable/offlineCommit", "payAmount=500.00&orderNoList=" + paid.get("orderNo").getAsString() + ",");
        // Puts the seller back as the stored login user before the main screen is built, so the
        // proceeds list is read from the seller's side.
        SPUtils.putObject(RuntimeEnvironment.getApplication(), Constants.LOGIN_USER, seller);
        ProceedsOrderActivity proceeds = next(click(mainIntent, HomeFragment.class, R.id.sell_pay_button),
                ProceedsOrderActivity.class).get();
        // Both orders are listed at first, and the top row is the unpaid one.
        TestBackend.await(() -> count(proceeds) == 2);
        RecyclerView rows = (RecyclerView) proceeds.findViewById(R.id.swipe_target);
        assertEquals("未到账", text(row(rows, 0), R.id.order_status));
        assertEquals("订单编号：" + open.get("orderNo").getAsString(), text(row(rows, 0), R.id.order_number));
        // After the purchase_check_layout tab is clicked, only the paid order remains, with the
        // buyer's name and the ¥500 it received.
        proceeds.findViewById(R.id.purchase_check_layout).performClick();
        TestBackend.await(() -> count(proceeds) == 1);
        View row = row(rows, 0);
        assertEquals("订单编号：" + paid.get("orderNo").getAsString(), text(row, R.id.order_number));
        assertEquals("买家", text(row, R.id.supplier_text));
        assertEquals("已到账", text(row, R.id.order_status));
        assertEquals("¥500", text(row, R.id.order_money));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void aPaymentAboveTheBalanceIsRefusedAndRatesAreCountedOnEachSide() throws Exception {
        // The 1% fee is extra, so this order costs 101000. The 3% tax is contained in its 50000
        // amount, so it adds nothing. The total is 151000 fen, shown as ¥1510.00.
        JsonObject fee = order("X", 100000);
        rate(fee, Constants.RATE_EXTRA, "服务费", "1", 1000);
        JsonObject tax = order("X", 50000);
        rate(tax, Constants.RATE_CONTAIN, "增值税", "3", 1500);
        // 150000 fen is 10 yuan short of 151000, so the first attempt must fail.
        recharge("1500");
        PurchasePayActivity list = purchasePay(2);
        list.findViewById(R.id.select_text).performClick();
        list.findViewById(R.id.select_all_text).performClick();
        list.findViewById(R.id.pay_button).performClick();
        PayOrderActivity pay = next(list, PayOrderActivity.class).get();
        TestBackend.await(() -> "¥1510.00".equals(text(pay, R.id.amount_text))); // the online tab's total with the fee
        pay.findViewById(R.id.pay_button).performClick();
        dialog(R.id.dialog_ok_text).findViewById(R.id.dialog_ok_text).performClick();
        awaitToast("余额不足");
        // After the refusal the fee order is still at status 2 and the balance still 150000, so
        // nothing was taken.
        assertEquals("2", status(fee));
        assertEquals(150000, balance(buyer));

        // Adding 10 yuan makes 151000, exactly the total, so the retry on the same pay screen
        // succeeds.
        recharge("10");
        pay.findViewById(R.id.pay_button).performClick();
        dialog(R.id.dialog_ok_text).findViewById(R.id.dialog_ok_text).performClick();
        awaitToast("线下支付成功");
        assertEquals(0, balance(buyer)); // 1500 + the 10 extra fee
        // The seller gets 100000 + 50000, less the 1500 tax held back from the taxed order, which
        // is 148500. The 1000 fee never reaches the seller.
        assertEquals(150000 - 1500, balance(seller)); // less the 15 tax contained in the amount
    }
}
