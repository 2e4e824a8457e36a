/*
 * Settings menu with two entries: settlement options, opened directly, and weighing/acceptance
 * mode, opened only for users whose approval status is "1". Other users get a toast instead.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;

/**
 * 订单设置
 *
 */
public class OrderSettingsTypeActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_settings_type);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.order_settings_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, OrderSettingsMoneyActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.order_settings_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // loginUser comes from BaseActivity; any status other than "1", including null, is
                // refused here.
                if ("1".equals(loginUser.getApproveStatus())) {
                    Intent intent = new Intent(mContext, OrderSettingsVerifyActivity.class);
                    startActivity(intent);
                }
                else {
                    EplusyunAppState.getInstance().showToast("您没有访问权限");
                }
            }
        });
    }

}
