/*
 * Robolectric tests of the tally (bookkeeping) screens against the running test backend, each
 * starting from MainActivity signed in as one account. Helpers drive the screens as a user would:
 * next() pops the intent the current screen last started and builds that screen from it,
 * returnResult() delivers a picker's result back to its caller, and await() pumps the main looper
 * until the backend's answer shows on screen. A record is added through the category picker, the
 * name settings screen and the time dialog before the amount is submitted. The @After step
 * unregisters opened screens from EventBus so a later test's events don't reach them.
 */
package com.prilaren.recycle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prilaren.recycle.ui.HomeFragment;
import com.prilaren.recycle.ui.MainActivity;
import com.prilaren.recycle.ui.PersonFragment;
import com.prilaren.recycle.ui.TallyActivity;
import com.prilaren.recycle.ui.TallyAddActivity;
import com.prilaren.recycle.ui.TallyCategoryActivity;
import com.prilaren.recycle.ui.TallyNameActivity;
import com.prilaren.recycle.ui.TallyNameSettingsActivity;

import org.greenrobot.eventbus.EventBus;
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

import java.util.ArrayList;
import java.util.List;

import static com.prilaren.recycle.TestBackend.await;
import static com.prilaren.recycle.Screens.tab;
import static com.prilaren.recycle.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Bookkeeping from the home tab's tally button and the me tab's name entry, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TallyTest {

    /**
     * The signed-in home screen whose tabs every test starts from.
     */
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.PERMISSIONS);
        // The intent from AppStartTest.signedIn starts MainActivity as an already signed-in user.
        main = Robolectric.buildActivity(MainActivity.class, AppStartTest.signedIn("钱会计")).setup().get();
    }

    /** Screens opened by next(); the list screens stay subscribed to EventBus, which outlives a test. */
    private static final List<Activity> OPENED = new ArrayList<>();

    @After
    public void closeScreens() {
        // Only some opened screens subscribe, so each is checked before it is unregistered.
        for (Activity screen : OPENED) {
            if (EventBus.getDefault().isRegistered(screen)) {
                EventBus.getDefault().unregister(screen);
            }
        }
        // The list is static and would otherwise carry this test's screens into the next one.
        OPENED.clear();
    }

    /** The screen that the activity started last, opened as the app opens it. */
    static <T extends Activity> T next(Activity from, Class<T> kind) {
        // Robolectric removes the intent from the started queue, so call this once per screen
        // opened, in the order they were opened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(kind.getName(), intent.getComponent().getClassName());
        // Built from the very intent the app sent, so the screen sees the same extras the caller
        // passed.
        T screen = Robolectric.buildActivity(kind, intent).setup().get();
        OPENED.add(screen);
        return screen;
    }

    /** Hands the result that the callee set back to the screen that started it. */
    static void returnResult(Activity caller, Activity callee) {
        // Robolectric matches the callee's intent to the caller's earlier startActivityForResult
        // call, so this works only for screens opened for a result.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    static void confirmDialog() {
        // Presses OK on whichever dialog was shown last.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_text).performClick();
    }

    private TallyActivity openTally() throws Exception {
        tab(main, HomeFragment.class).findViewById(R.id.tally_button).performClick();
        final TallyActivity tally = next(main, TallyActivity.class);
        // The income total appears only once the month has loaded from the backend, so later row
        // counts start from a loaded screen.
        await(() -> text(tally, R.id.tally_income_text).equals("+0.00"));
        return tally;
    }

    private static ViewGroup chips(Activity settings) {
        // Each name is one child view (a chip) of this layout.
        return (ViewGroup) settings.findViewById(R.id.tally_name_layout);
    }

    /** Adds a name through the settings screen's dialog and waits for its chip. */
    private static void addName(final TallyNameSettingsActivity settings, String name) throws Exception {
        // Counting first lets the wait see exactly one new chip, even when names from earlier
        // steps are listed.
        final int before = chips(settings).getChildCount();
        settings.findViewById(R.id.add_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(name);
        dialog.findViewById(R.id.dialog_ok_text).performClick();
        // The chip appears only after the backend accepts the name, hence the wait and then the
        // success toast.
        await(() -> chips(settings).getChildCount() == before + 1);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    }

    /** Picks the category on its screen and a new name on the settings screen for the add screen. */
    private static void chooseCategoryAndName(TallyAddActivity add, int category, String name) throws Exception {
        add.findViewById(R.id.tally_category_layout).performClick();
        TallyCategoryActivity categories = next(add, TallyCategoryActivity.class);
        categories.findViewById(category).performClick();
        // Without the category handed back, the add screen refuses to open the name picker, as the
        // last test shows.
        returnResult(add, categories);
        add.findViewById(R.id.tally_name_layout).performClick();
        final TallyNameSettingsActivity settings = next(add, TallyNameSettingsActivity.class);
        addName(settings, name);
        // The newest chip is taken to be the last child, the one addName just added.
        chips(settings).getChildAt(chips(settings).getChildCount() - 1).performClick();
        returnResult(add, settings);
        add.findViewById(R.id.tally_time_layout).performClick();
        ShadowLooper.idleMainLooper(); // the wheels are filled once the dialog is attached
        // Accepts the time dialog's preset time unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_text).performClick();
    }

    private static void submit(final TallyAddActivity add, String toast) throws Exception {
        add.findViewById(R.id.confirm_button).performClick();
        confirmDialog();
        // The add screen closes only once the backend has answered, so the looper is pumped until
        // it does.
        await(add::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void addRecord(TallyActivity tally, int category, String name, String amount) throws Exception {
        tally.findViewById(R.id.add_button).performClick();
        TallyAddActivity add = next(tally, TallyAddActivity.class);
        chooseCategoryAndName(add, category, name);
        AppStartTest.type(add, R.id.tally_money_text, amount);
        AppStartTest.type(add, R.id.tally_remark_text, "月结");
        submit(add, "添加成功");
    }

    static View row(Activity screen, int position) {
        // Rows live in the RecyclerView with the swipe_target id on each list screen.
        return Screens.row((RecyclerView) screen.findViewById(R.id.swipe_target), position);
    }

    static int rows(Activity screen) {
        // Counts the adapter's items, not the child views, so rows outside the visible area count
        // too.
        return ((RecyclerView) screen.findViewById(R.id.swipe_target)).getAdapter().getItemCount();
    }

    @Test
    public void anIncomeAndAnExpenseShowInTheMonthWithItsTotals() throws Exception {
        final TallyActivity tally = openTally();
        addRecord(tally, R.id.tally_category_one, "废料转卖", "120.50");
        addRecord(tally, R.id.tally_category_two, "房租", "30");
        // Rows and totals can update at different times, so both are awaited together.
        await(() -> rows(tally) == 2 && text(tally, R.id.tally_expend_text).equals("-30.00"));
        assertEquals("+120.50", text(tally, R.id.tally_income_text));
        View income = row(tally, 0); // both carry this minute; the newest comes first
        View expense = row(tally, 1);
        // The expense's category text marks a swapped order, so the two views are exchanged before
        // checking.
        if (text(income, R.id.tally_type_text).equals("营业外支出")) {
            income = expense;
            expense = row(tally, 0);
        }
        assertEquals("+120.50", text(income, R.id.tally_amount_text));
        assertEquals("名称：废料转卖", text(income, R.id.tally_name_text));
        assertEquals("营业外支出", text(expense, R.id.tally_type_text));
        assertEquals("-30.00", text(expense, R.id.tally_amount_text));
        assertEquals("备注：月结", text(expense, R.id.tally_remark_text));
    }

    @Test
    public void aRecordIsEditedAndAnotherMonthShowsNone() throws Exception {
        final TallyActivity tally = openTally();
        addRecord(tally, R.id.tally_category_two, "电费", "45.60");
        await(() -> rows(tally) == 1);
        row(tally, 0).performClick();
        TallyAddActivity edit = next(tally, TallyAddActivity.class);
        // A row opens the same add screen in view mode, prefilled with the saved amount.
        assertEquals("查看", text(edit, R.id.title_text));
        assertEquals("45.60", text(edit, R.id.tally_money_text));
        AppStartTest.type(edit, R.id.tally_money_text, "50.2");
        submit(edit, "修改成功");
        await(() -> text(tally, R.id.tally_expend_text).equals("-50.20"));
        assertEquals("-50.20", text(row(tally, 0), R.id.tally_amount_text));
        assertEquals("名称：电费", text(row(tally, 0), R.id.tally_name_text));

        // the month wheel: another month has no records
        tally.findViewById(R.id.tally_month_layout).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        // The month text has the form "N月"; wheel index month % 12 picks the following month, so
        // month 3 gives index 3 and "4月", and month 12 gives index 0 and "1月", as checked at the
        // end.
        int month = Integer.parseInt(text(tally, R.id.tally_month_text).replace("月", ""));
        ((com.prilaren.recycle.views.WheelView) wheel.findViewById(R.id.wheelView)).setDefault(month % 12);
        wheel.findViewById(R.id.ok_text).performClick();
        // A month with no records shows an empty list and a zero expense total.
        await(() -> rows(tally) == 0 && text(tally, R.id.tally_expend_text).equals("-0.00"));
        assertEquals((month % 12 + 1) + "月", text(tally, R.id.tally_month_text));
    }

    @Test
    public void aNameIsAddedAndDeletedFromTheMeTab() throws Exception {
        tab(main, PersonFragment.class).findViewById(R.id.person_tally_name_button).performClick();
        // From the me tab the category picker comes first; its result goes back to MainActivity,
        // which then opens the names list.
        TallyCategoryActivity categories = next(main, TallyCategoryActivity.class);
        categories.findViewById(R.id.tally_category_two).performClick();
        returnResult(main, categories);
        TallyNameActivity names = next(main, TallyNameActivity.class);
        names.findViewById(R.id.add_button).performClick();
        final TallyNameSettingsActivity settings = next(names, TallyNameSettingsActivity.class);
        addName(settings, "运费");
        assertEquals("运费", text(chips(settings).getChildAt(0), R.id.goods_text));
        // A second list built from the same intent loads from the backend, so it shows that the
        // name was saved and not only shown locally.
        final TallyNameActivity again = Robolectric.buildActivity(TallyNameActivity.class, names.getIntent()).setup().get();
        final ViewGroup listed = again.findViewById(R.id.tally_name_layout);
        await(() -> listed.getChildCount() == 1);
        assertEquals("运费", text(listed.getChildAt(0), R.id.goods_text));

        // The delete button switches the chips into delete mode; the chip's own delete control
        // then asks for confirmation.
        settings.findViewById(R.id.delete_button).performClick();
        chips(settings).getChildAt(0).findViewById(R.id.goods_delete).performClick();
        assertEquals("您确定要删除名称:运费吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message_text));
        confirmDialog();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && chips(settings).getChildCount() == 0);
        // With the last name gone, the delete button is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.delete_button).getVisibility());
    }

    @Test
    public void aRecordWithoutAnAmountIsRefused() throws Exception {
        final TallyActivity tally = openTally();
        tally.findViewById(R.id.add_button).performClick();
        TallyAddActivity add = next(tally, TallyAddActivity.class);
        // Choosing a name before a category is refused with a toast.
        add.findViewById(R.id.tally_name_layout).performClick();
        assertEquals("请先选择费用类别", ShadowToast.getTextOfLatestToast());
        chooseCategoryAndName(add, R.id.tally_category_one, "押金退回");
        // Category and name are set but the amount is empty, so the submit is refused and the
        // screen stays open.
        add.findViewById(R.id.confirm_button).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        assertEquals(false, add.isFinishing());
    }
}
