/*
 * Opens the main screen after a signed-in start and checks it against a backend started per test.
 * It covers the three tabs, the home figures computed from seeded orders, and home shortcuts gated
 * by the user's role. It also covers the message list and its unread badge, a message pushed over
 * MQTT becoming a notification, every entry of the "me" tab, and the update dialog leading to the
 * download service. @Before starts the backend, grants permissions, signs in and reads back the
 * stored user. A test that changes the user's rights writes the user back to preferences and opens
 * a new main screen, so the change is read.
 */
package com.prilaren.recycle;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.service.DownloadService;
import com.prilaren.recycle.service.MqttService;
import com.prilaren.recycle.ui.AboutActivity;
import com.prilaren.recycle.ui.DownloadManagerActivity;
import com.prilaren.recycle.ui.EmployeeListActivity;
import com.prilaren.recycle.ui.FeedbackActivity;
import com.prilaren.recycle.ui.GoodsSetActivity;
import com.prilaren.recycle.ui.HomeFragment;
import com.prilaren.recycle.ui.InvoiceListActivity;
import com.prilaren.recycle.ui.MainActivity;
import com.prilaren.recycle.ui.MessageFragment;
import com.prilaren.recycle.ui.MyWalletActivity;
import com.prilaren.recycle.ui.OrderSettingsTypeActivity;
import com.prilaren.recycle.ui.PersonFragment;
import com.prilaren.recycle.ui.PersonInfoActivity;
import com.prilaren.recycle.ui.PurchaseOrderActivity;
import com.prilaren.recycle.ui.PurchaseOrderDetailActivity;
import com.prilaren.recycle.ui.SellOrderActivity;
import com.prilaren.recycle.ui.WeighManagerActivity;
import com.prilaren.recycle.ui.SelectEquipmentActivity;
import com.prilaren.recycle.ui.TallyCategoryActivity;
import com.prilaren.recycle.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static com.prilaren.recycle.Screens.tab;
import static com.prilaren.recycle.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The main screen against the backend stand-in: tabs, home figures, messages and push, "me", update. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private BackendServer backend;
    private UserInfo user;
    private Intent mainIntent;

    @Before
    public void signIn() throws Exception {
        backend = TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.PERMISSIONS);
        mainIntent = AppStartTest.signedIn("王五");
        user = SPUtils.getObject(RuntimeEnvironment.getApplication(), Constants.LOGIN_USER, UserInfo.class);
    }

    private MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
    }

    @Test
    public void mainShowsThreeTabsAndTheHomeFiguresOfTheStandIn() throws Exception {
        // Four orders in which the user's merchant takes different places and two statuses appear.
        // The assertions below expect a count of 2 and a single waiting notice from this mix.
        backend.addOrder("P1", "29999", user.getMerchantId(), "04");
        backend.addOrder("P2", user.getMerchantId(), "29999", "04");
        backend.addOrder("P3", user.getMerchantId(), "29998", "04");
        backend.addOrder("P4", user.getMerchantId(), "29998", "02");
        MainActivity main = openMain();
        final View home = tab(main, HomeFragment.class);
        // Home figures arrive asynchronously, so the test polls until the notice is visible and
        // the count reads 2.
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return home.findViewById(R.id.notify_layout).getVisibility() == View.VISIBLE
                        && "2".equals(text(home, R.id.message_count));
            }
        });
        assertEquals("您有一条待验货订单，点击查看", text(home, R.id.notify_text));
        ShadowTabHost tabs = shadowOf((TabHost) main.findViewById(android.R.id.tabhost));
        // Each tab's tag is its visible label, so looking a tag up and reading it back checks that
        // the tab exists.
        for (String tab : new String[]{"首页", "消息", "我的"}) {
            assertEquals(tab, tabs.getSpecByTag(tab).getTag());
        }
    }

    @Test
    public void homeShortcutsOpenTheirScreensWithinTheUsersRights() {
        MainActivity main = openMain();
        View home = tab(main, HomeFragment.class);
        // As signed in, the user may open both the purchase and the weighing screens.
        home.findViewById(R.id.purchase_order_button).performClick();
        assertEquals(PurchaseOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.weigh_button).performClick();
        assertEquals(WeighManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a salesman of a certified merchant
        user.setIsMerchantAdmin("0");
        user.setResponsibilities("2");
        user.setApproveStatus("1");
        // Written back to preferences so the new main screen below reads the changed rights.
        SPUtils.putObject(main, Constants.LOGIN_USER, user);
        main = openMain();
        home = tab(main, HomeFragment.class);
        home.findViewById(R.id.purchase_order_button).performClick();
        assertEquals("您没有访问权限", ShadowToast.getTextOfLatestToast());
        // A refused shortcut shows a toast and starts nothing, while the sell shortcut still works
        // for this role.
        assertNull(shadowOf(main).getNextStartedActivity());
        home.findViewById(R.id.sell_order_button).performClick();
        assertEquals(SellOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messagesAreListedAndOpeningOneMarksItRead() throws Exception {
        // Two messages for the user; the list is expected to show the later one first.
        backend.addMessage(user.getUserId(), "91", "1", "员工", "{\"userName\":\"赵六\"}");
        backend.addMessage(user.getUserId(), "91", "2", "员工", "{\"userName\":\"钱七\"}");
        final MainActivity main = openMain();
        final RecyclerView list = (RecyclerView) tab(main, MessageFragment.class).findViewById(R.id.swipe_target);
        // the message tab shows the unread count
        final View tabs = shadowOf(shadowOf((TabHost) main.findViewById(android.R.id.tabhost)).getSpecByTag("消息"))
                .getIndicatorAsView();
        // The list and the badge on the message tab load asynchronously; both must reach 2.
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2 && "2".equals(text(tabs, R.id.message_count));
            }
        });
        // An unspecified measure and a tall layout give every row a view holder, so position 0 can
        // be read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("钱七已成为您单位员工", text(row, R.id.message_content));
        // Opening a message marks it read, so the badge drops from 2 to 1, and it starts the
        // purchase order detail.
        row.findViewById(R.id.message_layout).performClick();
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(text(tabs, R.id.message_count));
            }
        });
        assertEquals(PurchaseOrderDetailActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushedMessageNotifiesAndRefreshesTheList() throws Exception {
        // The broker is started before the service is created, so the service has something to
        // connect to.
        TestBackend.startBroker();
        final MainActivity main = openMain();
        ServiceController<MqttService> service = Robolectric.buildService(MqttService.class).create();
        try {
            TestBackend.await(new Callable<Boolean>() {
                public Boolean call() {
                    return MqttService.getMqttConfig().isConnect();
                }
            });
            Thread.sleep(500); // the subscription goes out right after the connection
            // Added only after the connection and subscription, so the message reaches the app by
            // push and not by the initial load.
            backend.addMessage(user.getUserId(), "91", "3", "新员工", "{\"userName\":\"孙八\"}");
            final NotificationManager notifications = (NotificationManager)
                    RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            final RecyclerView list = (RecyclerView) tab(main, MessageFragment.class).findViewById(R.id.swipe_target);
            // Polls until a notification is posted with id 2 and the message list has refreshed to
            // one row.
            TestBackend.await(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(notifications).getNotification(2) != null && list.getAdapter().getItemCount() == 1;
                }
            });
            assertEquals("新员工", shadowOf(shadowOf(notifications).getNotification(2)).getContentText().toString());
        } finally {
            // Destroyed in finally, so the service is torn down even when a wait fails.
            service.destroy();
        }
    }

    @Test
    public void eachEntryOfTheMeTabOpensItsScreen() {
        MainActivity main = openMain();
        View me = tab(main, PersonFragment.class);
        assertEquals("王五", text(me, R.id.person_name));
        // Parallel arrays of the same length: clicking entries[i] must start screens[i].
        int[] entries = {R.id.person_info_layout, R.id.person_wallet_button, R.id.person_employee_button,
                R.id.person_equipment_button, R.id.person_goods_button, R.id.person_tally_name_button,
                R.id.person_invoice_button, R.id.person_order_settings_button, R.id.person_download_button,
                R.id.person_feedback_button, R.id.person_about_button};
        Class<?>[] screens = {PersonInfoActivity.class, MyWalletActivity.class, EmployeeListActivity.class,
                SelectEquipmentActivity.class, GoodsSetActivity.class, TallyCategoryActivity.class,
                InvoiceListActivity.class, OrderSettingsTypeActivity.class, DownloadManagerActivity.class,
                FeedbackActivity.class, AboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // getNextStartedActivity consumes each started intent, so every iteration reads the
            // screen its own click started.
            me.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aNewerVersionOffersTheUpdateFromTheFileServer() throws Exception {
        // A version code one above the build makes the offered version newer; the path is relative
        // to the file server.
        backend.setLatestVersion(BuildConfig.VERSION_CODE + 1, "修复了称重问题", "app/recycle.apk");
        MainActivity main = openMain();
        // The version check runs asynchronously after the main screen opens, so the test waits for
        // a showing dialog.
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复了称重问题", ((TextView) dialog.findViewById(R.id.version_update_content)).getText().toString());
        dialog.findViewById(R.id.version_update_button).performClick();
        Intent download;
        // Other services may be started too; started services are read in order until the
        // DownloadService one.
        do {
            download = shadowOf(main).getNextStartedService();
        } while (!DownloadService.class.getName().equals(download.getComponent().getClassName()));
        // The download address is the file server base joined with the relative path given above.
        assertEquals(BuildConfig.FILE_DOWNLOAD_URL + "app/recycle.apk", download.getStringExtra("uri"));
    }
}
