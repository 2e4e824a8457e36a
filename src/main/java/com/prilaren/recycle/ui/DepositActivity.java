/*
 * Lets the logged-in user withdraw part or all of their balance. The stored UserInfo fills the
 * name, bank and available-amount views, and each onResume refreshes it from the server and saves
 * it back. Tapping the deposit button checks the typed amount against the balance, then opens a
 * dialog that requests an SMS code for the real-name phone and runs a one-second countdown on
 * mHandler before a resend is allowed. Confirming checks the code with CheckCodeRequest and
 * submits DepositOrderRequest only if that check returns a non-null result; a successful order
 * closes the activity.
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.CheckCodeRequest;
import com.prilaren.recycle.request.DepositOrderRequest;
import com.prilaren.recycle.request.GetCodeRequest;
import com.prilaren.recycle.request.GetUserInfoRequest;
import com.prilaren.recycle.utils.DigitsValueFilter;
import com.prilaren.recycle.utils.SPUtils;
import com.prilaren.recycle.utils.Utils;

public class DepositActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIV;
    private TextView mDepositBtn;
    private TextView mDepositAllBtn;
    private EditText mDepositTV;
    private TextView mBankTV;
    private TextView mUserTV;
    private TextView mTipsTV;

    /**
     * Loaded from SPUtils under "userInfo" in onCreate and updated in place by onResume; every
     * balance check and request reads it, and onCreate dereferences it at once, so a stored object
     * is required.
     */
    private UserInfo loginUser;
    /**
     * Send-code button of the most recently built dialog; the countdown handler writes to whatever
     * this points at, so each new dialog re-targets the timer.
     */
    private TextView mCurrentTV;
    /**
     * Seconds left in the resend countdown; reset to 60 on each successful code send and
     * decremented once per handler tick.
     */
    private int max = 60;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        loginUser = SPUtils.getObject(mContext, "userInfo",UserInfo.class);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mDepositBtn = (TextView) findViewById(R.id.deposit_button);
        mDepositBtn.setOnClickListener(this);
        mDepositAllBtn = (TextView) findViewById(R.id.deposit_all_button);
        mDepositAllBtn.setOnClickListener(this);
        mBankTV = (TextView) findViewById(R.id.bank_name);
        mUserTV = (TextView) findViewById(R.id.bank_user);
        mTipsTV = (TextView) findViewById(R.id.deposit_tips);
        mUserTV.setText(loginUser.getUserName());
        mBankTV.setText(loginUser.getBankOfDeposit());
        // Shows the cached balance until the refresh started in onResume replaces it.
        mTipsTV.setText("本次可提现金额:¥" + Utils.fen2yuan(loginUser.getBalance()));
        // Starts disabled; the watcher below enables it once the field holds non-blank text.
        mDepositBtn.setEnabled(false);
        mDepositTV = (EditText) findViewById(R.id.deposit_text);
        mDepositTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field and trims it, so whitespace-only input leaves the button state
                // unchanged.
                String str = mDepositTV.getText().toString().trim();
                if(!TextUtils.isEmpty(str)){
                    mDepositBtn.setEnabled(true);
                }
            }
        });
        // Typed text passes through DigitsValueFilter configured with setDigits(2) before it
        // reaches the watcher.
        mDepositTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(2)});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen picks up a changed balance or
        // changed bank details.
        GetUserInfoRequest getUserInfoRequest = new GetUserInfoRequest(new HttpOnNextListener<UserInfo>() {
            @Override
            public void onNext(UserInfo userInfo) {
                if(userInfo != null){
                    String merchantId = userInfo.getMerchantId();
                    // An empty merchant id from the server keeps the cached one instead of
                    // blanking it; every other field below is copied unconditionally.
                    if(!TextUtils.isEmpty(merchantId)){
                        loginUser.setMerchantId(merchantId);
                    }
                    loginUser.setApproveStatus(userInfo.getApproveStatus());
                    loginUser.setBalance(userInfo.getBalance());
                    loginUser.setInvoiceCount(userInfo.getInvoiceCount());
                    loginUser.setCertificationStatus(userInfo.getCertificationStatus());
                    loginUser.setMessageCount(userInfo.getMessageCount());
                    loginUser.setUserName(userInfo.getUserName());
                    loginUser.setBankCardNo(userInfo.getBankCardNo());
                    loginUser.setBankOfDeposit(userInfo.getBankOfDeposit());
                    loginUser.setRealPhone(userInfo.getRealPhone());
                    loginUser.setResponsibilities(userInfo.getResponsibilities());
                    loginUser.setIsMerchantAdmin(userInfo.getIsMerchantAdmin());
                    // Persisting the merged object keeps other readers of "userInfo" in SPUtils in
                    // step with this refresh.
                    SPUtils.putObject(mContext,"userInfo",loginUser);

                    mUserTV.setText(loginUser.getUserName());
                    mBankTV.setText(loginUser.getBankOfDeposit());
                    mTipsTV.setText("本次可提现金额:¥" + Utils.fen2yuan(loginUser.getBalance()));
                }
            }
        },mContext);
        httpManager.doHttpDeal(getUserInfoRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.deposit_all_button:
                // Fills the field with the full balance in display form; the text watcher then
                // enables the deposit button.
                mDepositTV.setText(Utils.fen2yuan(loginUser.getBalance()));
                break;
            case R.id.deposit_button:
                String amount = mDepositTV.getText().toString().trim();
                if(TextUtils.isEmpty(amount)){
                    EplusyunAppState.getInstance().showToast("请输入提现金额");
                    return;
                }
                // Both sides are compared as doubles in the same unit. If fen2yuanOther gives
                // "12.50", an entry of 13 fails the balance check and 12.5 goes on to the dialog.
                double amountDouble = Double.parseDouble(amount);
                double balance = Double.parseDouble(Utils.fen2yuanOther(loginUser.getBalance()));
                if(amountDouble <= 0){
                    EplusyunAppState.getInstance().showToast("提现金额必须大于0");
                    return;
                }
                if(amountDouble > balance){
                    EplusyunAppState.getInstance().showToast("当前余额不足");
                    return;
                }
                // The trimmed string, not the parsed double, is shown in the dialog and sent with
                // the order.
                showDepositDialog(amount);
                break;
        }
    }

    private void showDepositDialog(String amount) {
        String realPhone = loginUser.getRealPhone();
        // The code is sent to the real-name phone, so without one the dialog never opens.
        if(TextUtils.isEmpty(realPhone)){
            EplusyunAppState.getInstance().showToast("当前实名认证手机号为空");
            return;
        }
        // The dialog can't be cancelled with back or an outside touch, so the close button and a
        // successful order are the only ways out.
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_deposit,null);
        ((TextView) view.findViewById(R.id.amount_text)).setText("¥"+amount);
        view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.phone_text)).setText(realPhone);
        final EditText codeTV = (EditText) view.findViewById(R.id.code_text);
        // Stored in a field so the handler countdown can update this dialog's button.
        mCurrentTV = (TextView) view.findViewById(R.id.send_code);
        mCurrentTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCodeRequest();
            }
        });
        final TextView confirmTV = (TextView) view.findViewById(R.id.confirm_button);
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeTV.getText().toString().trim();
                if(TextUtils.isEmpty(code)){
                    EplusyunAppState.getInstance().showToast("验证码不能为空");
                }else {
                    // Disabled while the requests run, so repeated taps can't submit the order
                    // twice; every failure path below enables it again.
                    confirmTV.setEnabled(false);
                    // The order request is created only inside the success callback of the code
                    // check, so a rejected code never reaches DepositOrderRequest.
                    CheckCodeRequest checkCodeRequest = new CheckCodeRequest(loginUser.getRealPhone(), code,"5", new HttpOnNextListener() {
                        @Override
                        public void onNext(Object o) {
                            if(o != null){
                                DepositOrderRequest depositOrderRequest = new DepositOrderRequest(amount, new HttpOnNextListener() {
                                    @Override
                                    public void onNext(Object o) {
                                        // Success is signalled only by a non-null result; a null
                                        // result is treated like an error and unlocks the confirm
                                        // button.
                                        if(o != null){
                                            EplusyunAppState.getInstance().showToast("提现申请提交成功，请耐心等待审核");
                                            dialog.dismiss();
                                            finish();
                                        }else{
                                            confirmTV.setEnabled(true);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        confirmTV.setEnabled(true);
                                    }
                                }, mContext);
                                httpManager.doHttpDeal(depositOrderRequest);
                            }else{
                                confirmTV.setEnabled(true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            confirmTV.setEnabled(true);
                        }
                    }, mContext);
                    httpManager.doHttpDeal(checkCodeRequest);
                }
            }
        });
        // Disabled before the first automatic send; the countdown reaching zero or a failed send
        // enables it again.
        mCurrentTV.setEnabled(false);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // A code is requested as soon as the dialog opens, so the user doesn't have to tap send
        // first.
        startCodeRequest();
    }

    /**
     * Requests a code for loginUser's real phone with the same "5" argument that CheckCodeRequest
     * uses; only a non-null response starts the countdown.
     */
    private void startCodeRequest() {
        GetCodeRequest getCodeRequest = new GetCodeRequest(loginUser.getRealPhone(),"5", new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {
                if(o != null){
                    EplusyunAppState.getInstance().showToast("验证码发送成功");
                    max = 60;
                    mCurrentTV.setEnabled(false);
                    // drop a countdown still running from an earlier dialog
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessage(0);
                }else{
                    mCurrentTV.setEnabled(true);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mCurrentTV.setEnabled(true);
            }
        }, mContext);
        httpManager.doHttpDeal(getCodeRequest);
    }

    /**
     * Drives the resend countdown with message what 0. Each tick decrements max, updates the
     * button text and posts itself again one second later until max reaches zero. Starting from
     * 60, the first tick runs at once and shows 59s; about 59 seconds later max reaches 0, the
     * chain stops and the button is enabled with its resend text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                max--;
                if (max == 0) {
                    mCurrentTV.setEnabled(true);
                    mCurrentTV.setText("重新发送");
                } else {
                    mCurrentTV.setText(max + "s后再次获取");
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
