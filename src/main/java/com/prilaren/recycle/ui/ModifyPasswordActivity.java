/*
 * Changes the signed-in user's password. The verification code goes to the user's own phone, and
 * the new password is encrypted with the server public key before it is sent together with that
 * code. The key is loaded from cache in onCreate or fetched with GetPublicKeyRequest into pk. While
 * mHandler counts down once per second the code button stays disabled, and it is re-enabled at
 * zero.
 */
package com.prilaren.recycle.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.VerifyCode;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.GetCodeRequest;
import com.prilaren.recycle.request.GetPublicKeyRequest;
import com.prilaren.recycle.request.ModifyPasswordRequest;
import com.prilaren.recycle.utils.Utils;

/**
 * 修改密码页面
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIV;
    private TextView mPhoneTV;
    private TextView mCodeBtn;
    private TextView mSubmitBtn;
    private EditText mCodeET;
    private EditText mPasswordET;
    private EditText mConfirmET;

    /**
     * Seconds left in the resend countdown; reset to 60 on each code request.
     */
    private int count = 60;
    /**
     * Public key used to encrypt the new password; while it is empty nothing is submitted.
     */
    private String pk = "";
    /**
     * The signed-in user's phone, which receives the code and identifies the account.
     */
    private String phone = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mPhoneTV = (TextView) findViewById(R.id.phone_text);
        mCodeBtn = (TextView) findViewById(R.id.code_button);
        mCodeBtn.setOnClickListener(this);
        mCodeET = (EditText) findViewById(R.id.code_edit);
        mPasswordET = (EditText) findViewById(R.id.password_edit);
        mConfirmET = (EditText) findViewById(R.id.confirm_edit);
        mSubmitBtn = (TextView) findViewById(R.id.submit_button);
        mSubmitBtn.setOnClickListener(this);

        if (loginUser != null && loginUser.getPhone() != null) {
            phone = loginUser.getPhone();
        }
        mPhoneTV.setText(phone);

        // Same key cache rule as the forgotten-password screen: a missing or stale key is fetched.
        pk = (String) EplusyunAppState.getInstance().readObject("publicKey");
        if (TextUtils.isEmpty(pk)) {
            getPKRequest();
        } else {
            if (EplusyunAppState.getInstance().isCacheDataFailure("publicKey", 604800000)) {
                getPKRequest();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void getPKRequest() {
        GetPublicKeyRequest request = new GetPublicKeyRequest(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String key) {
                if (key != null) {
                    pk = key;
                    EplusyunAppState.getInstance().saveObject(key, "publicKey");
                }
            }
        }, this);
        httpManager.doHttpDeal(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.code_button:
                if (TextUtils.isEmpty(phone)) {
                    EplusyunAppState.getInstance().showToast("手机号不能为空");
                    return;
                }
                // Disabled before the request; re-enabled on a null result or an error, otherwise
                // when the countdown reaches zero.
                mCodeBtn.setEnabled(false);
                count = 60;
                GetCodeRequest getCodeRequest = new GetCodeRequest(phone, "3", new HttpOnNextListener<VerifyCode>() {
                    @Override
                    public void onNext(VerifyCode verifyCode) {
                        if (verifyCode != null) {
                            EplusyunAppState.getInstance().showToast("验证码发送成功");
                            mCodeBtn.setText(count + "s后再次获取");
                            mHandler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            mCodeBtn.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mCodeBtn.setEnabled(true);
                    }
                }, this);
                httpManager.doHttpDeal(getCodeRequest);
                break;
            case R.id.submit_button:
                if (TextUtils.isEmpty(phone)) {
                    EplusyunAppState.getInstance().showToast("手机号不能为空");
                    return;
                }
                String code = mCodeET.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    EplusyunAppState.getInstance().showToast("验证码不能为空");
                    return;
                }
                String password = mPasswordET.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    EplusyunAppState.getInstance().showToast("密码不能为空");
                    return;
                }
                if (password.length() < 6 || password.length() > 20) {
                    EplusyunAppState.getInstance().showToast("密码长度为6-20,当前不符合要求");
                    return;
                }
                if (!password.equals(mConfirmET.getText().toString().trim())) {
                    EplusyunAppState.getInstance().showToast("两次密码不一致");
                    return;
                }
                if (TextUtils.isEmpty(pk)) {
                    EplusyunAppState.getInstance().showToast("密钥获取失败");
                    return;
                }
                // The code is checked by the server together with the new password.
                ModifyPasswordRequest request = new ModifyPasswordRequest(phone, code, Utils.encrypt(password, pk), "3", new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        if (o != null) {
                            EplusyunAppState.getInstance().showToast("密码修改成功");
                            finish();
                        }
                    }
                }, this);
                httpManager.doHttpDeal(request);
                break;
        }
    }

    // Counts down the code button once per second
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                count--;
                if (count > 0) {
                    mCodeBtn.setText(count + "s后再次获取");
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    mCodeBtn.setEnabled(true);
                    mCodeBtn.setText("获取验证码");
                }
            }
        }
    };
}
