/*
 * Shows two mutually exclusive weighing/acceptance options and keeps them in sync with the server.
 * On creation it fetches the current mode and highlights the matching icon. Each tap updates the
 * icons right away and sends the new mode, without waiting for a reply.
 */
package com.prilaren.recycle.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.EditOrderWeightModeRequest;
import com.prilaren.recycle.request.GetOrderWeightModeRequest;

/**
 * 订单设置—称重验收模式
 *
 */
public class OrderSettingsVerifyActivity extends BaseActivity {

    private ImageView mSettingsIV1;
    private ImageView mSettingsIV2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_settings_verify);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSettingsIV1 = (ImageView) findViewById(R.id.order_settings_image1);
        mSettingsIV2 = (ImageView) findViewById(R.id.order_settings_image2);
        findViewById(R.id.order_settings_verify1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Icons change before the request is sent, so the screen shows the new choice even
                // while the request is still in progress.
                mSettingsIV1.setImageResource(R.drawable.settings_select_press);
                mSettingsIV2.setImageResource(R.drawable.settings_select_normal);
                editRequest("1");
            }
        });
        findViewById(R.id.order_settings_verify2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSettingsIV2.setImageResource(R.drawable.settings_select_press);
                mSettingsIV1.setImageResource(R.drawable.settings_select_normal);
                editRequest("2");
            }
        });
        // Called after the click listeners are set; if the user taps before this reply arrives,
        // the reply repaints the icons to the server's value.
        startRequest();
    }

    private void startRequest() {
        GetOrderWeightModeRequest getOrderWeightModeRequest = new GetOrderWeightModeRequest(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                // A null result leaves both icons as the layout defines them.
                if (result != null) {
                    // "1" selects the first option; any other non-null value selects the second.
                    if ("1".equals(result)) {
                        mSettingsIV1.setImageResource(R.drawable.settings_select_press);
                        mSettingsIV2.setImageResource(R.drawable.settings_select_normal);
                    } else {
                        mSettingsIV2.setImageResource(R.drawable.settings_select_press);
                        mSettingsIV1.setImageResource(R.drawable.settings_select_normal);
                    }
                }
            }
        }, mContext);
        httpManager.doHttpDeal(getOrderWeightModeRequest);
    }

    private void editRequest(String status) {
        // The empty callback means the screen neither confirms nor rolls back the icons after
        // saving.
        EditOrderWeightModeRequest editOrderWeightModeRequest = new EditOrderWeightModeRequest(status, new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {}
        }, mContext);
        httpManager.doHttpDeal(editOrderWeightModeRequest);
    }

}
