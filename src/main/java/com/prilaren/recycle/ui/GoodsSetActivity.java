/*
 * Shows the goods catalogue as a column of categories beside a wrapping area holding the goods of
 * the selected category, and switches between a view mode and a delete mode. The category map is
 * fetched in onResume, so coming back from the add screen reloads it, and a finished delete
 * repeats the same fetch. Each response rebuilds the category column via initView, which calls
 * initGoodsView for the selected category. The field type decides whether goods show a delete
 * icon; that icon opens a confirmation dialog that sends the delete request. category is kept
 * across reloads, so the selection survives a refresh.
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.GoodsBean;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.DeleteGoodsRequest;
import com.prilaren.recycle.request.QueryGoodsListRequest;
import com.prilaren.recycle.views.AutoNewLineLayout;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoodsSetActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout   mCategoryLayout;
    private AutoNewLineLayout   mGoodsLayout;
    private ImageView           mAddIV;
    private ImageView           mDelIV;
    private TextView            mSaveTV;
    private ImageView           mBackIV;

    /**
     * Replaced wholesale on every successful response; category keys index into it to find the
     * goods to draw.
     */
    private Map<String, List<GoodsBean>>   mGoodsMap;
    private Set<String> mCategoryList;
    /**
     * Selected category key; empty until the first load picks the first key, and kept afterwards
     * so each reload reselects the same category.
     */
    private String category = "";
    /**
     * Mode flag: 0 draws goods plain, 1 draws each with a delete icon. Only the save and delete
     * buttons change it.
     */
    private int type = 0;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_set);

        mCategoryLayout = (LinearLayout) findViewById(R.id.goods_category_layout);
        mGoodsLayout = (AutoNewLineLayout) findViewById(R.id.goods_list_layout);
        mAddIV = (ImageView) findViewById(R.id.add_button);
        mAddIV.setOnClickListener(this);
        mDelIV = (ImageView) findViewById(R.id.delete_button);
        mDelIV.setOnClickListener(this);
        mSaveTV = (TextView) findViewById(R.id.save_button);
        mSaveTV.setOnClickListener(this);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);

    }

    /**
     * Fetching here rather than in onCreate makes the list refresh every time the user returns,
     * for example after GoodsAddActivity finishes.
     */
    @Override protected void onResume() {
        super.onResume();

        startRequest();
    }

    private void startRequest(){
        QueryGoodsListRequest request = new QueryGoodsListRequest(new HttpOnNextListener<Map<String, List<GoodsBean>>>() {
            @Override
            public void onNext(Map<String, List<GoodsBean>> mapList) {

                if(mapList != null){
                    GoodsSetActivity.this.mGoodsMap = mapList;
                    // The key set is backed by the map just stored, so both fields describe the
                    // same response.
                    mCategoryList = mapList.keySet();
                    initView();
                }

            }
        }, this);
        httpManager.doHttpDeal(request);
    }

    /**
     * Rebuilds the category column, highlighting the row whose key equals category and filling the
     * goods area for it. Example: with keys A and B and category empty, the first pass (count 0)
     * sets category to A, so A is highlighted and its goods drawn while B stays plain. If category
     * holds a key no longer in the map, no row is highlighted and the goods area keeps its old
     * content.
     */
    private void initView(){
        if(mCategoryList != null){
            // Cleared first because every response calls this again; without it, rows would pile
            // up on each resume or delete.
            mCategoryLayout.removeAllViews();
            int count = 0;
            for(String category : mCategoryList){
                final  View view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_category,null);
                final View categoryView = view.findViewById(R.id.category_view);
                final TextView categoryText = (TextView) view.findViewById(R.id.category_text);
                categoryText.setText(category);
                view.setTag(category);
                // Only the first key, and only when nothing is selected, becomes the default; an
                // existing selection is never overridden here.
                if(count == 0 && TextUtils.isEmpty(this.category)){
                    this.category = category;
                }
                if(this.category.equals(category)){
                    categoryView.setVisibility(View.VISIBLE);
                    categoryText.setTextColor(Color.parseColor("#4E7AD3"));
                    initGoodsView(mGoodsMap.get(category));
                } else {
                    categoryView.setVisibility(View.GONE);
                    categoryText.setTextColor(Color.BLACK);
                }
                // A row click updates category and redraws the goods, then clearView recolours the
                // existing rows in place instead of reinflating the column.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = (String) v.getTag();
                        GoodsSetActivity.this.category = tag;
                        initGoodsView(mGoodsMap.get(tag));
                        clearView();
                    }
                });
                // Each row gets full width and a fixed height of 100 pixels.
                view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                     100));
                mCategoryLayout.addView(view);
                count++;
            }

        }

    }

    /**
     * Restyles the existing category rows by comparing each row's tag with category. It relies on
     * initView having stored the key as each row's tag; a row whose tag matches shows the
     * indicator and the highlight colour, every other row is reset.
     */
    private void clearView(){
        int childCount = mCategoryLayout.getChildCount();
        if(childCount > 0){

            for(int i = 0;i < childCount;i++){
                View v = mCategoryLayout.getChildAt(i);
                View categoryView = v.findViewById(R.id.category_view);
                TextView categoryText = (TextView) v.findViewById(R.id.category_text);
                String tag = (String) v.getTag();
                if(category.equals(tag)){
                    categoryView.setVisibility(View.VISIBLE);
                    categoryText.setTextColor(Color.parseColor("#4E7AD3"));
                } else {
                    categoryView.setVisibility(View.GONE);
                    categoryText.setTextColor(Color.BLACK);
                }
            }
        }
    }
    /**
     * Redraws the goods area for one category, styled by type. A null list, as for an unknown key,
     * returns without clearing, so whatever was shown before stays.
     */
    private void initGoodsView(List<GoodsBean> goodsList){
        if(goodsList != null){
            mGoodsLayout.removeAllViews();
            for(final GoodsBean bean : goodsList){
                final View view = LayoutInflater.from(mContext).inflate(R.layout.item_goods,null);
                TextView categoryText = (TextView) view.findViewById(R.id.goods_text);
                categoryText.setText(bean.getCategoryValue());
                ImageView deleteView = (ImageView) view.findViewById(R.id.goods_delete);
                if(type == 0){
                    deleteView.setVisibility(View.GONE);
                    view.setBackgroundResource(R.drawable.item_goods_button_bg);
                } else {
                    deleteView.setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.drawable.item_goods_press_bg);
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // The numeric id is turned into a string for the request; the name is
                            // used only in the dialog text.
                            showDelDialog(bean.getCategoryValue(),bean.getId()+"");
                        }
                    });
                }
                mGoodsLayout.addView(view);
            }
        }
    }

    /**
     * Asks for confirmation before deleting one goods item. The dialog cannot be closed by the
     * back key or by touching outside, so only cancel or OK dismisses it.
     */
    private void showDelDialog(String categoryVal,String goodsId){
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(
            R.layout.dialog_message, null);
        TextView messageText = (TextView) view.findViewById(R.id.dialog_message_text);
        messageText.setText("您确定要删除品类:" + categoryVal + "吗？");
        TextView cancleText = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView okText = (TextView) view.findViewById(R.id.dialog_ok_text);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent. On a non-null response a toast is
                // shown and startRequest reloads the map, so the deleted item disappears from the
                // list; a null response leaves the list untouched.
                dialog.dismiss();
                DeleteGoodsRequest request = new DeleteGoodsRequest(goodsId, new HttpOnNextListener() {
                    @Override public void onNext(Object o) {
                        if(o != null){
                            EplusyunAppState.getInstance().showToast("删除成功");
                            startRequest();
                        }
                    }
                },mContext);
                httpManager.doHttpDeal(request);

            }
        });


        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                                     WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }



    /**
     * Save and delete toggle the mode: delete leaves only the save button visible, and save brings
     * back add and delete. Both redraw the current category's goods so the icons appear or vanish
     * at once.
     */
    @Override public void onClick(View v) {
        switch (v.getId()){
            case R.id.save_button://完成
                type = 0;
                if(mGoodsMap != null){
                    initGoodsView(mGoodsMap.get(category));
                }
                mSaveTV.setVisibility(View.GONE);
                mAddIV.setVisibility(View.VISIBLE);
                mDelIV.setVisibility(View.VISIBLE);
                break;
            case R.id.delete_button://删除
                type = 1;
                if(mGoodsMap != null){
                    initGoodsView(mGoodsMap.get(category));
                }
                mSaveTV.setVisibility(View.VISIBLE);
                mAddIV.setVisibility(View.GONE);
                mDelIV.setVisibility(View.GONE);
                break;
            case R.id.add_button:
                // Opens the add screen; the new item shows up through the fetch in onResume once
                // the user comes back.
                startActivity(new Intent(mContext, GoodsAddActivity.class));
                break;
            case R.id.back_button:
                finish();
                break;
        }
    }
}
