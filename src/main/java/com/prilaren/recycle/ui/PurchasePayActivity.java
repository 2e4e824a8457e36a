/*
 * Shows purchase orders for settlement and pay orders in two tabs, and lets the user batch-select
 * purchase orders and pass them on for payment. onCreate wires the views and calls startRequest,
 * which loads page current of the active tab. Page 1 rebuilds the adapter and later pages append
 * to the same list. Click, refresh, load-more and EventBus handlers all change the shared fields
 * type, current, selectMode and isSelectAll before reloading. PurchasePayAdapter reports selection
 * changes through changeSelected, which recomputes the bottom bar's total and count. The pay
 * button sends the chosen orders to PayOrderActivity.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.OnSelectedListener;
import com.prilaren.recycle.adapter.PayOrderAdapter;
import com.prilaren.recycle.adapter.PurchasePayAdapter;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.PayOrder;
import com.prilaren.recycle.bean.PayOrderPage;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.PurchaseOrderPage;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryPayOrderRequest;
import com.prilaren.recycle.request.QueryPurchaseOrderRequest;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 采购单结算
 */
public class PurchasePayActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener,
        OnLoadMoreListener, OnSelectedListener {

    /**
     * Selection mode pushed into PurchasePayAdapter. It is 0 while the batch bar is hidden, 1
     * during batch selection and 2 after select-all is switched on.
     */
    private int selectMode = 0;

    private ImageView mBackIV;

    private SwipeToLoadLayout mSwipeToLoadLayout;

    private RecyclerView mRecyclerView;

    /**
     * Purchase orders of the first tab. Page 1 replaces it with the response list and later pages
     * append, so it holds every page loaded so far; totals and the pay button read from it.
     */
    private List<PurchaseOrder> mPurchaseList = new ArrayList<>();

    /**
     * Pay orders of the second tab, filled the same way as mPurchaseList.
     */
    private List<PayOrder> mList = new ArrayList<>();

    /**
     * Holds a PurchasePayAdapter or a PayOrderAdapter, whichever tab last loaded page 1.
     */
    private RecyclerView.Adapter mAdpater;

    /**
     * 1-based page last loaded, or the page to request when set before startRequest. Tab
     * switches, refreshes and reload events reset it to 1, which makes startRequest rebuild the
     * list.
     */
    private int current = 1;

    /**
     * Page count from the last response. onLoadMore stops asking once current reaches it.
     */
    private int total = 1;

    private int pagesize = 20;

    /**
     * Active tab: 0 queries purchase orders and 1 queries pay orders. startRequest branches on it.
     */
    private int type = 0;
    private int mRequestSeq = 0;

    private RelativeLayout mPayLayout;

    private TextView mPayTV;

    private View mPayView;

    private RelativeLayout mCheckLayout;

    private TextView mCheckTV;

    private View mCheckView;

    private TextView mSelectTV;

    private TextView mSelectAllTV;

    private RelativeLayout mBottomLayout;

    private TextView mAmountTV;

    private TextView mPayBtn;

    private ImageView mSelectAllIV;

    /**
     * When true, the amount and the pay button use the whole loaded list instead of the adapter's
     * selections.
     */
    private boolean isSelectAll = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check keeps a repeated onCreate on the same instance from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_purchase_pay);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mSelectTV = (TextView)findViewById(R.id.select_text);
        mSelectTV.setOnClickListener(this);
        mSelectAllIV = (ImageView)findViewById(R.id.select_all_image);
        mSelectAllIV.setOnClickListener(this);
        mSelectAllTV = (TextView)findViewById(R.id.select_all_text);
        mSelectAllTV.setOnClickListener(this);
        mSwipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        FullyLinearLayoutManager mLinearLayoutManager = new FullyLinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Header and footer are inflated with attachToRoot false because SwipeToLoadLayout
        // attaches them itself.
        mSwipeToLoadLayout.setRefreshHeaderView(LayoutInflater.from(mContext).inflate(R.layout.layout_twitter_header,
                mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setLoadMoreFooterView(LayoutInflater.from(mContext).inflate(R.layout.layout_classic_footer,
                mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mSwipeToLoadLayout.setOnRefreshListener(this);
        mPayLayout = (RelativeLayout)findViewById(R.id.purchase_pay_layout);
        mPayLayout.setOnClickListener(this);
        mPayTV = (TextView)findViewById(R.id.purchase_pay_text);
        mPayView = findViewById(R.id.purchase_pay_view);
        mCheckLayout = (RelativeLayout)findViewById(R.id.purchase_check_layout);
        mCheckLayout.setOnClickListener(this);
        mCheckTV = (TextView)findViewById(R.id.purchase_check_text);
        mCheckView = findViewById(R.id.purchase_check_view);
        mBottomLayout = (RelativeLayout)findViewById(R.id.bottom_layout);
        mAmountTV = (TextView)findViewById(R.id.amount_text);
        mPayBtn = (TextView)findViewById(R.id.pay_button);
        mPayBtn.setOnClickListener(this);
        // The first load uses type 0 and current 1, so the purchase tab's page 1 is shown first.
        startRequest();
    }


    private void startRequest() {
        final int seq = ++mRequestSeq;
        final int page = current;
        if (type == 0) {
            QueryPurchaseOrderRequest request = new QueryPurchaseOrderRequest("2", current, pagesize, null, null,
                    null, null, null, new HttpOnNextListener<PurchaseOrderPage>() {

                @Override
                public void onNext(PurchaseOrderPage result) {
                    if (result != null && seq == mRequestSeq) {
                        total = result.getPages();
                        current = page;
                        if (page == 1) {
                            mPurchaseList.clear();
                            mPurchaseList = result.getRecords();
                            // Order numbers selected in the old adapter are read before it is
                            // replaced and copied into the new one. This way a refresh or tab
                            // reload keeps the user's picks.
                            List<String> selects = null;
                            if (mAdpater != null && mAdpater instanceof PurchasePayAdapter) {
                                selects = ((PurchasePayAdapter) mAdpater).getSelects();
                            }
                            mAdpater = new PurchasePayAdapter(mContext, mPurchaseList, PurchasePayActivity.this);
                            mRecyclerView.setAdapter(mAdpater);
                            ((PurchasePayAdapter) mAdpater).setSelectMode(selectMode);
                            if (selects != null && selects.size() > 0) {
                                ((PurchasePayAdapter) mAdpater).setSelects(selects);
                            }
                        } else {
                            // Later pages add to the shared list, and the adapter is given the
                            // grown list.
                            mPurchaseList.addAll(result.getRecords());
                            ((PurchasePayAdapter) mAdpater).setList(mPurchaseList);
                        }
                        // An empty result hides both the batch toggle and the bottom bar, because
                        // there is nothing to select.
                        if(mPurchaseList != null && mPurchaseList.size() > 0) {
                            mSelectTV.setVisibility(View.VISIBLE);
                        } else {
                            mSelectTV.setVisibility(View.GONE);
                            mBottomLayout.setVisibility(View.GONE);
                        }
                        // With select-all on, the total is recomputed over every loaded page, so
                        // newly appended orders are counted. Example: amounts "1500" and "250" sum
                        // to 1750.0. That value goes to Utils.fen2yuanScale0 as the string
                        // "1750.0" and is shown after ¥, and the button shows the count 2.
                        if(isSelectAll) {
                            float amount = 0;
                            for(PurchaseOrder o : mPurchaseList) {
                                amount += Long.parseLong(o.getAmount());
                            }
                            mAmountTV.setText("¥"+Utils.fen2yuanScale0(""+amount));
                            mPayBtn.setText("下一步(" + mPurchaseList.size() + ")");
                        }
                    }
                }
            }, this);
            httpManager.doHttpDeal(request);
        }  else {
            // The pay-order tab only replaces or appends its list. No selection state applies to
            // it.
            QueryPayOrderRequest request = new QueryPayOrderRequest("1", current, pagesize, new HttpOnNextListener<PayOrderPage>() {

                @Override
                public void onNext(PayOrderPage result) {
                    if (result != null && seq == mRequestSeq) {
                        total = result.getPages();
                        current = page;
                        if (page == 1) {
                            mList.clear();
                            mList = result.getRecords();
                            mAdpater = new PayOrderAdapter(mContext, mList);
                            mRecyclerView.setAdapter(mAdpater);
                        } else {
                            mList.addAll(result.getRecords());
                            ((PayOrderAdapter) mAdpater).setList(mList);
                        }
                    }
                }
            }, this);
            httpManager.doHttpDeal(request);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_button:
                finish();
                break;
            case R.id.purchase_pay_layout:
                mPayView.setVisibility(View.VISIBLE);
                // The tapped tab gets the first color and its indicator view, and the other tab
                // gets the second color and loses its indicator.
                mPayTV.setTextColor(0xff4E7AD3);
                mCheckView.setVisibility(View.GONE);
                mCheckTV.setTextColor(0xff1A1A1A);
                mSelectTV.setVisibility(View.VISIBLE);
                type = 0;
                // Switching tabs restarts paging from page 1.
                current = 1;
                startRequest();
                break;
            case R.id.purchase_check_layout:
                mCheckView.setVisibility(View.VISIBLE);
                mCheckTV.setTextColor(0xff4E7AD3);
                mPayView.setVisibility(View.GONE);
                mPayTV.setTextColor(0xff1A1A1A);
                // Leaving for the pay-order tab ends batch mode. It hides the toggle and bottom
                // bar and resets the label, because selections only exist for purchase orders.
                mSelectTV.setVisibility(View.GONE);
                mSelectTV.setText("批量操作");
                selectMode = 0;
                if(mAdpater instanceof PurchasePayAdapter) {
                    ((PurchasePayAdapter) mAdpater).setSelectMode(selectMode);
                }
                mBottomLayout.setVisibility(View.GONE);
                type = 1;
                current = 1;
                startRequest();
                break;
            case R.id.select_text:
                // The batch toggle only acts on the purchase tab.
                if(type == 0) {
                    if(selectMode == 0) {
                        // Entering batch mode always starts with select-all off and a zero total,
                        // whatever was chosen before.
                        mSelectTV.setText("取消批量");
                        selectMode = 1;
                        if (mAdpater != null) {
                            ((PurchasePayAdapter) mAdpater).setSelectMode(selectMode);
                        }
                        mBottomLayout.setVisibility(View.VISIBLE);
                        mSelectAllIV.setImageResource(R.drawable.base_select_noraml);
                        isSelectAll = false;
                        mAmountTV.setText("¥0.00");
                        mPayBtn.setText("下一步");
                    } else {
                        mSelectTV.setText("批量操作");
                        selectMode = 0;
                        if (mAdpater != null) {
                            ((PurchasePayAdapter) mAdpater).setSelectMode(selectMode);
                        }
                        mBottomLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.select_all_image:
            case R.id.select_all_text:
                // Toggles select-all. Turning it off returns to mode 1 and clears the shown total.
                // Turning it on sets mode 2 and sums every loaded order as in startRequest.
                if (isSelectAll) {
                    mSelectAllIV.setImageResource(R.drawable.base_select_noraml);
                    isSelectAll = false;
                    selectMode = 1;
                    if (mAdpater != null) {
                        ((PurchasePayAdapter) mAdpater).setSelectMode(selectMode);
                    }
                    mAmountTV.setText("¥0.00");
                    mPayBtn.setText("下一步");
                } else {
                    mSelectAllIV.setImageResource(R.drawable.base_select_press);
                    isSelectAll = true;
                    selectMode = 2;
                    if (mAdpater != null) {
                        ((PurchasePayAdapter) mAdpater).setSelectMode(selectMode);
                    }
                    float amount = 0;
                    for(PurchaseOrder o : mPurchaseList) {
                        amount += Long.parseLong(o.getAmount());
                    }
                    mAmountTV.setText("¥"+Utils.fen2yuanScale0(""+amount));
                    mPayBtn.setText("下一步(" + mPurchaseList.size() + ")");
                }
                break;
            case R.id.pay_button:
                // The pay button only acts on the purchase tab.
                if(type == 0 && mAdpater != null) {
                    // Select-all sends every order loaded so far, not just the current page.
                    if(isSelectAll) {
                        ArrayList<PurchaseOrder> list = new ArrayList<>();
                        for (PurchaseOrder o : mPurchaseList) {
                            list.add(o);
                        }
                        Intent intent = new Intent(mContext, PayOrderActivity.class);
                        intent.putExtra("orderList", list);
                        mContext.startActivity(intent);
                    } else {
                        // Otherwise the orders whose order numbers are in the adapter's selections
                        // are sent in list order. If none match, a toast asks the user to choose
                        // orders.
                        List<String> selects = ((PurchasePayAdapter) mAdpater).getSelects();
                        if (selects != null) {
                            ArrayList<PurchaseOrder> list = new ArrayList<>();
                            for (PurchaseOrder o : mPurchaseList) {
                                if (selects.contains(o.getOrderNo())) {
                                    list.add(o);
                                }
                            }
                            if (list.size() > 0) {
                                Intent intent = new Intent(mContext, PayOrderActivity.class);
                                intent.putExtra("orderList", list);
                                mContext.startActivity(intent);
                            } else {
                                EplusyunAppState.getInstance().showToast("请选择要结算的订单");
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The loading indicator is stopped at once. A new page is requested only while current <
        // total; for example, with total 3 and current 3 nothing is fetched.
        mSwipeToLoadLayout.setLoadingMore(false);
        if (current < total) {
            current++;
            startRequest();
            current--;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh resets to page 1. startRequest carries the existing selections over into the
        // rebuilt adapter.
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
     * Delivered on the main thread by EventBus. Event id 1 reloads page 1 and leaves batch mode on
     * with select-all off and a zero total; other ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadAgain(MessageEvent event) {
        if (event.getEventId() == 1) {
            current = 1;
            startRequest();
            mSelectAllIV.setImageResource(R.drawable.base_select_noraml);
            isSelectAll = false;
            selectMode = 1;
            if (mAdpater instanceof PurchasePayAdapter) {
                ((PurchasePayAdapter) mAdpater).setSelectMode(selectMode);
            }
            mAmountTV.setText("¥0.00");
            mPayBtn.setText("下一步");
        }
    }

    @Override
    public void changeSelected() {
        if(mAdpater != null) {
            mSelectAllIV.setImageResource(R.drawable.base_select_noraml);
            isSelectAll = false;
            List<String> selects = ((PurchasePayAdapter) mAdpater).getSelects();
            if (selects != null) {
                List<PurchaseOrder> list = new ArrayList<>();
                for (PurchaseOrder o : mPurchaseList) {
                    if (selects.contains(o.getOrderNo())) {
                        list.add(o);
                    }
                }
                if (list.size() > 0) {
                    float amount = 0;
                    for (PurchaseOrder o : list) {
                        amount += Long.parseLong(o.getAmount());
                    }
                    mAmountTV.setText("¥" + Utils.fen2yuanScale0("" + amount));
                    mPayBtn.setText("下一步(" + list.size() + ")");
                    if (list.size() == mPurchaseList.size()) {
                        mSelectAllIV.setImageResource(R.drawable.base_select_press);
                        isSelectAll = true;
                    }
                } else {
                    // Both this branch and the null-selections branch show a zero total and the
                    // plain button label.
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


}
