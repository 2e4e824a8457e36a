/*
 * Robolectric tests of orders made from scale readings, run against the test backend with both the
 * buyer's and suppliers' accounts signed in through AppStartTest. weighed() puts an order straight
 * into the backend for the buyer's merchant, and the screens are then driven from the pending
 * list, the home notice or a WeightResultActivity built as the home tab builds it. Progress is
 * checked both on screen and through the order's status in the backend, read with
 * PurchaseOrderTest.status. Every later sign-in replaces the stored current user, so setUp reads
 * the buyer's record right after signing it in.
 */
package com.prilaren.recycle;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilaren.recycle.bean.GoodsBean;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.Supplier;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.ui.PurchaseOrderActivity;
import com.prilaren.recycle.ui.PurchaseOrderDetailActivity;
import com.prilaren.recycle.ui.PurchaseReviewActivity;
import com.prilaren.recycle.ui.SelectGoodsActivity;
import com.prilaren.recycle.ui.SelectSupplierActivity;
import com.prilaren.recycle.ui.VerifyDetailActivity;
import com.prilaren.recycle.ui.VerifyListActivity;
import com.prilaren.recycle.ui.VerifyWeightActivity;
import com.prilaren.recycle.ui.WaitOrderActivity;
import com.prilaren.recycle.ui.WeightResultActivity;
import com.prilaren.recycle.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static com.prilaren.recycle.PurchaseOrderTest.answer;
import static com.prilaren.recycle.TestBackend.await;
import static com.prilaren.recycle.Screens.awaitToast;
import static com.prilaren.recycle.Screens.next;
import static com.prilaren.recycle.PurchaseOrderTest.open;
import static com.prilaren.recycle.Screens.row;
import static com.prilaren.recycle.PurchaseOrderTest.status;
import static com.prilaren.recycle.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Scale-made orders: the scale's reading, the supplier's notice, the buyer's inspection. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

    /**
     * Shared with the tests so they can add orders and read statuses directly.
     */
    private BackendServer backend;
    private UserInfo buyer;
    /**
     * Intent that opens MainActivity as the buyer; reused whenever a test goes back to the buyer's
     * screens.
     */
    private Intent buyerMain;

    @Before
    public void signIn() throws Exception {
        backend = TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.PERMISSIONS);
        buyerMain = AppStartTest.signedIn("吴回收站");
        // Read now because a later sign-in, as in signInSupplier, overwrites the stored user.
        buyer = SPUtils.getObject(RuntimeEnvironment.getApplication(), Constants.LOGIN_USER, UserInfo.class);
    }

    private UserInfo signInSupplier() throws Exception {
        // Makes a supplier the current user, while the buyer's record from setUp keeps its
        // merchant id.
        AppStartTest.signedIn("郑供货");
        return SPUtils.getObject(RuntimeEnvironment.getApplication(), Constants.LOGIN_USER, UserInfo.class);
    }

    /** A gross-weighed order of the buyer's scale for the supplier (none: a temporary card). */
    private JsonObject weighed(String no, String supplier, String status) {
        // The merchant id is appended so the order number is unique per buyer; tests look orders
        // up again as prefix + "-" + id.
        JsonObject o = backend.addOrder(no + "-" + buyer.getMerchantId(), buyer.getMerchantId(), supplier, status);
        // The backend's server threads serve this same object, so every change to it in this file
        // is made while holding the backend's lock.
        synchronized (backend) {
            o.addProperty("demandName", "吴回收站");
            o.addProperty("weighMode", "4");
            o.addProperty("grossWeight", "1500000");
            o.addProperty("tareWeight", "500000");
            o.addProperty("netWeight", "1000000");
        }
        return o;
    }

    private static String screen(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** As HomeFragment.showWeightDialog opens it after a scanned scale code answered its reading. */
    private static WeightResultActivity weightResult(String type, String weight, String demand) {
        // Type "0" is the gross reading, as the title checked at the start of the first test
        // shows, and "1" is the tare; demand is the merchant id of the buying station.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeightResultActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("weight", weight);
        intent.putExtra("demand", demand);
        intent.putExtra("file", "");
        intent.putExtra("equipment", "SCALE-1");
        return Robolectric.buildActivity(WeightResultActivity.class, intent).setup().get();
    }

    @Test
    public void aScalesWeightMakesAnOrderAndItsTareCompletesIt() throws Exception {
        signInSupplier();
        // The supplier is signed in and weighs for the buyer's merchant, so the order belongs to
        // the buyer.
        WeightResultActivity gross = weightResult("0", "1500", buyer.getMerchantId());
        assertEquals("毛重", screen(gross, R.id.weight_type_text));
        assertEquals("1500kg", screen(gross, R.id.weight_result_text));
        // Confirming sends the reading to the backend, and the screen finishes only after the
        // answer.
        gross.findViewById(R.id.confirm_button).performClick();
        final Activity from = gross;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return from.isFinishing();
            }
        });
        // After the gross reading the order waits for its tare; the weight shows once the screen
        // has loaded the new order.
        final VerifyWeightActivity waiting = next(gross, VerifyWeightActivity.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "1500kg".equals(screen(waiting, R.id.order_rough_text));
            }
        });
        assertEquals("待过皮", screen(waiting, R.id.title_text));
        assertEquals("吴回收站", screen(waiting, R.id.order_supplier_text));
        // The number shown on screen is the backend's key for the order.
        String no = screen(waiting, R.id.order_number_text);
        assertEquals("01", status(backend, no));

        // A tare for the same merchant completes the waiting order rather than making a new one.
        WeightResultActivity tare = weightResult("1", "500", buyer.getMerchantId());
        tare.findViewById(R.id.confirm_button).performClick();
        final Activity tareFrom = tare;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return tareFrom.isFinishing();
            }
        });
        // Completion opens the order's detail screen with the same number in the "order" extra.
        Intent detail = shadowOf(tare).getNextStartedActivity();
        assertEquals(PurchaseOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(no, detail.getStringExtra("order"));
        assertEquals("04", status(backend, no));

        // a tare with no order waiting on the scale is refused with the stand-in's message
        weightResult("1", "500", buyer.getMerchantId()).findViewById(R.id.confirm_button).performClick();
        // A third reading finds nothing waiting, and the backend's refusal text must reach the
        // toast.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "没有待过皮的订单".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void theSuppliersNoticeOpensItsWaitingOrders() throws Exception {
        // A second account is signed in as supplier, while the buyer stays known from setUp.
        Intent supplierMain = AppStartTest.signedIn("王供货");
        UserInfo supplier = SPUtils.getObject(RuntimeEnvironment.getApplication(), Constants.LOGIN_USER, UserInfo.class);
        weighed("N1", supplier.getMerchantId(), "04");
        // With a single order waiting, the notice opens that order's weight screen directly.
        VerifyWeightActivity one = openNotice(supplierMain, VerifyWeightActivity.class);
        assertEquals("N1-" + buyer.getMerchantId(), one.getIntent().getStringExtra("order"));

        weighed("N2", supplier.getMerchantId(), "01");
        // With two orders waiting, the same notice opens the list of waiting orders instead.
        final WaitOrderActivity all = openNotice(supplierMain, WaitOrderActivity.class);
        final RecyclerView rows = (RecyclerView) all.findViewById(R.id.swipe_target);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2;
            }
        });
        // Row 0 is the order added first with status "04", row 1 the later one with status "01",
        // which shows the buyer's name from demandName.
        assertEquals("待验货", text(row(rows, 0), R.id.order_status));
        assertEquals("待过皮重", text(row(rows, 1), R.id.order_status));
        assertEquals("吴回收站", text(row(rows, 1), R.id.supplier_text));
    }

    private static <T extends Activity> T openNotice(Intent main, Class<T> screen) throws Exception {
        com.prilaren.recycle.ui.MainActivity home = Robolectric.buildActivity(com.prilaren.recycle.ui.MainActivity.class, main).setup().get();
        // The notice is shown only after the home tab has heard back from the backend, so the test
        // waits before clicking it.
        final View notice = Screens.tab(home, com.prilaren.recycle.ui.HomeFragment.class).findViewById(R.id.notify_layout);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return notice.getVisibility() == View.VISIBLE;
            }
        });
        notice.performClick();
        // The picked screen class must match what the notice actually started, or Screens.next
        // fails.
        return next(home, screen);
    }

    private VerifyListActivity pending(int count) throws Exception {
        // PurchaseOrderTest.open clicks the verify button on the buyer's home screen and builds
        // the list it opens.
        final VerifyListActivity list = open(buyerMain, R.id.verify_button, VerifyListActivity.class);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.swipe_target);
        final int expected = count;
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for exactly count rows; count 0 is used to show an order has left the
                // pending tab.
                return rows.getAdapter().getItemCount() == expected;
            }
        });
        return list;
    }

    /** Fills the price and submits the inspection, then waits for the screen to close. */
    private static void submit(final VerifyDetailActivity detail, String toast) throws Exception {
        ((TextView) detail.findViewById(R.id.price_text)).setText("1.5");
        detail.findViewById(R.id.purchase_button).performClick();
        answer(null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPendingOrderIsReviewedWithASupplierAndGoodsAndConfirmed() throws Exception {
        // An order with no supplier is listed under the temporary-card label and opens the
        // inspection screen.
        weighed("V1", "", "01");
        VerifyListActivity list = pending(1);
        View first = row((RecyclerView) list.findViewById(R.id.swipe_target), 0);
        assertEquals("临时卡", text(first, R.id.supplier_text));
        first.performClick();
        final VerifyDetailActivity detail = next(list, VerifyDetailActivity.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "1500".equals(screen(detail, R.id.rough_weight_text));
            }
        });
        detail.findViewById(R.id.supplier_layout).performClick();
        // The supplier picker is opened for a result; instead of driving it, the test hands back a
        // Supplier in the "supplier" extra with RESULT_OK.
        Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(SelectSupplierActivity.class.getName(), asked.getComponent().getClassName());
        Supplier supplier = new Supplier();
        supplier.setMerchantId("29001");
        supplier.setMerchantName("郑供货");
        shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("supplier", supplier));
        detail.findViewById(R.id.goods_layout).performClick();
        asked = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(SelectGoodsActivity.class.getName(), asked.getComponent().getClassName());
        GoodsBean goods = new GoodsBean();
        goods.setCategoryName("废铁");
        // The goods picker is answered the same way, with a GoodsBean in the "goods" extra.
        shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("goods", goods));
        submit(detail, "验货单编辑成功");
        // The backend records the inspected status for this order.
        assertEquals("1", status(backend, "V1-" + buyer.getMerchantId()));
        // it has left the pending tab for the inspected one
        list = pending(0);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.swipe_target);
        // The inspected tab's first load may land after the click, so awaitTab clicks it again
        // until the one row appears.
        TestBackend.awaitTab(list.findViewById(R.id.verified_layout), new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("郑供货", text(row(rows, 0), R.id.supplier_text));
    }

    @Test
    public void theBuyerCancelsAnOrderToInspect() throws Exception {
        // A pending order with a supplier and status "04" opens the weight screen from the list,
        // not the inspection screen.
        JsonObject order = weighed("K2", "29001", "04");
        VerifyListActivity list = pending(1);
        row((RecyclerView) list.findViewById(R.id.swipe_target), 0).performClick();
        final VerifyWeightActivity weight = next(list, VerifyWeightActivity.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return weight.findViewById(R.id.return_button).getVisibility() == View.VISIBLE;
            }
        });
        // inspected meanwhile on another phone: the refused cancel is not shown as done
        synchronized (backend) {
            // The backend now refuses the cancel; the screen must show its message and stay open.
            order.addProperty("orderStatus", "1");
        }
        weight.findViewById(R.id.return_button).performClick();
        answer(null);
        awaitToast("订单当前状态不可取消");
        assertFalse(weight.isFinishing());
        synchronized (backend) {
            // Restoring the status lets the second cancel go through, after which the backend
            // holds "999" and the pending tab is empty.
            order.addProperty("orderStatus", "04");
        }
        weight.findViewById(R.id.return_button).performClick();
        answer(null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return weight.isFinishing();
            }
        });
        assertEquals("999", status(backend, "K2-" + buyer.getMerchantId()));
        pending(0);
    }

    @Test
    public void aVerifyOrdersWeightIsCheckedAndConfirmedAndItsReviewOpensWithItsAmount() throws Exception {
        // PurchaseOrderTest.boundSupplier gives a supplier account, used later to confirm the
        // order through the backend's API.
        UserInfo supplier = PurchaseOrderTest.boundSupplier(buyer, MerchantTest.phone(), "郑供货");
        weighed("V2", supplier.getMerchantId(), "04");
        VerifyListActivity list = pending(1);
        row((RecyclerView) list.findViewById(R.id.swipe_target), 0).performClick();
        final VerifyWeightActivity weight = next(list, VerifyWeightActivity.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "500kg".equals(screen(weight, R.id.order_tare_text));
            }
        });
        assertEquals("确认重量", screen(weight, R.id.title_text));
        // Confirming the weight opens the goods picker, carrying the order as the serializable
        // "order" extra.
        weight.findViewById(R.id.submit_button).performClick();
        Intent goods = shadowOf(weight).getNextStartedActivity();
        assertEquals(SelectGoodsActivity.class.getName(), goods.getComponent().getClassName());
        // the goods picker names the goods on the order and opens the inspection with it
        PurchaseOrder order = (PurchaseOrder) goods.getSerializableExtra("order");
        order.setCargoName("废纸");
        Intent inspect = new Intent(RuntimeEnvironment.getApplication(), VerifyDetailActivity.class).putExtra("bean", order);
        VerifyDetailActivity detail = Robolectric.buildActivity(VerifyDetailActivity.class, inspect).setup().get();
        // Submitting sets a price of 1.5, and the backend records the inspected status for this
        // order.
        submit(detail, "验货单确认成功");
        assertEquals("1", status(backend, "V2-" + buyer.getMerchantId()));
        // its supplier confirms it, and the buyer's review opens with the amount of the inspection
        PurchaseTest.call(supplier, "PUT", "/app/purchase/affirm", "orderNo", "V2-" + buyer.getMerchantId());
        // After the confirmation the order is listed under the to-settle tab, and its detail is
        // opened from there.
        PurchaseOrderDetailActivity toSettle = PurchaseOrderTest.detail(open(buyerMain, R.id.purchase_order_button, PurchaseOrderActivity.class), "待结算");
        toSettle.findViewById(R.id.order_button).performClick();
        // The review is started for a result; the test builds it from that same intent.
        final PurchaseReviewActivity review = Robolectric.buildActivity(PurchaseReviewActivity.class,
                shadowOf(toSettle).getNextStartedActivityForResult().intent).setup().get();
        await(() -> "1500".equals(screen(review, R.id.rough_weight_text)));
        // 1.5 times the weight shown, gross 1500 less tare 500, gives 1000 × 1.5 = 1500.00, which
        // matches this total.
        assertEquals("¥1500.00", screen(review, R.id.total_price_text));
    }
}
