/*
 * Queries the names of the category passed in the intent each time the page resumes and lists
 * them. startRequest first clears mNameLayout. The add button opens TallyNameSettingsActivity.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.TallyNameBean;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryTallyNameListRequest;

import java.util.List;

/**
 * 显示名称列表页面
 */

public class TallyNameActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIV;
    private ImageView mAddIV;
    private LinearLayout mNameLayout;

    /**
     * Read from the "category" extra; if that extra is absent it is null, and TextUtils.isEmpty
     * then treats it as empty.
     */
    private String category = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tally_name);
        mNameLayout = findViewById(R.id.tally_name_layout);
        mBackIV = findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);

        mAddIV = findViewById(R.id.add_button);
        mAddIV.setOnClickListener(this);

        category = getIntent().getStringExtra("category");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running in onResume rather than onCreate queries again on return from the settings page;
        // an empty or missing category sends no request.
        if(!TextUtils.isEmpty(category)){
            startRequest();
        }
    }

    private void startRequest(){
        // Cleared before the request is sent, so old rows vanish even if the request fails.
        mNameLayout.removeAllViews();
        QueryTallyNameListRequest request = new QueryTallyNameListRequest(category, new HttpOnNextListener<List<TallyNameBean>>() {
            @Override
            public void onNext(List<TallyNameBean> o) {
                if (o != null) {
                    for (TallyNameBean bean : o) {
                        View view = LayoutInflater.from(mContext).inflate(R.layout.item_goods, null);
                        ((TextView) view.findViewById(R.id.goods_text)).setText(bean.getName());
                        view.findViewById(R.id.goods_delete).setVisibility(View.GONE);
                        mNameLayout.addView(view);
                    }
                }
            }
        }, mContext);
        httpManager.doHttpDeal(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.add_button:
                // Opened with startActivity, so no result comes back to this page.
                Intent intent = new Intent(mContext, TallyNameSettingsActivity.class);
                intent.putExtra("category", category);
                startActivity(intent);
                break;
        }
    }
}
