/*
 * Shows one employee's details from the EmployeeBean passed in the "employee" extra and offers
 * edit, leave, enable/disable and password-reset actions. onCreate fills the fields and picks the
 * buttons from the bean's leaveOffice and userState flags. Edit and leave open EmployeeAddActivity
 * for a result with request code 0, and onActivityResult closes this screen when that returns OK.
 * The enable/disable and reset buttons each open a confirmation dialog that sends a request
 * through httpManager. A successful enable/disable updates the shared employeeBean and the button
 * text, and posts MessageEvent id 6 so that EmployeeListActivity reloads.
 */
package com.prilaren.recycle.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.EmployeeBean;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.ResetEmployeeRequest;
import com.prilaren.recycle.request.UpdateEmployeeRequest;
import com.prilaren.recycle.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class EmployeeDetailActivity extends BaseActivity {

    private TextView mEditBtn,mLeaveBtn,mUpdateBtn,mResetBtn,mGenderTV,mFunctionTV;
    private RelativeLayout mDescLayout,mTimeLayout;
    /**
     * Holds the employee received from the intent; the enable/disable callback writes the new
     * userState back into it, so later clicks read the current state.
     */
    private EmployeeBean employeeBean;
    private TextView mNameET,mPhoneET,mAddressET,mEmailET,mCodeET,mReasonET,mTimeTV,mRemarkET;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_detail);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDescLayout = (RelativeLayout) findViewById(R.id.employee_leave_desc_layout);
        mTimeLayout = (RelativeLayout) findViewById(R.id.employee_leave_time_layout);
        mNameET = (TextView) findViewById(R.id.employee_name);
        mPhoneET = (TextView) findViewById(R.id.employee_phone);
        mAddressET = (TextView) findViewById(R.id.employee_address);
        mEmailET = (TextView) findViewById(R.id.employee_email);
        mRemarkET = (TextView) findViewById(R.id.employee_remark);
        mReasonET = (TextView) findViewById(R.id.employee_leave);
        mCodeET = (TextView) findViewById(R.id.employee_code);
        mFunctionTV = (TextView) findViewById(R.id.employee_function);
        mTimeTV = (TextView) findViewById(R.id.employee_leave_time);
        mGenderTV = (TextView) findViewById(R.id.employee_gender);
        mEditBtn = (TextView) findViewById(R.id.edit_button);
        mLeaveBtn = (TextView) findViewById(R.id.leave_button);
        mUpdateBtn = (TextView) findViewById(R.id.update_button);
        mResetBtn = (TextView) findViewById(R.id.reset_button);
        // If the extra is missing, every view keeps its layout default and no button gets a
        // listener.
        employeeBean =(EmployeeBean) getIntent().getSerializableExtra("employee");
        if(employeeBean!=null){
            mNameET.setText(employeeBean.getUserName());
            mPhoneET.setText(employeeBean.getPhone());
            mFunctionTV.setText(Utils.getEmployeeFunction(mContext,employeeBean.getResponsibilities()));
            mCodeET.setText(employeeBean.getIdentityNo());
            mAddressET.setText(employeeBean.getAddress());
            mEmailET.setText(employeeBean.getEmail());
            mRemarkET.setText(employeeBean.getDesc());
            // Only "1" shows male ("男"); any other value, including null, shows female ("女").
            if("1".equals(employeeBean.getGender())){
                mGenderTV.setText("男");
            }else {
                mGenderTV.setText("女");
            }
            // A leaveOffice of "1" means the employee has left: the leave date and reason are
            // shown, all four action buttons are hidden and none gets a listener.
            if("1".equals(employeeBean.getLeaveOffice())){
                mTimeLayout.setVisibility(View.VISIBLE);
                mDescLayout.setVisibility(View.VISIBLE);
                mTimeTV.setText(employeeBean.getLeaveDate());
                mReasonET.setText(employeeBean.getLeaveDesc());
                mEditBtn.setVisibility(View.INVISIBLE);
                mLeaveBtn.setVisibility(View.INVISIBLE);
                mUpdateBtn.setVisibility(View.INVISIBLE);
                mResetBtn.setVisibility(View.INVISIBLE);
            }else {
                // A userState of "1" means the account is active, so the toggle button reads "禁用"
                // (disable); otherwise it reads "启用" (enable).
                if("1".equals(employeeBean.getUserState())){
                    mEditBtn.setVisibility(View.VISIBLE);
                    mResetBtn.setVisibility(View.VISIBLE);
                    mUpdateBtn.setVisibility(View.VISIBLE);
                    mUpdateBtn.setText("禁用");
                }else {
                    mEditBtn.setVisibility(View.VISIBLE);
                    mResetBtn.setVisibility(View.VISIBLE);
                    mUpdateBtn.setVisibility(View.VISIBLE);
                    mUpdateBtn.setText("启用");
                }
                // Opens the same add/edit screen as the edit button, with the extra "leave" set to
                // true to mark a departure.
                mLeaveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,EmployeeAddActivity.class);
                        intent.putExtra("employee",employeeBean);
                        intent.putExtra("leave",true);
                        startActivityForResult(intent,0);
                    }
                });
                mUpdateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state is read from employeeBean at click time, so after a successful
                        // toggle the next dialog offers the opposite action.
                        showUpdateDialog(employeeBean.getUserId(), employeeBean.getUserName(), employeeBean.getUserState());
                    }
                });
                mEditBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,EmployeeAddActivity.class);
                        intent.putExtra("employee",employeeBean);
                        startActivityForResult(intent,0);
                    }
                });
                mResetBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showResetDialog(employeeBean.getUserId(),employeeBean.getUserName());
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Edit and leave both use request code 0, so an OK result from either closes this screen.
        if(requestCode==0&&resultCode== Activity.RESULT_OK){
            finish();
        }
    }

    /**显示重置*/
    private void showResetDialog(final String id, String userName) {
        // Builds a centered confirmation dialog from the shared dialog_message layout; a confirm
        // sends a ResetEmployeeRequest for the given user id.
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView mTiTleTV = (TextView) v.findViewById(R.id.dialog_message_text);
        mTiTleTV.setText("您确定要重置员工"+userName+"的密码吗？");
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
                // The dialog closes before the request is sent, so a failed request leaves no
                // dialog open.
                dialog.dismiss();
                ResetEmployeeRequest request = new ResetEmployeeRequest(id, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object result) {
                        // A null result shows nothing; otherwise a toast says the password was
                        // reset to the last six digits of the phone number.
                        if (result != null) {
                            EplusyunAppState.getInstance().showToast("密码已重置为手机号后六位");
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(request);
            }
        });
        dialog.setContentView(v);
        // Back presses and outside touches are ignored, so only the cancel or OK text closes the
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**显示启用/禁用*/
    private void showUpdateDialog(final String id, String userName, final String status) {
        // status is the userState at click time: "0" asks to enable the employee, any other value
        // asks to disable.
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        final TextView mTiTleTV = (TextView) v.findViewById(R.id.dialog_message_text);
        if("0".equals(status)){
            mTiTleTV.setText("您确定要启用员工"+userName+"吗？");
        }else {
            mTiTleTV.setText("您确定要禁用员工"+userName+"吗？");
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
                dialog.dismiss();
                String params1;
                // The request carries the opposite state, for example status "1" sends "0"
                // (disable) and status "0" sends "1" (enable).
                if("0".equals(status)){
                    params1 = "1";
                }else {
                    params1 = "0";
                }
                UpdateEmployeeRequest request = new UpdateEmployeeRequest(id, params1, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object result) {
                        // On success the button text and the bean both move to the new state, for
                        // example after a disable the button reads "启用" and userState becomes "0".
                        if(result!=null){
                            if("0".equals(status)){
                                EplusyunAppState.getInstance().showToast("员工启用成功");
                                mUpdateBtn.setText("禁用");
                                employeeBean.setUserState("1");
                            }else {
                                EplusyunAppState.getInstance().showToast("员工禁用成功");
                                mUpdateBtn.setText("启用");
                                employeeBean.setUserState("0");
                            }
                            // Event id 6 is the one EmployeeListActivity.onLoadAgain listens for,
                            // and it reloads the list from page 1.
                            MessageEvent messageEvent = new MessageEvent();
                            messageEvent.setEventId(6);
                            EventBus.getDefault().post(messageEvent);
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
}
