/*
 * Message tab of MainActivity: a paged, pull-to-refresh list of the signed-in user's messages and
 * the unread count shown on the tab. Every resume, pull-to-refresh and MessageEvent id 3 (posted by
 * MqttService when a push arrives and by MessageAdapter after a message is marked read) reloads
 * page 1 and the count; load-more appends the next page. The read-all button marks every message
 * read in one request. Tapping a row is handled by MessageAdapter, which marks that message read
 * and opens the screen for its scene.
 */
package com.prilaren.recycle.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.MessageAdapter;
import com.prilaren.recycle.bean.MessageBean;
import com.prilaren.recycle.bean.MessageCountBean;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.MessagePage;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.net.HttpManager;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryMessageCountRequest;
import com.prilaren.recycle.request.QueryMessageListRequest;
import com.prilaren.recycle.request.UpdateMessageStateBatchRequest;
import com.prilaren.recycle.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    /**
     * Message type sent to the list, count and read-all requests: 0 stands for every kind of
     * message (system, invoice, order and employee).
     */
    private static final int MESSAGE_TYPE_ALL = 0;

    private Context mContext;
    private HttpManager httpManager;

    private SwipeToLoadLayout mSwipeToLoadLayout;
    private RecyclerView mRecyclerView;
    private TextView mReadAllBtn;
    private MessageAdapter mAdapter;

    /**
     * Rows on screen; page 1 replaces it and later pages are appended before setList.
     */
    private List<MessageBean> mList = new ArrayList<>();
    private int current = 1;
    private int pagesize = 20;
    /**
     * Page count of the last reply; load-more stops once current reaches it.
     */
    private int total = 0;
    private int mRequestSeq = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpManager = HttpManager.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        mContext = getActivity();
        mReadAllBtn = (TextView) view.findViewById(R.id.message_read_all_button);
        mReadAllBtn.setOnClickListener(this);

        mSwipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new MessageAdapter(mContext, mList);
        mRecyclerView.setAdapter(mAdapter);
        mSwipeToLoadLayout.setRefreshHeaderView(LayoutInflater.from(mContext).inflate(R.layout.layout_twitter_header, mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setLoadMoreFooterView(LayoutInflater.from(mContext).inflate(R.layout.layout_classic_footer, mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setOnRefreshListener(this);
        mSwipeToLoadLayout.setOnLoadMoreListener(this);

        // Registered only while the views exist, so a push never reaches a fragment without them.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from a message's screen shows its new read state and the new count.
        reload();
    }

    /**
     * Page 1 of the list plus the unread count; nothing is asked while no user is signed in.
     */
    private void reload() {
        UserInfo loginUser = SPUtils.getObject(mContext, "userInfo", UserInfo.class);
        if (loginUser == null) {
            return;
        }
        current = 1;
        startRequest();
        getMessageCount();
    }

    /**
     * 查询消息列表
     */
    private void startRequest() {
        final int seq = ++mRequestSeq;
        final int requested = current;
        QueryMessageListRequest request = new QueryMessageListRequest(String.valueOf(MESSAGE_TYPE_ALL), current, pagesize, new HttpOnNextListener<MessagePage>() {
            @Override
            public void onNext(MessagePage page) {
                if (page != null && seq == mRequestSeq) {
                    total = page.getPages();
                    current = requested;
                    List<MessageBean> records = page.getRecords();
                    if (requested == 1) {
                        mList.clear();
                    }
                    if (records != null) {
                        mList.addAll(records);
                    }
                    mAdapter.setList(mList);
                }
            }
        }, mContext);
        httpManager.doHttpDeal(request);
    }

    /**
     * 查询未读消息数，显示在底部消息标签上
     */
    private void getMessageCount() {
        QueryMessageCountRequest request = new QueryMessageCountRequest(String.valueOf(MESSAGE_TYPE_ALL), new HttpOnNextListener<MessageCountBean>() {
            @Override
            public void onNext(MessageCountBean bean) {
                if (bean != null) {
                    // The count arrives as text; anything that is not a number counts as none.
                    int count = 0;
                    if (!TextUtils.isEmpty(bean.getCount())) {
                        try {
                            count = Integer.parseInt(bean.getCount().trim());
                        } catch (NumberFormatException e) {
                            count = 0;
                        }
                    }
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).setMessageCount(count);
                    }
                }
            }
        }, mContext);
        httpManager.doHttpDeal(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_read_all_button:
                // 全部标为已读
                UpdateMessageStateBatchRequest request = new UpdateMessageStateBatchRequest(MESSAGE_TYPE_ALL, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object result) {
                        if (result != null) {
                            EplusyunAppState.getInstance().showToast("已全部标为已读");
                            reload();
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(request);
                break;
        }
    }

    @Override
    public void onRefresh() {
        mSwipeToLoadLayout.setRefreshing(false);
        reload();
    }

    @Override
    public void onLoadMore() {
        mSwipeToLoadLayout.setLoadingMore(false);
        if (current < total) {
            current++;
            startRequest();
            current--;
        }
    }

    //收到新消息或消息已读后刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadAgain(MessageEvent event) {
        if (event.getEventId() == 3) {
            reload();
        }
    }
}
