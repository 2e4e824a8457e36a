/*
 * Runs a two-step phone-number change for the logged-in user. In step one the user enters the new
 * number and the screen requests an SMS code for it. In step two the user enters the code, which
 * is checked before the change itself is submitted. Both steps share one layout: onClick swaps
 * which of the two LinearLayouts is visible and records the current step in type, which the back
 * button reads to decide whether to step back or finish. A Handler drives a 60-second resend
 * countdown on the send-code button through the shared count field. After a successful change the
 * stored user info is cleared and the user is sent to a fresh login screen.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.VerifyCode;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.CheckCodeRequest;
import com.prilaren.recycle.request.GetCodeRequest;
import com.prilaren.recycle.request.ModifyPhoneRequest;
import com.prilaren.recycle.utils.SPUtils;

public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIV;
    private TextView mTitleTV;
    private TextView mNextBtn;
    private TextView mSendBtn;
    private EditText mPhoneET;
    private EditText mCodeET;

    private LinearLayout mPhoneLayout;
    private LinearLayout mCodeLayout;
    // 0: entering the new phone number, 1: entering the verification code
    private int type = 0;
    private TextView mPhoneTV;
    private TextView mCodeTV;
    private TextView mSubmitBtn;

    /**
     * Seconds left before another code can be requested; set to 60 before each countdown starts
     * and decremented by mHandler.
     */
    private int count = 60;
    /**
     * New number captured once step one passes validation; the resend, code check and final change
     * requests all reuse it, so it must be set before step two can be reached.
     */
    private String phone = "";

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mTitleTV = (TextView) findViewById(R.id.title_text);
        mNextBtn = (TextView) findViewById(R.id.send_button);
        mNextBtn.setOnClickListener(this);
        mSendBtn = (TextView) findViewById(R.id.send_code_button);
        mSendBtn.setOnClickListener(this);

        mPhoneET = (EditText) findViewById(R.id.phone_edit);
        mCodeET = (EditText) findViewById(R.id.code_edit);

        mPhoneLayout = (LinearLayout) findViewById(R.id.modify_phone_layout);
        mCodeLayout = (LinearLayout) findViewById(R.id.send_code_layout);
        mPhoneTV = (TextView) findViewById(R.id.phone_text);
        mCodeTV = (TextView) findViewById(R.id.send_phone_text);
        mSubmitBtn = (TextView) findViewById(R.id.submit_button);
        mSubmitBtn.setOnClickListener(this);

        // Shows the current number, the same value step one compares the new input against.
        mPhoneTV.setText(loginUser.getPhone());
    }


    // Counts down the resend button once per second
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message 0 takes one second off. With count starting at 60, the label reads 60s,
            // 59s and so on down to 1s. The message that brings count to 0 re-enables the button
            // and restores its label instead of scheduling another tick, so the button stays
            // disabled for about 60 seconds.
            if (msg.what == 0) {
                count--;
                if (count > 0) {
                    mSendBtn.setText(count + "s后再次获取");
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    mSendBtn.setEnabled(true);
                    mSendBtn.setText("获取验证码");
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks so handleMessage does not run against this activity's
        // views after it is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // In step two, back returns to the number form instead of closing the screen: the
                // code layout is hidden, the next button is shown again and type goes back to 0.
                if (type == 0) {
                    finish();
                } else {
                    type = 0;
                    mPhoneLayout.setVisibility(View.VISIBLE);
                    mCodeLayout.setVisibility(View.GONE);
                    mTitleTV.setText("更换手机号");
                    mNextBtn.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.send_button:
                phone = mPhoneET.getText().toString().trim();
                // Empty input, and a number equal to the current one, are rejected with a toast
                // before any request is sent.
                if (!TextUtils.isEmpty(phone)) {
                    if (phone.equals(loginUser.getPhone())) {
                        EplusyunAppState.getInstance().showToast("新手机号码与当前手机号相同");
                    } else {
                        GetCodeRequest request = new GetCodeRequest(phone, "6", new HttpOnNextListener<VerifyCode>() {
                            @Override
                            public void onNext(VerifyCode o) {
                                // Only a non-null response moves the screen to step two; a null
                                // one leaves the form in place and the send-code button enabled.
                                if (o != null) {
                                    mPhoneLayout.setVisibility(View.GONE);
                                    mCodeLayout.setVisibility(View.VISIBLE);
                                    mTitleTV.setText("填写验证码");
                                    mNextBtn.setVisibility(View.GONE);
                                    type = 1;
                                    mCodeTV.setText(phone);
                                    mSendBtn.setEnabled(false);
                                    count = 60;
                                    EplusyunAppState.getInstance().showToast("验证码发送成功");
                                    mSendBtn.setText(count + "s后再次获取");
                                    // Clearing any queued tick before posting a new one keeps a
                                    // single countdown chain; two chains would each decrement
                                    // count, and the label would drop two seconds per second.
                                    mHandler.removeMessages(0);
                                    mHandler.sendEmptyMessageDelayed(0, 1000);
                                } else {
                                    mSendBtn.setEnabled(true);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                mSendBtn.setEnabled(true);
                            }
                        }, this);
                        httpManager.doHttpDeal(request);
                    }
                } else {
                    EplusyunAppState.getInstance().showToast("请填写新手机号码");
                }
                break;
            case R.id.send_code_button:
                // Disabled at once so repeated taps cannot fire several requests; it is enabled
                // again on a null response or an error, or by the countdown when it runs out.
                mSendBtn.setEnabled(false);
                count = 60;
                GetCodeRequest request = new GetCodeRequest(phone, "6", new HttpOnNextListener<VerifyCode>() {
                    @Override
                    public void onNext(VerifyCode o) {
                        if (o != null) {
                            EplusyunAppState.getInstance().showToast("验证码发送成功");
                            mSendBtn.setText(count + "s后再次获取");
                            mHandler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            mSendBtn.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mSendBtn.setEnabled(true);
                    }
                }, this);
                httpManager.doHttpDeal(request);
                break;
            case R.id.submit_button:
                String code = mCodeET.getText().toString().trim();
                // The code is checked first, and the phone change is sent only if that check
                // returns a non-null result, so the two requests run strictly one after the other.
                if (!TextUtils.isEmpty(code)) {
                    CheckCodeRequest checkCodeRequest = new CheckCodeRequest(phone, code, "6", new HttpOnNextListener() {
                        @Override
                        public void onNext(Object o) {
                            if (o != null) {
                                ModifyPhoneRequest modifyPhoneRequest = new ModifyPhoneRequest(phone, new HttpOnNextListener() {
                                    @Override
                                    public void onNext(Object o) {
                                        if (o != null) {
                                            EplusyunAppState.getInstance().showToast("手机号码更换成功，请重新登录");
                                            // Clearing the stored user info and starting
                                            // LoginActivity with NEW_TASK and CLEAR_TASK removes
                                            // the existing activities of the task, so the user
                                            // must sign in again with the new number.
                                            SPUtils.putObject(mContext, "userInfo", null);
                                            Intent intent = new Intent(mContext, LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                }, mContext);
                                httpManager.doHttpDeal(modifyPhoneRequest);
                            }
                        }
                    }, this);
                    httpManager.doHttpDeal(checkCodeRequest);
                } else {
                    EplusyunAppState.getInstance().showToast("请填写短信验证码");
                }
                break;
        }
    }
}
