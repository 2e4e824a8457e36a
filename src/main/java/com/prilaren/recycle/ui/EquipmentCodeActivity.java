/*
 * Shows the QR code of a weighing equipment. The caller passes the equipment's QR code text in the
 * "qrcode" extra, and the image is drawn from it with ZXingUtils, square and 100 px narrower than
 * the display like the order code in QRCodeActivity. Without a text a toast says so and the image
 * stays empty.
 */
package com.prilaren.recycle.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.utils.ZXingUtils;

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
        int width = Utils.getDisplayWidth(mContext) - 100;
        Bitmap bm = ZXingUtils.createQRImage(path, width, width);
        mCodeIV.setImageBitmap(bm);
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
