/*
 * Shows a summary report screen. onCreate binds the views, routes every clickable one to the
 * single onClick dispatcher, and then sends a QueryReportRequest through httpManager. The response
 * fills in the wallet balance and the purchase and sales weights. onClick handles back, wallet,
 * rank and the two detail rows, passing type 0 for purchases and 1 for sales to
 * ReportDetailActivity. The mask toggle and the response callback share the isShow flag, so a
 * balance that arrives while masked does not overwrite the asterisks.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.ReportBean;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryReportRequest;
import com.prilaren.recycle.utils.Utils;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
    private TextView mWalletTV;
    private TextView mWalletDetailTV;
    private TextView mPurchaseTV;
    private TextView mSellTV;
    private RelativeLayout mRankLayout;
    private ImageView mBackIV;
    private RelativeLayout mPurchaseLayout;
    private RelativeLayout mSellLayout;
    private ImageView mShowIV;
    /**
     * True while the balance is shown in clear. It starts true so the first response is displayed,
     * and only the eye icon flips it.
     */
    private boolean isShow = true;
    private LinearLayout mPurchaseToday;
    private LinearLayout mSellToday;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        mWalletTV = findViewById(R.id.report_wallet_text);
        mWalletDetailTV = findViewById(R.id.report_wallet_detail);
        mWalletDetailTV.setOnClickListener(this);
        mBackIV = findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mPurchaseTV = findViewById(R.id.report_purchase_text);
        mSellTV = findViewById(R.id.report_sell_text);
        mPurchaseLayout = findViewById(R.id.report_purchase_layout);
        mPurchaseLayout.setOnClickListener(this);
        mSellLayout = findViewById(R.id.report_sell_layout);
        mSellLayout.setOnClickListener(this);
        mShowIV = findViewById(R.id.report_password_image);
        mShowIV.setOnClickListener(this);
        mPurchaseToday = findViewById(R.id.report_purchase_today);
        mPurchaseToday.setOnClickListener(this);
        mSellToday = findViewById(R.id.report_sell_today);
        mSellToday.setOnClickListener(this);
        mRankLayout = findViewById(R.id.report_rank_layout);
        mRankLayout.setOnClickListener(this);
        // Sent last, after every view is bound, because the callback writes into mWalletTV,
        // mPurchaseTV and mSellTV.
        startRequest();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.report_wallet_detail:
                startActivity(new Intent(mContext, MyWalletActivity.class));
                break;
            // The whole purchase row and its today button open the same detail screen. The extra
            // "type" set to 0 selects the purchase report there.
            case R.id.report_purchase_layout:
            case R.id.report_purchase_today:
                Intent purchaseReportIntent = new Intent(mContext, ReportDetailActivity.class);
                purchaseReportIntent.putExtra("type", 0);
                startActivity(purchaseReportIntent);
                break;
            case R.id.report_sell_layout:
            case R.id.report_sell_today:
                Intent sellReportIntent = new Intent(mContext, ReportDetailActivity.class);
                sellReportIntent.putExtra("type", 1);
                startActivity(sellReportIntent);
                break;
            case R.id.report_rank_layout:
                startActivity(new Intent(mContext, ReportRankActivity.class));
                break;
            case R.id.report_password_image:
                // Toggles the mask. When the balance is shown it is replaced by four asterisks.
                // When it is hidden, the text is rebuilt from loginUser's balance rather than from
                // the last report response.
                if (isShow){
                    mWalletTV.setText("****");
                    mShowIV.setImageResource(R.drawable.report_hide_password);
                    isShow = false;
                } else {
                    mWalletTV.setText("\u00A5"+ Utils.fen2yuan(loginUser.getBalance()));
                    mShowIV.setImageResource(R.drawable.report_show_password);
                    isShow = true;
                }
                break;
        }
    }

    private void startRequest() {
        QueryReportRequest reportRequest = new QueryReportRequest(new HttpOnNextListener<ReportBean>() {
            @Override
            public void onNext(ReportBean report) {
                // A null report leaves the layout's placeholder texts untouched. The balance is
                // written only while isShow is true, so a masked value stays masked.
                if (report != null) {
                    if (isShow) {
                        mWalletTV.setText("\u00A5" + Utils.fen2yuan(report.getBalance()));
                    }
                    mPurchaseTV.setText(Utils.g2kg(report.getPurchaseWeight()));
                    mSellTV.setText(Utils.g2kg(report.getSalesWeight()));
                }
            }
        }, this);
        httpManager.doHttpDeal(reportRequest);
    }

}
