/*
 * Signs a user in with a phone number and password. On start it fills in the last account, stops
 * the MQTT service if it is running, and loads a cached public key before fetching a fresh one
 * from the server. Login checks that the phone, the password and the key are all present, then
 * encrypts the password with that key through Utils.encrypt. A non-null reply stores the user data
 * and opens MainActivity as the only activity in the task. The other buttons toggle password
 * visibility or open registration and password recovery.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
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
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.GetPublicKeyRequest;
import com.prilaren.recycle.request.LoginRequest;
import com.prilaren.recycle.service.MqttService;
import com.prilaren.recycle.utils.SPUtils;
import com.prilaren.recycle.utils.SpaceFilter;
import com.prilaren.recycle.utils.Utils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIV,mPasswordIV;
    private TextView mLoginTV,mRegisterTV,mForgetTV;
    private EditText mPhoneET,mPasswordET;
    /**
     * True while the password shows as plain text; it flips on each tap of the eye icon.
     */
    private boolean isShow = false;
    /**
     * Public key used to encrypt the password; it stays empty until the cache or the server
     * supplies one.
     */
    private String pk = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mBackIV = (ImageView)findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mPasswordIV = (ImageView)findViewById(R.id.login_password_show);
        mPasswordIV.setOnClickListener(this);
        mLoginTV = (TextView)findViewById(R.id.login_button);
        mLoginTV.setOnClickListener(this);
        mPhoneET = (EditText)findViewById(R.id.login_phone);
        mPasswordET = (EditText)findViewById(R.id.login_password);
        mRegisterTV = (TextView)findViewById(R.id.register_button);
        mRegisterTV.setOnClickListener(this);
        mForgetTV = (TextView)findViewById(R.id.forget_button);
        mForgetTV.setOnClickListener(this);
        // Phone input passes through SpaceFilter and is capped at 11 characters.
        mPhoneET.setFilters(new InputFilter[]{new SpaceFilter(), new InputFilter.LengthFilter(11)});
        String account = SPUtils.getString(mContext,"account","");
        mPhoneET.setText(account);
        // Any running MQTT service is stopped while this screen opens; MainActivity.onResume
        // starts it again once user info is stored.
        if(EplusyunAppState.getInstance().isMqttServiceRun()){
            stopService(new Intent(mContext,MqttService.class));
        }
        // The cached value may be null; the TextUtils.isEmpty check at login treats null the same
        // as empty.
        pk = (String) EplusyunAppState.getInstance().readObject("publicKey");
        getPKRequest();
    }

    private void getPKRequest(){
        GetPublicKeyRequest request = new GetPublicKeyRequest(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String obj) {
                if(obj != null){
                    // A non-null reply replaces the key both in memory and in the app-state cache,
                    // overwriting the value read in onCreate.
                    pk = obj;
                    EplusyunAppState.getInstance().saveObject(obj,"publicKey");
                }
            }
        },this);
        httpManager.doHttpDeal(request);
    }
    private void startLoginRequest(){
        // Both inputs are trimmed, so spaces at either end of the password are not encrypted or
        // sent.
        final String account = mPhoneET.getText().toString().trim();
        if(TextUtils.isEmpty(account)){
            EplusyunAppState.getInstance().showToast("手机号不能为空");
            return;
        }
        String password = mPasswordET.getText().toString().trim();
        if(TextUtils.isEmpty(password)){
            EplusyunAppState.getInstance().showToast("密码不能为空");
            return;
        }
        // Blocks login when neither the cache nor the server has supplied a key, and asks the user
        // to restart the app.
        if(TextUtils.isEmpty(pk)){
            EplusyunAppState.getInstance().showToast("密钥获取失败,请退出应用重试");
            return;
        }
        String mac = Utils.encrypt(password, pk);
        LoginRequest request = new LoginRequest(account,mac, new HttpOnNextListener<UserInfo>() {
            @Override
            public void onNext(UserInfo obj) {
                if(obj != null){
                    // Saves the full user object, the account used to fill in the phone field next
                    // time, and the order configuration value under "orderConfigMoney".
                    SPUtils.putObject(mContext, "userInfo", obj);
                    SPUtils.putString(mContext,"account",account);
                    SPUtils.putString(mContext,"orderConfigMoney",obj.getOrderConfigureSet());
                    EplusyunAppState.getInstance().showToast(obj.getUserName() + "登录成功");
                    Intent intent = new Intent(mContext, MainActivity.class);
                    // CLEAR_TASK together with NEW_TASK removes every activity in the task, so
                    // Back from MainActivity does not return to this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        },this);
        httpManager.doHttpDeal(request);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_password_show:
                // HideReturnsTransformationMethod shows the text plainly,
                // PasswordTransformationMethod masks it again, and the icon changes with the
                // state.
                if(!isShow){
                    mPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPasswordIV.setImageResource(R.drawable.login_password_show);
                    isShow = true;
                }else{
                    mPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                   mPasswordIV.setImageResource(R.drawable.login_password);
                    isShow = false;
                }
                break;
            case R.id.register_button:
                startActivity(new Intent(mContext,RegisterActivity.class));
                break;
            case R.id.back_button:
                finish();
                break;
            case R.id.forget_button:
                startActivity(new Intent(mContext,ForgetPasswordActivity.class));
                break;
            case R.id.login_button:
                startLoginRequest();
                break;
        }
    }





}
