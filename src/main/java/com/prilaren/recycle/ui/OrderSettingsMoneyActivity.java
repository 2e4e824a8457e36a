/*
 * Lets the user pick one of three settlement options, shown as three rows with a pressed or normal
 * icon. When launched with "isSettings" true, it only returns the choice as a "settings" result
 * and finishes. Otherwise it starts from the value stored under "orderConfigMoney", and each tap
 * saves the choice locally and sends it to the server while the screen stays open.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilaren.recycle.R;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.UpdateOrderMoneyRequest;
import com.prilaren.recycle.utils.SPUtils;

/**
 * 订单设置—结算方式
 *
 */
public class OrderSettingsMoneyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIV;
    private RelativeLayout mSettingsMoneyLayout1;
    private ImageView mSettingsMoneyIV1;
    private RelativeLayout mSettingsMoneyLayout2;
    private ImageView mSettingsMoneyIV2;
    private RelativeLayout mSettingsMoneyLayout3;
    private ImageView mSettingsMoneyIV3;

    //为true时只把选择结果返回调用页面，不保存
    private boolean isSettings = false;
    /**
     * Holds "1", "2" or "3" for the three rows; in picker mode it comes from the caller and may be
     * null.
     */
    private String settings;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_settings_money);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mSettingsMoneyLayout1 = (RelativeLayout) findViewById(R.id.order_settings_money1);
        mSettingsMoneyLayout1.setOnClickListener(this);
        mSettingsMoneyIV1 = (ImageView) findViewById(R.id.settings_money_icon1);
        mSettingsMoneyLayout2 = (RelativeLayout) findViewById(R.id.order_settings_money2);
        mSettingsMoneyLayout2.setOnClickListener(this);
        mSettingsMoneyIV2 = (ImageView) findViewById(R.id.settings_money_icon2);
        mSettingsMoneyLayout3 = (RelativeLayout) findViewById(R.id.order_settings_money3);
        mSettingsMoneyLayout3.setOnClickListener(this);
        mSettingsMoneyIV3 = (ImageView) findViewById(R.id.settings_money_icon3);
        isSettings = getIntent().getBooleanExtra("isSettings", false);
        if (isSettings) {
            // A missing "settings" extra leaves this null, and the else branch below then
            // highlights option 3.
            settings = getIntent().getStringExtra("settings");
        }
        else {
            // When nothing has been saved yet, option 1 is preselected through the "1" default.
            settings = SPUtils.getString(mContext, "orderConfigMoney", "1");
        }
        // Anything other than "1" or "2" highlights the third row; e.g. null fails both equals
        // checks and falls through.
        if ("1".equals(settings)) {
            mSettingsMoneyIV1.setImageResource(R.drawable.order_settings_pressed);
            mSettingsMoneyIV2.setImageResource(R.drawable.order_settings_normal);
            mSettingsMoneyIV3.setImageResource(R.drawable.order_settings_normal);
        } else if ("2".equals(settings)) {
            mSettingsMoneyIV2.setImageResource(R.drawable.order_settings_pressed);
            mSettingsMoneyIV1.setImageResource(R.drawable.order_settings_normal);
            mSettingsMoneyIV3.setImageResource(R.drawable.order_settings_normal);
        } else {
            mSettingsMoneyIV3.setImageResource(R.drawable.order_settings_pressed);
            mSettingsMoneyIV2.setImageResource(R.drawable.order_settings_normal);
            mSettingsMoneyIV1.setImageResource(R.drawable.order_settings_normal);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.order_settings_money1:
                // Each branch sets all three icons, so exactly one row shows as pressed after any
                // tap.
                mSettingsMoneyIV1.setImageResource(R.drawable.order_settings_pressed);
                mSettingsMoneyIV2.setImageResource(R.drawable.order_settings_normal);
                mSettingsMoneyIV3.setImageResource(R.drawable.order_settings_normal);
                // In picker mode nothing is saved; the caller gets the choice and decides what to
                // do with it.
                if (isSettings) {
                    Intent intent = new Intent();
                    intent.putExtra("settings", "1");
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else {
                    // The local copy is written before the request is sent, so it changes whatever
                    // the request's outcome, and the next visit preselects it.
                    SPUtils.putString(mContext, "orderConfigMoney", "1");
                    updateOrderMoneySettings("1");
                }
                break;
            case R.id.order_settings_money2:
                mSettingsMoneyIV2.setImageResource(R.drawable.order_settings_pressed);
                mSettingsMoneyIV1.setImageResource(R.drawable.order_settings_normal);
                mSettingsMoneyIV3.setImageResource(R.drawable.order_settings_normal);
                if (isSettings) {
                    Intent intent = new Intent();
                    intent.putExtra("settings", "2");
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else {
                    SPUtils.putString(mContext, "orderConfigMoney", "2");
                    updateOrderMoneySettings("2");
                }
                break;
            case R.id.order_settings_money3:
                mSettingsMoneyIV3.setImageResource(R.drawable.order_settings_pressed);
                mSettingsMoneyIV2.setImageResource(R.drawable.order_settings_normal);
                mSettingsMoneyIV1.setImageResource(R.drawable.order_settings_normal);
                if (isSettings) {
                    Intent intent = new Intent();
                    intent.putExtra("settings", "3");
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else {
                    SPUtils.putString(mContext, "orderConfigMoney", "3");
                    updateOrderMoneySettings("3");
                }
                break;
        }
    }

    /**
     * 更新订单设置—结算方式
     *
     * @param money 结算方式
     */
    private void updateOrderMoneySettings(String money) {
        // The success callback is empty, so a reply changes nothing on screen; the icons were
        // already updated by the click.
        UpdateOrderMoneyRequest updateOrderMoneyRequest = new UpdateOrderMoneyRequest(money, new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {
            }
        }, mContext);
        httpManager.doHttpDeal(updateOrderMoneyRequest);
    }

}
