/*
 * Lists pending purchase orders in a pull-to-refresh RecyclerView. onCreate wires the back button,
 * the SwipeToLoadLayout header and the refresh listener, then loads the list once, and every later
 * pull reruns the same query.
 */
package com.prilaren.recycle.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.PendingOrderAdapter;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryWaitOrderRequest;
import com.prilaren.recycle.views.FullyLinearLayoutManager;

import java.util.List;

public class WaitOrderActivity extends BaseActivity implements OnRefreshListener {

    private ImageView mBackIV;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private RecyclerView mRecyclerView;
    private PendingOrderAdapter mAdpater;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_order);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSwipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        FullyLinearLayoutManager manager = new FullyLinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);
        // The header is inflated with the swipe layout as parent but not attached, so it gets that
        // parent's layout params while the library places it itself.
        mSwipeToLoadLayout.setRefreshHeaderView(LayoutInflater.from(mContext).inflate(R.layout.layout_twitter_header,mSwipeToLoadLayout,false));
        mSwipeToLoadLayout.setOnRefreshListener(this);
        startRequest();
    }

    /**
     * 查询待操作订单流程
     */
    private void startRequest() {
        // Each successful response builds a fresh PendingOrderAdapter that replaces the previous
        // one, so the list shows the latest full result; a null list leaves the old contents in
        // place.
        QueryWaitOrderRequest request = new QueryWaitOrderRequest(new HttpOnNextListener<List<PurchaseOrder>>() {
            @Override
            public void onNext(List<PurchaseOrder> list) {
                if(list!=null){
                    mAdpater = new PendingOrderAdapter(mContext,list);
                    mRecyclerView.setAdapter(mAdpater);
                }
            }
        }, mContext);
        httpManager.doHttpDeal(request);
    }

    @Override
    public void onRefresh() {
        startRequest();
    }

}
