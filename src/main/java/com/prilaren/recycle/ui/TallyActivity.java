/*
 * Shows the bookkeeping records for one chosen year and month, with income and expenditure totals,
 * as a paged list that can be refreshed or extended by swiping. The year and month start at
 * today's date and change only through the two wheel dialogs. Each such change, a pull to refresh,
 * and an EventBus message with id 9 all reset current to 1 and call startRequest. startRequest
 * sends year, a zero-padded month, current and pagesize to the server. Its callback replaces mList
 * for page 1 or appends to it for later pages, then hands the list to the adapter. total, taken
 * from each response, limits how far onLoadMore may advance current.
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.TallyRecordAdapter;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.TallyBean;
import com.prilaren.recycle.bean.TallyResult;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryTallyListRequest;
import com.prilaren.recycle.utils.StatusBarUtil;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.FullyLinearLayoutManager;
import com.prilaren.recycle.views.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 记账
 */

public class TallyActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener,OnLoadMoreListener{

    private ImageView mBackIV;
    private ImageView mAddIV;
    private TextView mIncomeTV;
    private TextView mExpendTV;
    private TextView mYearTV;
    private TextView mMonthTV;
    private RelativeLayout mYearLayout;
    private RelativeLayout mMonthLayout;

    private SwipeToLoadLayout mSwipeToLoadLayout;
    private RecyclerView mRecyclerView;

    private TallyRecordAdapter mAdapter;

    /**
     * Filled from the calendar in onCreate; month is kept 1-based (1 to 12), unlike
     * Calendar.MONTH.
     */
    private int year = 0;
    private int month = 0;
    /**
     * current is the 1-based page last loaded, or the page to ask for when set before
     * startRequest. total starts at 1, so onLoadMore cannot go past page 1 before the first
     * response sets the real page count.
     */
    private int current = 1;
    private int pagesize = 20;
    private int total = 1;
    private int mRequestSeq = 0;

    /**
     * The list the adapter shows. On page 1 it is swapped for the response's own records list, so
     * later pages are appended to that object.
     */
    private List<TallyBean> mList = new ArrayList<>();
    /**
     * Holds only the previous and the current year as strings, in that order, so index 1 is always
     * this year.
     */
    private final ArrayList<String> years = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveStatusBar(this, false);
        setContentView(R.layout.activity_tally);
        // Registration is checked first because EventBus throws if the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mBackIV = findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mAddIV = findViewById(R.id.add_button);
        mAddIV.setOnClickListener(this);

        mIncomeTV = findViewById(R.id.tally_income_text);
        mExpendTV = findViewById(R.id.tally_expend_text);
        mYearTV = findViewById(R.id.tally_year_text);
        mMonthTV = findViewById(R.id.tally_month_text);
        mYearLayout = findViewById(R.id.tally_year_layout);
        mYearLayout.setOnClickListener(this);
        mMonthLayout = findViewById(R.id.tally_month_layout);
        mMonthLayout.setOnClickListener(this);

        mSwipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        mRecyclerView = findViewById(R.id.swipe_target);
        FullyLinearLayoutManager fullyLinearLayoutManager = new FullyLinearLayoutManager(mContext);

        mRecyclerView.setLayoutManager(fullyLinearLayoutManager);

        // Inflated against the swipe layout with attachToRoot false, so it gets that parent's
        // layout params; the swipe layout then places it through the setter.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.layout_twitter_header,
                mSwipeToLoadLayout, false);
        mSwipeToLoadLayout.setRefreshHeaderView(headerView);

        View footView = LayoutInflater.from(mContext).inflate(R.layout.layout_classic_footer,
                mSwipeToLoadLayout, false);
        mSwipeToLoadLayout.setLoadMoreFooterView(footView);

        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mSwipeToLoadLayout.setOnRefreshListener(this);

        // The adapter starts on the same list object as mList; after mList is reassigned it is
        // kept in step through setList.
        mAdapter = new TallyRecordAdapter(mContext, mList);
        mRecyclerView.setAdapter(mAdapter);

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; for example, a raw value of 2
        // becomes month 3.
        month = calendar.get(Calendar.MONTH) + 1;
        mYearTV.setText(year + "年");
        mMonthTV.setText(month + "月");
        // Built once per activity; in year Y this gives ["Y-1", "Y"], so only those two years can
        // be chosen.
        years.add((year - 1) + "");
        years.add(year + "");

        startRequest();
    }

    private void startRequest() {
        // Pads to two digits: month 3 is sent as "03", and month 11 stays "11".
        String m = month < 10 ? "0" + month : month + "";
        final int seq = ++mRequestSeq;
        final int page = current;
        QueryTallyListRequest request = new QueryTallyListRequest(current, pagesize, year + "", m,
                new HttpOnNextListener<TallyResult>() {
                    @Override
                    public void onNext(TallyResult o) {
                        // A null result leaves the totals, the list and total unchanged.
                        if (o != null && seq == mRequestSeq) {
                            // Both amounts pass through Utils.fen2yuanScale2 before display;
                            // income gets a "+" prefix and expenditure a "-" prefix.
                            mIncomeTV.setText("+" + Utils.fen2yuanScale2(o.getIncome()));
                            mExpendTV.setText("-" + Utils.fen2yuanScale2(o.getExpenditure()));
                            // Updated on every page, so onLoadMore's bound follows the server's
                            // latest page count.
                            total = o.getPage().getPages();
                            current = page;
                            // Page 1 clears the old list and then points mList at the new records.
                            // Later pages append, so order follows page order.
                            if (page == 1) {
                                mList.clear();
                                mList = o.getPage().getRecords();
                            } else {
                                mList.addAll(o.getPage().getRecords());
                            }
                            // Needed because mList may now be a different object from the one the
                            // adapter was built with.
                            mAdapter.setList(mList);
                        }
                    }
                }, mContext);
        httpManager.doHttpDeal(request);
    }

    /*选择年份*/
    private void showYearWheel() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_wheelview, null);
        TextView cancelText = view.findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        final WheelView wheelView = view.findViewById(R.id.wheelView);
        wheelView.setData(years);
        // Always preselects index 1, the current year, even if the previous year was chosen
        // before.
        wheelView.setDefault(1);
        // Both callbacks are empty; the choice is read only when OK is pressed.
        wheelView.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(WheelView wv, int id, String text) {

            }

            @Override
            public void selecting(WheelView wv, int id, String text) {

            }
        });

        TextView okText = view.findViewById(R.id.ok_text);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int id = wheelView.getSelected();
                // A negative index just closes the dialog with no change.
                if (id >= 0) {
                    String s = years.get(id);
                    year = Integer.parseInt(s);
                    mYearTV.setText(year + "年");
                    // A new year is a new data set, so paging restarts and the list is replaced
                    // rather than appended.
                    current = 1;
                    startRequest();
                }
            }
        });
        view.setFitsSystemWindows(true);
        // The dialog closes only through cancel or OK, not by back or an outside touch.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /*选择月份*/
    private void showMonthWheel() {
        // Rebuilt on every open as "1" to "12", so index i holds month i+1.
        final ArrayList<String> months = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            months.add(i + "");
        }
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_wheelview, null);
        TextView cancelText = view.findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        final WheelView wheelView = view.findViewById(R.id.wheelView);
        wheelView.setData(months);
        // Preselects the month now shown; for example, month 3 selects index 2.
        wheelView.setDefault(month - 1);
        wheelView.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(WheelView wv, int id, String text) {

            }

            @Override
            public void selecting(WheelView wv, int id, String text) {

            }
        });

        TextView okText = view.findViewById(R.id.ok_text);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int id = wheelView.getSelected();
                if (id >= 0) {
                    String s = months.get(id);
                    // Converts the chosen index back to a month number; index 2 gives "3", so
                    // month becomes 3.
                    month = Integer.parseInt(s);
                    mMonthTV.setText(month + "月");
                    current = 1;
                    startRequest();
                }
            }
        });
        view.setFitsSystemWindows(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.add_button:
                // Started without awaiting a result; this list reloads only through refresh, a
                // date change or an event with id 9.
                Intent intent = new Intent(mContext, TallyAddActivity.class);
                startActivity(intent);
                break;
            case R.id.tally_year_layout:
                showYearWheel();//选择年
                break;
            case R.id.tally_month_layout:
                showMonthWheel();//选择月
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The footer spinner is stopped at once, not when the response arrives.
        mSwipeToLoadLayout.setLoadingMore(false);
        // For example, with total 3, pulls fetch pages 2 and 3, current moving as each arrives,
        // and further pulls send nothing.
        if (current < total) {
            current++;
            startRequest();
            current--;
        }
    }

    @Override
    public void onRefresh() {
        // The header spinner is stopped right away; reloading from page 1 replaces the whole list.
        mSwipeToLoadLayout.setRefreshing(false);
        current = 1;
        startRequest();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread because it leads to view updates; events with any id other than 9
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadAgain(MessageEvent messageEvent) {
        if (messageEvent.getEventId() == 9) {
            current = 1;
            startRequest();
        }
    }
}
