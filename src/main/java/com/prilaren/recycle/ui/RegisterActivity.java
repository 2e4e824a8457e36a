/*
 * Handles sign-up: checks the phone, name, password, confirmation, verification code and agreement
 * checkbox, then sends one register request and closes the screen on a non-null reply. The code
 * button sends a code request for the phone number and then counts down for 60 seconds, driven by
 * delayed messages on mHandler. Three boolean flags track the password visibility toggles and the
 * agreement checkbox, and each tap flips both the flag and the icon.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.VerifyCode;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.GetCodeRequest;
import com.prilaren.recycle.request.RegisterRequest;
import com.prilaren.recycle.utils.ChineseCharFilter;
import com.prilaren.recycle.utils.SpaceFilter;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPhoneET, mPasswordET, mConfirmET, mCodeET, mNameET;
    private ImageView mBackIV, mSelectIV, mPasswordIV, mConfirmIV;
    private TextView mCodeTV, mAgreementTV, mRegisterTV, mLoginTV;

    /**
     * isAgree starts true, so the checkbox begins ticked and one tap clears it.
     */
    private boolean isAgree = true, isShowPassword = false, isShowConfirm = false;

    /**
     * Seconds left before the code button comes back; reset to 60 on each code request.
     */
    private int count = 60;
    /**
     * Each message with what == 0 lowers count by one, then either shows the remaining seconds and
     * posts another message one second later, or re-enables the button. Starting at 60, the first
     * tick shows 59, and after 60 ticks count reaches 0 and the button reads its default text
     * again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                count--;
                if (count > 0) {
                    mCodeTV.setText(count + "s后再次获取");
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    mCodeTV.setEnabled(true);
                    mCodeTV.setText("获取验证码");
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mCodeTV = (TextView) findViewById(R.id.get_code);
        mCodeTV.setOnClickListener(this);
        mRegisterTV = (TextView) findViewById(R.id.register_button);
        mRegisterTV.setOnClickListener(this);
        mLoginTV = (TextView) findViewById(R.id.login_button);
        mLoginTV.setOnClickListener(this);
        mPhoneET = (EditText) findViewById(R.id.register_phone);
        mPasswordET = (EditText) findViewById(R.id.register_password);
        mConfirmET = (EditText) findViewById(R.id.confirm_password);
        mCodeET = (EditText) findViewById(R.id.register_code);
        mNameET = (EditText) findViewById(R.id.register_name);
        mAgreementTV = (TextView) findViewById(R.id.user_agreement);
        mAgreementTV.setOnClickListener(this);
        mSelectIV = (ImageView) findViewById(R.id.select_image);
        mSelectIV.setOnClickListener(this);
        mPasswordIV = (ImageView) findViewById(R.id.register_password_show);
        mPasswordIV.setOnClickListener(this);
        mConfirmIV = (ImageView) findViewById(R.id.confirm_password_show);
        mConfirmIV.setOnClickListener(this);
        // The phone field is capped at 11 characters and the name field at 15, each after its
        // custom filter.
        mPhoneET.setFilters(new InputFilter[]{
                new SpaceFilter(), new InputFilter.LengthFilter(11)
        });
        mNameET.setFilters(new InputFilter[]{
                new ChineseCharFilter(), new InputFilter.LengthFilter(15)
        });
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.confirm_password_show:
                // Toggles between plain and masked display of the confirm field and swaps the icon
                // to match; the password field below uses the same pattern.
                if (!isShowConfirm) {
                    //如果选中，显示密码
                    mConfirmET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mConfirmIV.setImageResource(R.drawable.login_password_show);
                    isShowConfirm = true;
                } else {
                    //否则隐藏密码
                    mConfirmET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mConfirmIV.setImageResource(R.drawable.login_password);
                    isShowConfirm = false;
                }
                break;
            case R.id.get_code:
                String phone = mPhoneET.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    EplusyunAppState.getInstance().showToast("手机号不能为空");
                    return;
                }
                // The button is disabled before the request goes out, which blocks repeat taps; a
                // null reply or an error turns it back on.
                mCodeTV.setEnabled(false);
                count = 60;
                GetCodeRequest request = new GetCodeRequest(phone, "1", new HttpOnNextListener<VerifyCode>() {
                    @Override
                    public void onNext(VerifyCode data) {
                        if (data != null) {
                            EplusyunAppState.getInstance().showToast("验证码发送成功");
                            // The countdown starts only after the server acknowledges, with count
                            // already 60, so the first tick one second later shows 59.
                            mCodeTV.setText(count + "s后再次获取");
                            mHandler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            mCodeTV.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable b) {
                        super.onError(b);
                        mCodeTV.setEnabled(true);
                    }
                }, RegisterActivity.this);
                httpManager.doHttpDeal(request);
                break;
            case R.id.login_button:
                finish();
                break;
            case R.id.register_button:
                // Checks run in a fixed order: phone, name, password present, password length,
                // code, confirmation match, agreement. The first failure shows a toast and stops
                // the submit.
                phone = mPhoneET.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    EplusyunAppState.getInstance().showToast("手机号不能为空");
                    return;
                }
                String name = mNameET.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    EplusyunAppState.getInstance().showToast("名称不能为空");
                    return;
                }
                String password = mPasswordET.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    EplusyunAppState.getInstance().showToast("密码不能为空");
                    return;
                }
                // The length is checked after trimming. For example, " abc12 " becomes "abc12", 5
                // characters, and is rejected, while 6 through 20 characters pass.
                if (password.length() < 6 || password.length() > 20) {
                    EplusyunAppState.getInstance().showToast("密码长度为6-20,当前不符合要求");
                    return;
                }
                String code = mCodeET.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    EplusyunAppState.getInstance().showToast("验证码不能为空");
                    return;
                }
                String confrim = mConfirmET.getText().toString().trim();
                // Both values are trimmed before comparing, so surrounding spaces do not cause a
                // mismatch.
                if (!password.equals(confrim)) {
                    EplusyunAppState.getInstance().showToast("两次密码输入不一致");
                    return;
                }
                if (!isAgree) {
                    EplusyunAppState.getInstance().showToast("请勾选同意用户服务协议");
                    return;
                }
                RegisterRequest registerRequest = new RegisterRequest(phone,
                        password, code, name,
                        new HttpOnNextListener() {
                            @Override
                            public void onNext(Object data) {
                                // A null reply keeps the screen open so the user can fix the input
                                // and try again.
                                if (data != null) {
                                    EplusyunAppState.getInstance().showToast("注册成功,请登录");
                                    RegisterActivity.this.finish();
                                }
                            }
                        },
                        RegisterActivity.this);
                httpManager.doHttpDeal(registerRequest);
                break;
            case R.id.register_password_show:
                if (!isShowPassword) {
                    //如果选中，显示密码
                    mPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPasswordIV.setImageResource(R.drawable.login_password_show);
                    isShowPassword = true;
                } else {
                    //否则隐藏密码
                    mPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPasswordIV.setImageResource(R.drawable.login_password);
                    isShowPassword = false;
                }
                break;
            case R.id.select_image:
                // Flips the agreement flag and swaps between the normal and pressed checkbox
                // images; registration is refused while the flag is false.
                if (isAgree) {
                    isAgree = false;
                    mSelectIV.setImageResource(R.drawable.base_select_noraml);
                } else {
                    isAgree = true;
                    mSelectIV.setImageResource(R.drawable.base_select_press);
                }
                break;
            case R.id.user_agreement:
                startActivity(new Intent(mContext, UserAgreementActivity.class));
                break;
        }
    }
}
