/*
 * Lets the user pick video channels, grouped by equipment, and return them. A
 * QueryVideoListRequest for the "code" extra returns equipment entries. Each entry becomes a tab
 * in mCategoryLayout, and the active tab's channels are drawn as toggleable rows in mGoodsLayout.
 * mSelectList holds the picked channels; it is seeded from the ids in the "list" extra and changed
 * by tapping rows. The save button returns it as "selectList" with RESULT_OK, while the back
 * button finishes without a result. category holds the active tab's equipment number and decides
 * both which tab is highlighted and which channels are shown.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.EquipmentBean;
import com.prilaren.recycle.bean.EquipmentVideoChannel;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryVideoListRequest;

import java.util.ArrayList;
import java.util.List;

public class SelectVideoActivity extends BaseActivity {

    private LinearLayout mCategoryLayout;
    private LinearLayout mGoodsLayout;

    /**
     * Chosen channels; the contains and remove calls on it depend on EquipmentVideoChannel's
     * equals.
     */
    private ArrayList<EquipmentVideoChannel> mSelectList = new ArrayList<>();
    /**
     * Equipment number of the active tab; it stays empty until the first response, which defaults
     * it to the first entry.
     */
    private String category = "";
    /**
     * A channel counts as preselected when its id occurs in this JSON array as a quoted string, not
     * as part of a longer id; it is null when the "list" extra is absent.
     */
    private String selectIds = "";
    private String code = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);
        mCategoryLayout = (LinearLayout) findViewById(R.id.goods_category_layout);
        mGoodsLayout = (LinearLayout) findViewById(R.id.goods_list_layout);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectVideoActivity.this.finish();
            }
        });
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("selectList", mSelectList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        code = getIntent().getStringExtra("code");
        selectIds = getIntent().getStringExtra("list");
        startRequest();
    }

    private void startRequest() {
        QueryVideoListRequest mRequest = new QueryVideoListRequest(code, new HttpOnNextListener<List<EquipmentBean>>() {
            @Override
            public void onNext(List<EquipmentBean> beanList) {
                if (beanList != null) {
                    // Old tabs are removed so that a repeated response rebuilds the tab strip
                    // instead of appending to it.
                    mCategoryLayout.removeAllViews();
                    for (int i = 0; i < beanList.size(); i++) {
                        final EquipmentBean result = beanList.get(i);
                        for (EquipmentVideoChannel bean : result.getChannelList()) {
                            // Preselection happens for every entry's channels, not only the active
                            // tab's, so saving returns matches from all equipment.
                            if (!TextUtils.isEmpty(selectIds) && selectIds.contains("\"" + bean.getId() + "\"")) {
                                mSelectList.add(bean);
                            }
                        }
                        View goodsCategory = LayoutInflater.from(mContext).inflate(R.layout.item_goods_category, null);
                        View categoryView = goodsCategory.findViewById(R.id.category_view);
                        TextView categoryText = goodsCategory.findViewById(R.id.category_text);
                        categoryText.setText(result.getEquName());
                        goodsCategory.setTag(result);
                        // The first entry becomes active only when no tab has been chosen yet, so
                        // a tab picked earlier stays active across a reload.
                        if (i == 0) {
                            if (TextUtils.isEmpty(category)) {
                                category = result.getEquNo();
                            }
                        }
                        // The active tab gets the visible indicator and the highlight color, and
                        // its channels fill the lower list; every other tab is reset to the plain
                        // style.
                        if (category.equals(result.getEquNo())) {
                            categoryView.setVisibility(View.VISIBLE);
                            categoryText.setTextColor(0xFF4E7AD3);
                            initGoodsView(result.getChannelList());
                        } else {
                            categoryView.setVisibility(View.GONE);
                            categoryText.setTextColor(0xFF000000);
                        }
                        goodsCategory.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EquipmentBean bean = (EquipmentBean) v.getTag();
                                // Tapping the already-active tab does nothing; any other tab
                                // becomes active, its channels are redrawn, and clearView restyles
                                // all tabs.
                                if (!bean.getEquNo().equals(category)) {
                                    category = bean.getEquNo();
                                    initGoodsView(result.getChannelList());
                                    clearView();
                                }
                            }
                        });
                        // Every tab gets a fixed height of 100 pixels.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                                .LayoutParams.MATCH_PARENT, 100);
                        goodsCategory.setLayoutParams(layoutParams);
                        mCategoryLayout.addView(goodsCategory);
                    }
                }
            }
        }, this);
        httpManager.doHttpDeal(mRequest);
    }

    /**
     * Restyles every existing tab by comparing its tagged EquipmentBean with category; no views
     * are added or removed.
     */
    private void clearView() {
        int childCount = mCategoryLayout.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View goodsCategory = mCategoryLayout.getChildAt(i);
                View categoryView = goodsCategory.findViewById(R.id.category_view);
                TextView categoryText = goodsCategory.findViewById(R.id.category_text);
                EquipmentBean bean = (EquipmentBean) goodsCategory.getTag();
                if (category.equals(bean.getEquNo())) {
                    categoryView.setVisibility(View.VISIBLE);
                    categoryText.setTextColor(0xFF4E7AD3);
                } else {
                    categoryView.setVisibility(View.GONE);
                    categoryText.setTextColor(0xFF000000);
                }
            }
        }
    }

    private void initGoodsView(List<EquipmentVideoChannel> goodsResults) {
        // A null list leaves the previous rows on screen; otherwise all rows are rebuilt.
        if (goodsResults != null) {
            mGoodsLayout.removeAllViews();
            for (final EquipmentVideoChannel bean : goodsResults) {
                View goodsItem = LayoutInflater.from(mContext).inflate(R.layout.item_select_video, null);
                final TextView textView = goodsItem.findViewById(R.id.video_channel);
                textView.setText(bean.getChannelName());
                final ImageView selectIV = goodsItem.findViewById(R.id.video_selected);
                // Each row's starting look mirrors mSelectList, so switching tabs and back keeps
                // the earlier picks marked.
                if (mSelectList.contains(bean)) {
                    selectIV.setVisibility(View.VISIBLE);
                    textView.setTextColor(0xFF4E7AD3);
                } else {
                    // INVISIBLE rather than GONE keeps the check icon's space, so a row's layout
                    // does not shift when it is toggled.
                    selectIV.setVisibility(View.INVISIBLE);
                    textView.setTextColor(0xFF666666);
                }
                goodsItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap toggles the channel's membership and updates only this row's icon
                        // and color, without rebuilding the list.
                        if (mSelectList.contains(bean)) {
                            mSelectList.remove(bean);
                            selectIV.setVisibility(View.INVISIBLE);
                            textView.setTextColor(0xFF666666);
                        } else {
                            mSelectList.add(bean);
                            selectIV.setVisibility(View.VISIBLE);
                            textView.setTextColor(0xFF4E7AD3);
                        }
                    }
                });
                mGoodsLayout.addView(goodsItem);
            }
        }
    }
}
