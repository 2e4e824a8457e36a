/*
 * Shows a QR code for the logged-in user and waits for an MQTT push saying the code was used. With
 * an "order" extra the code is generated locally from the user's code and the order number.
 * Without it, the user's stored QR image is loaded by URL. The activity registers as an
 * MqttListener in onCreate and unregisters in onDestroy, so onReceive runs only during that span.
 * A successful message is spoken aloud, opens a weighing or order-detail screen and closes this
 * one.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.PushMessage;
import com.prilaren.recycle.bean.QrcodeMessage;
import com.prilaren.recycle.mqtt.MqttListener;
import com.prilaren.recycle.service.MqttService;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.utils.ZXingUtils;
import com.google.gson.Gson;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

public class QRCodeActivity extends BaseActivity implements MqttListener{


    private ImageView mCodeIV;

    private String order;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrcode);
        mCodeIV = (ImageView)findViewById(R.id.user_qrcode);
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        order = getIntent().getStringExtra("order");
        if(!TextUtils.isEmpty(order)) {
            // The bitmap is square and 100 px narrower than the display; a 1080 px display gives
            // 980 × 980.
            int width = Utils.getDisplayWidth(mContext) - 100;
            // The payload is a plain concatenation. User code "U7" and order "A1" give
            // "002U7ordernoA1".
            Bitmap bm = ZXingUtils.createQRImage("002" + loginUser.getCode() + "orderno" + order, width, width);
            mCodeIV.setImageBitmap(bm);
        } else {
            String url = BuildConfig.FILE_DOWNLOAD_URL + loginUser.getQrCode();
            // Without an order, the user's stored QR image path is loaded into the same ImageView
            // through the app state's image helper.
            EplusyunAppState.getInstance().getGlide(url, 0.2F, mCodeIV);
        }
        // Registration is paired with removal in onDestroy, so the service does not keep calling a
        // destroyed activity.
        MqttService.addMqttListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MqttService.removeMqttListener(this);
    }

    /**
     * Only onReceive reacts to the service; the other callbacks do nothing here.
     */
    @Override
    public void onSendSucc() {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onReceive(String topic, String msg) {
        // Empty messages are ignored before any parsing.
        if(!TextUtils.isEmpty(msg)) {
            Log.i("qrcode_debug", msg);
            Gson gson = new Gson();
            PushMessage pushMessage = gson.fromJson(msg, PushMessage.class);
            if(pushMessage != null && pushMessage.getMessage() != null) {
                // The payload is JSON nested inside JSON. The inner message string of the outer
                // PushMessage is parsed again as a QrcodeMessage.
                QrcodeMessage qrcodeMessage = gson.fromJson(pushMessage.getMessage().getMessage(), QrcodeMessage.class);
                if (qrcodeMessage != null) {
                    // The show message is spoken whether or not the result succeeded. The
                    // synthesizer listener only logs progress.
                    EplusyunAppState.getInstance().startTts(qrcodeMessage.getShowMessage(), new SynthesizerListener() {
                        @Override
                        public void onSpeakBegin() {
                            Log.i("qrcode_debug", "speak begin");
                        }

                        @Override
                        public void onBufferProgress(int i, int i1, int i2, String s) {
                            Log.i("qrcode_debug", "speak buffer:" + s);
                        }

                        @Override
                        public void onSpeakPaused() {
                            Log.i("qrcode_debug", "speak pause");
                        }

                        @Override
                        public void onSpeakResumed() {
                            Log.i("qrcode_debug", "speak resume");
                        }

                        @Override
                        public void onSpeakProgress(int i, int i1, int i2) {
                            Log.i("qrcode_debug", "speak progress");
                        }

                        @Override
                        public void onCompleted(SpeechError speechError) {
                            Log.i("qrcode_debug", "speak completed");
                        }

                        @Override
                        public void onEvent(int i, int i1, int i2, Bundle bundle) {
                            Log.i("qrcode_debug", "speak event");
                        }
                    });

                    // Only a success moves on. A failure is spoken and the QR screen stays open.
                    if(qrcodeMessage.getIsSuccess()) {
                        boolean isSupplier = true;
                        // The user counts as supplier unless the flag is exactly "1".
                        if("1".equals(qrcodeMessage.getIsSameDemandSupplier())) {
                            isSupplier = false;
                        }
                        // Branch order matters. Weigh mode "2" wins over wType, and only this
                        // branch forwards weighMode to VerifyWeightActivity.
                        if("2".equals(qrcodeMessage.getWeighMode())) {
                            Intent intent = new Intent(mContext, VerifyWeightActivity.class);
                            intent.putExtra("order", qrcodeMessage.getOrderNo());
                            intent.putExtra("isSupplier", isSupplier);
                            intent.putExtra("weighMode", qrcodeMessage.getWeighMode());
                            startActivity(intent);
                            finish();
                        }else if("0".equals(qrcodeMessage.getwType())) {
                            Intent intent = new Intent(mContext, VerifyWeightActivity.class);
                            intent.putExtra("order", qrcodeMessage.getOrderNo());
                            intent.putExtra("isSupplier", isSupplier);
                            startActivity(intent);
                            finish();
                        } else {
                            // Any other success opens the order detail with isShow false. Every
                            // branch finishes this screen, so back does not return to a used code.
                            Intent intent = new Intent(mContext, PurchaseOrderDetailActivity.class);
                            intent.putExtra("order", qrcodeMessage.getOrderNo());
                            intent.putExtra("isShow", false);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLost() {

    }

    @Override
    public void onFail() {

    }
}
