/*
 * Lets the user accept or reject a request to be bound as an employee of a merchant. onCreate
 * reads a MessageBean from the "value" extra, keeps its messageId and parses its JSON message into
 * an EmployeeMessage that supplies the names shown. The return and submit buttons open showDialog
 * with type "0" (reject) or "1" (agree). A confirm sends an EmployeeVerifyRequest with the type,
 * the message's user info JSON and the messageId. On a successful agree, the stored login user
 * gets the new merchant id and name before the screen closes.
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.EmployeeMessage;
import com.prilaren.recycle.bean.EmployeeVerifyBean;
import com.prilaren.recycle.bean.MessageBean;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.EmployeeVerifyRequest;
import com.prilaren.recycle.utils.SPUtils;
import com.google.gson.Gson;

/**员工确认*/
public class EmployeeVerifyActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBackIV;
    private TextView mSubmitBtn,mReturnBtn,mTipsTV,mContentTV;
    private String messageId;
    private EmployeeMessage employeeMessage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_verify);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mSubmitBtn = (TextView) findViewById(R.id.submit_button);
        mSubmitBtn.setOnClickListener(this);
        mReturnBtn = (TextView) findViewById(R.id.return_button);
        mReturnBtn.setOnClickListener(this);
        mTipsTV = (TextView) findViewById(R.id.tips_text);
        mContentTV = (TextView) findViewById(R.id.content_text);
        // Without the extra, the accept and reject buttons stay as the layout sets them and
        // messageId and employeeMessage stay null.
        MessageBean messageBean =(MessageBean) getIntent().getSerializableExtra("value");
        if(messageBean!=null){
            messageId = messageBean.getMessageId();
            Gson gson = new Gson();
            // The message field holds JSON in the EmployeeMessage shape; its employee and merchant
            // names fill the two text views.
            employeeMessage = gson.fromJson(messageBean.getMessage(),EmployeeMessage.class);
            mTipsTV.setText(employeeMessage.getEmployeeName()+"申请绑定您为该单位员工");
            mContentTV.setText("申请方："+employeeMessage.getMerchantName());
            mReturnBtn.setVisibility(View.VISIBLE);
            mSubmitBtn.setVisibility(View.VISIBLE);
        }
    }

    /**显示Dialog*/
    private void showDialog(final String type) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView mTiTleTV = (TextView) v.findViewById(R.id.dialog_message_text);
        // type "0" builds the reject wording and any other value the agree wording, both naming
        // the merchant.
        if("0".equals(type)){
            mTiTleTV.setText("您确定拒绝绑定为"+employeeMessage.getMerchantName()+"的员工吗？");
        }else {
            mTiTleTV.setText("您确定同意绑定为"+employeeMessage.getMerchantName()+"的员工吗？");
        }
        TextView mCancelTV = (TextView) v.findViewById(R.id.dialog_cancel_text);
        mCancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView mOkTV = (TextView) v.findViewById(R.id.dialog_ok_text);
        mOkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent, so a failed request returns the
                // user to this screen.
                dialog.dismiss();
                EmployeeVerifyRequest request = new EmployeeVerifyRequest(type, employeeMessage.getUserInfoJson(),
                        messageId, new HttpOnNextListener<EmployeeVerifyBean>() {
                    @Override
                    public void onNext(EmployeeVerifyBean result) {
                        // A null result shows no toast and keeps the screen open, so the user can
                        // try again.
                        if(result!=null){
                            if("0".equals(type)){
                                EplusyunAppState.getInstance().showToast("拒绝成功");
                            }else {
                                EplusyunAppState.getInstance().showToast("同意成功");
                                // Agreeing moves the logged-in user to the new merchant; the
                                // updated loginUser is saved under the "userInfo" key so the
                                // change outlasts this screen.
                                loginUser.setMerchantId(result.getNewMerchantId());
                                loginUser.setMerchantName(result.getNewMerchantName());
                                SPUtils.putObject(mContext,"userInfo",loginUser);
                            }
                            // Both accept and reject close the screen once the server has
                            // answered.
                            finish();
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(request);
            }
        });
        dialog.setContentView(v);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.return_button:
                showDialog("0");
                break;
            case R.id.submit_button:
                showDialog("1");
                break;
        }
    }
}
