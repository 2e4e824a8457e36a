/*
 * Exercises the merchant and supplier screens against a backend started per test. It covers adding
 * with or without an SMS code, searching all merchants and the phone book with bulk collecting,
 * nicknames, picking a supplier for a purchase, and binding and unbinding trust. It also covers
 * SMS invitations, map markers around a reported location, and the city picker. Contacts is used
 * both to seed places and relations and to read back what the app stored. PhoneBook, registered
 * under the contacts authority, serves the numbers the app reads from ROWS, which setUp clears.
 * signIn stores the intent that fromHome needs, so every test signs in before opening a screen
 * from home.
 */
package com.prilaren.recycle;

import static com.prilaren.recycle.Screens.awaitToast;
import static com.prilaren.recycle.Screens.next;
import static com.prilaren.recycle.Screens.tab;
import static com.prilaren.recycle.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import com.prilaren.recycle.bean.Supplier;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.ui.HomeFragment;
import com.prilaren.recycle.ui.MainActivity;
import com.prilaren.recycle.ui.MerchantAddActivity;
import com.prilaren.recycle.ui.MerchantDetailActivity;
import com.prilaren.recycle.ui.MerchantManagerActivity;
import com.prilaren.recycle.ui.MerchantMapActivity;
import com.prilaren.recycle.ui.MerchantSearchActivity;
import com.prilaren.recycle.ui.PurchaseActivity;
import com.prilaren.recycle.ui.SelectCityActivity;
import com.prilaren.recycle.ui.SelectSupplierActivity;
import com.prilaren.recycle.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.Contacts;

/** Merchants and suppliers against the backend stand-in: my list, adding, searching, nicknames, picking, the map, trust and invitations. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {

    /** The phone book the app reads: rows of name and number. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Static, so it outlives each test; setUp clears it and tests add rows before the search
         * screen queries.
         */
        static final List<String[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as created.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI, projection, selection and sort order are ignored. Each query returns the
            // two columns named by the search screen, one row per ROWS entry in insertion order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MerchantSearchActivity.NAME, MerchantSearchActivity.NUM});
            for (String[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Only queries are served; inserts return no URI, and deletes and updates report no rows
         * changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private BackendServer backend;
    private Contacts contacts;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // Contacts reads and writes merchant places, contacts, collected lists and invitations in
        // the backend.
        contacts = Contacts.of(backend);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.PERMISSIONS);
        PhoneBook.ROWS.clear();
        // Registered under ContactsContract.AUTHORITY, so the app's phone book queries reach
        // PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** A phone number that no test has registered yet. */
    static String phone() {
        // "136" followed by the last eight decimal digits of nanoTime, zero-padded; a nanoTime
        // ending in 00012345 gives 13600012345.
        return "136" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /** Registers another user with its own merchant; returns the merchant's id. */
    private String merchant(String phone, String name) throws Exception {
        // Registers with a fixed password, then looks the new merchant up by phone.
        AppStartTest.register(phone, name, "secret1");
        return contacts.merchantOfPhone(phone);
    }

    /** Signs a new user in; returns its merchant's id. */
    private String signIn(String name) throws Exception {
        // Kept for fromHome, which builds the main screen from this intent.
        signedIn = AppStartTest.signedIn(name);
        return SPUtils.getObject(RuntimeEnvironment.getApplication(), Constants.LOGIN_USER, UserInfo.class).getMerchantId();
    }

    private Intent signedIn;

    /** Opens the main screen and clicks the home button; returns the screen it starts. */
    private <T extends Activity> T fromHome(int button, Class<T> screen) {
        // A new main screen per call, so a screen opened from home sees the current stored user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signedIn).setup().get();
        tab(main, HomeFragment.class).findViewById(button).performClick();
        return next(main, screen);
    }

    /** Clicks a choice of the add popup of the list screens; returns the screen it starts. */
    private static <T extends Activity> T popup(Activity from, int choice, Class<T> screen) {
        // The add button opens a popup window; the choice is clicked in the latest popup's
        // content.
        from.findViewById(R.id.add_button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        // The intent the click started is built into the target screen.
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The row views of a list once it holds count rows. */
    private static List<View> rows(final RecyclerView list, final int count) throws Exception {
        // Waits for exactly count items, so rows(list, 0) waits for an empty list to finish
        // loading.
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        // An unspecified measure and a 4000-pixel layout bind every row, so no view holder lookup
        // below returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /** Picks the kind in the open collect dialog and confirms. */
    private static void collectAs(int kind) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // kind is a duration button in the dialog; ok_btn then confirms the collect.
        dialog.findViewById(kind).performClick();
        dialog.findViewById(R.id.ok_btn).performClick();
    }

    @Test
    public void aMerchantAddedWithAnSmsCodeIsInMyList() throws Exception {
        signIn("周一");
        MerchantManagerActivity manager = fromHome(R.id.merchant_button, MerchantManagerActivity.class);
        RecyclerView list = manager.findViewById(R.id.swipe_target);
        rows(list, 0);
        MerchantAddActivity add = popup(manager, R.id.add_merchant, MerchantAddActivity.class);
        String phone = phone();
        AppStartTest.type(add, R.id.merchant_name_text, "城东回收站");
        AppStartTest.type(add, R.id.merchant_phone_text, phone);
        add.findViewById(R.id.send_code_button).performClick();
        awaitToast("验证码发送成功");
        // The code the backend issued for this number, typed as the user would after receiving it.
        AppStartTest.type(add, R.id.merchant_code_text, TestBackend.smsCode(phone, "1"));
        add.findViewById(R.id.confirm_button).performClick();
        awaitToast("商户新增成功");
        // A successful add closes the add screen, and the manager's list refreshes to one row.
        assertTrue(add.isFinishing());
        View row = rows(list, 1).get(0);
        assertEquals("城东回收站", text(row, R.id.supplier_text));
        assertEquals("联系方式:" + phone, text(row, R.id.supplier_phone));
    }

    @Test
    public void aMerchantAddedWithoutACodeIsInMyList() throws Exception {
        signIn("周七");
        MerchantManagerActivity manager = fromHome(R.id.merchant_button, MerchantManagerActivity.class);
        RecyclerView list = manager.findViewById(R.id.swipe_target);
        rows(list, 0);
        MerchantAddActivity add = popup(manager, R.id.add_merchant, MerchantAddActivity.class);
        AppStartTest.type(add, R.id.merchant_name_text, "城西回收站");
        AppStartTest.type(add, R.id.merchant_phone_text, phone());
        // Choosing to skip the code lets the add go through without sending or typing one.
        add.findViewById(R.id.skip_code_layout).performClick();
        add.findViewById(R.id.confirm_button).performClick();
        awaitToast("商户新增成功");
        assertEquals("城西回收站", text(rows(list, 1).get(0), R.id.supplier_text));
    }

    @Test
    public void searchingAllAndThePhoneBookAddsTwoToMine() throws Exception {
        String phoneA = phone();
        String phoneB = phone();
        String phoneC = phone();
        merchant(phoneA, "甲废品站");
        String b = merchant(phoneB, "乙打包厂");
        String c = merchant(phoneC, "丙回收");
        String mine = signIn("周二");
        // B's number as stored, C's with a space after the first three digits, and a number with
        // no merchant. B and C are both expected to match, so the space does not stop matching.
        PhoneBook.ROWS.add(new String[]{"老乙", phoneB});
        PhoneBook.ROWS.add(new String[]{"老丙", phoneC.substring(0, 3) + " " + phoneC.substring(3)});
        PhoneBook.ROWS.add(new String[]{"老丁", phone()});
        MerchantManagerActivity manager = fromHome(R.id.merchant_button, MerchantManagerActivity.class);
        MerchantSearchActivity search = popup(manager, R.id.collect_merchant, MerchantSearchActivity.class);
        RecyclerView list = search.findViewById(R.id.swipe_target);

        // Searching all merchants by A's number finds A.
        AppStartTest.type(search, R.id.search_edit, phoneA);
        assertEquals("甲废品站", text(rows(list, 1).get(0), R.id.supplier_text));

        // Clears the search and switches to the phone book list.
        AppStartTest.type(search, R.id.search_edit, "");
        search.findViewById(R.id.purchase_check_layout).performClick();
        // Rows with a merchant show "book name(merchant name)"; the number without one offers an
        // invitation instead.
        List<View> rows = rows(list, 3);
        assertEquals("老乙(乙打包厂)", text(rows.get(0), R.id.supplier_text));
        assertEquals("邀请", text(rows.get(2), R.id.supplier_delete));
        // Select-all takes only the two rows with a merchant, hence the count 2.
        search.findViewById(R.id.select_all_text).performClick();
        assertEquals("批量收藏(2)", text(search.getWindow().getDecorView(), R.id.pay_button));
        search.findViewById(R.id.pay_button).performClick();
        collectAs(R.id.duration_button1);
        awaitToast("商户批量收藏成功");
        rows(list, 1); // the two collected ones leave the phone book's list
        // The collected list holds exactly B and C.
        assertEquals("[" + b + ", " + c + "]", contacts.listOf(mine).keySet().toString());
        // The manager's own list now shows the two collected merchants.
        rows((RecyclerView) manager.findViewById(R.id.swipe_target), 2);
    }

    @Test
    public void aNicknameIsSetThenChangedButNeverEmpty() throws Exception {
        String other = merchant(phone(), "戊金属");
        // The place gives the detail screen its city and district, shown joined as 宁波市海曙区.
        contacts.setPlace(other, "1", 29.8700, 121.5500, "宁波市", "海曙区", "中山西路4号", "废有色金属");
        String mine = signIn("周三");
        // A contact of kind 1, which puts the merchant in the default list of the manager screen.
        contacts.addContact(mine, other, 1);
        MerchantManagerActivity manager = fromHome(R.id.merchant_button, MerchantManagerActivity.class);
        final RecyclerView list = manager.findViewById(R.id.swipe_target);
        rows(list, 1).get(0).performClick();
        // The row opens the detail screen with the merchant's id as an extra.
        Intent open = shadowOf(manager).getNextStartedActivity();
        assertEquals(other, open.getStringExtra("merchantId"));
        final MerchantDetailActivity detail = Robolectric.buildActivity(MerchantDetailActivity.class, open).setup().get();
        // The save button becomes visible only once the detail has loaded.
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.save_button).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("戊金属", text(detail.getWindow().getDecorView(), R.id.title_text));
        assertEquals("宁波市海曙区", text(detail.getWindow().getDecorView(), R.id.supplier_area));

        String[] names = {"", "老戊", "戊总"};
        String[] toasts = {"请输入备注名", "商户备注名添加成功", "商户备注名修改成功"};
        // Empty, then a first name, then a changed one, each with its own toast.
        for (int i = 0; i < names.length; i++) {
            if (i != 1) { // the refused empty name leaves the dialog open
                detail.findViewById(R.id.save_button).performClick();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(names[i]);
            dialog.findViewById(R.id.dialog_ok_text).performClick();
            awaitToast(toasts[i]);
            // Only the refused empty name keeps the dialog open.
            assertEquals(i == 0, dialog.isShowing());
        }
        assertEquals("戊总", text(detail.getWindow().getDecorView(), R.id.title_text));
        // Back on the manager screen, the list refreshes to show the nickname instead of the
        // merchant name.
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                View first = list.getLayoutManager().findViewByPosition(0);
                return first != null && "戊总".equals(text(first, R.id.supplier_text));
            }
        });
    }

    @Test
    public void aPickedSupplierGoesBackToThePurchaseScreen() throws Exception {
        String other = merchant(phone(), "己纸业");
        String mine = signIn("周四");
        contacts.addContact(mine, other, 1);
        // Built without an intent; picking a supplier starts the select screen, whose intent is
        // reused below.
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        purchase.findViewById(R.id.supplier_layout).performClick();
        Intent pick = shadowOf(purchase).getNextStartedActivity();
        SelectSupplierActivity select = Robolectric.buildActivity(SelectSupplierActivity.class, pick).setup().get();
        rows((RecyclerView) select.findViewById(R.id.swipe_target), 1).get(0).performClick();
        assertTrue(select.isFinishing());
        // Picking a row finishes the select screen with RESULT_OK and the Supplier as a
        // serializable extra.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(other, ((Supplier) result.getSerializableExtra("supplier")).getMerchantId());
        // The two screens were built separately, so the result is handed to the purchase screen by
        // hand.
        shadowOf(purchase).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("己纸业", text(purchase.getWindow().getDecorView(), R.id.supplier_text));
    }
    @Test
    public void aMerchantIsBoundAndUnboundFromTheList() throws Exception {
        String other = merchant(phone(), "庚钢厂");
        String mine = signIn("周五");
        // A contact of kind 2, listed under the demand tab, so the list is awaited after that tab
        // is chosen.
        contacts.addContact(mine, other, 2);
        MerchantManagerActivity manager = fromHome(R.id.merchant_button, MerchantManagerActivity.class);
        final RecyclerView list = manager.findViewById(R.id.swipe_target);
        TestBackend.awaitTab(manager.findViewById(R.id.demand_layout), new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
            }
        });
        // labels holds one more entry than toasts: labels[i + 1] is the label expected after step
        // i, so bind then unbind returns to the bind label.
        String[] labels = {"绑定信任关系", "解绑信任关系", "绑定信任关系"};
        String[] toasts = {"商户信任关系绑定成功", "商户信任关系解绑成功"};
        for (int i = 0; i < toasts.length; i++) {
            final View row = rows(list, 1).get(0);
            assertEquals(labels[i], text(row, R.id.supplier_call));
            row.findViewById(R.id.supplier_call).performClick();
            // Each change needs the confirm dialog's OK.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_text).performClick();
            awaitToast(toasts[i]);
            final String next = labels[i + 1];
            final RecyclerView shown = list;
            TestBackend.await(new Callable<Boolean>() {
                public Boolean call() {
                    View first = shown.getLayoutManager().findViewByPosition(0);
                    return first != null && next.equals(text(first, R.id.supplier_call));
                }
            });
            // The trust marker shows after binding (i == 0) and is gone after unbinding.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE,
                    list.getLayoutManager().findViewByPosition(0).findViewById(R.id.supplier_affinify).getVisibility());
        }
    }

    @Test
    public void aPhoneBookNumberWithoutMerchantIsInvitedBySms() throws Exception {
        String mine = signIn("周六");
        String stranger = phone();
        // A number with no merchant, so the phone book row offers an invitation.
        PhoneBook.ROWS.add(new String[]{"老辛", stranger});
        MerchantManagerActivity manager = fromHome(R.id.merchant_button, MerchantManagerActivity.class);
        MerchantSearchActivity search = popup(manager, R.id.collect_merchant, MerchantSearchActivity.class);
        search.findViewById(R.id.purchase_check_layout).performClick();
        View row = rows((RecyclerView) search.findViewById(R.id.swipe_target), 1).get(0);
        assertEquals("老辛", text(row, R.id.supplier_text));
        row.findViewById(R.id.supplier_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定邀请老辛吗？", text(dialog.getWindow().getDecorView(), R.id.dialog_message_text));
        dialog.findViewById(R.id.dialog_ok_text).performClick();
        awaitToast("邀请短信发送成功");
        // One invitation recorded with the inviting merchant, the number and the inviter's name.
        assertEquals("[" + mine + " " + stranger + " 周六]", contacts.invitations().toString());
    }
    /** Lays the map screen out at 480x800, as shown on a phone; returns its root view. */
    private static View layOut(Activity map) {
        View root = map.getWindow().getDecorView();
        // An exact size gives the map view bounds, so its projection can turn positions into
        // screen points.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    /** A tap on the icon of the marker at the position, which opens that merchant's card. */
    private static void tapIcon(Activity map, LatLng position) {
        MapView view = map.findViewById(R.id.mapview);
        // The screen point of the marker's anchor position.
        Point at = view.getMap().getProjection().toScreenLocation(position);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart form a tap, placed 8 pixels above the anchor
        // on the marker's icon.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 8, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 8, 0));
        // Runs the main looper for a second, so the tap's handling and the card update complete.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void theMapListsTheMerchantsNearAFixAndCollectsOneThenDropsIt() throws Exception {
        String a = merchant(phone(), "西湖回收站");
        String b = merchant(phone(), "滨江打包厂");
        String c = merchant(phone(), "秦淮回收");
        // Two merchants near the reported location in Hangzhou and one in Nanjing, which must stay
        // off the map.
        contacts.setPlace(a, "3", 30.2510, 120.1610, "杭州市", "西湖区", "西湖路1号", "废纸,废塑料");
        contacts.setPlace(b, "2", 30.2490, 120.1590, "杭州市", "滨江区", "江南大道2号", "废钢铁");
        contacts.setPlace(c, "3", 32.0300, 118.7900, "南京市", "秦淮区", "中山南路3号", "废纸");
        String mine = signIn("周日");
        final MerchantMapActivity map = fromHome(R.id.map_button, MerchantMapActivity.class);
        final AMap aMap = ((MapView) map.findViewById(R.id.mapview)).getMap();
        // A location built by hand with error code 0 and passed straight to the screen's listener.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(30.2500);
        fix.setLongitude(120.1600);
        fix.setCity("杭州市");
        fix.setErrorCode(0);
        map.mLocationListener.onLocationChanged(fix);
        View root = layOut(map);
        // the merchants of the fix's city become markers titled with their ids, beside the fix's own
        final List<String> shown = new ArrayList<>();
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Rebuilt on each poll; String.valueOf turns the untitled location marker into
                // "null".
                shown.clear();
                for (Marker marker : aMap.getMapScreenMarkers()) {
                    shown.add(String.valueOf(marker.getTitle()));
                }
                return shown.containsAll(Arrays.asList("null", a, b));
            }
        });
        assertTrue(!shown.contains(c));

        tapIcon(map, new LatLng(30.2510, 120.1610));
        assertEquals(View.VISIBLE, map.findViewById(R.id.merchant_detail_layout).getVisibility());
        assertEquals("西湖回收站", text(root, R.id.merchant_name_text));
        // The location at 30.2500, 120.1600 and A at 30.2510, 120.1610 lie about 111 m north and
        // 96 m east apart, roughly 146 m.
        assertEquals("距离146米\t|\t西湖路1号", text(root, R.id.merchant_address_text));

        map.findViewById(R.id.merchant_collect_button).performClick();
        collectAs(R.id.duration_button1);
        awaitToast("商户收藏成功");
        // Collecting with the first duration button stores A with kind 1.
        assertEquals("{" + a + "=1}", contacts.listOf(mine).toString());
        // A second press on the same button drops the collected merchant.
        map.findViewById(R.id.merchant_collect_button).performClick();
        awaitToast("商户取消收藏成功");
        assertEquals("{}", contacts.listOf(mine).toString());
    }
    @Test
    public void aMerchantSearchedForBeforeAnyFixShowsItsCardWhenTapped() throws Exception {
        final String a = merchant(phone(), "拱墅回收站");
        contacts.setPlace(a, "3", 30.3190, 120.1420, "杭州市", "拱墅区", "湖墅南路5号", "废纸");
        signIn("吴三");
        MerchantMapActivity map = fromHome(R.id.map_button, MerchantMapActivity.class);
        View root = layOut(map);
        AppStartTest.type(map, R.id.search_text, "拱墅回收");
        final AMap aMap = ((MapView) map.findViewById(R.id.mapview)).getMap();
        // Matching markers are the search results, since no location was ever reported.
        TestBackend.await(() -> aMap.getMapScreenMarkers().stream().anyMatch(m -> a.equals(m.getTitle())));
        tapIcon(map, new LatLng(30.3190, 120.1420));
        assertEquals(View.VISIBLE, map.findViewById(R.id.merchant_detail_layout).getVisibility());
        assertEquals("拱墅回收站", text(root, R.id.merchant_name_text));
        // Without a location the card shows only the address, with no distance.
        assertEquals("湖墅南路5号", text(root, R.id.merchant_address_text));
    }

    @Test
    public void theCityPickerMovesTheMapToTheChosenCitysMerchants() throws Exception {
        String c = merchant(phone(), "秦淮回收");
        contacts.setPlace(c, "3", 32.0300, 118.7900, "南京市", "秦淮区", "中山南路3号", "废纸");
        signIn("吴一");
        final MerchantMapActivity map = fromHome(R.id.map_button, MerchantMapActivity.class);
        map.findViewById(R.id.city_text).performClick();
        // The city screen is started for a result, so its request intent is taken from the
        // for-result queue.
        Intent pick = shadowOf(map).getNextStartedActivityForResult().intent;
        final SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
        // Lets the city list load before it is laid out.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ListView list = cities.findViewById(R.id.city_list_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // the cities of the asset, each under its initial
        View nanjing = list.getChildAt(3);
        assertEquals("南京市", text(nanjing, R.id.city_text));
        assertEquals("N", text(nanjing, R.id.alpha));
        nanjing.findViewById(R.id.city_layout).performClick();
        assertTrue(cities.isFinishing());
        // The two screens were built separately, so the chosen city is handed back by hand.
        shadowOf(map).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals("南京市", text(map.getWindow().getDecorView(), R.id.city_text));
        View root = map.getWindow().getDecorView();
        // Laid out again so the markers of the newly chosen city are placed on a sized map.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        final AMap aMap = ((MapView) map.findViewById(R.id.mapview)).getMap();
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                for (Marker marker : aMap.getMapScreenMarkers()) {
                    if (c.equals(marker.getTitle())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void aWrongCodeAddsNoMerchantAndAFoundOneIsCollectedAsTheTabsKind() throws Exception {
        String phone = phone();
        String other = merchant(phone, "壬回收");
        String mine = signIn("吴二");
        MerchantManagerActivity manager = fromHome(R.id.merchant_button, MerchantManagerActivity.class);
        MerchantAddActivity add = popup(manager, R.id.add_merchant, MerchantAddActivity.class);
        AppStartTest.type(add, R.id.merchant_name_text, "癸回收");
        AppStartTest.type(add, R.id.merchant_phone_text, phone());
        // A code that was never issued for this number, so the add is refused and the screen stays
        // open.
        AppStartTest.type(add, R.id.merchant_code_text, "000000");
        add.findViewById(R.id.confirm_button).performClick();
        awaitToast("验证码错误或已失效");
        assertTrue(!add.isFinishing());

        MerchantSearchActivity search = popup(manager, R.id.collect_merchant, MerchantSearchActivity.class);
        // The demand tab is chosen before searching, so a merchant collected from it gets that
        // tab's kind.
        search.findViewById(R.id.demand_layout).performClick();
        AppStartTest.type(search, R.id.search_edit, phone);
        View row = rows((RecyclerView) search.findViewById(R.id.swipe_target), 1).get(0);
        assertEquals("收藏", text(row, R.id.supplier_delete));
        row.findViewById(R.id.supplier_delete).performClick();
        // Confirms the collect dialog without choosing a duration.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        awaitToast("商户收藏成功");
        // The merchant is stored with kind 2, the kind of the demand tab.
        assertEquals("{" + other + "=2}", contacts.listOf(mine).toString());
        // Once collected, the row offers deletion instead of collecting.
        assertEquals("删除", text(rows((RecyclerView) search.findViewById(R.id.swipe_target), 1).get(0), R.id.supplier_delete));
    }
}
