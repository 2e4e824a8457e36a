/*
 * Lets the user pick a goods category from a server list grouped under headings, with the
 * preselected one (goodsId) highlighted. The list is fetched again in every onResume, so
 * categories added through GoodsAddActivity appear on return. Without an order extra, a tap
 * selects a button and the back path returns its GoodsBean under "goods". With an order, a tap
 * writes the category into the order and opens VerifyDetailActivity, and a RESULT_OK from there
 * closes this screen with RESULT_OK. mCurrentTV is the selection marker shared by both back paths
 * and the button listeners.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.GoodsBean;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryGoodsListRequest;
import com.prilaren.recycle.views.AutoNewLineLayout;

import java.util.List;
import java.util.Map;

/**
 * Description:选择商品类型
 *
 */
public class SelectGoodsActivity extends BaseActivity {

    private LinearLayout mGoodsLayout;
    /**
     * Last highlighted button, whose tag holds the GoodsBean to return. It stays null until a
     * preselected match is found or a button is tapped.
     */
    private TextView mCurrentTV;
    private ImageView mBackIV;

    private GoodsBean goodsBean;
    /**
     * Category value of the preselected goods, compared with getCategoryValue to decide which
     * button starts highlighted.
     */
    private String goodsId = "";
    /**
     * When present, taps switch to the order-verification flow instead of returning a selection.
     */
    private PurchaseOrder purchaseOrder;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_goods);
        goodsId = getIntent().getStringExtra("goods");
        purchaseOrder = (PurchaseOrder) getIntent().getSerializableExtra("order");

        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a non-null selection sets RESULT_OK with the bean. Otherwise the activity
                // finishes without setting a result, so the caller receives the default
                // RESULT_CANCELED.
                if (mCurrentTV!=null) {
                    GoodsBean bean = (GoodsBean) mCurrentTV.getTag();
                    if (bean!=null) {
                        Intent intent = new Intent();
                        intent.putExtra("goods", bean);
                        setResult(RESULT_OK, intent);
                    }
                }
                finish();
            }
        });
        mGoodsLayout = (LinearLayout) findViewById(R.id.goods_layout);
        findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,GoodsAddActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched on every resume, including the first, which is why onCreate sends no
        // request.
        startRequest();
    }

    @Override
    public void onBackPressed() {
        // Same logic as the back button's listener, so both ways out return the same "goods"
        // extra.
        if (mCurrentTV!=null) {
            GoodsBean bean = (GoodsBean) mCurrentTV.getTag();
            if (bean!=null) {
                Intent intent = new Intent();
                intent.putExtra("goods", bean);
                setResult(RESULT_OK, intent);
            }
        }
        finish();
    }

    private void startRequest(){
        QueryGoodsListRequest request = new QueryGoodsListRequest(new HttpOnNextListener<Map<String, List<GoodsBean>>>() {
            @Override
            public void onNext(Map<String, List<GoodsBean>> bean) {
                if (bean!=null){
                    // Clearing first keeps groups from piling up when onResume fetches the list
                    // again.
                    String selectedId = goodsId;
                    if (mCurrentTV!=null&&mCurrentTV.getTag()!=null){
                        selectedId = ((GoodsBean) mCurrentTV.getTag()).getCategoryValue();
                    }
                    mCurrentTV = null;
                    mGoodsLayout.removeAllViews();
                    // One heading block per map key, in the map's key iteration order.
                    for (final String key : bean.keySet()) {
                        View view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_layout,null);
                        ((TextView)view.findViewById(R.id.goods_category)).setText(key);
                        AutoNewLineLayout buttonLayout = (AutoNewLineLayout) view.findViewById(R.id.goods_button_layout);
                        List<GoodsBean> list = bean.get(key);
                        if (list!=null){
                            for (final GoodsBean button: list) {
                                final TextView btnView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_goods_button,null);
                                btnView.setText(button.getCategoryName());
                                btnView.setTag(button);
                                // Preselection sets only the selected background, not the text
                                // color a tap applies. If several buttons match, the last one
                                // becomes mCurrentTV.
                                if (selectedId!=null&&selectedId.equals(button.getCategoryValue())){
                                    btnView.setBackgroundResource(R.drawable.goods_button_bg);
                                    mCurrentTV = btnView;
                                }else {
                                    btnView.setBackgroundResource(R.drawable.goods_button_normal_bg);
                                }
                                btnView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Resets the previous button before marking this one, so
                                        // at most one button looks selected.
                                        if (mCurrentTV!=null){
                                            mCurrentTV.setBackgroundResource(R.drawable.goods_button_normal_bg);
                                            mCurrentTV.setTextColor(0xFF333333);
                                        }
                                        mCurrentTV = btnView;
                                        mCurrentTV.setTextColor(0xFF4E7AD3);
                                        mCurrentTV.setBackgroundResource(R.drawable.goods_button_bg);
                                        // With an order, the tap returns no selection. It copies
                                        // the category name and type into the order and waits for
                                        // VerifyDetailActivity's result under request code 0.
                                        if (purchaseOrder!=null){
                                            GoodsBean bean = (GoodsBean) mCurrentTV.getTag();
                                            if (bean!=null){
                                                purchaseOrder.setCargoName(bean.getCategoryName());
                                                purchaseOrder.setCategoryType(bean.getCategoryType());
                                            }
                                            Intent intent  = new Intent(mContext,VerifyDetailActivity.class);
                                            intent.putExtra("bean",purchaseOrder);
                                            startActivityForResult(intent,0);
                                        }else {
                                            // Without an order, the tap runs the back button's
                                            // handler, which returns this bean and finishes at
                                            // once.
                                            mBackIV.callOnClick();
                                        }
                                    }
                                });
                                buttonLayout.addView(btnView);
                            }
                        }
                        mGoodsLayout.addView(view);
                    }
                }
            }
        },this);
        httpManager.doHttpDeal(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 0 is handled. A RESULT_OK there is passed on as RESULT_OK with no data
        // intent, so the caller gets no "goods" extra on this path.
        if (requestCode==0&&resultCode==RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }
}
