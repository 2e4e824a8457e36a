/*
 * Lists purchase orders passed in through the "orderList" extra, inflating one row per order into
 * a vertical container. Each row shows supplier, order number, creation date, cargo name and
 * amount, and its detail link is hidden.
 */
package com.prilaren.recycle.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.utils.Utils;

import java.util.ArrayList;

/**
 * 采购订单详细界面
 *
 */
public class OrderListDetailActivity extends BaseActivity {

    private ArrayList<PurchaseOrder> purchaseOrders;

    private LinearLayout mListLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list_detail);
        // Unchecked cast; the caller must put a serializable ArrayList of PurchaseOrder under
        // "orderList".
        purchaseOrders = (ArrayList<PurchaseOrder>) getIntent().getSerializableExtra("orderList");
        mListLayout = (LinearLayout) findViewById(R.id.order_list_layout);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // If the extra is missing, no rows are added and the list stays empty.
        if (purchaseOrders != null) {
            for (PurchaseOrder purchaseOrder : purchaseOrders) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_purchase_order, null);
                TextView supplierText = (TextView) view.findViewById(R.id.supplier_text);
                TextView timeText = (TextView) view.findViewById(R.id.order_time);
                TextView goodsText = (TextView) view.findViewById(R.id.supplier_goods);
                TextView noText = (TextView) view.findViewById(R.id.order_number);
                TextView moneyText = (TextView) view.findViewById(R.id.order_money);
                TextView detailText = (TextView) view.findViewById(R.id.order_detail);
                // The row layout is shared with a list that offers a detail link; it is hidden
                // here because this screen already is the detail view.
                detailText.setVisibility(View.GONE);
                supplierText.setText(purchaseOrder.getSupplierName());
                noText.setText("订单编号：" + purchaseOrder.getOrderNo());
                timeText.setText(purchaseOrder.getCreateDate());
                goodsText.setText("货品：" + purchaseOrder.getCargoName());
                // The stored amount goes through Utils.fen2yuanScale0 before display and gets a
                // "¥" prefix.
                moneyText.setText("¥" + Utils.fen2yuanScale0(purchaseOrder.getAmount()));
                mListLayout.addView(view);
            }
        }
    }

}
