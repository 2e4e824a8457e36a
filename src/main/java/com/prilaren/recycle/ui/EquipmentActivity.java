/*
 * Shows a paged, pull-to-refresh list of equipment of one kind, chosen by the "type" intent extra,
 * and opens an add screen for that kind. Every reload path (onResume, pull-to-refresh, the
 * adapter's success callback and a matching EventBus event) resets current to 1 and calls
 * startRequest, while load-more asks for the page after current. The response callback stores
 * the page count in total, sets current to the page it answers and either replaces or extends
 * mList before handing it to the adapter, so current, total and mList together describe what is
 * on screen.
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
import com.prilaren.recycle.adapter.EquipmentAdapter;
import com.prilaren.recycle.bean.EquipmentBean;
import com.prilaren.recycle.bean.EquipmentPage;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryEquipmentListRequest;
import com.prilaren.recycle.views.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备管理
 */
public class EquipmentActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    private ImageView mBackIV;
    private ImageView mAddIV;
    private TextView mTitleTV;
    private String type;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private RecyclerView mRecyclerView;
    /**
     * One-based page index sent with each request; onLoadMore never lets it pass total.
     */
    private int current = 1; //当前页数
    private int pagesize = 20; //单页数量
    /**
     * Overwritten from each response's page count and used as the upper bound in onLoadMore.
     */
    private int total = 1; //总页数
    private int mRequestSeq = 0;

    private EquipmentAdapter mAdapter;
    /**
     * Given to the adapter at construction, but a first-page response replaces this reference, so
     * the adapter is refreshed through setList after each response.
     */
    private List<EquipmentBean> mList = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment);
        // The guard prevents registering twice, which would make EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // May be null; the title then falls through to the printer text and null is passed on to
        // the adapter and the request.
        type = getIntent().getStringExtra("type");

        mTitleTV = findViewById(R.id.title_text);
        mBackIV = findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mAddIV = findViewById(R.id.add_button);
        mAddIV.setOnClickListener(this);
        mSwipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        mRecyclerView = findViewById(R.id.swipe_target);
        FullyLinearLayoutManager mLayoutManager = new FullyLinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mSwipeToLoadLayout.setRefreshHeaderView(LayoutInflater.from(mContext).inflate(R.layout.layout_twitter_header, mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setLoadMoreFooterView(LayoutInflater.from(mContext).inflate(R.layout.layout_classic_footer, mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mSwipeToLoadLayout.setOnRefreshListener(this);

        // Runs when the adapter reports a successful action, reloading from page 1 so the list
        // reflects the change.
        mAdapter = new EquipmentAdapter(mContext, mList, new EquipmentAdapter.OnSuccessListener() {
            @Override
            public void onSuccess() {
                current = 1;
                startRequest();
            }
        }, type);
        mRecyclerView.setAdapter(mAdapter);

        //设置文本
        if ("01".equals(type)) {
            mTitleTV.setText("电子秤管理");
        } else if ("02".equals(type)) {
            mTitleTV.setText("录像机管理");
        } else {
            mTitleTV.setText("打印机管理");
        }
    }


    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so the first load happens here, and returning from
        // EquipmentAddActivity reloads page 1.
        current = 1;
        startRequest();
    }

    /**
     * 网络请求
     */
    private void startRequest() {
        final int seq = ++mRequestSeq;
        final int page = current;
        QueryEquipmentListRequest request = new QueryEquipmentListRequest(current, pagesize, type, new HttpOnNextListener<EquipmentPage>() {
            @Override
            public void onNext(EquipmentPage data) {
                // A null page leaves both the list and total unchanged.
                if (data != null && seq == mRequestSeq) {
                    total = data.getPages();
                    current = page;

                    // Example with 20 per page and 3 pages: page 1 replaces the list with its 20
                    // records, then pages 2 and 3 append, giving 60 rows.
                    if (page == 1) {
                        mList.clear();
                        mList = data.getRecords();
                    } else {
                        mList.addAll(data.getRecords());
                    }
                    mAdapter.setList(mList);
                }
            }
        }, EquipmentActivity.this);
        httpManager.doHttpDeal(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.add_button:
                Intent intent = new Intent(mContext, EquipmentAddActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The footer spinner is stopped at once rather than when the response arrives; on the last
        // page no request is sent.
        mSwipeToLoadLayout.setLoadingMore(false);
        if (current < total) {
            current++;
            startRequest();
            current--;
        }
    }

    @Override
    public void onRefresh() {
        // Same pattern as load-more: the header is hidden immediately and page 1 is requested.
        mSwipeToLoadLayout.setRefreshing(false);
        current = 1;
        startRequest();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadAgain(MessageEvent event) {
        // Only events with id 5 trigger a reload; all others are ignored.
        if (event.getEventId() == 5) {
            current =1;
            startRequest();
        }
    }

}
