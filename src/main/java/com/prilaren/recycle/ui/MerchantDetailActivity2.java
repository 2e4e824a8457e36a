/*
 * Shows a merchant's basic details (name, contact and phone) without a map, loaded by the
 * "merchantId" Intent extra. The loaded Supplier is stored in mDetail and reused by the nickname
 * dialog and by addMerchantNick to choose between adding and editing. The save button appears only
 * when isCollect is "1". A confirmed non-empty nickname is sent to the server. On a non-null
 * result, the title and mDetail are updated and MessageEvent id 4 is posted on the default
 * EventBus.
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.Supplier;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.AddMerchantNickRequest;
import com.prilaren.recycle.request.EditMerchantNickRequest;
import com.prilaren.recycle.request.QueryMerchantDetailRequest;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述:商户详情页面，只显示基本信息
 */
public class MerchantDetailActivity2 extends BaseActivity {

    private TextView mNameTV;
    private TextView mUserTV;
    private TextView mPhoneTV;
    private TextView mTitleTV;
    private TextView mSaveBtn;

    /**
     * Null until the first non-null query result; showTipsDialog and addMerchantNick both
     * dereference it.
     */
    private Supplier mDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_detail2);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mNameTV = (TextView) findViewById(R.id.supplier_name);
        mTitleTV = (TextView) findViewById(R.id.title_text);
        mUserTV = (TextView) findViewById(R.id.supplier_user);
        mPhoneTV = (TextView) findViewById(R.id.supplier_phone);
        mSaveBtn = (TextView) findViewById(R.id.save_button);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTipsDialog();
            }
        });

        // A missing extra yields null, which is passed unchanged to the query.
        String merchantId = getIntent().getStringExtra("merchantId");
        startRequest(merchantId);
    }

    private void startRequest(String merchantId) {
        QueryMerchantDetailRequest request = new QueryMerchantDetailRequest(merchantId, new HttpOnNextListener<Supplier>() {
            @Override
            public void onNext(Supplier detail) {
                if (detail != null) {
                    // Stored before the views are filled so the dialog and nickname requests can
                    // use it. Comparing against the literal in the check below makes a null
                    // isCollect hide the button instead of throwing.
                    mDetail = detail;
                    // isCollect为1时才显示备注按钮
                    if ("1".equals(detail.getIsCollect())) {
                        mSaveBtn.setVisibility(View.VISIBLE);
                    } else {
                        mSaveBtn.setVisibility(View.GONE);
                    }
                    mNameTV.setText(detail.getMerchantName());
                    // The title shows the nickname when present and the merchant name when the
                    // nickname is null or empty; supplier_name always shows the merchant name.
                    if (TextUtils.isEmpty(detail.getNickName())) {
                        mTitleTV.setText(detail.getMerchantName());
                    } else {
                        mTitleTV.setText(detail.getNickName());
                    }
                    mUserTV.setText(detail.getContact());
                    mPhoneTV.setText(detail.getContactNumber());
                }
            }
        }, this);
        httpManager.doHttpDeal(request);
    }

    /**
     * Builds a centred, wrap-content edit dialog prefilled with the stored nickname; it depends on
     * mDetail having been loaded.
     */
    private void showTipsDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit, null);
        TextView tvTips = (TextView) contentView.findViewById(R.id.dialog_title_text);
        tvTips.setText("备注");
        final EditText editText = (EditText) contentView.findViewById(R.id.dialog_edit);
        editText.setText(mDetail.getNickName());
        TextView cancelText = (TextView) contentView.findViewById(R.id.dialog_cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okText = (TextView) contentView.findViewById(R.id.dialog_ok_text);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString().trim();
                // Whitespace-only input trims to empty, so the dialog stays open with a toast and
                // nothing is sent.
                if (TextUtils.isEmpty(content)) {
                    EplusyunAppState.getInstance().showToast("请输入备注名");
                    return;
                }
                dialog.dismiss();
                addMerchantNick(content);
            }
        });
        dialog.setContentView(contentView);
        // Back key and outside touches are both ignored, leaving the cancel and OK buttons as the
        // only ways to close.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private void addMerchantNick(final String nickName) {
        // An empty stored nickname selects the add request, anything else the edit request.
        // Example: a merchant with no nickname gets an add on the first save; after success
        // setNickName stores the new value, so the next save on this screen sends an edit.
        if (TextUtils.isEmpty(mDetail.getNickName())) {
            // 添加备注
            AddMerchantNickRequest request = new AddMerchantNickRequest(mDetail.getMerchantId(), nickName, new HttpOnNextListener() {
                @Override
                public void onNext(Object result) {
                    // Only a non-null result counts as success; otherwise the title and stored
                    // nickname stay unchanged.
                    if (result != null) {
                        EplusyunAppState.getInstance().showToast("商户备注名添加成功");
                        mTitleTV.setText(nickName);
                        mDetail.setNickName(nickName);

                        MessageEvent event = new MessageEvent();
                        event.setEventId(4);
                        EventBus.getDefault().post(event);
                    }
                }
            }, mContext);
            httpManager.doHttpDeal(request);
        } else {
            // 修改备注
            EditMerchantNickRequest request = new EditMerchantNickRequest(mDetail.getMerchantId(), nickName, new HttpOnNextListener() {
                @Override
                public void onNext(Object result) {
                    if (result != null) {
                        EplusyunAppState.getInstance().showToast("商户备注名修改成功");
                        mTitleTV.setText(nickName);
                        mDetail.setNickName(nickName);

                        // Posted after both add and edit, so subscribers are notified whichever
                        // request ran.
                        MessageEvent event = new MessageEvent();
                        event.setEventId(4);
                        EventBus.getDefault().post(event);
                    }
                }
            }, mContext);
            httpManager.doHttpDeal(request);
        }
    }
}
