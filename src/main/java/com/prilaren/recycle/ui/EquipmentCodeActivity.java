/*
 * Shows the QR code image of a weighing equipment. The caller passes the equipment's QR code file
 * path in the "qrcode" extra, a path on the file server, and the image is loaded from there like
 * the user's own QR image in QRCodeActivity. Without a path a toast says so and the image stays
 * empty.
 */
package com.prilaren.recycle.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;

/**
 * 设备二维码页面
 */
public class EquipmentCodeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIV;
    private ImageView mCodeIV;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_code);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mCodeIV = (ImageView) findViewById(R.id.equipment_qrcode);

        String path = getIntent().getStringExtra("qrcode");
        if (TextUtils.isEmpty(path)) {
            EplusyunAppState.getInstance().showToast("设备二维码不存在");
            return;
        }
        EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL + path, 0.2F, mCodeIV);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
        }
    }
}
