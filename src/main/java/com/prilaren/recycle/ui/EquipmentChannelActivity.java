/*
 * Edits one video channel, either new or existing, and hands it back to the calling screen through
 * setResult instead of saving it here. A "channel" extra prefills the form and carries its id
 * through; "list" holds the existing channels used for the duplicate-number check, and "index" is
 * echoed back with the result. The model list is fetched once into mList; both pickers build their
 * wheel from it and map the chosen position back into mList, so picking from either one sets the
 * model code, model name and brand together. Submit checks name, model, brand and number in that
 * order and stops at the first failure with a toast.
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.EquipmentModel;
import com.prilaren.recycle.bean.EquipmentVideoChannel;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryEquipmentModelRequest;
import com.prilaren.recycle.utils.EditValueFilter;
import com.prilaren.recycle.views.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通道
 */

public class EquipmentChannelActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIV;
    private EditText mNameET;
    private TextView mSubmitBtn;
    private TextView mModelET;
    private TextView mFactoryET;
    private EditText mNumberET;
    private RadioGroup mSnapshotGroup;
    private RadioButton mSnapshotYesBtn, mSnapshotNoBtn;
    private EditText mKeyET, mSecretET;

    private TextView mTitleTV;
    private RelativeLayout mModelLayout, mBrandLayout;
    /**
     * Starts as "1" for a new channel and is kept in step with the radio group by its change
     * listener.
     */
    private String isSnapshot = "1"; //是否支持抓拍 1：是；0：否

    /**
     * Stays null until the model request returns; both pickers do nothing while it is null.
     */
    private List<EquipmentModel> mList;

    /**
     * model and brand are set only from a picked EquipmentModel or the channel being edited, never
     * from typed text.
     */
    private String model;//通道型号编码
    private String brand; //通道品牌名称

    private EquipmentVideoChannel channel;
    private ArrayList<EquipmentVideoChannel> mChannelList;
    /**
     * -1 means a new channel, and in that case no index is put in the result.
     */
    private int index = -1;
    /**
     * id is non-empty only when an existing channel was passed in; key and secret are read from
     * the form at submit time.
     */
    private String id,key,secret;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_channel);

        mBackIV = findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mSubmitBtn = findViewById(R.id.submit_button);
        mSubmitBtn.setOnClickListener(this);
        mTitleTV = findViewById(R.id.title_text);
        mNameET = findViewById(R.id.equipment_name);
        mModelET = findViewById(R.id.equipment_mode);
        mFactoryET = findViewById(R.id.equipment_factory);
        mNumberET = findViewById(R.id.equipment_number);
        mModelLayout = findViewById(R.id.select_model_layout);
        mModelLayout.setOnClickListener(this);
        mBrandLayout = findViewById(R.id.select_brand_layout);
        mBrandLayout.setOnClickListener(this);

        mSnapshotGroup = findViewById(R.id.employee_gender);
        mSnapshotYesBtn = findViewById(R.id.employee_gender_button1);
        mSnapshotNoBtn = findViewById(R.id.employee_gender_button2);

        mKeyET = findViewById(R.id.equipment_key);
        mSecretET = findViewById(R.id.equipment_secret);

        mSnapshotGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the first button maps to "0".
                if (checkedId == mSnapshotYesBtn.getId()) {
                    isSnapshot = "1";
                } else {
                    isSnapshot = "0";
                }
            }
        });

        channel = (EquipmentVideoChannel) getIntent().getSerializableExtra("channel");
        mChannelList = (ArrayList<EquipmentVideoChannel>) getIntent().getSerializableExtra("list");
        index = getIntent().getIntExtra("index", -1);
        // Edit mode: all fields, the model code, brand, id and snapshot flag are copied from the
        // passed channel.
        if (channel != null) {
            mTitleTV.setText("编辑通道");
            mNameET.setText(channel.getChannelName());
            mModelET.setText(channel.getChannelModelName());
            // Uses the same dark text color that the picker applies after a choice.
            mModelET.setTextColor(0xFF151515);
            mFactoryET.setText(channel.getBrand());
            mFactoryET.setTextColor(0xFF151515);
            mNumberET.setText(channel.getChannelNo());
            mKeyET.setText(channel.getKey());
            mSecretET.setText(channel.getSecret());
            model = channel.getChannelModel();
            brand = channel.getBrand();
            id = channel.getId();
            isSnapshot = channel.getIsSnapshot();
            if ("1".equals(isSnapshot)) {
                mSnapshotYesBtn.setChecked(true);
            } else {
                mSnapshotNoBtn.setChecked(true);
            }
        }
        // Limits the name to the given allowed-character string through EditValueFilter, plus a
        // 20-character length cap.
        mNameET.setFilters(new InputFilter[]{new EditValueFilter("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-_()（）"), new InputFilter.LengthFilter(20)});

        //获取型号列表
        getEquipmentModel();
    }

    private void getEquipmentModel() {
        // The result replaces mList wholesale; this listener does nothing on failure, so the
        // pickers stay inert.
        QueryEquipmentModelRequest request = new QueryEquipmentModelRequest("04", new HttpOnNextListener<List<EquipmentModel>>() {
            @Override
            public void onNext(List<EquipmentModel> data) {
                mList = data;
            }
        }, mContext);
        httpManager.doHttpDeal(request);
    }

    /**
     * The list shown must line up position for position with mList, because the OK handler indexes
     * mList with the wheel position.
     */
    private void showWheelDialog(Context context, final ArrayList<String> list) {
        final Dialog dialog = new Dialog(context, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wheelview, null, false);
        view.findViewById(R.id.cancel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final WheelView wheel = view.findViewById(R.id.wheelView);
        wheel.setData(list);
        // Both callbacks are empty; the selection is read only when OK is pressed.
        wheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(WheelView view, int id, String text) {
            }

            @Override
            public void selecting(WheelView view, int id, String text) {
            }
        });
        view.findViewById(R.id.ok_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A negative value means nothing is selected and the form is left unchanged; for
                // example, position 2 reads mList.get(2) and fills the model code, model name and
                // brand from it.
                int selected = wheel.getSelected();
                if (selected >= 0) {
                    EquipmentModel model1 = mList.get(selected);
                    model = model1.getModelCode();
                    mModelET.setText(model1.getModelName());
                    mModelET.setTextColor(0xFF151515);
                    brand = model1.getBrand();
                    mFactoryET.setText(brand);
                    mFactoryET.setTextColor(0xFF151515);
                }
            }
        });
        view.setFitsSystemWindows(true);
        // Back and outside taps are disabled, so only the cancel and OK buttons close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.submit_button:
                // 保存
                //1.判断基本信息是否输入正确,不正确提示用户正确输入
                String name = mNameET.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    EplusyunAppState.getInstance().showToast("通道名称不能为空");
                    return;
                }

                if (TextUtils.isEmpty(model)) {
                    EplusyunAppState.getInstance().showToast("通道型号不能为空");
                    return;
                }

                if (TextUtils.isEmpty(brand)) {
                    EplusyunAppState.getInstance().showToast("通道品牌不能为空");
                    return;
                }

                String number = mNumberET.getText().toString().trim();
                if (TextUtils.isEmpty(number)) {
                    EplusyunAppState.getInstance().showToast("通道编号不能为空");
                    return;
                }

                // Returns on the first entry in the passed list whose channel number equals the
                // typed one; with no list, the check is skipped.
                if (mChannelList != null) {
                    for (EquipmentVideoChannel channel : mChannelList) {
                        if (number.equals(channel.getChannelNo())) {
                            EplusyunAppState.getInstance().showToast("通道编号不能重复");
                            return;
                        }
                    }
                }

                // Key and secret are optional and may be returned empty.
                key = mKeyET.getText().toString().trim();
                secret = mSecretET.getText().toString().trim();

                EquipmentVideoChannel channel = new EquipmentVideoChannel();
                channel.setChannelModel(model);
                // The model name is taken from the display text, which the picker or edit prefill
                // has filled.
                channel.setChannelModelName(mModelET.getText().toString().trim());
                channel.setChannelName(name);
                channel.setChannelNo(number);
                channel.setBrand(brand);
                channel.setIsSnapshot(isSnapshot);
                channel.setKey(key);
                channel.setSecret(secret);
                // Carrying the id only for an existing channel lets the caller tell an edit from a
                // new channel.
                if (!TextUtils.isEmpty(id)){
                    channel.setId(id);
                }
                Intent intent = new Intent();
                intent.putExtra("channel", channel);
                if (index >= 0) {
                    intent.putExtra("index", index);
                }
                // The caller receives the channel under "channel" and, when editing, its position
                // under "index".
                setResult(RESULT_OK, intent);
                finish();
                break;
            // Wheel labels are the model names, in mList order.
            case R.id.select_model_layout:
                if (mList != null) {
                    ArrayList<String> mList1 = new ArrayList<>();
                    for (EquipmentModel model : mList) {
                        mList1.add(model.getModelName());
                    }
                    showWheelDialog(mContext, mList1);
                }
                break;
            // Wheel labels are brands in mList order; choosing one also sets the model at that
            // position.
            case R.id.select_brand_layout:
                if (mList != null) {
                    ArrayList<String> mList1 = new ArrayList<>();
                    for (EquipmentModel model : mList) {
                        mList1.add(model.getBrand());
                    }
                    showWheelDialog(mContext, mList1);
                }
                break;

        }
    }
}
