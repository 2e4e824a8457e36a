/*
 * Lists orders page by page with pull-to-refresh and load-more, filtered by a status picked from
 * three tabs. All loading goes through startRequest, which reads the shared fields status, current
 * and pagesize, so callers set those fields first and then call it. A page-1 reply replaces the
 * list and later pages are appended, while the total page count from the server limits how far
 * load-more can go.
 */
package com.prilaren.recycle.ui;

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
import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.SellOrderAdapter;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.PurchaseOrderPage;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryProceedsOrderRequest;
import com.prilaren.recycle.views.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ProceedsOrderActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    
    private ImageView mBackIV;
    private TextView mAmountTV;
    private TextView mPayBtn;

    private RelativeLayout mAllLayout;
    private TextView mAllTV;
    private View mAllView;
    private RelativeLayout mPayLayout;
    private TextView mPayTV;
    private View mPayView;
    private RelativeLayout mCheckLayout;
    private TextView mCheckTV;
    private View mCheckView;
    private RelativeLayout mBottomLayout;

    private SwipeToLoadLayout mSwipeToLoadLayout;
    private RecyclerView mRecyclerView;
    private SellOrderAdapter mAdapter;

    /**
     * Backing data for mAdapter. It is replaced by the server's records on page 1, extended on
     * later pages, and handed back to the adapter after each reply.
     */
    private List<PurchaseOrder> mList = new ArrayList<>();
    /**
     * Holds the 1-based page last loaded, or the page to request when set before startRequest.
     * total is the page count from the last reply and
     * starts at 1, so load-more does nothing before the first reply. pagesize stays at 20, and
     * status is the filter sent with each request, empty for the all tab.
     */
    private int current = 1;
    private int total = 1;
    private int pagesize = 20;
    private String status = "";
    private int mRequestSeq = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proceeds_order);

        mBackIV = findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);

        mSwipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        mRecyclerView = findViewById(R.id.swipe_target);
        mAdapter = new SellOrderAdapter(mContext, mList, 1);
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeToLoadLayout.setRefreshHeaderView(LayoutInflater.from(mContext)
                .inflate(R.layout.layout_twitter_header, mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setLoadMoreFooterView(LayoutInflater.from(mContext)
                .inflate(R.layout.layout_classic_footer, mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mSwipeToLoadLayout.setOnRefreshListener(this);

        mPayLayout = findViewById(R.id.purchase_pay_layout);
        mPayLayout.setOnClickListener(this);
        mPayTV = findViewById(R.id.purchase_pay_text);
        mPayView = findViewById(R.id.purchase_pay_view);

        mCheckLayout = findViewById(R.id.purchase_check_layout);
        mCheckLayout.setOnClickListener(this);
        mCheckTV = findViewById(R.id.purchase_check_text);
        mCheckView = findViewById(R.id.purchase_check_view);

        mAllLayout = findViewById(R.id.all_pay_layout);
        mAllLayout.setOnClickListener(this);
        mAllTV = findViewById(R.id.all_pay_text);
        mAllView = findViewById(R.id.all_pay_view);

        mBottomLayout = findViewById(R.id.bottom_layout);

        startRequest();
    }

    /**
     * Requests page current for the current status. On a non-null reply, total is updated first;
     * then page 1 swaps mList for the returned records, and later pages append to it. For example,
     * 45 matching orders at 20 per page gives total 3, so load-more can fetch pages 2 and 3. A
     * null reply changes nothing.
     */
    private void startRequest() {
        final int seq = ++mRequestSeq;
        final int page = current;
        QueryProceedsOrderRequest request =
                new QueryProceedsOrderRequest(status, current, pagesize,
                        new HttpOnNextListener<PurchaseOrderPage>() {
                    @Override
                    public void onNext(PurchaseOrderPage bean) {
                        if (bean != null && seq == mRequestSeq) {
                            total = bean.getPages();
                            current = page;
                            if (page == 1) {
                                mList.clear();
                                mList = bean.getRecords();
                            } else {
                                mList.addAll(bean.getRecords());
                            }
                            mAdapter.setList(mList);
                        }
                    }
                }, this);
        httpManager.doHttpDeal(request);
    }

    /**
     * The loading indicator is stopped at once rather than when data arrives. The page advances
     * only when the next page arrives, and a request is sent only while current is below total,
     * so pulling up on the last page sends no request.
     */
    @Override
    public void onLoadMore() {
        mSwipeToLoadLayout.setLoadingMore(false);
        if (current < total) {
            current++;
            startRequest();
            current--;
        }
    }

    /**
     * Restarts from page 1 with the current status, and the reply replaces the whole list.
     */
    @Override
    public void onRefresh() {
        mSwipeToLoadLayout.setRefreshing(false);
        current = 1;
        startRequest();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            // Each tab highlights its own label and underline, greys the other two, sets its
            // status ("7" here, "3" for the check tab, empty for all) and reloads from page 1.
            case R.id.purchase_pay_layout:
                mAllView.setVisibility(View.GONE);
                mAllTV.setTextColor(0xFF1A1A1A);
                mPayView.setVisibility(View.VISIBLE);
                mPayTV.setTextColor(0xFF4E7AD3);
                mCheckView.setVisibility(View.GONE);
                mCheckTV.setTextColor(0xFF1A1A1A);
                status = "7";
                current = 1;
                startRequest();
                break;
            case R.id.purchase_check_layout:
                mAllView.setVisibility(View.GONE);
                mAllTV.setTextColor(0xFF1A1A1A);
                mCheckView.setVisibility(View.VISIBLE);
                mCheckTV.setTextColor(0xFF4E7AD3);
                mPayView.setVisibility(View.GONE);
                mPayTV.setTextColor(0xFF1A1A1A);
                status = "3";
                current = 1;
                startRequest();
                break;
            case R.id.all_pay_layout:
                mAllView.setVisibility(View.VISIBLE);
                mAllTV.setTextColor(0xFF4E7AD3);
                mPayView.setVisibility(View.GONE);
                mPayTV.setTextColor(0xFF1A1A1A);
                mCheckView.setVisibility(View.GONE);
                mCheckTV.setTextColor(0xFF1A1A1A);
                status = "";
                current = 1;
                startRequest();
                break;
        }
    }
}
