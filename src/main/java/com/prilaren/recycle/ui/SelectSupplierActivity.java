/*
 * Shows a searchable, paged list of suppliers and returns the one the user picks. A search edit, a
 * pull-to-refresh, and a MessageEvent with id 4 all call startRequest. It sends a
 * GetSupplierListRequest for page current, of pagesize rows, filtered by value. The response
 * replaces the list when current is 1 and is appended otherwise. Load-more advances current only
 * while it is below total, the page count from the last response. Leaving by the back arrow or the
 * system back key returns the adapter's selected Supplier under "supplier" with RESULT_OK, and
 * sets no result when nothing is selected.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.SupplierAdapter;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.Supplier;
import com.prilaren.recycle.bean.SupplierPage;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.GetSupplierListRequest;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectSupplierActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private ImageView mBackIV;
    private TextView mAddTV;
    private EditText mSupplierEdit;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private RecyclerView mRecyclerView;
    private SupplierAdapter mAdapter;
    private List<Supplier> mList = new ArrayList<>();
    /**
     * Taken from the launching intent's "supplier" extra and handed to the adapter at
     * construction; it is null when the extra is absent.
     */
    private String supplierId;
    /**
     * 1-based page number last loaded, or the one to send when set before startRequest; it is
     * reset to 1 on every search edit and refresh so that the response replaces the list instead
     * of extending it.
     */
    int current = 1;
    int pagesize = 20;
    /**
     * Starts at 1, so a load-more before any response arrives finds 1 < 1 false and only shows the
     * no-more-data toast.
     */
    int total = 1;
    private int mRequestSeq = 0;
    /**
     * Trimmed search text sent as the filter; it starts empty and is rewritten after every edit of
     * the search box.
     */
    private String value = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_select_supplier);
        supplierId = getIntent().getStringExtra("supplier");
        mBackIV = findViewById(R.id.back_button);
        mBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A result is set only when a row is selected; otherwise the activity finishes
                // with the default cancelled result.
                Supplier selected = mAdapter.getSelected();
                if (selected != null) {
                    Intent data = new Intent();
                    data.putExtra("supplier", selected);
                    SelectSupplierActivity.this.setResult(RESULT_OK, data);
                }
                finish();
            }
        });
        mSupplierEdit = findViewById(R.id.supplier_edit);
        mSupplierEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including each keystroke, starts a fresh page-1 request; typing "ab"
                // sends one request for "a" and another for "ab".
                value = mSupplierEdit.getText().toString().trim();
                current = 1;
                startRequest();
            }
        });
        mSwipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        mSwipeToLoadLayout.setRefreshHeaderView(LayoutInflater.from(mContext).inflate(
                R.layout.layout_twitter_header, mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setLoadMoreFooterView(LayoutInflater.from(mContext).inflate(
                R.layout.layout_classic_footer, mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mSwipeToLoadLayout.setOnRefreshListener(this);
        mRecyclerView = findViewById(R.id.swipe_target);
        FullyLinearLayoutManager llm = new FullyLinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(llm);
        // The adapter starts with the same list instance, but onNext may swap mList for the
        // response's list, which is why each response ends with setList.
        mAdapter = new SupplierAdapter(mContext, mList, supplierId);
        mRecyclerView.setAdapter(mAdapter);
        startRequest();
        mAddTV = findViewById(R.id.add_button);
        mAddTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMerchantDialog();
            }
        });
    }

    /**
     * Builds a 120 by 120 dp popup under the add button with two choices, one opening
     * MerchantSearchActivity and the other MerchantAddActivity; each choice dismisses the popup
     * before starting its activity, and a touch outside also closes it.
     */
    private void showMerchantDialog() {
        final PopupWindow mPopWindow = new PopupWindow();
        View viewStart = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_merchant, null);
        TextView merchantTV = viewStart.findViewById(R.id.collect_merchant);
        merchantTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                Intent intent = new Intent(mContext, MerchantSearchActivity.class);
                startActivity(intent);
            }
        });
        TextView addTV = viewStart.findViewById(R.id.add_merchant);
        addTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                Intent intent = new Intent(mContext, MerchantAddActivity.class);
                startActivity(intent);
            }
        });
        mPopWindow.setContentView(viewStart);
        mPopWindow.setWidth(Utils.dp2px(mContext, 120));
        mPopWindow.setHeight(Utils.dp2px(mContext, 120));
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setTouchable(true);
        // 显示的控件为mAddTV
        mPopWindow.showAsDropDown(mAddTV, 0, -20);
    }

    private void startRequest() {
        // Text rejected by Utils.isErrorString stops the request and shows a toast, leaving the
        // list as it was.
        if (Utils.isErrorString(value)) {
            EplusyunAppState.getInstance().showToast("请输入正确字符");
            return;
        }
        final int seq = ++mRequestSeq;
        final int page = current;
        GetSupplierListRequest request = new GetSupplierListRequest(1, current, pagesize, value,
                new HttpOnNextListener<SupplierPage>() {
                    @Override
                    public void onNext(final SupplierPage supplierPage) {
                        if (supplierPage != null && seq == mRequestSeq) {
                            total = supplierPage.getPages();
                            current = page;
                            // With pagesize 20, page 1 yields up to 20 rows that replace the list,
                            // and page 2 appends up to 20 more for at most 40 in total.
                            if (page == 1) {
                                if (mList != null) {
                                    mList.clear();
                                }
                                mList = supplierPage.getRecords();
                            } else {
                                mList.addAll(supplierPage.getRecords());
                            }
                            mAdapter.setList(mList);
                        }
                    }
                }, mContext);
        httpManager.doHttpDeal(request);
    }

    @Override
    public void onBackPressed() {
        // Same result handling as the back arrow, so both exits return the selection the same way.
        Supplier selected = mAdapter.getSelected();
        if (selected != null) {
            Intent data = new Intent();
            data.putExtra("supplier", selected);
            SelectSupplierActivity.this.setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Routes through the back arrow's click handler, so callers get the same result-then-finish
     * behaviour.
     */
    public void goback() {
        mBackIV.callOnClick();
    }

    @Override
    public void onLoadMore() {
        // The spinner is stopped at once; the request itself continues in the background.
        mSwipeToLoadLayout.setLoadingMore(false);
        // With total 3, two load-mores fetch pages 2 and 3, and the next one only shows the
        // no-more-data toast.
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
        // Stops the refresh indicator at once and reloads page 1 with the current search text.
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
    public void onLoadAgain(MessageEvent event) {
        // Only event id 4 triggers a reload, with the current page and filter left unchanged; when
        // current is above 1, the reloaded page is appended.
        if (event.getEventId() == 4) {
            startRequest();
        }
    }
}
