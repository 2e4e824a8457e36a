/*
 * Shows a weight reading passed in through the Intent and, on confirmation, submits it with
 * BindEquipmentRequest. The Intent supplies the weight type, value, demand id, attachment id,
 * equipment number and order number. onCreate displays the type and value, and onClick handles
 * back, cancel and confirm. When the bind reply arrives, the screen finishes, opens the next
 * screen for the returned order, posts a MessageEvent, and reports the elapsed time through
 * UpdateRequstDurationRequest, using the same key string that was sent with the bind.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.BindResultBean;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.BindEquipmentRequest;
import com.prilaren.recycle.request.UpdateRequstDurationRequest;

import org.greenrobot.eventbus.EventBus;

/**
 * One click listener serves all three buttons and dispatches on the view id.
 */
public class WeightResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIV;
    private TextView mTypeTV;
    private TextView mResultTV;
    private TextView mConfirmBtn;
    private TextView mCansleBtn;

    // 带过来
    private String type; // 类型 0 毛重 1皮重
    private String weight;
    private String demandId;
    private String fileId;
    private String equipNo;
    private String orderNo;
    /**
     * Set on each confirm click and read again when the reply arrives, so the reported duration is
     * measured from the most recent click.
     */
    private long startTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_result);

        type = getIntent().getStringExtra("type"); // 类型
        weight = getIntent().getStringExtra("weight"); // 重量
        demandId = getIntent().getStringExtra("demand"); // 需求id
        fileId = getIntent().getStringExtra("file"); // 附件
        equipNo = getIntent().getStringExtra("equipment"); // 设备号
        orderNo = getIntent().getStringExtra("order"); // 订单号

        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mTypeTV = (TextView) findViewById(R.id.weight_type_text);
        mResultTV = (TextView) findViewById(R.id.weight_result_text);
        mConfirmBtn = (TextView) findViewById(R.id.confirm_button);
        mConfirmBtn.setOnClickListener(this);
        mCansleBtn = (TextView) findViewById(R.id.cancel_button);
        mCansleBtn.setOnClickListener(this);

        // Only type "0" shows 毛重; any other value, including a missing extra, shows 皮重.
        if ("0".equals(type)) {
            mTypeTV.setText("毛重");
        } else {
            mTypeTV.setText("皮重");
        }
        // A missing weight extra would display as "nullkg", because string concatenation turns
        // null into text.
        mResultTV.setText(weight + "kg");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.cancel_button:
                // 取消
                finish();
                break;
            case R.id.confirm_button:
                // Captured before the bind request is built, so the same instant feeds both the
                // key string and the later duration.
                startTime = System.currentTimeMillis();
                // The key is the user id followed directly by the millisecond timestamp as text.
                // For example, user id "12" at time 345 gives "12345". The bind request and the
                // duration report both carry this key.
                String time = loginUser.getUserId() + startTime;
                // The network type is read at click time and sent with the bind request.
                String network = EplusyunAppState.getInstance().getNetWorkType();

                HttpOnNextListener listener = new HttpOnNextListener<BindResultBean>() {
                    @Override
                    public void onNext(BindResultBean result) {
                        // A null reply does nothing: the screen stays open, and neither the event
                        // nor the duration report is sent.
                        if (result != null) {

                            // finish() only schedules closing, so the startActivity calls that
                            // follow still run from this context.
                            finish();

                            // isSupplier becomes false only when the order entity exists and its
                            // supplierId is empty; a missing order entity leaves it true.
                            boolean isSupplier = true;
                            if (result.getOrderEntity() != null && TextUtils.isEmpty(result.getOrderEntity().getSupplierId())) {
                                isSupplier = false;
                            }

                            // weighMode "2" always leads to VerifyWeightActivity. Otherwise the
                            // weight type decides: "0" goes to VerifyWeightActivity, and anything
                            // else goes to PurchaseOrderDetailActivity with isShow false.
                            if (result.getOrderEntity() != null && "2".equals(result.getOrderEntity().getWeighMode())) {
                                Intent intent = new Intent(mContext, VerifyWeightActivity.class);
                                intent.putExtra("order", result.getOrderNo());
                                intent.putExtra("isSupplier", isSupplier);
                                startActivity(intent);
                            } else {
                                if ("0".equals(type)) {// 毛重
                                    Intent intent = new Intent(mContext, VerifyWeightActivity.class);
                                    intent.putExtra("order", result.getOrderNo());
                                    intent.putExtra("isSupplier", isSupplier);
                                    startActivity(intent);
                                } else {// 皮重
                                    Intent intent = new Intent(mContext, PurchaseOrderDetailActivity.class);
                                    intent.putExtra("order", result.getOrderNo());
                                    intent.putExtra("isShow", false);
                                    startActivity(intent);
                                }
                            }

                            // 发送更新消息
                            MessageEvent event = new MessageEvent();
                            // Event id 7 is posted on the default EventBus for any subscriber
                            // registered for MessageEvent.
                            event.setEventId(7);
                            EventBus.getDefault().post(event);

                            // 更新接口请求时间
                            long endTime = System.currentTimeMillis();
                            // The duration runs from the click to this point, so it includes the
                            // network round trip plus the screen launches above.
                            long duration = endTime - startTime;
                            HttpOnNextListener durationListener = new HttpOnNextListener() {
                                @Override
                                public void onNext(Object result) {
                                    // 不用处理
                                }
                            };
                            // The reply to the duration report is ignored.
                            UpdateRequstDurationRequest durationRequest = new UpdateRequstDurationRequest(time, duration, durationListener, mContext);
                            httpManager.doHttpDeal(durationRequest);
                        }
                    }
                };

                // Passes the Intent extras unchanged, together with the key and network type; the
                // eighth argument is always an empty string.
                BindEquipmentRequest request = new BindEquipmentRequest(equipNo, type, fileId, weight, demandId, time, network, "", orderNo, listener, mContext);
                httpManager.doHttpDeal(request);
                break;
        }
    }
}
