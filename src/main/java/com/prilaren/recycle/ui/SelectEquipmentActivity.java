/*
 * Menu of three device kinds. Each option opens EquipmentActivity with a String type extra "01",
 * "02" or "03" for weighing, video and print devices. Unlike the merchant chooser, this screen
 * stays open, so returning from EquipmentActivity lands back here.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.prilaren.recycle.R;

/**
 * Description:选择设备类型
 *
 */
public class SelectEquipmentActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_equipment);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.select_equipment_weight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(mContext,EquipmentActivity.class);
                // Codes are zero-padded two-character strings, so the receiver gets "01" rather
                // than "1".
                intent.putExtra("type","01");
                startActivity(intent);
            }
        });

        findViewById(R.id.select_equipment_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(mContext,EquipmentActivity.class);
                intent.putExtra("type","02");
                startActivity(intent);
            }
        });

        findViewById(R.id.select_equipment_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(mContext,EquipmentActivity.class);
                intent.putExtra("type","03");
                startActivity(intent);
            }
        });

    }
}
