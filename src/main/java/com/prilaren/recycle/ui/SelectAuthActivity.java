/*
 * Offers three merchant kinds. Picking one opens BusinessAuthActivity with a String type extra of
 * "1", "2" or "3" for company, factory or station, then closes this chooser. The back button
 * simply finishes.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.prilaren.recycle.R;

/**
 * Description:选择商家类型
 *
 */
public class SelectAuthActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_auth);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.select_auth_company).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(mContext,BusinessAuthActivity.class);
                // The value is put as a String, so it is stored as a String extra rather than an
                // int.
                intent.putExtra("type","1");
                startActivity(intent);
                // Finishing right after starting the next screen removes this chooser from the
                // back stack, so pressing back there skips it.
                finish();
            }
        });

        findViewById(R.id.select_auth_factory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(mContext,BusinessAuthActivity.class);
                intent.putExtra("type","2");
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.select_auth_station).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(mContext,BusinessAuthActivity.class);
                intent.putExtra("type","3");
                startActivity(intent);
                finish();
            }
        });

    }
}
