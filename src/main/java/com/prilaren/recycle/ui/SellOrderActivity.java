/*
 * Shows a paged list of sale orders with a row of status tabs, a right-hand filter drawer and
 * summary totals, and reloads the list from the server whenever a filter or the page changes.
 * Every path (tab tap, drawer confirm or reset, pull to refresh, scroll to load more, and an
 * incoming bus event) sets the shared query fields and then calls startRequest. Those fields are
 * status, current page, statusList and the date range; startRequest reads the search box and sends
 * them all. The response callback replaces or extends the list depending on whether current is 1,
 * so current must be set before each request.
 */
package com.prilaren.recycle.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.PurchaseOrderAdapter;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.PurchaseOrderPage;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QuerySellOrderRequest;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.AutoNewLineLayout;
import com.prilaren.recycle.views.DatePickerDialog;
import com.prilaren.recycle.views.FullyLinearLayoutManager;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click, refresh and load-more listener, so one onClick switch dispatches every
 * tap on the back button, tabs, drawer buttons and date fields by view id.
 */
public class SellOrderActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    // 销售订单
    private TextView mAllTV, mConfirmTV, mBackTV, mSettleTV, mSettledTV, mReturnTV;
    private View mAllView, mConfirmView, mBackView, mSettleView, mSettledView, mReturnView;
    private RelativeLayout mAllLayout, mConfirmLayout, mSettleLayout, mSettledLayout, mBackLayout, mReturnLayout, mSelectLayout;
    private AutoNewLineLayout mStatusLayout;

    private RecyclerView mRecyclerView;
    private ImageView mBackIV;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    /**
     * Rows shown so far. On page 1 it is replaced by the response's record list, later pages are
     * appended to it, and it is handed back to the adapter through orderPage.
     */
    private List<PurchaseOrder> mList = new ArrayList<>();
    private PurchaseOrderAdapter mAdpater;
    private TextView mSizeTV, mWeightTV, mAmountTV;
    private DrawerLayout drawerLayout;
    private EditText mSearchET;
    private TextView mOkBtn, mResetBtn;
    private TextView mStartTimeTV, mEndTimeTV;

    private Date start, end;

    /**
     * Latest response. It is null until the first request returns, and it is still null when the
     * adapter is built in onCreate, so the adapter only gets data through setList.
     */
    private PurchaseOrderPage orderPage;
    /**
     * current is the page last loaded, or the page to ask for when set before startRequest, and
     * total is the page count from the last response. Starting total at 1 means load-more does
     * nothing until a response reports more pages.
     */
    private int current = 1, total = 1;
    private int mRequestSeq = 0;
    private int pagesize = 20;
    /**
     * status holds the single value of the selected tab (empty for the all tab), while statusList
     * holds the values toggled in the drawer; both are sent on every request. value is refreshed
     * from the search box each time a request starts.
     */
    private String status = "";
    private String value = "";

    private ArrayList<String> statusList = new ArrayList<>();
    /**
     * Dates picked in the drawer as yyyy-MM-dd strings, empty when unset. The Date fields start
     * and end hold the same picks for the order check on confirm.
     */
    private String startDate = "";
    private String endDate = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard is needed because EventBus throws if the same subscriber registers twice;
        // registering is what lets onLoadAgain receive events.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        setContentView(R.layout.activity_sell_order);
        drawerLayout = findViewById(R.id.drawer_layout);
        mBackIV = findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mSwipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        mRecyclerView = findViewById(R.id.swipe_target);
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdpater = new PurchaseOrderAdapter(mContext, orderPage, 1);
        mRecyclerView.setAdapter(mAdpater);
        mSwipeToLoadLayout.setRefreshHeaderView(LayoutInflater.from(mContext).inflate(R.layout.layout_twitter_header, mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setLoadMoreFooterView(LayoutInflater.from(mContext).inflate(R.layout.layout_classic_footer, mSwipeToLoadLayout, false));
        // Both listeners point back to this activity's onLoadMore and onRefresh.
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mSwipeToLoadLayout.setOnRefreshListener(this);

        // initView must run before startRequest, because startRequest reads mSearchET and the
        // response writes to the summary text views that initView looks up.
        initView();
        startRequest();
    }

    private void initView() {

        mAllLayout = findViewById(R.id.status_all_layout);
        mAllLayout.setOnClickListener(this);
        mAllTV = findViewById(R.id.status_all_text);
        mAllView = findViewById(R.id.status_all_view);

        mConfirmLayout = findViewById(R.id.status_confirm_layout);
        mConfirmLayout.setOnClickListener(this);
        mConfirmTV = findViewById(R.id.status_confirm_text);
        mConfirmView = findViewById(R.id.status_confirm_view);

        mSettleLayout = findViewById(R.id.status_settleing_layout);
        mSettleLayout.setOnClickListener(this);
        mSettleTV = findViewById(R.id.status_settleing_text);
        mSettleView = findViewById(R.id.status_settleing_view);

        mSettledLayout = findViewById(R.id.status_settled_layout);
        mSettledLayout.setOnClickListener(this);
        mSettledTV = findViewById(R.id.status_settled_text);
        mSettledView = findViewById(R.id.status_settled_view);

        mBackLayout = findViewById(R.id.status_back_layout);
        mBackLayout.setOnClickListener(this);
        mBackTV = findViewById(R.id.status_back_text);
        mBackView = findViewById(R.id.status_back_view);

        mReturnLayout = findViewById(R.id.status_return_layout);
        mReturnLayout.setOnClickListener(this);
        mReturnTV = findViewById(R.id.status_return_text);
        mReturnView = findViewById(R.id.status_return_view);

        mSizeTV = findViewById(R.id.total_size_text);
        mWeightTV = findViewById(R.id.total_weight_text);
        mAmountTV = findViewById(R.id.total_amount_text);
        mSearchET = findViewById(R.id.search_edit);

        mSelectLayout = findViewById(R.id.status_select_layout);
        mSelectLayout.setOnClickListener(this);
        mStatusLayout = findViewById(R.id.select_status_layout);
        mResetBtn = findViewById(R.id.reset_button);
        mResetBtn.setOnClickListener(this);
        mOkBtn = findViewById(R.id.ok_button);
        mOkBtn.setOnClickListener(this);
        mStartTimeTV = findViewById(R.id.start_time_layout);
        mStartTimeTV.setOnClickListener(this);
        mEndTimeTV = findViewById(R.id.end_time_layout);
        mEndTimeTV.setOnClickListener(this);
        initStatusButton();
    }

    /**
     * Builds one toggle chip per label in the order_status_select array, each tagged with its
     * value from getStatusValue. A chip is drawn pressed if its value is already in statusList.
     * That lets the reset branch rebuild the chips after clearing the list and get all of them
     * unpressed.
     */
    private void initStatusButton() {
        String[] statusArray = getResources().getStringArray(R.array.order_status_select);
        for (String item : statusArray) {
            final TextView textView = new TextView(mContext);
            textView.setLayoutParams(new LinearLayout.LayoutParams(Utils.dp2px(mContext, 78), Utils.dp2px(mContext, 35)));
            textView.setTextSize(12);
            textView.setText(item);
            textView.setGravity(Gravity.CENTER);
            textView.setTag(getStatusValue(item));
            if (!statusList.contains(getStatusValue(item))) {
                textView.setBackgroundResource(R.drawable.select_button_normal);
                textView.setTextColor(0xFF333333);
            } else {
                textView.setBackgroundResource(R.drawable.select_button_press);
                textView.setTextColor(0xFF4E7AD3);
            }
            // A tap toggles the value's membership in statusList and the chip's look together.
            // Nothing is sent here; the toggles only reach the server when the drawer's confirm or
            // reset button starts a request.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String str = (String) textView.getTag();
                    if (statusList.contains(str)) {
                        textView.setBackgroundResource(R.drawable.select_button_normal);
                        textView.setTextColor(0xFF333333);
                        statusList.remove(str);
                    } else {
                        textView.setBackgroundResource(R.drawable.select_button_press);
                        textView.setTextColor(0xFF4E7AD3);
                        statusList.add(str);
                    }
                }
            });
            mStatusLayout.addView(textView);
        }
    }

    /**
     * Maps a displayed status label to the value the server filter uses; for example, the label in
     * the second case gives "2". Labels not listed fall to default and get an empty tag.
     */
    private String getStatusValue(String item) {
        String tag = "";
        switch (item) {
            case "待确认":
                tag = "1";
                break;
            case "待结算":
                tag = "2";
                break;
            case "已结算":
                tag = "3";
                break;
            case "已退回":
                tag = "4";
                break;
            case "已关闭":
                tag = "6";
                break;
            case "已取消":
                tag = "999";
                break;
            default:
                break;
        }
        return tag;
    }

    /**
     * Sends one query built from all current filter fields: tab status, search text, page number
     * and size, the date strings, and the drawer statuses as a JSON array (for example ["1","3"],
     * or [] when none are chosen). The trailing this is passed too, and the request is run through
     * httpManager.
     */
    private void startRequest() {
        value = mSearchET.getText().toString().trim();
        final int seq = ++mRequestSeq;
        final int page = current;
        String json = new Gson().toJson(statusList);
        QuerySellOrderRequest request = new QuerySellOrderRequest(status, "", value, current, pagesize,
                startDate, endDate, json, new HttpOnNextListener<PurchaseOrderPage>() {
            @Override
            public void onNext(PurchaseOrderPage result) {
                // A null result changes nothing, so the list and totals keep their previous
                // contents.
                if (result != null && seq == mRequestSeq) {
                    total = result.getPages();
                    current = page;
                    orderPage = result;
                    // The summary count comes from the whole query's total, not just the rows on
                    // this page.
                    mSizeTV.setText(orderPage.getTotal() + "单");
                    // When condition is null, the weight and amount texts keep whatever they
                    // showed before.
                    if (orderPage.getCondition() != null) {
                        mWeightTV.setText(Utils.g2kg(orderPage.getCondition().getTotalWeight()) + "kg");
                        mAmountTV.setText("¥" + Utils.fen2yuanScale2(orderPage.getCondition().getTotalAmount()));
                    }
                    // Page 1 starts the list over. Any later page appends: with pagesize 20,
                    // asking for page 3 adds its rows to the 40 already shown.
                    if (page == 1) {
                        mList.clear();
                        mList = result.getRecords();
                    } else {
                        mList.addAll(result.getRecords());
                    }
                    // The combined list is written back into the page object so the adapter always
                    // receives every loaded row, not just the newest page.
                    orderPage.setRecords(mList);
                    mAdpater.setList(orderPage);
                }
            }
        }, this);

        httpManager.doHttpDeal(request);
    }

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * dateType 0 sets the start date and any other value sets the end date; currentTV is the
     * drawer field that shows the pick. The picker opens at the current time. A pick only updates
     * fields; the list reloads when confirm or reset is pressed.
     */
    private void showTimeDialog(final int dateType, final TextView currentTV) {
        DatePickerDialog dialog = new DatePickerDialog(mContext);
        Calendar date = Calendar.getInstance();
        long time = date.getTimeInMillis();
        dialog.setDefaultTime(time);
        dialog.setOnTimeSelectedListener(new DatePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onSelected(DatePickerDialog dialog, Calendar calendar, int id) {
                // The same formatted string goes both to the query field and to the label, and the
                // darker text colour marks the field as filled.
                String timeStr = sdf.format(calendar.getTime());
                if (dateType == 0) {
                    start = calendar.getTime();
                    startDate = timeStr;
                } else {
                    end = calendar.getTime();
                    endDate = timeStr;
                }
                currentTV.setText(timeStr);
                currentTV.setTextColor(0xFF151515);
            }

            @Override
            public void onCancle() {
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View item) {
        switch (item.getId()) {
            case R.id.back_button:
                finish();
                break;
            // Each tab branch highlights its own label and underline, greys the other five, stores
            // the tab's status value and restarts at page 1 before requesting.
            case R.id.status_all_layout:
                mAllView.setVisibility(View.VISIBLE);
                mAllTV.setTextColor(0xFF4E7AD3);
                mConfirmTV.setTextColor(0xFF1A1A1A);
                mConfirmView.setVisibility(View.GONE);
                mSettleTV.setTextColor(0xFF1A1A1A);
                mSettleView.setVisibility(View.GONE);
                mSettledTV.setTextColor(0xFF1A1A1A);
                mSettledView.setVisibility(View.GONE);
                mBackTV.setTextColor(0xFF1A1A1A);
                mBackView.setVisibility(View.GONE);
                mReturnTV.setTextColor(0xFF1A1A1A);
                mReturnView.setVisibility(View.GONE);
                status = "";
                current = 1;
                startRequest();
                break;
            case R.id.status_confirm_layout:
                mConfirmView.setVisibility(View.VISIBLE);
                mConfirmTV.setTextColor(0xFF4E7AD3);
                mAllTV.setTextColor(0xFF1A1A1A);
                mAllView.setVisibility(View.GONE);
                mSettleTV.setTextColor(0xFF1A1A1A);
                mSettleView.setVisibility(View.GONE);
                mSettledTV.setTextColor(0xFF1A1A1A);
                mSettledView.setVisibility(View.GONE);
                mBackTV.setTextColor(0xFF1A1A1A);
                mBackView.setVisibility(View.GONE);
                mReturnTV.setTextColor(0xFF1A1A1A);
                mReturnView.setVisibility(View.GONE);
                status = "1";
                current = 1;
                startRequest();
                break;
            case R.id.status_settleing_layout:
                mSettleView.setVisibility(View.VISIBLE);
                mSettleTV.setTextColor(0xFF4E7AD3);
                mConfirmTV.setTextColor(0xFF1A1A1A);
                mConfirmView.setVisibility(View.GONE);
                mAllTV.setTextColor(0xFF1A1A1A);
                mAllView.setVisibility(View.GONE);
                mSettledTV.setTextColor(0xFF1A1A1A);
                mSettledView.setVisibility(View.GONE);
                mBackTV.setTextColor(0xFF1A1A1A);
                mBackView.setVisibility(View.GONE);
                mReturnTV.setTextColor(0xFF1A1A1A);
                mReturnView.setVisibility(View.GONE);
                status = "2";
                current = 1;
                startRequest();
                break;
            case R.id.status_settled_layout:
                mSettledView.setVisibility(View.VISIBLE);
                mSettledTV.setTextColor(0xFF4E7AD3);
                mConfirmTV.setTextColor(0xFF1A1A1A);
                mConfirmView.setVisibility(View.GONE);
                mAllTV.setTextColor(0xFF1A1A1A);
                mAllView.setVisibility(View.GONE);
                mSettleTV.setTextColor(0xFF1A1A1A);
                mSettleView.setVisibility(View.GONE);
                mBackTV.setTextColor(0xFF1A1A1A);
                mBackView.setVisibility(View.GONE);
                mReturnTV.setTextColor(0xFF1A1A1A);
                mReturnView.setVisibility(View.GONE);
                status = "3";
                current = 1;
                startRequest();
                break;
            case R.id.status_back_layout:
                mBackView.setVisibility(View.VISIBLE);
                mBackTV.setTextColor(0xFF4E7AD3);
                mConfirmTV.setTextColor(0xFF1A1A1A);
                mConfirmView.setVisibility(View.GONE);
                mAllTV.setTextColor(0xFF1A1A1A);
                mAllView.setVisibility(View.GONE);
                mSettledTV.setTextColor(0xFF1A1A1A);
                mSettledView.setVisibility(View.GONE);
                mSettleTV.setTextColor(0xFF1A1A1A);
                mSettleView.setVisibility(View.GONE);
                mReturnTV.setTextColor(0xFF1A1A1A);
                mReturnView.setVisibility(View.GONE);
                // The values sent by this tab and the next, "999" and "5", are set here directly
                // and are not taken from getStatusValue.
                status = "999";
                current = 1;
                startRequest();
                break;
            case R.id.status_return_layout:
                mReturnView.setVisibility(View.VISIBLE);
                mReturnTV.setTextColor(0xFF4E7AD3);
                mConfirmTV.setTextColor(0xFF1A1A1A);
                mConfirmView.setVisibility(View.GONE);
                mAllTV.setTextColor(0xFF1A1A1A);
                mAllView.setVisibility(View.GONE);
                mSettledTV.setTextColor(0xFF1A1A1A);
                mSettledView.setVisibility(View.GONE);
                mBackTV.setTextColor(0xFF1A1A1A);
                mBackView.setVisibility(View.GONE);
                mSettleTV.setTextColor(0xFF1A1A1A);
                mSettleView.setVisibility(View.GONE);
                status = "5";
                current = 1;
                startRequest();
                break;
            case R.id.status_select_layout:
                // Opens the filter drawer from the right edge; nothing is requested until confirm
                // or reset.
                drawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.reset_button:
                // Reset clears the search text, the drawer statuses and both dates, restores the
                // placeholder labels, rebuilds the chips so none appear pressed, closes the drawer
                // and reloads page 1. The tab's status is left as it was.
                mSearchET.setText("");
                statusList.clear();
                startDate = "";
                endDate = "";
                start = null;
                end = null;
                mStartTimeTV.setText("开始时间");
                mStartTimeTV.setTextColor(0xFFB5BCC3);
                mEndTimeTV.setText("结束时间");
                mEndTimeTV.setTextColor(0xFFB5BCC3);
                mStatusLayout.removeAllViews();
                initStatusButton();
                drawerLayout.closeDrawer(Gravity.RIGHT);
                current = 1;
                startRequest();
                break;
            case R.id.ok_button:
                // The order check runs only when both dates were picked; with one or none, the
                // query goes out unchecked. If start is later than end, the toast is shown, and
                // return keeps the drawer open with nothing sent.
                if (start != null && end != null) {
                    if (start.getTime() > end.getTime()) {
                        EplusyunAppState.getInstance().showToast("开始日期不能大于结束日期");
                        return;
                    }
                }

                drawerLayout.closeDrawer(Gravity.RIGHT);
                // callOnClick runs the all-tab branch, which clears status, sets current to 1 and
                // already sends a request with the drawer filters. The call after it sends the
                // same query again.
                mAllLayout.callOnClick();
                startRequest();
                break;
            case R.id.start_time_layout:
                showTimeDialog(0, mStartTimeTV);
                break;
            case R.id.end_time_layout:
                showTimeDialog(1, mEndTimeTV);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The footer spinner is stopped at once, and the loaded rows arrive later through the
        // response callback. When current has reached total, for example page 3 of 3, the pull
        // does nothing.
        mSwipeToLoadLayout.setLoadingMore(false);
        if (current < total) {
            current++;
            startRequest();
            current--;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh keeps every filter and only goes back to page 1, which makes the callback
        // replace the list rather than append to it.
        mSwipeToLoadLayout.setRefreshing(false);
        current = 1;
        startRequest();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadAgain(MessageEvent messageEvent) {
        // Other code can post a MessageEvent with id 0 to make this screen reload page 1 with its
        // current filters; other ids are ignored. MAIN thread mode lets the reload touch views.
        if (messageEvent.getEventId() == 0) {
            current = 1;
            startRequest();
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
