/*
 * Lets the user pick one or more employee functions and returns them as a comma-separated list of
 * 1-based codes. The caller's current selection comes in the "functions" extra, is split into
 * functionList, and marks the matching buttons. initFunctionLayout builds one button per entry of
 * the employee_function string array. Tapping a button toggles its code in functionList. Submit
 * joins the list and returns it with RESULT_OK, or shows a toast if nothing is selected.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 员工职能
 */
public class EmployeeFunctionActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBackIV;
    private TextView mSubmitTV;
    private LinearLayout mFunctionLayout;
    /**
     * Codes of the selected functions in the order they were added; both the toggle handlers and
     * submit read and change this list.
     */
    private List<String> functionList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_function);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mSubmitTV = (TextView) findViewById(R.id.submit_button);
        mSubmitTV.setOnClickListener(this);
        mFunctionLayout = (LinearLayout) findViewById(R.id.employee_function_layout);
        String s = getIntent().getStringExtra("functions");
        // An empty or null extra leaves the list empty, so no button starts selected.
        if(!TextUtils.isEmpty(s)){
            String[] split = s.split(",");
            for(String str:split){
                functionList.add(str);
            }
        }
        initFunctionLayout();
    }

    private void initFunctionLayout() {
        String[] employeeFunction = getResources().getStringArray(R.array.employee_function);
        for(int i=0;i<employeeFunction.length;i++){
            String function = employeeFunction[i];
            final TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_function_button,null);
            textView.setText(function);
            // The tag is the 1-based position in the array, for example "3" for the third
            // function; this string is what functionList stores and submit returns.
            textView.setTag(""+(i+1));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.topMargin = Utils.dp2px(mContext,15);
            textView.setLayoutParams(layoutParams);
            // Selected buttons get the pressed background and blue text, the rest the plain
            // background and dark grey text.
            if(functionList.contains(""+(i+1))){
                textView.setBackgroundResource(R.drawable.item_goods_press_bg);
                textView.setTextColor(0xff4e7ad3);
            }else {
                textView.setBackgroundResource(R.drawable.item_goods_button_bg);
                textView.setTextColor(0xff333333);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping switches both the button style and the list membership, so the two
                    // stay in step.
                    String s = String.valueOf(textView.getTag());
                    if(functionList.contains(s)){
                        textView.setBackgroundResource(R.drawable.item_goods_button_bg);
                        textView.setTextColor(0xff333333);
                        functionList.remove(s);
                    }else {
                        textView.setBackgroundResource(R.drawable.item_goods_press_bg);
                        textView.setTextColor(0xff4e7ad3);
                        functionList.add(s);
                    }
                }
            });
            mFunctionLayout.addView(textView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.submit_button:
                // Codes are joined in list order with commas between them and none at the end, for
                // example ["2","5","3"] gives "2,5,3".
                if(functionList.size()>0){
                    StringBuffer stringBuffer = new StringBuffer();
                    for(int i=0;i<functionList.size();i++){
                        String s = functionList.get(i);
                        if(i<functionList.size()-1){
                            stringBuffer.append(s);
                            stringBuffer.append(",");
                        }else {
                            stringBuffer.append(s);
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("functions",stringBuffer.toString());
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    EplusyunAppState.getInstance().showToast("请选择员工职能");
                }
                break;
        }
    }
}
