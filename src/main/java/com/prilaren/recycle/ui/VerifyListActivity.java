/*
 * Shows a paged list of purchase orders in two tabs, chosen by type, and loads it through the
 * shared httpManager into PendingOrderAdapter. startRequest builds the pending or verified query
 * for the page in current. On reply it either replaces the list (page 1) or appends to it. Tab
 * clicks, pull-to-refresh and an EventBus event reset to page 1, and load-more asks for the next
 * page. A scan result returned to onActivityResult triggers two chained requests, code info and
 * then equipment weight, and ends in WeightResultActivity.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.PendingOrderAdapter;
import com.prilaren.recycle.bean.EquipmentBean;
import com.prilaren.recycle.bean.EquipmentWeight;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.PurchaseOrderPage;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.GetEquipmentWeightRequest;
import com.prilaren.recycle.request.GetWXCodeInfoRequest;
import com.prilaren.recycle.request.QueryPendingOrderRequest;
import com.prilaren.recycle.request.QueryVerifiedOrderRequest;
import com.prilaren.recycle.views.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VerifyListActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    private ImageView mBackIV;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private RecyclerView mRecyclerView;
    private PendingOrderAdapter mAdpater;
    private List<PurchaseOrder> mList = new ArrayList<>();
    /**
     * The 1-based page most recently shown. It only moves forward when the reply for that page is
     * accepted.
     */
    private int current = 1;
    /**
     * Page count from the last accepted reply, and load-more stops once current reaches it.
     * Starting at 1 means no load-more can happen before the first reply.
     */
    private int total = 1;
    private int pagesize = 20;
    private int type = 1;//1 待审核      2 已审核
    /**
     * Each startRequest increments this. A reply is applied only if its captured number still
     * equals this, so a late reply from an earlier tab or page is dropped.
     */
    private int mRequestSeq = 0;

    private RelativeLayout mPendingLayout;
    private TextView mPendingTV;
    private View mPendingView;

    private RelativeLayout mVerifiedLayout;
    private TextView mVerifiedTV;
    private View mVerifiedView;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard avoids a second register call if this instance is already subscribed.
        // onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_verify_list);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);

        mSwipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        final FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdpater = new PendingOrderAdapter(mContext,mList);
        mRecyclerView.setAdapter(mAdpater);
        mSwipeToLoadLayout.setRefreshHeaderView(LayoutInflater.from(mContext).inflate(R.layout.layout_twitter_header, mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setLoadMoreFooterView(LayoutInflater.from(mContext).inflate(R.layout.layout_classic_footer, mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mSwipeToLoadLayout.setOnRefreshListener(this);

        mPendingLayout = (RelativeLayout) findViewById(R.id.verify_layout);
        mPendingLayout.setOnClickListener(this);
        mPendingTV = (TextView) findViewById(R.id.verify_text);
        mPendingView = findViewById(R.id.verify_view);

        mVerifiedLayout = (RelativeLayout) findViewById(R.id.verified_layout);
        mVerifiedLayout.setOnClickListener(this);
        mVerifiedTV = (TextView) findViewById(R.id.verified_text);
        mVerifiedView = findViewById(R.id.verified_view);


        // The first load runs at once for type 1, page 1.
        startRequest();
    }

    /**
     * seq and page are captured at call time, so the reply handler uses this call's values rather
     * than whatever current holds when the reply arrives.
     */
    private void startRequest() {
        final int seq = ++mRequestSeq;
        final int page = current;
        if (type == 1){
            QueryPendingOrderRequest orderRequest = new QueryPendingOrderRequest(current, pagesize, "Q001",
                    new HttpOnNextListener<PurchaseOrderPage>() {
                        @Override
                        public void onNext(PurchaseOrderPage body) {
                            // A null body or a stale reply leaves both the list and the paging
                            // state untouched.
                            if (body != null && seq == mRequestSeq) {
                                total = body.getPages();
                                current = page;
                                // For page 1 the old list is emptied, then mList points at the
                                // reply's records, and setList hands that list to the adapter.
                                if (page == 1) {
                                    mList.clear();
                                    mList = body.getRecords();
                                } else {
                                    // Later pages append. For example, with pagesize 20, page 3
                                    // adds items 41 to 60 to the 40 already held.
                                    mList.addAll(body.getRecords());
                                }
                                mAdpater.setList(mList,type);
                            }
                        }
                    }, this);
            httpManager.doHttpDeal(orderRequest);
        }else{
            // Same flow as the pending branch, with the verified query and its own query code.
            QueryVerifiedOrderRequest orderRequest = new QueryVerifiedOrderRequest(current, pagesize, "Q003",
                    new HttpOnNextListener<PurchaseOrderPage>() {
                        @Override
                        public void onNext(PurchaseOrderPage body) {
                            if (body != null && seq == mRequestSeq) {
                                total = body.getPages();
                                current = page;
                                if (page == 1) {
                                    mList.clear();
                                    mList = body.getRecords();
                                } else {
                                    mList.addAll(body.getRecords());
                                }
                                mAdpater.setList(mList,type);
                            }
                        }
                    }, this);
            httpManager.doHttpDeal(orderRequest);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_button:
                finish();
                break;
            // Switching tab restarts paging at page 1, highlights the chosen tab's text and
            // underline, and dims the other. The list itself changes only when the reply arrives.
            case R.id.verify_layout:
                type = 1;
                current = 1;
                mPendingTV.setTextColor(0xff4e7abb);
                mPendingView.setVisibility(View.VISIBLE);
                mVerifiedTV.setTextColor(0xff1a1a1a);
                mVerifiedView.setVisibility(View.GONE);
                startRequest();
                break;
            case R.id.verified_layout:
                type = 2;
                current = 1;
                mVerifiedTV.setTextColor(0xff4e7abb);
                mVerifiedView.setVisibility(View.VISIBLE);
                mPendingTV.setTextColor(0xff1a1a1a);
                mPendingView.setVisibility(View.GONE);
                startRequest();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 100 with data is handled, and the returned "result" text must contain
        // "weixin".
        if (requestCode == 100 && data != null){
            String content = data.getStringExtra("result");
            if(!TextUtils.isEmpty(content) && content.contains("weixin")){
                // Takes everything after the last slash as the code id. For example, a/b/XYZ gives
                // XYZ, and text with no slash gives the whole string because lastIndexOf returns
                // -1.
                String qrid = content.substring(content.lastIndexOf("/") + 1,content.length());
                Log.i("scanlog",qrid);
                GetWXCodeInfoRequest infoRequest = new GetWXCodeInfoRequest(qrid, new HttpOnNextListener<EquipmentBean>() {
                    @Override
                    public void onNext(final EquipmentBean body) {
                        // The chain continues only when the code info carries an equipment number.
                        if(!TextUtils.isEmpty(body.getEquNo())){
                            final String equip = body.getEquNo();
                            // The order number is read from the adapter when the code reply
                            // arrives. It is then captured for the weight result screen.
                            final String order = mAdpater.getOrderNo();
                            GetEquipmentWeightRequest weightRequest = new GetEquipmentWeightRequest(equip,
                                    "","","","1",null,new HttpOnNextListener<EquipmentWeight>() {
                                @Override
                                public void onNext(EquipmentWeight body) {
                                    if (body != null) {
                                        // Passes the weight fields, plus the scanned equipment
                                        // number and the order number, to the result screen.
                                        Intent intent = new Intent(mContext, WeightResultActivity.class);
                                        intent.putExtra("type",body.getwType());
                                        intent.putExtra("weight",body.getWeight());
                                        intent.putExtra("demand",body.getDemandId());
                                        intent.putExtra("file",body.getFileId());
                                        intent.putExtra("equipment",equip);
                                        intent.putExtra("order",order);
                                        startActivity(intent);
                                    }
                                }
                            },mContext);
                            httpManager.doHttpDeal(weightRequest);
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(infoRequest);
            }

        }
    }

    @Override
    public void onLoadMore() {
        // The footer indicator is cleared at once, and the request runs on its own.
        mSwipeToLoadLayout.setLoadingMore(false);
        // Trace with current 2 and total 5: startRequest captures page 3, then current drops back
        // to 2 right away. The accepted reply for page 3 sets current to 3. When current equals
        // total, nothing is requested.
        if(current < total){
            current = current + 1;
            startRequest();
            current--;
        }
    }

    @Override
    public void onRefresh() {
        // The refresh indicator is cleared at once, and the active tab reloads from page 1.
        mSwipeToLoadLayout.setRefreshing(false);
        current = 1;
        startRequest();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadAgain(MessageEvent event){
        // An event with id 7 reloads the active tab from page 1. Delivery is on the main thread
        // because this starts a request whose reply updates the adapter.
        if(event.getEventId() == 7){
            current = 1;
            startRequest();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops events reaching this activity once it is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
