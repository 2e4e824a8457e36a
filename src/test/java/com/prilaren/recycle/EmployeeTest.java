/*
 * Drives staff management against TestBackend as a freshly signed-in admin. It covers the employee
 * list opened from the me tab, the add, edit and leave forms and the detail screen. It also covers
 * a join request that the asked user answers from their messages tab. Screen steps use helpers
 * imported from TallyTest and Screens. Backend replies arrive after the click, so each change is
 * checked by waiting until a list row, a toast or a finishing screen shows it.
 */
package com.prilaren.recycle;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.ui.EmployeeAddActivity;
import com.prilaren.recycle.ui.EmployeeDetailActivity;
import com.prilaren.recycle.ui.EmployeeFunctionActivity;
import com.prilaren.recycle.ui.EmployeeListActivity;
import com.prilaren.recycle.ui.EmployeeVerifyActivity;
import com.prilaren.recycle.ui.HomeFragment;
import com.prilaren.recycle.ui.LoginActivity;
import com.prilaren.recycle.ui.MainActivity;
import com.prilaren.recycle.ui.MessageFragment;
import com.prilaren.recycle.ui.PersonFragment;
import com.prilaren.recycle.ui.PurchaseActivity;
import com.prilaren.recycle.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static com.prilaren.recycle.TestBackend.await;
import static com.prilaren.recycle.TallyTest.confirmDialog;
import static com.prilaren.recycle.TallyTest.next;
import static com.prilaren.recycle.TallyTest.returnResult;
import static com.prilaren.recycle.TallyTest.row;
import static com.prilaren.recycle.TallyTest.rows;
import static com.prilaren.recycle.Screens.tab;
import static com.prilaren.recycle.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Staff from the me tab's employee entry and a join request's message, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeTest {

    /**
     * Used to mark the admin's merchant as certified in the purchase-only test.
     */
    private BackendServer backend;
    private UserInfo admin;
    /**
     * The admin's main screen; every employee list is opened from its me tab.
     */
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        backend = TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.PERMISSIONS);
        main = Robolectric.buildActivity(MainActivity.class, AppStartTest.signedIn("周甲")).setup().get();
        // The admin's saved login user, read for its phone and merchant id.
        admin = SPUtils.getObject(main, Constants.LOGIN_USER, UserInfo.class);
    }

    @After
    public void closeScreens() {
        // Reuses TallyTest's closeScreens, through a new instance, after each test.
        new TallyTest().closeScreens();
    }

    private static String newPhone() {
        // An 11-digit phone whose last six digits also become the added employee's password, as
        // the purchase-only test relies on.
        return "137" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    private static MainActivity signInAs(String phone, String password, String name) throws Exception {
        // A new login screen each time; signIn waits for the welcome toast with this name and
        // returns the intent that opens MainActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = AppStartTest.signIn(login, phone, password, name + "登录成功");
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private EmployeeListActivity openList() {
        // The employee button sits on the view of the me tab's fragment.
        tab(main, PersonFragment.class).findViewById(R.id.person_employee_button).performClick();
        return next(main, EmployeeListActivity.class);
    }

    /** Ticks the functions (0 purchase, 1 sale, 2 finance, 3 manager) on their screen. */
    private static void chooseFunctions(EmployeeAddActivity form, int... positions) {
        form.findViewById(R.id.employee_function_layout).performClick();
        EmployeeFunctionActivity functions = next(form, EmployeeFunctionActivity.class);
        ViewGroup buttons = functions.findViewById(R.id.employee_function_layout);
        for (int position : positions) {
            // Positions are child indexes in the layout, so the order of the layout decides which
            // function each index ticks.
            buttons.getChildAt(position).performClick();
        }
        functions.findViewById(R.id.submit_button).performClick();
        // The functions screen's result is handed back to the form so the ticked functions land on
        // it.
        returnResult(form, functions);
    }

    private static void submit(final EmployeeAddActivity form, String toast) throws Exception {
        form.findViewById(R.id.submit_button).performClick();
        // The form finishes on success; waiting for that first makes the success toast the latest
        // one.
        await(form::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Adds a new phone's employee from the list's add button and waits for the list to show them. */
    private static void addEmployee(final EmployeeListActivity list, String phone, String name, int... functions) throws Exception {
        // Counting the rows before the add lets the wait below end only once the new row is there:
        // 0 rows before means waiting for 1.
        final int before = rows(list);
        list.findViewById(R.id.add_button).performClick();
        EmployeeAddActivity add = next(list, EmployeeAddActivity.class);
        AppStartTest.type(add, R.id.employee_phone, phone);
        AppStartTest.type(add, R.id.employee_name, name);
        chooseFunctions(add, functions);
        submit(add, "员工添加成功,请等待对方确认");
        await(() -> rows(list) == before + 1);
    }

    @Test
    public void anEmployeeWithTwoFunctionsIsAddedAndListed() throws Exception {
        EmployeeListActivity list = openList();
        String phone = newPhone();
        addEmployee(list, phone, "吴丙", 0, 1);
        View row = row(list, 0);
        assertEquals("吴丙", text(row, R.id.employee_name));
        assertEquals(phone, text(row, R.id.employee_phone));
        // Positions 0 and 1 read back as the purchase and sale labels, joined by 、.
        assertEquals("采购员、销售员", text(row, R.id.employee_function));
        assertEquals("已启用", text(row, R.id.employee_status));
    }

    @Test
    public void anEmployeeIsEditedAndTheirPasswordReset() throws Exception {
        final EmployeeListActivity list = openList();
        addEmployee(list, newPhone(), "郑丁", 0);
        row(list, 0).performClick();
        EmployeeDetailActivity detail = next(list, EmployeeDetailActivity.class);
        assertEquals("采购员", text(detail, R.id.employee_function));
        detail.findViewById(R.id.reset_button).performClick();
        // Resetting asks for confirmation first.
        confirmDialog();
        await(() -> "密码已重置为手机号后六位".equals(ShadowToast.getTextOfLatestToast()));

        detail.findViewById(R.id.edit_button).performClick();
        EmployeeAddActivity edit = next(detail, EmployeeAddActivity.class);
        assertEquals("编辑员工", text(edit, R.id.title_text));
        // The phone can't be changed while editing.
        assertFalse(edit.findViewById(R.id.employee_phone).isEnabled());
        chooseFunctions(edit, 2); // adds finance to purchase
        AppStartTest.type(edit, R.id.employee_address, "东门仓库");
        submit(edit, "员工编辑成功");
        // The edit's result is handed to the detail screen, which then finishes while the list
        // shows the new functions.
        returnResult(detail, edit);
        assertEquals(true, detail.isFinishing());
        await(() -> "采购员、财务".equals(text(row(list, 0), R.id.employee_function)));
    }

    @Test
    public void anEmployeeIsDisabledFromTheListAndEnabledFromTheDetail() throws Exception {
        final EmployeeListActivity list = openList();
        addEmployee(list, newPhone(), "陈庚", 0);
        // The row's own button disables the employee after a confirm, without opening the detail
        // screen.
        row(list, 0).findViewById(R.id.update_button).performClick();
        confirmDialog();
        await(() -> "已禁用".equals(text(row(list, 0), R.id.employee_status)));
        assertEquals("员工禁用成功", ShadowToast.getTextOfLatestToast());
        row(list, 0).performClick();
        EmployeeDetailActivity detail = next(list, EmployeeDetailActivity.class);
        // For a disabled employee the detail button offers 启用; after enabling it offers 禁用 again.
        assertEquals("启用", text(detail, R.id.update_button));
        detail.findViewById(R.id.update_button).performClick();
        confirmDialog();
        await(() -> "已启用".equals(text(row(list, 0), R.id.employee_status)));
        assertEquals("员工启用成功", ShadowToast.getTextOfLatestToast());
        assertEquals("禁用", text(detail, R.id.update_button));
    }

    @Test
    public void anEmployeeWhoLeavesIsGoneFromTheList() throws Exception {
        final EmployeeListActivity list = openList();
        addEmployee(list, newPhone(), "王戊", 1);
        row(list, 0).findViewById(R.id.leave_button).performClick();
        EmployeeAddActivity leave = next(list, EmployeeAddActivity.class);
        assertEquals("员工离职", text(leave, R.id.title_text));
        leave.findViewById(R.id.submit_button).performClick();
        // Without a leave date the submit is refused at once with a toast, so no await is needed.
        assertEquals("请选择员工离职日期", ShadowToast.getTextOfLatestToast());
        leave.findViewById(R.id.employee_leave_time_layout).performClick();
        ShadowLooper.idleMainLooper(); // the wheels are filled once the dialog is attached
        // OK accepts whatever date the wheels show.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_text).performClick();
        AppStartTest.type(leave, R.id.employee_leave, "合同到期");
        submit(leave, "员工离职成功");
        // An employee who has left drops off the list, so the count falls back to 0.
        await(() -> rows(list) == 0);
    }

    @Test
    public void aJoinRequestArrivesAsAMessageAndIsApproved() throws Exception {
        String phone = newPhone();
        // The phone is registered first so the add form can find the account and fill in the name.
        AppStartTest.register(phone, "孙乙", "secret1");
        EmployeeListActivity list = openList();
        list.findViewById(R.id.add_button).performClick();
        final EmployeeAddActivity add = next(list, EmployeeAddActivity.class);
        AppStartTest.type(add, R.id.employee_phone, phone);
        await(() -> "孙乙".equals(text(add, R.id.employee_name))); // the account found by the phone
        chooseFunctions(add, 1);
        submit(add, "员工添加成功,请等待对方确认");
        assertEquals(0, rows(list)); // not staff until they agree

        // Signed in as the asked user, whose messages tab should hold the request.
        final MainActivity asked = signInAs(phone, "secret1", "孙乙");
        final RecyclerView messages = (RecyclerView) tab(asked, MessageFragment.class).findViewById(R.id.swipe_target);
        await(() -> messages.getAdapter().getItemCount() == 1);
        // The RecyclerView is measured and laid out by hand so it creates view holders; otherwise
        // findViewHolderForAdapterPosition has none to return.
        messages.measure(0, 0);
        messages.layout(0, 0, 480, 1600);
        messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_layout).performClick();
        // A one-slot array lets the lambda keep the intent it found, since captured locals must be
        // effectively final.
        final Intent[] opened = new Intent[1];
        // Each check takes one started intent off the queue, so it is repeated until the intent
        // for EmployeeVerifyActivity turns up.
        await(() -> (opened[0] = shadowOf(asked).getNextStartedActivity()) != null
                && EmployeeVerifyActivity.class.getName().equals(opened[0].getComponent().getClassName()));
        final EmployeeVerifyActivity verify = Robolectric.buildActivity(EmployeeVerifyActivity.class, opened[0]).setup().get();
        assertEquals("周甲申请绑定您为该单位员工", text(verify, R.id.tips_text));
        assertEquals("申请方：周甲", text(verify, R.id.content_text));
        verify.findViewById(R.id.submit_button).performClick();
        confirmDialog();
        await(verify::isFinishing);
        assertEquals("同意成功", ShadowToast.getTextOfLatestToast());
        UserInfo joined = SPUtils.getObject(verify, Constants.LOGIN_USER, UserInfo.class);
        // Agreeing binds the asked user to the admin's merchant, as the login user saved on their
        // side shows.
        assertEquals(admin.getMerchantId(), joined.getMerchantId());
    }

    @Test
    public void aRegisteredPhoneIsRefused() throws Exception {
        EmployeeListActivity list = openList();
        list.findViewById(R.id.add_button).performClick();
        EmployeeAddActivity add = next(list, EmployeeAddActivity.class);
        // The admin's own phone, which is already staff of this merchant.
        AppStartTest.type(add, R.id.employee_phone, admin.getPhone());
        await(() -> "该手机号已注册为本单位员工".equals(ShadowToast.getTextOfLatestToast()));
        // submitted all the same, the add is refused too and the form stays
        AppStartTest.type(add, R.id.employee_name, "周甲");
        chooseFunctions(add, 0);
        // Clearing the toasts makes the wait below match only the toast from this submit, not the
        // earlier one.
        ShadowToast.reset();
        add.findViewById(R.id.submit_button).performClick();
        await(() -> "该手机号已注册为本单位员工".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
    }

    @Test
    public void aPurchaseOnlyEmployeeIsLetIntoPurchasingOnly() throws Exception {
        String phone = newPhone();
        addEmployee(openList(), phone, "冯己", 0);
        backend.setApproveStatus(admin.getMerchantId(), "1"); // a certified merchant: functions decide

        // The new employee signs in with the last six digits of the phone:
        // "13756789012".substring(5) gives "789012".
        MainActivity staff = signInAs(phone, phone.substring(5), "冯己");
        View home = tab(staff, HomeFragment.class);
        home.findViewById(R.id.purchase_button).performClick();
        // Purchasing asks for a choice in a dialog; the single-purchase choice opens
        // PurchaseActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.purchase_single_button).performClick();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(staff).getNextStartedActivity().getComponent().getClassName());
        // Reports lie outside the purchase function, so a toast refuses them and no screen starts.
        home.findViewById(R.id.report_button).performClick();
        assertEquals("您没有访问权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(staff).getNextStartedActivity());
    }
}
