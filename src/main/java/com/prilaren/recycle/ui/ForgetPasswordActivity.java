/*
 * Runs a two-step password reset. The user requests a verification code for a phone number and
 * checks it, then sets a new password that is encrypted with a server public key before it is
 * sent. The key is loaded from cache in onCreate or fetched with GetPublicKeyRequest into pk, and
 * the final step needs it. A successful code check hides the phone step, shows the password step
 * and swaps the tab indicators. While mHandler counts down once per second the code button stays
 * disabled, and it is re-enabled at zero.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.VerifyCode;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.CheckCodeRequest;
import com.prilaren.recycle.request.GetCodeRequest;
import com.prilaren.recycle.request.GetPublicKeyRequest;
import com.prilaren.recycle.request.ModifyPasswordRequest;
import com.prilaren.recycle.utils.Utils;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBackIV;
    private LinearLayout mPhoneLayout;
    private LinearLayout mPasswordLayout;
    private View mPhoneView;
    private TextView mPhoneTV;
    private View mPasswordView;
    private TextView mPasswordTV;
    private TextView mCheckBtn;
    private TextView mCodeBtn;
    private TextView mSetBtn;
    private EditText mPhoneET;
    private EditText mCodeET;
    private EditText mPasswordET;
    private EditText mConfirmET;

    /**
     * Seconds left in the resend countdown; reset to 60 on each code request and decremented by
     * mHandler.
     */
    private int count = 60;
    /**
     * Public key used to encrypt the new password; while it is empty the final step refuses to
     * submit.
     */
    private String pk="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        mCheckBtn= (TextView) findViewById(R.id.check_code_button);
        mCheckBtn.setOnClickListener(this);
        mBackIV= (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mPhoneLayout= (LinearLayout) findViewById(R.id.check_phone_layout);
        mPasswordLayout= (LinearLayout) findViewById(R.id.set_password_layout);
        mPhoneView=findViewById(R.id.phone_view);
        mPhoneTV= (TextView) findViewById(R.id.phone_text);
        mPasswordView=findViewById(R.id.password_view);
        mPasswordTV= (TextView) findViewById(R.id.password_text);
        mCodeBtn= (TextView) findViewById(R.id.code_button);
        mCodeBtn.setOnClickListener(this);
        mPhoneET= (EditText) findViewById(R.id.phone_edit);
        mCodeET= (EditText) findViewById(R.id.code_edit);
        mPasswordET= (EditText) findViewById(R.id.password_edit);
        mConfirmET= (EditText) findViewById(R.id.confirm_edit);
        mSetBtn= (TextView) findViewById(R.id.set_button);
        mSetBtn.setOnClickListener(this);

        // A cached key is reused unless isCacheDataFailure reports it stale for the given age
        // limit; an empty or missing cache always triggers a fetch.
        pk = (String) EplusyunAppState.getInstance().readObject("publicKey");
        if(TextUtils.isEmpty(pk)){
            getPKRequest();
        }else {
            if(EplusyunAppState.getInstance().isCacheDataFailure("publicKey",604800000)){
                getPKRequest();
            }
        }
    }

    /**
     * Replaces pk and the cache only on a non-null key; a failed fetch leaves pk as it was,
     * possibly empty.
     */
    private void getPKRequest(){
        GetPublicKeyRequest request = new GetPublicKeyRequest(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String key) {
                if(key!=null){
                    pk=key;
                    EplusyunAppState.getInstance().saveObject(key,"publicKey");
                }
            }
        } ,this);
        httpManager.doHttpDeal(request);
    }

    @Override
    public void onClick(View v) {
        String phone;

        switch (v.getId()){
            case R.id.back_button:finish();break;
            case R.id.check_code_button:
                phone=mPhoneET.getText().toString().trim();
                if(TextUtils.isEmpty(phone)){
                    EplusyunAppState.getInstance().showToast("手机号不能为空");
                    return;
                }
                String code=mCodeET.getText().toString().trim();
                if(TextUtils.isEmpty(code)){
                    EplusyunAppState.getInstance().showToast("验证码不能为空");
                    return;
                }
                // Only a non-null response advances to the password step; otherwise the phone step
                // stays visible.
                CheckCodeRequest request=new CheckCodeRequest(phone, code, "3", new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        if(o!=null){
                            mPasswordLayout.setVisibility(View.VISIBLE);
                            mPhoneLayout.setVisibility(View.GONE);
                            mPasswordTV.setTextColor(0xFF4E7AD3);
                            mPasswordView.setVisibility(View.VISIBLE);
                            mPhoneTV.setTextColor(0xFF1A1A1A);
                            mPhoneView.setVisibility(View.GONE);
                        }
                    }
                },this);
                httpManager.doHttpDeal(request);
                break;
            case R.id.code_button:
                phone=mPhoneET.getText().toString().trim();
                if(TextUtils.isEmpty(phone)){
                    EplusyunAppState.getInstance().showToast("手机号不能为空");
                    return;
                }
                // The button is disabled before the request and re-enabled on a null result or an
                // error; on success it stays disabled until the countdown reaches zero.
                mCodeBtn.setEnabled(false);
                count=60;
                GetCodeRequest getCodeRequest=new GetCodeRequest(phone, "3", new HttpOnNextListener<VerifyCode>() {
                    @Override
                    public void onNext(VerifyCode verifyCode) {
                        if(verifyCode!=null){
                            EplusyunAppState.getInstance().showToast("验证码发送成功");
                            // Shows the full 60 first; the first delayed message then shows 59,
                            // and so on.
                            mCodeBtn.setText(count+"s后再次获取");
                            mHandler.sendEmptyMessageDelayed(0,1000);
                        }else {
                            mCodeBtn.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mCodeBtn.setEnabled(true);
                    }
                },this);
                httpManager.doHttpDeal(getCodeRequest);
                break;
            case R.id.set_button:
                // Phone and code are checked again because the hidden phone layout keeps its
                // values, and they are sent once more with the new password.
                phone=mPhoneET.getText().toString().trim();
                if(TextUtils.isEmpty(phone)){
                    EplusyunAppState.getInstance().showToast("手机号不能为空");
                    return;
                }
                code=mCodeET.getText().toString().trim();
                if(TextUtils.isEmpty(code)){
                    EplusyunAppState.getInstance().showToast("验证码不能为空");
                    return;
                }
                String password=mPasswordET.getText().toString().trim();
                if(TextUtils.isEmpty(password)){
                    EplusyunAppState.getInstance().showToast("密码不能为空");
                    return;
                }
                // Length is bounded after trimming: 5 characters fail, 6 through 20 pass, and 21
                // fail.
                if(password.length()<6||password.length()>20){
                    EplusyunAppState.getInstance().showToast("密码长度为6-20,当前不符合要求");
                    return;
                }
                if(!password.equals(mConfirmET.getText().toString().trim())){
                    EplusyunAppState.getInstance().showToast("两次密码不一致");
                    return;
                }
                // The key is checked after the field checks, so input errors are reported first;
                // without a key nothing is encrypted or sent.
                if(TextUtils.isEmpty(pk)){
                    EplusyunAppState.getInstance().showToast("密钥获取失败");
                    return;
                }
                // Only the encrypted password is sent; the confirmation field is used just for the
                // match check.
                ModifyPasswordRequest modifyPasswordRequest=new ModifyPasswordRequest(phone, code, Utils.encrypt(password,pk), "3", new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        if(o!=null){
                            EplusyunAppState.getInstance().showToast("密码找回成功，请重新登录");
                            finish();
                        }
                    }
                },this);
                httpManager.doHttpDeal(modifyPasswordRequest);
                break;
        }
    }

    /**
     * Created while the activity is built on the UI thread, so the countdown updates the button on
     * that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each tick lowers count, then reschedules itself one second later while count
                    // is above zero; starting from 60, sixty ticks reach 0, which re-enables the
                    // button and restores its label.
                    count--;
                    if(count>0){
                        mCodeBtn.setText(count+"s后再次获取");
                        mHandler.sendEmptyMessageDelayed(0,1000);
                    }else {
                        mCodeBtn.setEnabled(true);
                        mCodeBtn.setText("获取验证码");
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
