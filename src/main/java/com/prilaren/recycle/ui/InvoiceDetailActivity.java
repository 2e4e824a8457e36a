/*
 * Loads one invoice, identified by the "order" intent extra, and fills the detail views from the
 * response. onCreate binds the views and starts the request, and the response callback stores the
 * InvoiceBean. The order-list row uses that stored bean to open OrderListDetailActivity, so
 * tapping the row before the response arrives does nothing.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.InvoiceBean;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryInvoiceDetailRequest;
import com.prilaren.recycle.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票详情页面
 */

public class InvoiceDetailActivity extends BaseActivity {

    /**
     * Read from the "order" extra, so it is null when the extra is absent; it is passed to the
     * request as is.
     */
    private String order;
    private TextView mAddressTV;
    private TextView mPhoneTV;
    private TextView mRemarkTV;
    private TextView mDutyTipsTV;
    private TextView mDutyTV;
    private TextView mTitleTV;
    private TextView mDetailTV;
    private TextView mTypeTV;
    /**
     * Set only after a non-null response; the order-list click checks it before use.
     */
    private InvoiceBean invoiceBean;
    private RelativeLayout mDetailLayout;
    private TextView mStatusTV;
    private TextView mAmountTV;
    private TextView mTimeTV;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_detail);

        order = getIntent().getStringExtra("order");

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mStatusTV = (TextView) findViewById(R.id.invoice_status);
        mTitleTV = (TextView) findViewById(R.id.invoice_title);
        mTypeTV = (TextView) findViewById(R.id.invoice_title_type);
        mDutyTV = (TextView) findViewById(R.id.invoice_duty);
        mDutyTipsTV = (TextView) findViewById(R.id.invoice_duty_tips);
        mRemarkTV = (TextView) findViewById(R.id.invoice_remark);
        mPhoneTV = (TextView) findViewById(R.id.invoice_phone);
        mAddressTV = (TextView) findViewById(R.id.invoice_address);
        mAmountTV = (TextView) findViewById(R.id.invoice_money);
        mTimeTV = (TextView) findViewById(R.id.invoice_time);

        mDetailLayout = (RelativeLayout) findViewById(R.id.order_list);
        // Navigation needs both a loaded bean and a non-null order list; the ArrayList goes
        // directly into the "orderList" extra.
        mDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (invoiceBean != null) {
                    ArrayList<PurchaseOrder> mList = invoiceBean.getOrderVoList();
                    if (mList != null) {
                        Intent intent = new Intent(mContext, OrderListDetailActivity.class);
                        intent.putExtra("orderList", mList);
                        startActivity(intent);
                    }
                }
            }
        });

        mDetailTV = (TextView) findViewById(R.id.order_size);

        startRequest();


    }

    private void startRequest() {
        QueryInvoiceDetailRequest request = new QueryInvoiceDetailRequest(order, new HttpOnNextListener<InvoiceBean>() {
            @Override
            public void onNext(InvoiceBean mInvoiceBean) {
                if (mInvoiceBean != null) {
                    invoiceBean = mInvoiceBean;
                    // Only status codes "1", "2" and "3" set a label; any other value leaves the
                    // status text as the layout defines it.
                    switch (String.valueOf(mInvoiceBean.getInvoiceStatus())) {
                        case "1":
                            mStatusTV.setText("开票中");
                            break;

                        case "2":
                            mStatusTV.setText("已寄出");
                            break;
                        case "3":
                            mStatusTV.setText("已签收");
                            break;
                    }


                    // Only "1" shows the enterprise label; any other value, including null, shows
                    // personal.
                    if ("1".equals(mInvoiceBean.getInvoiceTitleType())) {
                        mTypeTV.setText("企业");
                    } else {
                        mTypeTV.setText("个人");
                    }

                    mTitleTV.setText(mInvoiceBean.getInvoiceTitle());

                    // An empty or null duty number hides both the label and the value, not just
                    // the value.
                    if (TextUtils.isEmpty(mInvoiceBean.getDutyNumber())) {
                        mDutyTipsTV.setVisibility(View.GONE);
                        mDutyTV.setVisibility(View.GONE);
                    } else {
                        mDutyTV.setText(mInvoiceBean.getDutyNumber());
                    }

                    mRemarkTV.setText(mInvoiceBean.getInvoiceContent());
                    mPhoneTV.setText(mInvoiceBean.getInvoicePhone());
                    mAddressTV.setText(mInvoiceBean.getInvoiceAddress());

                    // The amount string from the response goes through Utils.fen2yuanScale0 and is
                    // prefixed with ¥.
                    mAmountTV.setText("¥" + Utils.fen2yuanScale0(mInvoiceBean.getInvoiceAmount()));

                    mTimeTV.setText(mInvoiceBean.getApplyTime());

                    // The order-count text is set only when the response includes an order list.
                    List<PurchaseOrder> orderList = invoiceBean.getOrderVoList();
                    if (orderList != null) {
                        mDetailTV.setText("发票包含" + orderList.size() + "个工单");
                    }

                }
            }
        }, this);
        httpManager.doHttpDeal(request);
    }
}
