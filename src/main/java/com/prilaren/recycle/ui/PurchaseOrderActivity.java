/*
 * Shows a paged, filterable list of purchase orders and can export the current filter as a file
 * that is then downloaded. onCreate wires the views and sends the first query; tabs, the drawer
 * filters, pull-to-refresh, load-more and an EventBus event all call startRequest, which builds
 * the query from shared fields (tab status, search text, dates, selected status and type lists,
 * page). Responses are matched against a sequence counter so only the newest one updates the list
 * and totals. The export path goes showReportDialog, then the export request, then saveFile, which
 * queues a DownloadManager job whose completion the broadcast receiver reports by matching
 * downloadId.
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.PurchaseOrderAdapter;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.PurchaseOrderPage;
import com.prilaren.recycle.db.DownloadDbUtil;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.PurchaseOrderExportRequest;
import com.prilaren.recycle.request.QueryPurchaseOrderRequest;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.AutoNewLineLayout;
import com.prilaren.recycle.views.DatePickerDialog;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles its own view clicks and the refresh and load-more callbacks of the SwipeToLoadLayout, so
 * all of these flow into the single onClick, onRefresh and onLoadMore methods below.
 */
public class PurchaseOrderActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    private RecyclerView mRecyclerView;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private PurchaseOrderAdapter mAdpater;
    private List<PurchaseOrder> mList = new ArrayList<>();
    /**
     * Page that has been loaded and confirmed by a response, starting at 1; it only moves forward
     * when a response for a later page arrives.
     */
    private int current = 1;
    /**
     * Page count reported by the last accepted response; onLoadMore stops asking for more once
     * current reaches it.
     */
    private int total = 1;
    private int pagesize = 20;
    /**
     * Tab filter sent as its own request field: empty for all tabs, otherwise a single code set in
     * onClick; it is separate from statusList, which holds the drawer's multi-select codes.
     */
    private String status = "";
    /**
     * Trimmed search text, re-read from mSearchET before every query and export so both always use
     * what is currently typed.
     */
    private String value = "";
    private RelativeLayout mAllLayout, mConfirmLayout, mSettleLayout, mSettledLayout, mBackLayout,mReturnLayout;
    private View mAllView, mConfirmView, mSettleView, mSettledView, mBackView,mReturnView;
    private TextView mAllTV, mConfirmTV, mSettleTV, mSettledTV, mBackTV,mReturnTV;
    private TextView mSaveBtn;
    //用来下载文件
    private String fileName = "";
    /**
     * Id of the most recently queued download; the receiver ignores completions for any other id,
     * so a second export replaces which download gets reported.
     */
    private long downloadId = -1;
    private PurchaseOrderPage orderPage;
    private EditText mSearchET;
    private TextView mSizeTV, mWeightTV, mAmountTV;
    private DatePickerDialog timePickerDialog;
    /**
     * Picked dates kept as Date only to check start is not after end on the OK button; the
     * matching strings below are what the requests send.
     */
    private Date start, end;
    private TextView mResetBtn, mOkBtn;
    private DrawerLayout drawerLayout;
    private RelativeLayout mSelectLayout;
    private AutoNewLineLayout mStatusLayout, mTypeLayout;
    private TextView mStartTimeTV, mEndTimeTV;
    private ImageView mBackIV;
    /**
     * yyyy-MM-dd strings sent to the server, or empty when no date is picked.
     */
    private String startDate = "", endDate = "";
    private ArrayList<String> statusList = new ArrayList<>();//selected status list
    /**
     * Selected order type tags from the drawer, built the same way as statusList.
     */
    private ArrayList<String> typeList = new ArrayList<>();
    /**
     * Incremented by each startRequest; a response is applied only if its captured number still
     * equals this, so an older slow reply cannot overwrite newer results.
     */
    private int mRequestSeq = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking first avoids the exception EventBus throws when the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {//加上判断
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_purchase_order);
        drawerLayout = findViewById(R.id.drawer_layout);
        mBackIV = findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mSwipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        mRecyclerView = findViewById(R.id.swipe_target);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter starts with the still-null orderPage; real data reaches it through setList
        // once the first response arrives.
        mAdpater = new PurchaseOrderAdapter(mContext, orderPage, 0);
        mRecyclerView.setAdapter(mAdpater);
        mSwipeToLoadLayout.setRefreshHeaderView(LayoutInflater.from(mContext).inflate(R.layout.layout_twitter_header, mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setLoadMoreFooterView(LayoutInflater.from(mContext).inflate(R.layout.layout_classic_footer, mSwipeToLoadLayout, false));
        // Both listeners point back to this activity, whose onRefresh and onLoadMore drive paging.
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mSwipeToLoadLayout.setOnRefreshListener(this);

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
        mSearchET = findViewById(R.id.search_edit);
        mSizeTV = findViewById(R.id.total_size_text);
        mWeightTV = findViewById(R.id.total_weight_text);
        mAmountTV = findViewById(R.id.total_amount_text);
        mSaveBtn = findViewById(R.id.save_button);
        mSaveBtn.setOnClickListener(this);
        mSelectLayout = findViewById(R.id.status_select_layout);
        mSelectLayout.setOnClickListener(this);
        mStatusLayout = findViewById(R.id.select_status_layout);
        mTypeLayout = findViewById(R.id.select_type_layout);
        mResetBtn = findViewById(R.id.reset_button);
        mResetBtn.setOnClickListener(this);
        mOkBtn = findViewById(R.id.ok_button);
        mOkBtn.setOnClickListener(this);
        mStartTimeTV = findViewById(R.id.start_time_layout);
        mStartTimeTV.setOnClickListener(this);
        mEndTimeTV = findViewById(R.id.end_time_layout);
        mEndTimeTV.setOnClickListener(this);
        // Buttons must exist before the first query, and the query reads the selection lists they
        // fill.
        initStatusButton();
        // First load uses the defaults: all tabs, page 1, no search text, dates or drawer filters.
        startRequest();
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETED");
        // The receiver is registered for the life of the activity so a download finishing while
        // this screen is open can be saved to the download records.
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Builds the toggle buttons of the drawer from two string arrays, one for order status and one
     * for order type, and styles each from the current lists so buttons rebuilt after a reset
     * match the cleared state.
     */
    private void initStatusButton() {
        String[] arrStatus = getResources().getStringArray(R.array.order_status_select);
        for (final String s : arrStatus) {
            final TextView textView = new TextView(mContext);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Utils.dp2px(mContext, 78), Utils.dp2px(mContext, 35));
            textView.setLayoutParams(param);
            textView.setTextSize(12);
            textView.setText(s);
            textView.setGravity(Gravity.CENTER);
            // The tag holds the status code, not the label, so the click handler and statusList
            // work with codes; a label that getStatusValue does not know gets an empty tag.
            textView.setTag(getStatusValue(s));
            if (!statusList.contains(getStatusValue(s))) {
                textView.setBackgroundResource(R.drawable.select_button_normal);
                textView.setTextColor(0xff333333);
            } else {
                textView.setBackgroundResource(R.drawable.select_button_press);
                textView.setTextColor(0xff4e7ad3);
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String status = (String) textView.getTag();
                    // Tapping toggles: a code already in the list is removed and the button shown
                    // normal, otherwise it is added and shown pressed; nothing is queried until OK
                    // is tapped.
                    if (statusList.contains(status)) {
                        textView.setBackgroundResource(R.drawable.select_button_normal);
                        textView.setTextColor(0xff333333);
                        statusList.remove(status);
                    } else {
                        textView.setBackgroundResource(R.drawable.select_button_press);
                        textView.setTextColor(0xff4e7ad3);
                        statusList.add(status);
                    }
                }
            });
            mStatusLayout.addView(textView);
        }
        String[] arrType = getResources().getStringArray(R.array.order_type_select);
        for (int i = 0; i < arrType.length; i++) {
            final String s = arrType[i];
            final TextView textView = new TextView(mContext);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Utils.dp2px(mContext, 78), Utils.dp2px(mContext, 35));
            textView.setLayoutParams(param);
            textView.setTextSize(12);
            textView.setText(s);
            // The first type button carries tag "1" and every later one carries "0", so all
            // buttons after the first map to the same "0" entry in typeList.
            if (i == 0) {
                textView.setTag("1");
            } else {
                textView.setTag("0");
            }
            textView.setGravity(Gravity.CENTER);
            if (!typeList.contains(textView.getTag())) {
                textView.setBackgroundResource(R.drawable.select_button_normal);
                textView.setTextColor(0xff333333);
            } else {
                textView.setBackgroundResource(R.drawable.select_button_press);
                textView.setTextColor(0xff4e7ad3);
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String type = (String) textView.getTag();
                    if (typeList.contains(type)) {
                        textView.setBackgroundResource(R.drawable.select_button_normal);
                        textView.setTextColor(0xff333333);
                        typeList.remove(type);
                    } else {
                        textView.setBackgroundResource(R.drawable.select_button_press);
                        textView.setTextColor(0xff4e7ad3);
                        typeList.add(type);
                    }
                }
            });
            mTypeLayout.addView(textView);
        }
    }

    /**
     * Maps a status label from the array to the code the server expects, for example "待确认" gives
     * "1" and "已关闭" gives "6"; any other label falls through and returns an empty string.
     */
    private String getStatusValue(String name) {
        String status = "";
        switch (name) {
            case "已取消":
                status = "999";
                break;
            case "待确认":
                status = "1";
                break;
            case "待结算":
                status = "2";
                break;
            case "已结算":
                status = "3";
                break;
            case "已退回":
                status = "4";
                break;
            case "已关闭":
                status = "6";
                break;
        }
        return status;
    }

    /**
     * Sends one page query built from every filter field and, on a matching response, updates the
     * totals and either replaces or extends the list.
     */
    private void startRequest() {
        value = mSearchET.getText().toString().trim();
        Gson gson = new Gson();
        String type = null, status = null;
        // Empty selection lists are sent as null rather than "[]"; otherwise they go as a JSON
        // array, for example statusList ["1","3"] becomes ["1","3"] in text.
        if (statusList.size() > 0) {
            status = gson.toJson(statusList);
        }
        if (typeList.size() > 0) {
            type = gson.toJson(typeList);
        }
        // Capture the sequence number and the page asked for now, because both fields can change
        // before the response arrives.
        final int seq = ++mRequestSeq;
        final int page = current;
        QueryPurchaseOrderRequest request = new QueryPurchaseOrderRequest(this.status, current, pagesize, value, startDate, endDate, type, status, new HttpOnNextListener<PurchaseOrderPage>() {
            @Override
            public void onNext(PurchaseOrderPage order) {
                if (order != null && seq == mRequestSeq) {
                    total = order.getPages();
                    // current is set only here, so a failed load-more leaves the page number where
                    // it was and the next attempt asks for the same page again.
                    current = page;
                    orderPage = order;
                    // The order count and the weight and amount totals come from the response as a
                    // whole, not from the rows shown; weight and amount are formatted by Utils and
                    // skipped if the response has no condition block.
                    mSizeTV.setText(orderPage.getTotal() + "单");
                    if (orderPage.getCondition() != null) {
                        mWeightTV.setText(Utils.g2kg(orderPage.getCondition().getTotalWeight()) + "kg");
                        mAmountTV.setText("¥" + Utils.fen2yuanScale2(orderPage.getCondition().getTotalAmount()));
                    }
                    // Page 1 replaces the list with the server's records, later pages append; with
                    // pagesize 20, after page 2 the adapter holds up to 40 rows.
                    if (page == 1) {
                        mList.clear();
                        mList = order.getRecords();
                    } else {
                        mList.addAll(order.getRecords());
                    }
                    // The page object handed to the adapter carries the accumulated list instead
                    // of just this page's records.
                    orderPage.setRecords(mList);
                    mAdpater.setList(orderPage);
                }
            }
        }, this);
        httpManager.doHttpDeal(request);
    }

    /**
     * Reacts to download completion broadcasts for the id saved by saveFile: a failed download
     * shows a toast, a successful one rebuilds the same target path saveFile used and records the
     * file name and path.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Completions without an id or for other downloads are ignored.
            if (id == -1 || id != downloadId) return;
            if (!Utils.isDownloadSuccessful(context, id)) {
                EplusyunAppState.getInstance().showToast("下载失败");
                return;
            }
            File mFile;
            // The path choice mirrors saveFile: app-specific downloads directory on Android 10 and
            // later, the public Downloads directory before it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                mFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + fileName);
            } else {
                mFile = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileName);
            }
            EplusyunAppState.getInstance().showToast("下载成功:" + mFile.getAbsolutePath());
            DownloadDbUtil.getInstance().save(fileName, mFile.getAbsolutePath());
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering here stops EventBus from calling onLoadAgain on a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            // Each tab case highlights its own text and indicator, hides the others, sets the tab
            // status code, goes back to page 1 and reloads; "all" sends an empty status.
            case R.id.status_all_layout:
                mAllView.setVisibility(View.VISIBLE);
                mAllTV.setTextColor(0xff4e7ad3);
                mConfirmTV.setTextColor(0xff1a1a1a);
                mConfirmView.setVisibility(View.GONE);
                mSettleTV.setTextColor(0xff1a1a1a);
                mSettleView.setVisibility(View.GONE);
                mSettledTV.setTextColor(0xff1a1a1a);
                mSettledView.setVisibility(View.GONE);
                mBackTV.setTextColor(0xff1a1a1a);
                mBackView.setVisibility(View.GONE);
                mReturnTV.setTextColor(0xff1a1a1a);
                mReturnView.setVisibility(View.GONE);
                status = "";
                current = 1;
                startRequest();
                break;
            case R.id.status_confirm_layout:
                mConfirmView.setVisibility(View.VISIBLE);
                mConfirmTV.setTextColor(0xff4e7ad3);
                mAllTV.setTextColor(0xff1a1a1a);
                mAllView.setVisibility(View.GONE);
                mSettleTV.setTextColor(0xff1a1a1a);
                mSettleView.setVisibility(View.GONE);
                mSettledTV.setTextColor(0xff1a1a1a);
                mSettledView.setVisibility(View.GONE);
                mBackTV.setTextColor(0xff1a1a1a);
                mBackView.setVisibility(View.GONE);
                mReturnTV.setTextColor(0xff1a1a1a);
                mReturnView.setVisibility(View.GONE);
                status = "1";
                current = 1;
                startRequest();
                break;
            case R.id.status_settleing_layout:
                mSettleView.setVisibility(View.VISIBLE);
                mSettleTV.setTextColor(0xff4e7ad3);
                mConfirmTV.setTextColor(0xff1a1a1a);
                mConfirmView.setVisibility(View.GONE);
                mAllTV.setTextColor(0xff1a1a1a);
                mAllView.setVisibility(View.GONE);
                mSettledTV.setTextColor(0xff1a1a1a);
                mSettledView.setVisibility(View.GONE);
                mBackTV.setTextColor(0xff1a1a1a);
                mBackView.setVisibility(View.GONE);
                mReturnTV.setTextColor(0xff1a1a1a);
                mReturnView.setVisibility(View.GONE);
                status = "2";
                current = 1;
                startRequest();
                break;
            case R.id.status_settled_layout:
                mSettledView.setVisibility(View.VISIBLE);
                mSettledTV.setTextColor(0xff4e7ad3);
                mConfirmTV.setTextColor(0xff1a1a1a);
                mConfirmView.setVisibility(View.GONE);
                mAllTV.setTextColor(0xff1a1a1a);
                mAllView.setVisibility(View.GONE);
                mSettleTV.setTextColor(0xff1a1a1a);
                mSettleView.setVisibility(View.GONE);
                mBackTV.setTextColor(0xff1a1a1a);
                mBackView.setVisibility(View.GONE);
                mReturnTV.setTextColor(0xff1a1a1a);
                mReturnView.setVisibility(View.GONE);
                status = "3";
                current = 1;
                startRequest();
                break;
            case R.id.status_back_layout:
                mBackView.setVisibility(View.VISIBLE);
                mBackTV.setTextColor(0xff4e7ad3);
                mConfirmTV.setTextColor(0xff1a1a1a);
                mConfirmView.setVisibility(View.GONE);
                mAllTV.setTextColor(0xff1a1a1a);
                mAllView.setVisibility(View.GONE);
                mSettledTV.setTextColor(0xff1a1a1a);
                mSettledView.setVisibility(View.GONE);
                mSettleTV.setTextColor(0xff1a1a1a);
                mSettleView.setVisibility(View.GONE);
                mReturnTV.setTextColor(0xff1a1a1a);
                mReturnView.setVisibility(View.GONE);
                // This tab sends "999", the same code getStatusValue gives the "已取消" label.
                status = "999";
                current = 1;
                startRequest();
                break;
            case R.id.status_return_layout:
                mReturnView.setVisibility(View.VISIBLE);
                mReturnTV.setTextColor(0xff4e7ad3);
                mConfirmTV.setTextColor(0xff1a1a1a);
                mConfirmView.setVisibility(View.GONE);
                mAllTV.setTextColor(0xff1a1a1a);
                mAllView.setVisibility(View.GONE);
                mSettledTV.setTextColor(0xff1a1a1a);
                mSettledView.setVisibility(View.GONE);
                mBackTV.setTextColor(0xff1a1a1a);
                mBackView.setVisibility(View.GONE);
                mSettleTV.setTextColor(0xff1a1a1a);
                mSettleView.setVisibility(View.GONE);
                // This tab sends "5".
                status = "5";
                current = 1;
                startRequest();
                break;
            case R.id.save_button:
                showReportDialog();
                break;
            case R.id.status_select_layout:
                drawerLayout.openDrawer(Gravity.RIGHT);
                break;
            // Reset clears the search text, both selection lists and both dates, restores the
            // placeholder labels, rebuilds the drawer buttons so none look pressed, closes the
            // drawer and reloads; the tab status and current page are left as they are.
            case R.id.reset_button:
                mSearchET.setText("");
                statusList.clear();
                typeList.clear();
                startDate = "";
                endDate = "";
                start = null;
                end = null;
                mStartTimeTV.setText("开始时间");
                mStartTimeTV.setTextColor(0xffb5bcc3);
                mEndTimeTV.setText("结束时间");
                mEndTimeTV.setTextColor(0xffb5bcc3);
                mStatusLayout.removeAllViews();
                mTypeLayout.removeAllViews();
                initStatusButton();
                drawerLayout.closeDrawer(Gravity.RIGHT);
                startRequest();
                break;
            case R.id.ok_button:
                // Dates are compared only when both are picked; with one or none the filter is
                // applied as is.
                if (start != null && end != null) {
                    if (start.getTime() > end.getTime()) {
                        EplusyunAppState.getInstance().showToast("开始日期不能大于结束日期");
                        return;
                    }
                }
                drawerLayout.closeDrawer(Gravity.RIGHT);
                // Applying the drawer filters goes through the "all" tab, so the tab status is
                // cleared, the page resets to 1 and a new query is sent.
                mAllLayout.callOnClick();
                break;
            case R.id.start_time_layout:
                showTimeDialog(0, mStartTimeTV);
                break;
            case R.id.end_time_layout:
                showTimeDialog(1, mEndTimeTV);
                break;
            default:
                break;
        }
    }

    private void showSelectDialog() {

    }

    /**
     * Asks for confirmation, then exports with the same filters the list uses, apart from the
     * page; the dialog can be closed only by its two buttons.
     */
    private void showReportDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView mTextView = view.findViewById(R.id.dialog_message_text);
        mTextView.setText("您确定要导出当前明细吗？");
        TextView mCancelText = view.findViewById(R.id.dialog_cancel_text);
        mCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView mOkText = view.findViewById(R.id.dialog_ok_text);
        mOkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                value = mSearchET.getText().toString().trim();
                Gson gson = new Gson();
                String type = null, status = null;
                if (statusList.size() > 0) {
                    status = gson.toJson(statusList);
                }
                if (typeList.size() > 0) {
                    type = gson.toJson(typeList);
                }
                PurchaseOrderExportRequest exportRequest = new PurchaseOrderExportRequest(PurchaseOrderActivity.this.status, value, startDate, endDate, type, status, new HttpOnNextListener<String>() {
                    @Override
                    public void onNext(String url) {
                        // The server returns a path that is appended to the base download address;
                        // a null result starts no download.
                        if (url != null) {
                            saveFile(BuildConfig.FILE_DOWNLOAD_URL + url);
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(exportRequest);
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Formats picked dates for display and for the request date fields.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Opens a date picker for the start date when dateType is 0 and for the end date otherwise,
     * writing the choice into the Date field, the string field and the given label.
     */
    private void showTimeDialog(final int dateType, final TextView currentTV) {
        // Any picker still open is dismissed first, so only one exists at a time.
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }
        timePickerDialog = new DatePickerDialog(mContext);
        //设置默认值为当前时间
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        timePickerDialog.setDefaultTime(currentTimeMillis);//设置默认值
        //选择时间
        timePickerDialog.setOnTimeSelectedListener(new DatePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onSelected(DatePickerDialog dialog, Calendar calendar, int position) {
                String timeNow;
                timeNow = sdf.format(calendar.getTime());
                // Picking a date only stores it; the list is queried again when OK is tapped.
                if (dateType == 0) {
                    start = calendar.getTime();
                    startDate = timeNow;
                } else {
                    end = calendar.getTime();
                    endDate = timeNow;
                }
                currentTV.setText(timeNow);
                currentTV.setTextColor(0xff151515);

            }

            @Override
            public void onCancle() {
            }
        });
        timePickerDialog.show();
    }

    /**
     * 开始下载文件
     *
     * @param url
     */
    private void saveFile(String url) {
        EplusyunAppState.getInstance().showToast("正在下载");
        // The file name is the text after the last slash, for example a URL ending in
        // /export/list.xlsx gives list.xlsx; it is kept in a field for the receiver.
        fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        // A null external files directory means storage is not available, so the download is
        // abandoned with a failure toast.
        if (getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) == null) {
            EplusyunAppState.getInstance().showToast("下载失败");
            return;
        }
        if (!getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).exists()) {
            getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        }
        File mFile;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            mFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + fileName);
        } else {
            mFile = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileName);
        }
        // An older file with the same name is deleted first so the new download does not run into
        // it.
        if (mFile.exists()) {
            Log.i("devtag", "delete file:" + mFile.getAbsolutePath());
            mFile.delete();
        }
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The MIME type is looked up from the URL's extension.
        request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)));
        // On Android 10 and later the file goes to the app-specific downloads directory by file
        // Uri; earlier versions use the public Downloads directory, matching the path the receiver
        // rebuilds.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            Uri fileuri = Uri.fromFile(mFile);
            Log.i("devtag", "download destination file:" + fileuri);

            request.setDestinationUri(fileuri);
        } else {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        }
        // The returned id is what the receiver matches completions against.
        downloadId = downloadManager.enqueue(request);
    }

    /**
     * The footer spinner is stopped straight away; the new rows appear when the response is
     * applied.
     */
    @Override
    public void onLoadMore() {
        mSwipeToLoadLayout.setLoadingMore(false);
        // current is raised only long enough for startRequest to capture the next page and then
        // restored; the response handler sets it to that page if the reply is accepted. With
        // current 2 and total 5 the request asks for page 3 and current stays 2 until page 3
        // arrives.
        if (current < total) {
            current++;
            startRequest();
            current--;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh stops the spinner and reloads page 1 with the current filters.
        mSwipeToLoadLayout.setRefreshing(false);
        current = 1;
        startRequest();
    }

    //重新加载
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadAgain(MessageEvent event) {
        if (event.getEventId() == 0) {
            current = 1;
            startRequest();
        }
    }
}
