/*
 * Shows a paged list of purchase orders that can be picked for an invoice application, with a
 * popup that filters by date range and amount range. Every load goes through startRequest, which
 * checks the filter ranges and then fetches page current: page 1 replaces the list and the
 * adapter, and later pages are appended. Pull-to-refresh, load-more, the popup's OK button and an
 * EventBus message all lead back into startRequest. The selection lives in the adapter. The
 * select-all toggle and changeSelected read it back to recompute the total and count on the bottom
 * bar, and the next button hands the selected orders to InvoiceApplyActivity.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.InvoiceApplyAdapter;
import com.prilaren.recycle.adapter.OnSelectedListener;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.PurchaseOrderPage;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryInvoiceApplyRequest;
import com.prilaren.recycle.utils.DigitsValueFilter;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.DatePickerDialog;
import com.prilaren.recycle.views.FullyLinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 申请发票
 */

public class InvoiceApplyListActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, OnSelectedListener {

    private ImageView mBackIV;//返回
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private RecyclerView mRecyclerView;

    private InvoiceApplyAdapter mAdapter;
    /**
     * Orders from every page loaded so far, in server order. It is replaced on page 1 and appended
     * to afterwards, and it is used for totals and for resolving selected order numbers.
     */
    private List<PurchaseOrder> mPurchaseList = new ArrayList<>();

    private int current = 1; //当前页码
    /**
     * Page count reported by the last response; onLoadMore stops requesting once current reaches
     * it.
     */
    private int total = 1;
    private int pagesize = 20;//一页数量
    private int mRequestSeq = 0;

    private int selectMode = 1;//1-单选/多选，2-全选

    private String status = "3";//发票状态

    private RelativeLayout mBottomLayout;
    private ImageView mSelectAllIV;
    private TextView mSelectAllTV;
    private TextView mAmountTV;
    private TextView mPayBtn;
    /**
     * Mirrors the select-all icon; flipped by the toggle in onClick and by changeSelected.
     */
    private boolean isSelectAll = false;
    private TextView mSelectTV;


    // 开始日期 yyyy-MM-dd
    private String startDate = "";
    // 结束日期
    private String endDate = "";

    // 开始日期  Date  startDate
    private Date start;
    // 结束日期
    private Date end;

    /**
     * Amount bounds as typed in the popup, committed only when OK is pressed; an empty bound skips
     * the range check.
     */
    private String startAmount = "";
    private String endAmount = "";

    /**
     * Only one picker is kept; showTimeDialog dismisses the previous one before creating another.
     */
    private DatePickerDialog timePickerDialog;

    /**
     * Format of the date strings that are sent with the request and shown again when the popup
     * reopens.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The guard avoids a second registration, which would make EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setContentView(R.layout.activity_invoice_apply_list);


        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);

        mSelectAllIV = (ImageView) findViewById(R.id.select_all_image);
        mSelectAllIV.setOnClickListener(this);
        mSelectAllTV = (TextView) findViewById(R.id.select_all_text);
        mSelectAllTV.setOnClickListener(this);

        mSwipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        FullyLinearLayoutManager manager = new FullyLinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);

        mSwipeToLoadLayout.setRefreshHeaderView(LayoutInflater.from(mContext).inflate(R.layout.layout_twitter_header, mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setLoadMoreFooterView(LayoutInflater.from(mContext).inflate(R.layout.layout_classic_footer, mSwipeToLoadLayout, false));
        // Both swipe listeners are this activity, so pulls end up in onRefresh or onLoadMore
        // below.
        mSwipeToLoadLayout.setOnLoadMoreListener(this);

        mSwipeToLoadLayout.setOnRefreshListener(this);

        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        mAmountTV = (TextView) findViewById(R.id.amount_text);
        mPayBtn = (TextView) findViewById(R.id.pay_button);
        mPayBtn.setOnClickListener(this);

        mSelectTV = (TextView) findViewById(R.id.invoice_select_button);
        mSelectTV.setOnClickListener(this);

        // The first load fetches page 1 with every filter empty.
        startRequest();

    }

    /**
     * Validates the filters, then fetches page current with pagesize rows. If a range is reversed
     * it shows a toast and returns, and nothing is fetched.
     */
    private void startRequest() {

        // The check runs only when both dates were picked; it compares the Date objects, not the
        // strings.
        if (start != null && end != null) {
            if (start.getTime() > end.getTime()) {
                EplusyunAppState.getInstance().showToast("订单开始时间必须小于订单结束时间");
                return;
            }
        }

        // For example, startAmount "100" and endAmount "50" give 100.0 > 50.0, so the toast shows
        // and no request is made.
        if (!TextUtils.isEmpty(startAmount) && !TextUtils.isEmpty(endAmount)) {
            if (Double.parseDouble(startAmount) > Double.parseDouble(endAmount)) {
                EplusyunAppState.getInstance().showToast("订单最低价必须小于订单最高价");
                return;
            }
        }


        final int seq = ++mRequestSeq;
        final int page = current;
        // The filters are sent exactly as stored, as empty strings when they are unset.
        QueryInvoiceApplyRequest request = new QueryInvoiceApplyRequest(current, pagesize, startDate, endDate, startAmount, endAmount, new HttpOnNextListener<PurchaseOrderPage>() {
            @Override
            public void onNext(PurchaseOrderPage mPurchaseOrderPage) {
                if (mPurchaseOrderPage != null && seq == mRequestSeq) {

                    // total is refreshed from every response, so a shrinking result set also
                    // shortens paging.
                    total = mPurchaseOrderPage.getPages();
                    current = page;

                    // Page 1 means a fresh result: the list is replaced, and a new adapter is
                    // built so selections made in the previous adapter are not carried over.
                    if (page == 1) {
                        mPurchaseList.clear();
                        mPurchaseList = mPurchaseOrderPage.getRecords();

                        mAdapter = new InvoiceApplyAdapter(mContext, mPurchaseList, InvoiceApplyListActivity.this);
                        mRecyclerView.setAdapter(mAdapter);
                        // Each new adapter starts in mode 1, the single/multi pick mode.
                        mAdapter.setSelectMode(1);

                    } else {
                        // Later pages are appended and the whole list is handed back to the
                        // existing adapter.
                        mPurchaseList.addAll(mPurchaseOrderPage.getRecords());
                        mAdapter.setList(mPurchaseList);
                    }

                    // The bottom bar with the total and the next button shows only while at least
                    // one order is loaded.
                    if (mPurchaseList != null && mPurchaseList.size() > 0) {
                        mBottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        mBottomLayout.setVisibility(View.GONE);
                    }
                }
            }
        }, this);
        httpManager.doHttpDeal(request);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;

            // The icon and the text both toggle select-all.
            case R.id.select_all_image://全选
            case R.id.select_all_text:

                if (isSelectAll) {
                    mSelectAllIV.setImageResource(R.drawable.base_select_noraml);
                    isSelectAll = false;
                    // Turning select-all off returns the adapter to mode 1 and zeroes the
                    // displayed total and count.
                    selectMode = 1;
                    if (mAdapter != null) {
                        mAdapter.setSelectMode(selectMode);
                    }
                    mAmountTV.setText("¥0.00");
                    mPayBtn.setText("下一步");

                } else {
                    mSelectAllIV.setImageResource(R.drawable.base_select_press);
                    isSelectAll = true;
                    selectMode = 2;
                    if (mAdapter != null) {
                        mAdapter.setSelectMode(selectMode);
                    }
                    // Sums getAmount over the loaded orders, each parsed as a whole number. For
                    // example, "1500" and "250" give 1750.0, passed as "1750.0" to
                    // Utils.fen2yuanScale0. Only pages already loaded are counted.
                    float amount = 0;
                    for (PurchaseOrder mPurchaseOrder : mPurchaseList) {
                        amount += Long.parseLong(mPurchaseOrder.getAmount());
                    }
                    mAmountTV.setText("¥" + Utils.fen2yuanScale0(amount + ""));
                    mPayBtn.setText("下一步(" + mPurchaseList.size() + ")");

                }

                break;
            case R.id.pay_button://下一步

                // The adapter reports selections as order numbers; these are matched back to the
                // loaded orders below, keeping list order.
                List<String> selects = mAdapter.getSelects();

                if (selects != null) {
                    List<PurchaseOrder> mOrderList = new ArrayList<>();
                    for (PurchaseOrder mPurchaseOrder : mPurchaseList) {
                        if (selects.contains(mPurchaseOrder.getOrderNo())) {
                            mOrderList.add(mPurchaseOrder);
                        }
                    }
                    if (mOrderList.size() > 0) {
                        Intent intent = new Intent(mContext, InvoiceApplyActivity.class);
                        // ArrayList is Serializable, so the cast lets the whole selection go
                        // through putExtra as one "orderList" extra.
                        intent.putExtra("orderList", ((ArrayList<PurchaseOrder>) mOrderList));
                        startActivity(intent);
                    } else {
                        EplusyunAppState.getInstance().showToast("请选择要申请发票的订单");
                    }
                }

                break;
            case R.id.invoice_select_button:

                showSelectDialog();

                break;
        }
    }

    /**
     * Builds a new popup on every open, prefilled from the stored filters.
     */
    private void showSelectDialog() {
        PopupWindow mPopWindow = new PopupWindow();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_invoice_select, null);

        final TextView startDateTV = (TextView) view.findViewById(R.id.start_date_text);

        // A saved date replaces the layout's own text and switches to the same text color used
        // after picking a date.
        if (!TextUtils.isEmpty(startDate)) {
            startDateTV.setText(startDate);
            startDateTV.setTextColor(0xFF151515);
        }
        final TextView endDateTV = (TextView) view.findViewById(R.id.end_date_text);

        if (!TextUtils.isEmpty(endDate)) {
            endDateTV.setText(endDate);
            endDateTV.setTextColor(0xFF151515);
        }

        final EditText startAmountTV = (EditText) view.findViewById(R.id.start_amount_text);
        startAmountTV.setText(startAmount);
        final EditText endAmountTV = (EditText) view.findViewById(R.id.end_amount_text);
        endAmountTV.setText(endAmount);

        // Each amount box gets its own DigitsValueFilter configured with setDigits(2).
        startAmountTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(2)});
        endAmountTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(2)});

        // A picked date is written into the stored filter fields at once by showTimeDialog,
        // without waiting for OK.
        startDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(0, startDateTV);
            }
        });

        endDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(1, endDateTV);
            }
        });

        TextView resetButton = (TextView) view.findViewById(R.id.reset_button);
        TextView okButton = (TextView) view.findViewById(R.id.ok_button);

        // Reset clears the popup and the stored filter strings immediately but sends no request;
        // the list keeps its current results until OK is pressed.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDateTV.setText("订单开始时间");
                startDateTV.setTextColor(0xFFC6C8D1);
                startDate = "";
                endDateTV.setText("订单结束时间");
                endDateTV.setTextColor(0xFFC6C8D1);
                endDate = "";

                startAmountTV.setText("");
                endAmountTV.setText("");

                startAmount = "";
                endAmount = "";
            }
        });
        // OK commits the typed amounts and reloads using the current page number. The popup closes
        // even when startRequest rejects the ranges.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAmount = startAmountTV.getText().toString().trim();
                endAmount = endAmountTV.getText().toString().trim();

                startRequest();
                mPopWindow.dismiss();
            }
        });

        mPopWindow.setContentView(view);
        mPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setFocusable(true);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopWindow.setBackgroundDrawable(dw);

// 通过弹出窗口相对于 某一View的位置弹出
        mPopWindow.showAsDropDown(mSelectTV, 0, 10);
    }

    /**
     * dateType 0 sets the start filter and any other value sets the end filter; currentTV is the
     * popup label that shows the choice.
     */
    private void showTimeDialog(final int dateType, final TextView currentTV) {
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }
        timePickerDialog = new DatePickerDialog(mContext);

        // The picker always opens on the current time, not on a previously chosen date.
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        timePickerDialog.setDefaultTime(timeInMillis);

        timePickerDialog.setOnTimeSelectedListener(new DatePickerDialog.OnTimeSelectedListener() {

            @Override
            public void onSelected(DatePickerDialog dialog, Calendar calendar, int selectedFiled) {
                // Stores both forms of the date: the Date is used for the range check and the
                // formatted string is sent with the request.
                String timeTxt = sdf.format(calendar.getTime());

                if (dateType == 0) {
                    start = calendar.getTime();
                    startDate = timeTxt;
                } else {
                    end = calendar.getTime();
                    endDate = timeTxt;
                }
                currentTV.setText(timeTxt);
                currentTV.setTextColor(0xFF151515);
            }

            @Override
            public void onCancle() {

            }
        });
        timePickerDialog.show();
    }

    @Override
    public void onLoadMore() {
        // The footer spinner is stopped at once rather than when the response arrives.
        mSwipeToLoadLayout.setLoadingMore(false);
        // For example, with total 3, pulls load pages 2 and 3, and after that further pulls fetch
        // nothing.
        if (current < total) {
            current++;
            startRequest();
            current--;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting current to 1 makes the response take the replace branch in startRequest.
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
     * Delivered on the main thread because the handler updates views. Only event id 2 reloads page
     * 1 and clears the total and count; other ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadAgain(MessageEvent event) {
        if (event.getEventId() == 2) {
            current = 1;
            startRequest();
            mAmountTV.setText("¥0.00");
            mPayBtn.setText("下一步");
        }
    }

    @Override
    public void changeSelected() {
        List<String> selects = mAdapter.getSelects();

        if (selects != null) {
            List<PurchaseOrder> mOrderList = new ArrayList<>();
            for (PurchaseOrder mPurchaseOrder : mPurchaseList) {
                if (selects.contains(mPurchaseOrder.getOrderNo())) {
                    mOrderList.add(mPurchaseOrder);
                }
            }
            if (mOrderList.size() > 0) {
                float amount = 0;
                for (PurchaseOrder mPurchaseOrder : mOrderList) {
                    amount += Long.parseLong(mPurchaseOrder.getAmount());
                }
                mAmountTV.setText("¥" + Utils.fen2yuanScale0(amount + ""));
                mPayBtn.setText("下一步(" + mOrderList.size() + ")");

                // Once every loaded order is selected, the select-all icon turns on; only loaded
                // pages take part in this comparison.
                if(mOrderList.size()==mPurchaseList.size()){
                    mSelectAllIV.setImageResource(R.drawable.base_select_press);
                    isSelectAll = true;
                }
            } else {
                mAmountTV.setText("¥0.00");
                mPayBtn.setText("下一步");
                mSelectAllIV.setImageResource(R.drawable.base_select_noraml);
                isSelectAll = false;
            }
        } else {
            mAmountTV.setText("¥0.00");
            mPayBtn.setText("下一步");
            mSelectAllIV.setImageResource(R.drawable.base_select_noraml);
            isSelectAll = false;
        }


    }
}
