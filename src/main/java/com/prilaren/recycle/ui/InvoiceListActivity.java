/*
 * Shows the user's invoice orders as a paged list with pull-to-refresh and load-more. Every fetch
 * goes through startRequest, which tags the call with a sequence number and the page it asked for.
 * Only the newest reply is applied: page 1 replaces the list and later pages are appended to it.
 * Refresh, the adapter's success callback and an EventBus event with id 2 all restart from page 1.
 * Load-more asks for the next page only while current is below the page count from the last reply.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.InvoiceOrderAdapter;
import com.prilaren.recycle.bean.InvoiceBean;
import com.prilaren.recycle.bean.InvoicePage;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryInvoiceListRequest;
import com.prilaren.recycle.views.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InvoiceListActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    private ImageView mBackIV;
    private TextView mApplyBtn;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private RecyclerView mRecyclerView;
    private InvoiceOrderAdapter mAdapter;
    /**
     * current is the 1-based page last applied to the list. total is the page count from the
     * latest reply. pagesize is the number of records asked for per request.
     */
    private int total,current = 1,pagesize = 20;
    /**
     * Incremented on every request. A reply whose captured number no longer matches is ignored, so
     * a slow page-2 reply that lands after a refresh cannot append to the fresh page-1 list.
     */
    private int mRequestSeq = 0;
    private List<InvoiceBean> mList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_list);
        // Guarded because EventBus rejects registering the same subscriber twice; onDestroy
        // unregisters it with the same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mBackIV = (ImageView)findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mApplyBtn = (TextView)findViewById(R.id.invoice_apply_button);
        mApplyBtn.setOnClickListener(this);
        mSwipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        FullyLinearLayoutManager manager = new FullyLinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);
        mSwipeToLoadLayout.setRefreshHeaderView(LayoutInflater.from(mContext).inflate(R.layout.layout_twitter_header,
                mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setLoadMoreFooterView(LayoutInflater.from(mContext).inflate(R.layout.layout_classic_footer,
                mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mSwipeToLoadLayout.setOnRefreshListener(this);
        // When the adapter reports success on an order, the list is reloaded from page 1.
        mAdapter = new InvoiceOrderAdapter(mContext,mList,new InvoiceOrderAdapter.OnSuccessListener(){
            @Override
            public void onSuccess(){
                current = 1;
                startRequest();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        startRequest();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.invoice_apply_button:
                startActivity(new Intent(mContext, InvoiceApplyListActivity.class));
                break;
        }
    }

    private void startRequest(){
        // seq and page are captured now because current and mRequestSeq can change before the
        // reply arrives.
        final int seq = ++mRequestSeq;
        final int page = current;
        QueryInvoiceListRequest request = new QueryInvoiceListRequest(current,pagesize,new HttpOnNextListener<InvoicePage>(){
            @Override
            public void onNext(InvoicePage obj){
                if(obj != null && seq == mRequestSeq){
                    total = obj.getPages();
                    // current advances only when the page actually arrives. For example, with
                    // current 1 and total 3, load-more requests page 2 and restores current to 1,
                    // and this line then sets it to 2 on success.
                    current = page;
                    if(page == 1){
                        mList.clear();
                        // Page 1 takes the returned records list itself as mList, so later pages
                        // are appended to that list.
                        mList = obj.getRecords();
                    }else{
                        mList.addAll(obj.getRecords());
                    }
                    mAdapter.setList(mList);
                }
            }
        },this);

        httpManager.doHttpDeal(request);
    }
    @Override
    public void onLoadMore() {
        // Stops the footer animation at once; the fetch runs without it, and nothing is requested
        // once current reaches total.
        mSwipeToLoadLayout.setLoadingMore(false);
        if(current < total){
            current += 1;
            startRequest();
            // Undoes the temporary increment. startRequest has already captured the next page, and
            // the reply sets current to it only if it is still the latest request.
            current--;
        }

    }
    @Override
    public void onRefresh() {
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadAgain(MessageEvent event){
        int id = event.getEventId();
        // Only event id 2 triggers a reload from page 1; other ids are ignored.
        if(id == 2){
            current = 1;
            startRequest();
        }
    }
}
