/*
 * Screen for adding a merchant. The user enters a name, a phone number and, unless the skip toggle
 * is on, an SMS verification code, then submits a register request. The send-code button starts a
 * request. When it returns a non-null result, the button stays disabled through a 60-second
 * countdown, driven by mHandler posting message 0 once a second. isSkip is shared by the toggle,
 * the confirm-branch validation and DiyRegisterRequest, so the code input and send button are
 * hidden exactly while it is true. A successful registration posts MessageEvent id 4 on the
 * default EventBus and closes the screen.
 */
package com.prilaren.recycle.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.VerifyCode;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.DiyRegisterRequest;
import com.prilaren.recycle.request.GetCodeRequest;
import com.prilaren.recycle.utils.ChineseCharFilter;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述:添加商户的类
 */
public class MerchantAddActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIV;
    private EditText mPhoneET;
    private EditText mCodeET;
    private EditText mNameET;
    private TextView mCodeTV;
    private TextView mConfirmBtn;

    private LinearLayout mSelectLayout;
    private ImageView mSelectIV;

    /**
     * True while the code step is skipped. It is flipped by the skip layout and passed to
     * DiyRegisterRequest along with the code text, which may then be empty.
     */
    private boolean isSkip = false;
    /**
     * Seconds left in the resend countdown. It is reset to 60 on every send attempt and
     * decremented only by mHandler.
     */
    private int count = 60;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_add);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mCodeTV = (TextView) findViewById(R.id.send_code_button);
        mCodeTV.setOnClickListener(this);
        mConfirmBtn = (TextView) findViewById(R.id.confirm_button);
        mConfirmBtn.setOnClickListener(this);

        mNameET = (EditText) findViewById(R.id.merchant_name_text);
        mPhoneET = (EditText) findViewById(R.id.merchant_phone_text);
        mCodeET = (EditText) findViewById(R.id.merchant_code_text);

        mSelectLayout = (LinearLayout) findViewById(R.id.skip_code_layout);
        mSelectLayout.setOnClickListener(this);
        mSelectIV = (ImageView) findViewById(R.id.skip_code_image);

        // Filters run in array order: input first passes through ChineseCharFilter, then the
        // result is capped at 10 characters.
        mNameET.setFilters(new InputFilter[] { new ChineseCharFilter(), new InputFilter.LengthFilter(10) });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.skip_code_layout:
                // Each tap flips isSkip. GONE removes the code input and send button from layout,
                // so the form collapses rather than leaving a blank gap.
                if (isSkip) {
                    isSkip = false;
                    mSelectIV.setImageResource(R.drawable.base_select_noraml);
                    mCodeET.setVisibility(View.VISIBLE);
                    mCodeTV.setVisibility(View.VISIBLE);
                } else {
                    isSkip = true;
                    mSelectIV.setImageResource(R.drawable.base_select_press);
                    mCodeET.setVisibility(View.GONE);
                    mCodeTV.setVisibility(View.GONE);
                }
                break;
            case R.id.send_code_button:
                String phoneText = mPhoneET.getText().toString().trim();
                if (TextUtils.isEmpty(phoneText)) {
                    EplusyunAppState.getInstance().showToast("手机号不能为空");
                } else {
                    // Disabled before the request so repeated taps cannot send several codes at
                    // once; each failure path below enables it again.
                    mCodeTV.setEnabled(false);
                    // Reset here rather than in the callback, so a countdown that already reached
                    // 0 restarts from 60.
                    count = 60;
                    GetCodeRequest request = new GetCodeRequest(phoneText, "1", new HttpOnNextListener<VerifyCode>() {
                        @Override
                        public void onNext(VerifyCode code) {
                            if (code != null) {
                                EplusyunAppState.getInstance().showToast("验证码发送成功");
                                // The first label reads 60s; the first handler tick one second
                                // later decrements it to 59.
                                mCodeTV.setText(count + "s后再次获取");
                                mHandler.sendEmptyMessageDelayed(0, 1000);
                            } else {
                                // A null result counts as failure, so the button is usable again
                                // and no countdown is started.
                                mCodeTV.setEnabled(true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Re-enabled after an error so the user can retry immediately instead
                            // of waiting out a countdown that never started.
                            mCodeTV.setEnabled(true);
                        }
                    }, this);
                    httpManager.doHttpDeal(request);
                }
                break;
            case R.id.confirm_button:
                // Checks run in the order name, phone, code and stop at the first empty trimmed
                // field with a toast. The code is required only when isSkip is false.
                String nameText = mNameET.getText().toString().trim();
                if (TextUtils.isEmpty(nameText)) {
                    EplusyunAppState.getInstance().showToast("用户名不能为空");
                    return;
                }
                String phone = mPhoneET.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    EplusyunAppState.getInstance().showToast("手机号不能为空");
                    return;
                }
                String code = mCodeET.getText().toString().trim();
                if (!isSkip) {
                    if (TextUtils.isEmpty(code)) {
                        EplusyunAppState.getInstance().showToast("验证码不能为空");
                        return;
                    }
                }

                // The raw listener type makes the result a plain Object, and only a non-null value
                // is treated as success.
                DiyRegisterRequest request = new DiyRegisterRequest(phone, isSkip, code, nameText, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object result) {
                        if (result != null) {
                            // Subscribers of the default EventBus receive event id 4 before this
                            // screen finishes.
                            MessageEvent event = new MessageEvent();
                            event.setEventId(4);
                            EventBus.getDefault().post(event);
                            EplusyunAppState.getInstance().showToast("商户新增成功");
                            finish();
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(request);
                break;
        }
    }

    /**
     * Runs the resend countdown on the main thread. Each message 0 decrements count and reposts
     * itself one second later until count reaches 0, then restores the label and enables the
     * button. Example: starting at 60, after 59 ticks count is 1; the 60th tick makes it 0 and
     * ends the loop, about 60 seconds after the send succeeded.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    count--;
                    if (count > 0) {
                        mCodeTV.setText(count + "s后再次获取");
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        mCodeTV.setEnabled(true);
                        mCodeTV.setText("获取验证码");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
