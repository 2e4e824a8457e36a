/*
 * Lets the user add a goods item under one of the existing categories. On creation it wires the
 * back and add buttons and immediately requests the category map; each key of the returned map
 * becomes a selectable tag in the wrapping layout. Tapping a tag moves the highlight to it and
 * records its key in type. The add button then sends type together with the trimmed text from the
 * edit box, and closes the screen once the server answers with a non-null result.
 */
package com.prilaren.recycle.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.GoodsBean;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.AddGoodsRequest;
import com.prilaren.recycle.request.QueryGoodsListRequest;
import com.prilaren.recycle.views.AutoNewLineLayout;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoodsAddActivity extends BaseActivity implements View.OnClickListener {

    private ImageView        mBackIV;
    private TextView         mGoodsBtn;
    private AutoNewLineLayout mGoodsLayout;
    private EditText          mGoodsET;

    /**
     * The tag currently highlighted; null until the first tap, so the reset step in the tag
     * listener is skipped on the first selection.
     */
    private TextView         mCurrentTV;
    /**
     * Category key chosen by the user; the empty string means nothing is chosen yet, which the add
     * button rejects before it even reads the edit box.
     */
    private String           type = "";


    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_add);

        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mGoodsBtn = (TextView) findViewById(R.id.goods_button);
        mGoodsBtn.setOnClickListener(this);
        mGoodsLayout = (AutoNewLineLayout) findViewById(R.id.goods_list_layout);
        mGoodsET = (EditText) findViewById(R.id.goods_edit);

        startRequest();
    }

    private void startRequest(){
        QueryGoodsListRequest request = new QueryGoodsListRequest(new HttpOnNextListener<Map<String, List<GoodsBean>>>() {
            @Override
            public void onNext(Map<String, List<GoodsBean>> mapList) {

                if(mapList != null){
                    Set<String> keyList = mapList.keySet();
                    for(final String value : keyList){
                        // Inflated with a null parent, so the root layout_* attributes of the item
                        // XML are ignored and the wrapping layout decides the tag's size.
                        final TextView button = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_goods_button,null);
                        button.setText(value);
                        button.setTag(value);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Restore the previous tag to its normal look before highlighting
                                // the new one, so at most one tag appears selected at a time.
                                if(mCurrentTV != null){
                                    mCurrentTV.setBackgroundResource(R.drawable.goods_button_normal_bg);
                                    mCurrentTV.setTextColor(0xFF333333);
                                }
                                mCurrentTV = button;
                                mCurrentTV.setTextColor(0xFF4E7AD3);
                                mCurrentTV.setBackgroundResource(R.drawable.goods_button_bg);
                                // value is the loop variable captured per iteration, so each tag
                                // writes its own key even though all listeners share the type
                                // field.
                                type = value;
                            }
                        });

                        mGoodsLayout.addView(button);

                    }
                }

            }
        },mContext);
        httpManager.doHttpDeal(request);
    }


    @Override public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.goods_button://添加
                // Validation order is category first, then name; each failure shows a toast and
                // returns without building a request.
                if(TextUtils.isEmpty(type)){
                    EplusyunAppState.getInstance().showToast("请先选择品类种类");
                    return;
                }
                String goods = mGoodsET.getText().toString().trim();
                if(TextUtils.isEmpty(goods)){
                    EplusyunAppState.getInstance().showToast("添加品类名称不能为空");
                    return;
                }

                AddGoodsRequest request = new AddGoodsRequest(type, goods, new HttpOnNextListener() {
                    @Override public void onNext(Object o) {
                        // A null response is ignored and the screen stays open, so the user can
                        // try again with the same input.
                        if(o != null){
                            EplusyunAppState.getInstance().showToast("品类添加成功");
                            finish();
                        }
                    }
                }, mContext);

                httpManager.doHttpDeal(request);

                break;
        }
    }
}
