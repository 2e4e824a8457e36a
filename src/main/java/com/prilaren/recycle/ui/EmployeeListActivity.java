/*
 * Lists the merchant's employees in a RecyclerView inside a SwipeToLoadLayout and keeps the list
 * in step with changes made elsewhere. startRequest fetches page `current` of size `pagesize`;
 * page 1 replaces mList and later pages are appended, then the adapter is given the list.
 * Pull-to-refresh, EventBus MessageEvent id 6 (posted by EmployeeDetailActivity after an enable or
 * disable) and the adapter's onSuccess callback all call startRequest again. The add button opens
 * EmployeeAddActivity without waiting for a result.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.EmployeeAdapter;
import com.prilaren.recycle.bean.EmployeeBean;
import com.prilaren.recycle.bean.EmployeePage;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryEmployeetListRequest;
import com.prilaren.recycle.views.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmployeeListActivity extends BaseActivity implements View.OnClickListener,
        OnRefreshListener,OnLoadMoreListener, EmployeeAdapter.OnSuccessListener{

    private SwipeToLoadLayout mSwipeToLoadLayout;
    private RecyclerView mRecyclerView;
    private FullyLinearLayoutManager layoutManager;
    private int current = 1;
    /**
     * A page size of 999 normally fits every employee on page 1, so paging rarely goes past it.
     */
    private int pagesize = 999;
    /**
     * Page count reported by the last response; onLoadMore uses it to stop at the last page.
     */
    private int total = 1;
    private int mRequestSeq = 0;
    private EmployeeAdapter mAdapter;
    private List<EmployeeBean> mList = new ArrayList<>();
    private ImageView mBackIV,mAddIV;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_list);
        // The check prevents a second registration, which EventBus would reject.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mAddIV = (ImageView) findViewById(R.id.add_button);
        mAddIV.setOnClickListener(this);
        mSwipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        layoutManager = new FullyLinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mSwipeToLoadLayout.setRefreshHeaderView(LayoutInflater.from(mContext).inflate(R.layout.layout_twitter_header,
                mSwipeToLoadLayout,false));
        mSwipeToLoadLayout.setOnRefreshListener(this);
        mAdapter = new EmployeeAdapter(mContext,mList,this);
        mRecyclerView.setAdapter(mAdapter);
        current = 1;
        startRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void startRequest() {
        final int seq = ++mRequestSeq;
        final int page = current;
        QueryEmployeetListRequest request = new QueryEmployeetListRequest(current, pagesize,
                new HttpOnNextListener<EmployeePage>() {
            @Override
            public void onNext(EmployeePage result) {
                if(result!=null && seq==mRequestSeq){
                    total = result.getPages();
                    current = page;
                    // For page 1, mList is replaced by the response's records list; for later
                    // pages the records are appended to the current list.
                    if(page==1){
                        mList.clear();
                        mList = result.getRecords();
                    }else {
                        mList.addAll(result.getRecords());
                    }
                    mAdapter.setList(mList);
                }
            }
        },this);
        httpManager.doHttpDeal(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.add_button:
                startActivity(new Intent(mContext, EmployeeAddActivity.class));
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The spinner is stopped at once rather than when the response arrives.
        mSwipeToLoadLayout.setLoadingMore(false);
        // For example, with total 1 no further request is made, and with total 3 and current 2
        // page 3 is fetched and appended.
        if(current<total){
            current++;
            startRequest();
            current--;
        }
    }

    @Override
    public void onRefresh() {
        mSwipeToLoadLayout.setRefreshing(false);
        current = 1;
        startRequest();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadAgain(MessageEvent messageEvent){
        // Only event id 6 triggers a reload; current is reset so the fresh page replaces the list
        // instead of being appended.
        if(messageEvent.getEventId()==6){
            current = 1;
            startRequest();
        }
    }

    @Override
    public void onSuccess() {
        // Refetches with the current page number as it stands; current is not reset here.
        startRequest();
    }
}
