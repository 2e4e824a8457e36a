/*
 * Collects an employee's details and sends one of three server requests, chosen by intent extras:
 * with no "employee" extra it adds a new employee, with one it edits that employee, and with
 * "leave" also true it records the employee's departure. onCreate binds the views, installs input
 * filters, and either watches the phone field for a lookup (add mode) or fills the form from the
 * bean and locks fields (edit and leave modes). The fields functions, gender, leaveDate and userId
 * are the form's state. Other screens or callbacks fill them, and onClick's submit branch reads
 * them to validate and build the request, which httpManager sends. A successful reply posts a
 * MessageEvent and closes the screen.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.Constants;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.EmployeeBean;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.AddEmployeeRequest;
import com.prilaren.recycle.request.CheckPhoneRequest;
import com.prilaren.recycle.request.EditEmployeeRequest;
import com.prilaren.recycle.request.LeaveEmployeeRequest;
import com.prilaren.recycle.utils.ChineseCharFilter;
import com.prilaren.recycle.utils.EditValueFilter;
import com.prilaren.recycle.utils.NumberValueFilter;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class EmployeeAddActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIV;
    private TextView mSubmitBtn, mTitleTV;

    private EditText mNameET, mPhoneET, mAddressET, mEmailET, mRemarkET, mReasonET, mCodeET;
    private TextView mFunctionTV, mTimeTV;
    private RadioGroup mGenderGroup;
    private RadioButton mGenderBtn1, mGenderBtn2;

    private RelativeLayout mFunctionLayout, mDescLayout, mTimeLayout;

    /**
     * functions stays empty until the bean or EmployeeFunctionActivity supplies it, and submit
     * refuses an empty value. gender defaults to "1", the code for mGenderBtn1. leaveDate is set
     * only by the date picker. userId is set only by the phone lookup and is sent only with
     * AddEmployeeRequest.
     */
    private String functions = "", gender = "1", leaveDate = "", userId = "";
    /**
     * Null means add mode; non-null means edit or leave mode, depending on isLeave.
     */
    private EmployeeBean employeeBean;
    private DatePickerDialog timePickerDialog;
    /**
     * The same pattern formats the picked leave date and parses both dates for comparison, so the
     * comparison works at whole-day precision.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Read only when employeeBean is non-null; in add mode the leave branch is never reached.
     */
    private boolean isLeave = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_add);
        mTitleTV = (TextView) findViewById(R.id.title_text);
        mFunctionLayout = (RelativeLayout) findViewById(R.id.employee_function_layout);
        mFunctionLayout.setOnClickListener(this);
        mDescLayout = (RelativeLayout) findViewById(R.id.employee_leave_desc_layout);
        mTimeLayout = (RelativeLayout) findViewById(R.id.employee_leave_time_layout);
        mTimeLayout.setOnClickListener(this);
        mNameET = (EditText) findViewById(R.id.employee_name);
        mPhoneET = (EditText) findViewById(R.id.employee_phone);
        mAddressET = (EditText) findViewById(R.id.employee_address);
        mEmailET = (EditText) findViewById(R.id.employee_email);
        mRemarkET = (EditText) findViewById(R.id.employee_remark);
        mReasonET = (EditText) findViewById(R.id.employee_leave);
        mCodeET = (EditText) findViewById(R.id.employee_code);
        mSubmitBtn = (TextView) findViewById(R.id.submit_button);
        mSubmitBtn.setOnClickListener(this);
        mFunctionTV = (TextView) findViewById(R.id.employee_function);
        mTimeTV = (TextView) findViewById(R.id.employee_leave_time);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mGenderGroup = (RadioGroup) findViewById(R.id.employee_gender);
        mGenderBtn1 = (RadioButton) findViewById(R.id.employee_gender_button1);
        mGenderBtn2 = (RadioButton) findViewById(R.id.employee_gender_button2);
        // Maps the checked button to the gender code; any button other than mGenderBtn1 gives "2".
        // It also fires when onCreate calls setChecked in edit mode, so gender follows the bean's
        // value without a separate assignment.
        mGenderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == mGenderBtn1.getId()) {
                    gender = "1";
                } else {
                    gender = "2";
                }
            }
        });

        // Each field gets its own character filter plus a length cap; the name is capped at 15
        // characters.
        mNameET.setFilters(new InputFilter[]{new ChineseCharFilter(), new InputFilter.LengthFilter(15)});
        mAddressET.setFilters(new InputFilter[]{new EditValueFilter("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-_()\uff08\uff09/"), new InputFilter.LengthFilter(50)});
        mRemarkET.setFilters(new InputFilter[]{new EditValueFilter("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-_()\uff08\uff09/"), new InputFilter.LengthFilter(50)});
        mReasonET.setFilters(new InputFilter[]{new EditValueFilter("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-_()\uff08\uff09/"), new InputFilter.LengthFilter(50)});
        // The 11-character cap matches both the lookup trigger below and the length check on
        // submit.
        mPhoneET.setFilters(new InputFilter[]{new NumberValueFilter(), new InputFilter.LengthFilter(11)});

        // Both extras are read once here; the mode they choose fixes which listeners are attached
        // and which fields stay editable for the rest of the activity's life.
        employeeBean = (EmployeeBean) getIntent().getSerializableExtra("employee");
        isLeave = getIntent().getBooleanExtra("leave", false);
        if (employeeBean == null) {
            // Look up an existing user once a full phone number has been entered
            mPhoneET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    final String phone = mPhoneET.getText().toString();
                    userId = "";
                    // Runs after every edit but sends a lookup only at exactly 11 characters.
                    // Deleting the last digit and typing it again sends a second request.
                    if (phone.length() == 11) {
                        CheckPhoneRequest request = new CheckPhoneRequest(phone, new HttpOnNextListener<EmployeeBean>() {
                            @Override
                            public void onNext(EmployeeBean bean) {
                                // On a match, the returned user's id is kept for
                                // AddEmployeeRequest and the name field is prefilled. The shared
                                // Constants.ERROR_MESSAGE is then cleared.
                                if (bean != null && phone.equals(mPhoneET.getText().toString())) {
                                    userId = bean.getUserId();
                                    mNameET.setText(bean.getUserName());
                                    Constants.ERROR_MESSAGE = "";
                                }
                            }
                        }, mContext);
                        httpManager.doHttpDeal(request);
                    }

                }
            });
        } else {
            mNameET.setText(employeeBean.getUserName());
            mPhoneET.setText(employeeBean.getPhone());
            // Seeding functions from the bean lets the submit check pass without the user
            // reopening the function selector.
            functions= employeeBean.getResponsibilities();
            mFunctionTV.setText(Utils.getEmployeeFunction(mContext, employeeBean.getResponsibilities()));
            mCodeET.setText(employeeBean.getIdentityNo());
            mAddressET.setText(employeeBean.getAddress());
            mEmailET.setText(employeeBean.getEmail());
            mRemarkET.setText(employeeBean.getDesc());
            // Any gender value other than "1", including null, checks the second button.
            if ("1".equals(employeeBean.getGender())) {
                mGenderBtn1.setChecked(true);
            } else {
                mGenderBtn2.setChecked(true);
            }

            if (isLeave) {
                mTitleTV.setText("员工离职");
                mTimeLayout.setVisibility(View.VISIBLE);
                mDescLayout.setVisibility(View.VISIBLE);

                // In leave mode the ID number, address, email and remark are read-only and greyed.
                // The function row stays clickable but is turned away in onClick, so only the
                // leave date and reason can change.
                mCodeET.setEnabled(false);
                mCodeET.setTextColor(Color.LTGRAY);
                mAddressET.setEnabled(false);
                mAddressET.setTextColor(Color.LTGRAY);
                mEmailET.setEnabled(false);
                mEmailET.setTextColor(Color.LTGRAY);
                mRemarkET.setEnabled(false);
                mRemarkET.setTextColor(Color.LTGRAY);
                mFunctionTV.setTextColor(Color.LTGRAY);

                // Hints are cleared so locked fields show only the stored value, or nothing.
                mNameET.setHint("");
                mPhoneET.setHint("");
                mCodeET.setHint("");
                mAddressET.setHint("");
                mEmailET.setHint("");
                mRemarkET.setHint("");

                mGenderBtn1.setEnabled(false);
                mGenderBtn2.setEnabled(false);

                // Only the button matching the stored gender stays visible, so the disabled group
                // shows a single choice.
                if ("1".equals(employeeBean.getGender())) {
                    mGenderBtn1.setVisibility(View.VISIBLE);
                    mGenderBtn2.setVisibility(View.GONE);
                } else {
                    mGenderBtn1.setVisibility(View.GONE);
                    mGenderBtn2.setVisibility(View.VISIBLE);
                }
            } else {
                mTitleTV.setText("编辑员工");

            }
            // Name and phone are locked in both edit and leave modes; only add mode lets them
            // change.
            mNameET.setEnabled(false);
            mNameET.setTextColor(Color.LTGRAY);
            mPhoneET.setEnabled(false);
            mPhoneET.setTextColor(Color.LTGRAY);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.submit_button:
                // Checks run in a fixed order. At the first failure a toast is shown and break
                // leaves the switch, so no request is sent.
                String name = mNameET.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    EplusyunAppState.getInstance().showToast("请填写员工姓名");
                    break;
                }
                String phone = mPhoneET.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    EplusyunAppState.getInstance().showToast("请填写员工手机号");
                    break;
                }
                // A number with fewer than 11 characters is rejected here; the filter already
                // stops longer input.
                if (phone.length() != 11) {
                    EplusyunAppState.getInstance().showToast("请填写正确的手机号");
                    break;
                }
                if (TextUtils.isEmpty(functions)) {
                    EplusyunAppState.getInstance().showToast("请选择员工职能");
                    break;
                }
                String idNo = mCodeET.getText().toString().trim();
                String address = mAddressET.getText().toString().trim();
                String email = mEmailET.getText().toString().trim();
                String desc = mRemarkET.getText().toString().trim();

                // The ID number and email are optional: each is checked by its Utils validator
                // only when non-empty.
                if (!TextUtils.isEmpty(idNo) && !Utils.isIDNumber(idNo)) {
                    EplusyunAppState.getInstance().showToast("身份证号码格式不正确");
                    break;
                }
                if (!TextUtils.isEmpty(email) && !Utils.isEmail(email)) {
                    EplusyunAppState.getInstance().showToast("邮箱格式不正确");
                    break;
                }
                if (employeeBean == null) {
                    // The reply counts as success only when the bean is non-null; otherwise the
                    // screen stays open with its input intact.
                    AddEmployeeRequest addEmployeeRequest = new AddEmployeeRequest(name, phone, gender, email, idNo, functions, address, desc, userId, new HttpOnNextListener() {
                        @Override
                        public void onNext(Object bean) {
                            if (bean != null) {
                                EplusyunAppState.getInstance().showToast("员工添加成功,请等待对方确认");
                                MessageEvent event = new MessageEvent();
                                // Event id 6 is posted on the default EventBus. The edit and leave
                                // branches post the same id, so subscribers see all three outcomes
                                // alike.
                                event.setEventId(6);
                                EventBus.getDefault().post(event);
                                finish();
                            }
                        }
                    }, this);
                    httpManager.doHttpDeal(addEmployeeRequest);
                } else {
                    if (isLeave) {
                        // A leave date is required, and it can come only from showTimeDialog.
                        if (TextUtils.isEmpty(leaveDate)) {
                            EplusyunAppState.getInstance().showToast("请选择员工离职日期");
                            break;
                        }
                        // Keeps the text before the first space in the bean's create date, so that
                        // the date part can be parsed with the same yyyy-MM-dd pattern as
                        // leaveDate.
                        String createDate = employeeBean.getCreateDate().substring(0, employeeBean.getCreateDate().indexOf(" "));
                        try {
                            // Both dates parse to midnight of their day, so a leave date equal to
                            // the create date passes and only an earlier day is refused. If either
                            // string fails to parse, the trace is printed and the submission goes
                            // ahead.
                            if (sdf.parse(leaveDate).getTime() < sdf.parse(createDate).getTime()) {
                                EplusyunAppState.getInstance().showToast("员工离职日期不得小于入职日期");
                                break;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The reason is optional and may be sent as an empty string.
                        String leave = mReasonET.getText().toString().trim();
                        LeaveEmployeeRequest editEmployeeRequest = new LeaveEmployeeRequest(employeeBean.getUserId(), leaveDate, leave, new HttpOnNextListener() {
                            @Override
                            public void onNext(Object bean) {
                                if (bean != null) {
                                    EplusyunAppState.getInstance().showToast("员工离职成功");
                                    MessageEvent event = new MessageEvent();
                                    event.setEventId(6);
                                    EventBus.getDefault().post(event);
                                    // Edit and leave both return RESULT_OK to the caller; add mode
                                    // finishes without setting a result.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        }, this);
                        httpManager.doHttpDeal(editEmployeeRequest);
                    } else {
                        EditEmployeeRequest editEmployeeRequest = new EditEmployeeRequest(employeeBean.getUserId(), name, phone, gender, email, idNo, functions, address, desc, new HttpOnNextListener() {
                            @Override
                            public void onNext(Object bean) {
                                if (bean != null) {
                                    EplusyunAppState.getInstance().showToast("员工编辑成功");
                                    MessageEvent event = new MessageEvent();
                                    event.setEventId(6);
                                    EventBus.getDefault().post(event);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        }, this);
                        httpManager.doHttpDeal(editEmployeeRequest);
                    }
                }
                break;
            case R.id.employee_function_layout:
                // In leave mode the function selector does not open, so functions keeps the bean's
                // value.
                if (isLeave)
                    break;
                Intent intent1 = new Intent(mContext, EmployeeFunctionActivity.class);
                intent1.putExtra("functions", functions);
                // The current selection is passed in so the selector can start from it; request
                // code 0 is the one onActivityResult accepts.
                startActivityForResult(intent1, 0);
                break;
            case R.id.employee_leave_time_layout:
                showTimeDialog();
                break;
        }
    }

    /**
     * Any dialog still open is dismissed first, so repeated taps never stack two pickers. Each new
     * picker starts at the current time.
     */
    private void showTimeDialog() {
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }
        timePickerDialog = new DatePickerDialog(mContext);
        timePickerDialog.setDefaultTime(Calendar.getInstance().getTimeInMillis());
        timePickerDialog.setOnTimeSelectedListener(new DatePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onCancle() {
            }

            @Override
            public void onSelected(DatePickerDialog dialog, Calendar calendar, int selectedItemPosition) {
                // The chosen day is stored in the same yyyy-MM-dd form used in the submit
                // comparison and in the request.
                leaveDate = sdf.format(calendar.getTime());
                mTimeTV.setText(leaveDate);
            }
        });
        timePickerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a code-0 result with RESULT_OK and data updates functions. A cancel keeps the
        // previous selection, and so does the bean's value in edit mode.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            functions = data.getStringExtra("functions");
            // The label is rebuilt through Utils.getEmployeeFunction, so the display always
            // matches the stored code string.
            mFunctionTV.setText(Utils.getEmployeeFunction(mContext, functions));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static error message when the screen is destroyed, as the lookup
        // callback does on a match.
        Constants.ERROR_MESSAGE = "";
    }
}
