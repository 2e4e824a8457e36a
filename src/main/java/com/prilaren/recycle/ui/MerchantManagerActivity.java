/*
 * Shows a paged list of the user's merchants in one of two categories, with two tabs to switch
 * category, a search box, pull-to-refresh and load-more. All query state lives in activity fields
 * (type, current, total, value and mList), which tab clicks, text edits, swipe callbacks and an
 * EventBus event change before calling startRequest to fetch one page. The response handler
 * rebuilds the list and adapter when current is 1 and appends to them otherwise. The add button
 * opens a small popup that leads to the merchant search or merchant add screen.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.MerchantAdapter;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.Supplier;
import com.prilaren.recycle.bean.SupplierPage;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.GetMySupplierListRequest;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商家管理
 */
public class MerchantManagerActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    private ImageView mBackIV;
    private LinearLayout mSearchLayout;
    private RelativeLayout mSupplierLayout, mDemandLayout;
    private TextView mSupplierTV, mDemandTV, mAddTV;
    private View mSupplierView, mDemandView;
    private RecyclerView mRecyclerView;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private MerchantAdapter mAdapter;
    private EditText mSearchET;
    /**
     * Backing list for the adapter; a page-1 response replaces this reference with the server's
     * records list instead of filling the old one.
     */
    private List<Supplier> mList = new ArrayList<>();

    /**
     * Page index starting at 1; every change of category, keyword or refresh resets it to 1 so the
     * next response rebuilds the list rather than appending.
     */
    private int current = 1;
    private int pagesize = 20;
    private int type = 1;//1:供应商，2：需求商
    /**
     * Page count from the last response; starting at 1 means load-more only shows the toast until
     * a response reports more pages.
     */
    private int total = 1;
    private int mRequestSeq = 0;
    /**
     * Trimmed search text sent with every request; empty until the user types.
     */
    private String value = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_merchant_manager);

        mBackIV = findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);

        mSearchLayout = findViewById(R.id.search_layout);
        mSearchLayout.setOnClickListener(this);

        mSwipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        mRecyclerView = findViewById(R.id.swipe_target);
        FullyLinearLayoutManager manager = new FullyLinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);
        mSwipeToLoadLayout.setRefreshHeaderView(LayoutInflater.from(mContext).inflate(R.layout.layout_twitter_header, mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setLoadMoreFooterView(LayoutInflater.from(mContext).inflate(R.layout.layout_classic_footer, mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mSwipeToLoadLayout.setOnRefreshListener(this);

        mSupplierLayout = findViewById(R.id.supplier_layout);
        mSupplierLayout.setOnClickListener(this);
        mSupplierTV = findViewById(R.id.supplier_text);
        mSupplierView = findViewById(R.id.supplier_view);

        mDemandLayout = findViewById(R.id.demand_layout);
        mDemandLayout.setOnClickListener(this);
        mDemandTV = findViewById(R.id.demand_text);
        mDemandView = findViewById(R.id.demand_view);

        // First load uses category 1, page 1 and an empty keyword.
        startRequest();

        mAddTV = findViewById(R.id.add_button);
        mAddTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMerchantDialog();
            }
        });

        mSearchET = findViewById(R.id.search_edit);
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change, including each keystroke or deletion, re-queries from page 1
                // with the current trimmed text.
                value = mSearchET.getText().toString().trim();
                current = 1;
                startRequest();

            }
        });
    }

    private void showMerchantDialog() {
        // A new popup is built on each tap; it closes when either option is chosen or the user
        // touches outside it.
        PopupWindow mPopWindow = new PopupWindow();
        View mMenuView = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_merchant, null);
        TextView collectMerchant = mMenuView.findViewById(R.id.collect_merchant);
        collectMerchant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                Intent in = new Intent(mContext, MerchantSearchActivity.class);
                startActivity(in);
            }
        });

        TextView addMerchant = mMenuView.findViewById(R.id.add_merchant);
        addMerchant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                Intent in = new Intent(mContext, MerchantAddActivity.class);
                startActivity(in);
            }
        });

        mPopWindow.setContentView(mMenuView);
        mPopWindow.setWidth(Utils.dp2px(mContext, 120));
        mPopWindow.setHeight(Utils.dp2px(mContext, 120));
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setTouchable(true);
        // Anchored below the add button and raised by 20 px.
        mPopWindow.showAsDropDown(mAddTV, 0, -20);
    }

    private void startRequest() {
        final int seq = ++mRequestSeq;
        final int page = current;
        GetMySupplierListRequest request = new GetMySupplierListRequest(type, current,pagesize, value, new HttpOnNextListener<SupplierPage>() {
            @Override
            public void onNext(SupplierPage data) {
                if (data != null && seq == mRequestSeq) {
                    // Stored so onLoadMore can stop at the last page.
                    total = data.getPages();
                    current = page;
                    // Page 1 clears the old list, adopts the returned records as the new list, and
                    // creates a fresh adapter bound to the current type.
                    if (page == 1) {
                        if (mList != null) {
                            mList.clear();
                        }
                        mList = data.getRecords();
                        mAdapter = new MerchantAdapter(mContext, mList, null, type, 1);
                        mRecyclerView.setAdapter(mAdapter);

                    } else {
                        // Later pages add to the list that the page-1 branch set up and hand it
                        // back to the adapter together with the type.
                        mList.addAll(data.getRecords());
                        mAdapter.setList(mList, type);
                    }
                }
            }
        }, this);
        httpManager.doHttpDeal(request);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;


            case R.id.supplier_layout:
                // Switching tabs sets the category, swaps text colour and the underline indicator
                // between the two tabs, and reloads from page 1 with the current keyword.
                type = 1;
                mSupplierTV.setTextColor(-11633965);
                mSupplierView.setVisibility(View.VISIBLE);

                mDemandTV.setTextColor(-15066598);
                mDemandView.setVisibility(View.GONE);

                current = 1;
                startRequest();

                break;

            case R.id.demand_layout:
                // Mirror of the supplier case with category 2.
                type = 2;
                mDemandTV.setTextColor(-11633965);
                mDemandView.setVisibility(View.VISIBLE);

                mSupplierTV.setTextColor(-15066598);
                mSupplierView.setVisibility(View.GONE);

                current = 1;
                startRequest();

                break;

        }
    }

    @Override
    public void onLoadMore() {
        // The footer animation is stopped at once; the request below runs asynchronously and does
        // not wait for it.
        mSwipeToLoadLayout.setLoadingMore(false);
        // Example: with total 3, pages 1 and 2 lead to requests for pages 2 and 3, and at current
        // 3 only the toast is shown.
        if (current < total) {
            current++;
            startRequest();
            current--;
        } else {
            EplusyunAppState.getInstance().showToast("没有更多数据了");
        }
    }

    @Override
    public void onRefresh() {
        // Hides the spinner immediately and reloads page 1, keeping the selected category and
        // keyword.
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
     * Delivered on the main thread so the list can be reloaded directly; only events whose id is 4
     * cause a reload from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadAgain(MessageEvent event) {
        if (event.getEventId() == 4) {
            current = 1;
            startRequest();
        }
    }

}
