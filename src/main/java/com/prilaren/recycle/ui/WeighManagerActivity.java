/*
 * Lists the weighing orders kept on the device (purchase and self-weigh drafts) from OrderDbUtil,
 * newest first. OrderManagerAdapter opens a draft in its purchase or self-weigh screen and deletes
 * drafts; those screens and the adapter post MessageEvent 8 after changing the table, and the list
 * is read again then.
 */
package com.prilaren.recycle.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.OrderManagerAdapter;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.db.OrderBean;
import com.prilaren.recycle.db.OrderDbUtil;
import com.prilaren.recycle.views.FullyLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 称重管理页面
 */
public class WeighManagerActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIV;
    private TextView mEmptyTV;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weigh_manager);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mEmptyTV = (TextView) findViewById(R.id.empty_text);
        mRecyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        mRecyclerView.setLayoutManager(new FullyLinearLayoutManager(mContext));
        queryList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the table again and sets a new adapter, since the adapter keeps the list it was given.
     */
    private void queryList() {
        List<OrderBean> list = OrderDbUtil.getInstance().queryOrderList();
        mRecyclerView.setAdapter(new OrderManagerAdapter(mContext, list));
        mEmptyTV.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
        }
    }

    // Event 8: a local draft was saved, submitted or deleted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadAgain(MessageEvent event) {
        if (event.getEventId() == 8) {
            queryList();
        }
    }
}
