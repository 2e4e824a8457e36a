/*
 * Shows the user agreement that registration asks the user to accept. The text is fixed and
 * scrolls; the back button closes the screen.
 */
package com.prilaren.recycle.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.recycle.R;

/**
 * 用户协议页面
 */
public class UserAgreementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The agreement text is held in code, and onCreate is its only use; any change to the wording
     * is made in this string.
     */
    private static final String AGREEMENT = "用户协议\n\n"
            + "一、本应用为废旧物资回收企业及其员工提供过磅称重、采购、销售、结算和对账等服务。注册并使用本应用，即表示您已阅读并同意本协议。\n\n"
            + "二、您应使用本人真实手机号注册，妥善保管账号和密码，账号下的全部操作视为您本人的行为。\n\n"
            + "三、废旧物资的买卖以过磅称重的净重为准，货品、单价、扣重和金额由交易双方确认，本应用只如实记录称重数据和订单信息，不参与定价。\n\n"
            + "四、您承诺所交易的物资来源合法，不买卖国家禁止回收的物品，并遵守有关环境保护和资源回收的法律法规。\n\n"
            + "五、我们仅为提供服务收集必要的信息（手机号、企业信息、订单和称重记录），未经您同意不会向第三方提供，法律法规另有规定的除外。\n\n"
            + "六、如您违反本协议或相关法律法规，我们有权暂停或终止为您提供服务。\n\n"
            + "七、本协议内容如有更新，将在应用内公布，更新后继续使用即视为接受。";

    private ImageView mBackIV;
    private TextView mAgreementTV;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        // findViewById works only after setContentView has inflated the layout; without that step
        // it returns null and setOnClickListener throws.
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mAgreementTV = (TextView) findViewById(R.id.agreement_text);
        mAgreementTV.setText(AGREEMENT);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is given this listener, so no other id reaches this switch.
        switch (v.getId()) {
            case R.id.back_button:
                // finish() closes this screen and returns to the one below it in the back stack.
                finish();
                break;
        }
    }
}
