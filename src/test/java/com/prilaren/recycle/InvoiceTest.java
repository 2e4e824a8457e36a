/*
 * Drives the invoice screens through Robolectric against a backend started fresh for each test. It
 * checks that applying over settled purchase orders lists the invoice with the right total, and
 * that select-all and a single deselect hold while rows are rebound. It also checks that a mailed
 * invoice opens from its message and can be marked received, and that wrong requests are refused
 * with a toast. @Before signs in and keeps the backend, the stored user and the main intent in
 * fields, so every helper depends on it having run. settled() seeds orders straight into the
 * backend; apply() sends an application directly, and the other steps walk the UI from the "me"
 * tab.
 */
package com.prilaren.recycle;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.request.ApplyInvoiceRequest;
import com.prilaren.recycle.request.CompleteInvoiceRequest;
import com.prilaren.recycle.ui.InvoiceApplyActivity;
import com.prilaren.recycle.ui.InvoiceApplyListActivity;
import com.prilaren.recycle.ui.InvoiceDetailActivity;
import com.prilaren.recycle.ui.InvoiceListActivity;
import com.prilaren.recycle.ui.MainActivity;
import com.prilaren.recycle.ui.MessageFragment;
import com.prilaren.recycle.ui.OrderListDetailActivity;
import com.prilaren.recycle.ui.PersonFragment;
import com.prilaren.recycle.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Invoices;

import static com.prilaren.recycle.SellOrderTest.confirm;
import static com.prilaren.recycle.SellOrderTest.open;
import static com.prilaren.recycle.SellOrderTest.row;
import static com.prilaren.recycle.Screens.text;
import static com.prilaren.recycle.Screens.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Invoices against the backend stand-in: applying over settled orders, the detail, receiving one, and what is refused. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    private BackendServer backend;
    private UserInfo user;
    private Intent mainIntent;
    /**
     * One helper serves every direct request, both as the request's listener and as its runner.
     * The tests read a null result from run as a refused request whose message is the latest
     * toast.
     */
    private final SellOrderTest.Answer answer = new SellOrderTest.Answer();

    @Before
    public void signIn() throws Exception {
        // The permissions in StartTest.PERMISSIONS are granted up front, so screens that check
        // them find them held.
        backend = TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.PERMISSIONS);
        mainIntent = AppStartTest.signedIn("开票商");
        // The signed-in user is read back from shared preferences under LOGIN_USER. Its merchant
        // id is put on every seeded order and on every mailing.
        user = SPUtils.getObject(RuntimeEnvironment.getApplication(), Constants.LOGIN_USER, UserInfo.class);
    }

    /**
     * Each call builds and fully sets up a new MainActivity from the signed-in intent; apply()
     * hands one to each request it sends.
     */
    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
    }

    private View tab(Class<? extends Fragment> kind) {
        return SellOrderTest.tab(mainIntent, kind);
    }

    /** A settled order that the user's merchant bought, stored in the stand-in; returns its number. */
    private String settled(String supplier, String goods, long fen) {
        // Holding the backend's monitor keeps the order's creation and its extra fields together
        // for any other code that locks the same object.
        synchronized (backend) {
            // The order number is made distinct per call with nanoTime, and the order is created
            // already in the settled status.
            JsonObject o = backend.addOrder("P" + System.nanoTime(), user.getMerchantId(), "29999",
                    Constants.STATUS_PURCHASE_ORDER_SETTILED);
            o.addProperty("supplierName", supplier);
            o.addProperty("cargoName", goods);
            // The amount is stored in fen as a string: 150000 shows as ¥1500, and 150000 + 200000
            // = 350000 shows as the ¥3500 total in the first test.
            o.addProperty("amount", String.valueOf(fen));
            return o.get("orderNo").getAsString();
        }
    }

    /**
     * orderNos is a comma-joined list (the tests add a trailing comma), and yuan must equal the
     * orders' total: "1500.00" for one order of 150000 fen. The address and region are fixed and
     * reappear in the detail assertions.
     */
    private Object apply(String orderNos, String yuan) throws Exception {
        return answer.run(new ApplyInvoiceRequest("2", "开票商", "", "文三路100号", "", "13800000000", "", yuan, orderNos,
                "浙江省", "杭州市", "西湖区", answer, main()));
    }

    /**
     * Opens the invoice list through the invoice entry of the "me" tab of a newly built main
     * screen.
     */
    private InvoiceListActivity invoices() throws Exception {
        return open(tab(PersonFragment.class).findViewById(R.id.person_invoice_button), InvoiceListActivity.class);
    }

    /**
     * Fragment views and activities both hold their list under swipe_target, so this accepts
     * either.
     */
    private static RecyclerView list(Object screen) {
        return (RecyclerView) (screen instanceof View ? ((View) screen).findViewById(R.id.swipe_target)
                : ((android.app.Activity) screen).findViewById(R.id.swipe_target));
    }

    /** Picks the items at these positions, one per level, in the region picker that is showing, and confirms. */
    private static void pick(int... positions) {
        // The region picker is the latest dialog; its whole view tree is flattened once and
        // searched twice.
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), views);
        // level counts ListViews in tree order, so the first column gets positions[0], the second
        // positions[1] and so on. Columns beyond the given positions are left untouched; pick(1,
        // 0, 2) takes the second, first and third items.
        int level = 0;
        for (View view : views) {
            if (view instanceof ListView && level < positions.length) {
                ListView column = (ListView) view;
                int at = positions[level++];
                // A fresh row view is built from the adapter only to pass as the clicked view; the
                // position also serves as the row id.
                column.performItemClick(column.getAdapter().getView(at, null, column), at, at);
            }
        }
        // The confirm button is found by its label, and every view with that label is clicked.
        for (View view : views) {
            if (view instanceof TextView && "确定".contentEquals(((TextView) view).getText())) {
                view.performClick();
            }
        }
    }

    /**
     * Depth-first and parent before child, so views come out in layout order, which the column
     * numbering in pick depends on.
     */
    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void anInvoiceOverTwoOrdersIsAppliedForAndListedWithTheirTotalAndItsDetailNamesTheContact() throws Exception {
        // Two orders of 150000 and 200000 fen, which later show as ¥3500 in total.
        settled("甲废品站", "废纸", 150000);
        settled("乙回收", "废钢铁", 200000);
        InvoiceListActivity invoices = invoices();
        InvoiceApplyListActivity orders = open(invoices.findViewById(R.id.invoice_apply_button), InvoiceApplyListActivity.class);
        row(list(orders), 0).performClick();
        row(list(orders), 1).performClick();
        // Selecting both rows updates the running total and the count on the next button.
        assertEquals("¥3500", text(orders, R.id.amount_text));
        assertEquals("下一步(2)", text(orders, R.id.pay_button));
        InvoiceApplyActivity form = open(orders.findViewById(R.id.pay_button), InvoiceApplyActivity.class);
        assertEquals("包含2个采购单,查看详情", text(form, R.id.invoice_detail));
        // The first type button selects the type the list later shows as 发票类型：企业.
        form.findViewById(R.id.invoice_type_button1).performClick();
        AppStartTest.type(form, R.id.invoice_title, "杭州绿源有限公司");
        AppStartTest.type(form, R.id.invoice_duty, "91330106MA2AB1234X");
        AppStartTest.type(form, R.id.invoice_address, "文三路100号");
        AppStartTest.type(form, R.id.invoice_phone, "13800000000");
        AppStartTest.type(form, R.id.invoice_user, "王五");
        form.findViewById(R.id.invoice_area_layout).performClick();
        // Second item, then first, then third of the three region columns, which the field must
        // render as 浙江省杭州市西湖区.
        pick(1, 0, 2);
        assertEquals("浙江省杭州市西湖区", text(form, R.id.invoice_area));
        form.findViewById(R.id.submit_button).performClick();
        awaitToast("发票申领成功，请耐心等待审核");
        // The list screen was opened before applying; after the success toast it must show the new
        // invoice at the top.
        View invoice = row(list(invoices), 0);
        assertEquals("杭州绿源有限公司", text(invoice, R.id.supplier_text));
        assertEquals("¥3500", text(invoice, R.id.order_money));
        assertEquals("开票中", text(invoice, R.id.order_status));
        assertEquals("发票类型：企业", text(invoice, R.id.supplier_goods));
        final InvoiceDetailActivity detail = open(invoice, InvoiceDetailActivity.class);
        // The detail loads asynchronously, so the test waits until the address line joins region,
        // street and contact name.
        TestBackend.await(() -> "浙江省杭州市西湖区文三路100号 王五".equals(text(detail, R.id.invoice_address)));
    }

    @Test
    public void selectAllTakesEveryLoadedOrderAndOneTappedOffStaysOffAfterScrolling() throws Exception {
        // Twelve orders, more than a 400-pixel-high list binds at once.
        for (int i = 0; i < 12; i++) {
            settled("甲废品站", "废纸", 10000);
        }
        InvoiceApplyListActivity orders = open(invoices().findViewById(R.id.invoice_apply_button),
                InvoiceApplyListActivity.class);
        final RecyclerView rows = list(orders);
        // Select-all is pressed only once all twelve rows are loaded, before any row is laid out.
        TestBackend.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 12);
        orders.findViewById(R.id.select_all_image).performClick();
        // a short screen binds only the first rows
        int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        rows.measure(width, height);
        rows.layout(0, 0, 480, 400);
        // Deselects the first row; the scroll to the end and back below forces that row to be
        // rebound.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        for (int at : new int[] {11, 0}) {
            rows.scrollToPosition(at);
            rows.measure(width, height);
            rows.layout(0, 0, 480, 400);
        }
        // 12 - 1 = 11 holds only if the deselect survived rebinding and select-all reached rows
        // that were never bound.
        assertEquals("下一步(11)", text(orders, R.id.pay_button));
        InvoiceApplyActivity form = open(orders.findViewById(R.id.pay_button), InvoiceApplyActivity.class);
        assertEquals("包含11个采购单,查看详情", text(form, R.id.invoice_detail));
    }

    @Test
    public void theMailedInvoicesMessageOpensItsDetailWithItsOrders() throws Exception {
        String first = settled("甲废品站", "废纸", 150000);
        String second = settled("乙回收", "废钢铁", 200000);
        // Both orders together total 350000 fen, so "3500.00" matches.
        apply(first + "," + second + ",", "3500.00");
        // Mails the user merchant's invoice with a courier and a tracking number; the message tab
        // is expected to show the courier.
        Invoices.mail(backend, user.getMerchantId(), "顺丰速运", "SF1234567890");
        View message = row(list(tab(MessageFragment.class)), 0);
        assertEquals("顺丰速运", text(message, R.id.message_number_text));
        final InvoiceDetailActivity detail = open(message.findViewById(R.id.message_layout), InvoiceDetailActivity.class);
        // The detail loads asynchronously; its other fields are read only after the mailed status
        // appears.
        TestBackend.await(() -> "已寄出".equals(text(detail, R.id.invoice_status)));
        assertEquals("发票包含2个工单", text(detail, R.id.order_size));
        assertEquals("¥3500", text(detail, R.id.invoice_money));
        assertEquals("浙江省杭州市西湖区文三路100号", text(detail, R.id.invoice_address));
        OrderListDetailActivity orders = open(detail.findViewById(R.id.order_list), OrderListDetailActivity.class);
        ViewGroup rows = (ViewGroup) orders.findViewById(R.id.order_list_layout);
        assertEquals(2, rows.getChildCount());
        assertEquals("订单编号：" + first, text(rows.getChildAt(0), R.id.order_number));
        assertEquals("乙回收", text(rows.getChildAt(1), R.id.supplier_text));
        // The second order's 200000 fen shows as ¥2000.
        assertEquals("¥2000", text(rows.getChildAt(1), R.id.order_money));
    }

    @Test
    public void aMailedInvoiceIsMarkedReceivedFromTheList() throws Exception {
        // One order of 150000 fen applied for with the matching "1500.00".
        apply(settled("甲废品站", "废纸", 150000), "1500.00");
        Invoices.mail(backend, user.getMerchantId(), "顺丰速运", "SF1234567890");
        final InvoiceListActivity invoices = invoices();
        View invoice = row(list(invoices), 0);
        assertEquals("已寄出", text(invoice, R.id.order_status));
        confirm(invoice.findViewById(R.id.order_complete));
        awaitToast("发票收取成功");
        // The row is looked up again on every poll, because the list rebinds after the status
        // changes.
        TestBackend.await(() -> "已签收".equals(text(row(list(invoices), 0), R.id.order_status)));
        // Once received, the row no longer offers the receive button.
        assertEquals(View.GONE, row(list(invoices), 0).findViewById(R.id.order_complete).getVisibility());
    }

    @Test
    public void ordersOfAnInvoiceAreNoLongerOffered() throws Exception {
        String first = settled("甲废品站", "废纸", 150000);
        String second = settled("乙回收", "废钢铁", 200000);
        settled("丙再生", "废塑料", 80000);
        // The third order stays out of the application, so it must be the only one still offered.
        apply(first + "," + second + ",", "3500.00");
        InvoiceApplyListActivity orders = open(invoices().findViewById(R.id.invoice_apply_button),
                InvoiceApplyListActivity.class);
        assertEquals("丙再生", text(row(list(orders), 0), R.id.supplier_text));
        assertEquals(1, list(orders).getAdapter().getItemCount());
    }

    @Test
    public void applyingWithNoOrderPickedIsRefused() throws Exception {
        settled("甲废品站", "废纸", 150000);
        InvoiceApplyListActivity orders = open(invoices().findViewById(R.id.invoice_apply_button),
                InvoiceApplyListActivity.class);
        // The row is fetched only so the list has loaded before the button is pressed; nothing is
        // selected.
        row(list(orders), 0);
        orders.findViewById(R.id.pay_button).performClick();
        assertEquals("请选择要申请发票的订单", ShadowToast.getTextOfLatestToast());
        // Besides the toast, no screen is started.
        assertNull(shadowOf(orders).getNextStartedActivity());
    }

    @Test
    public void theStandInRefusesInvoicedOrdersAWrongTotalAndReceivingAnUnmailedInvoice() throws Exception {
        String order = settled("甲废品站", "废纸", 150000);
        // An order of 200000 fen claimed as 1500.00 is refused as a total mismatch.
        assertNull(apply(settled("乙回收", "废钢铁", 200000), "1500.00"));
        assertEquals("开票金额与订单金额不符", ShadowToast.getTextOfLatestToast());
        // The first application over this order succeeds, so a second one over the same order is
        // refused.
        apply(order, "1500.00");
        assertNull(apply(order, "1500.00"));
        assertEquals("订单" + order + "不可开票", ShadowToast.getTextOfLatestToast());
        // The invoice number is the row's number label without its prefix.
        String number = text(row(list(invoices()), 0), R.id.order_number).replace("订单编号：", "");
        // The invoice was never mailed, so marking it received is refused.
        assertNull(answer.run(new CompleteInvoiceRequest(number, answer, main())));
        assertEquals("当前发票状态不允许此操作", ShadowToast.getTextOfLatestToast());
    }
}
