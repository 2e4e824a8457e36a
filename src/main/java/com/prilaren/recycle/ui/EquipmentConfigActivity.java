/*
 * An Android screen that lets the user switch eleven output options on or off and returns them to
 * the caller as a map of "1"/"0" flags. Each option has a tappable row, a checkbox and a string
 * flag field. A change listener on each checkbox keeps its flag in step with the box, and a row
 * tap flips its box. onCreate can pre-check boxes from a map passed in under "config". With
 * "isDetail" set, it shows them read-only. The submit button writes every flag into a map under
 * fixed text keys and finishes with RESULT_OK, sending that map back under the same "config" extra
 * name.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.R;

import java.util.HashMap;

/**
 * The Activity itself handles clicks for the back button, the submit button and all eleven rows,
 * with one switch in onClick on the view id.
 */
public class EquipmentConfigActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Tapping this image finishes the screen without setting a result.
     */
    private ImageView mBackIV;

    /**
     * This text view is the submit control, and it is hidden when the screen opens in detail mode.
     */
    private TextView mSubmitBtn;

    /**
     * These are the tappable rows, one per option. A tap flips the matching checkbox, so the whole
     * row acts as the toggle, not just the box.
     */
    private RelativeLayout mCarLayout;
    private RelativeLayout mCodeLayout;
    private RelativeLayout mPhoneLayout;
    private RelativeLayout mDeductLayout;
    private RelativeLayout mRateLayout;
    private RelativeLayout mWeightLayout;
    private RelativeLayout mPriceLayout;
    private RelativeLayout mMoneyLayout;
    private RelativeLayout mOperatorLayout;
    private RelativeLayout mAddressLayout;
    private RelativeLayout mContactLayout;

    /**
     * These are the checkboxes paired one-to-one with the rows above. Each box's listener is the
     * single place that keeps its flag field in step with its checked state.
     */
    private CheckBox mCodeCB;
    private CheckBox mPhoneCB;
    private CheckBox mCarCB;
    private CheckBox mDeductCB;
    private CheckBox mRateCB;
    private CheckBox mWeightCB;
    private CheckBox mPriceCB;
    private CheckBox mMoneyCB;
    private CheckBox mOperatorCB;
    private CheckBox mAddressCB;
    private CheckBox mContactCB;
    /**
     * Each flag holds "1" when its option is on and "0" when it is off. These strings are what
     * reach the result map, so the values must stay exactly "1" or "0".
     */
    private String carType = "0";
    private String codeType = "0";
    private String phoneType = "0";
    /**
     * The deduct, weight, price, money and operator flags start at "1" and the rest at "0". These
     * are the values submitted for any option whose checkbox never changes state.
     */
    private String deductType = "1";
    private String rateType = "0";
    private String weightType = "1";
    private String priceType = "1";
    private String moneyType = "1";
    private String operatorType = "1";
    private String mAddressType = "0";
    private String mContactType = "0";

    /**
     * The map that submit fills and returns. It is created once per Activity instance and sent
     * through the Intent extra as a Serializable HashMap.
     */
    private HashMap<String, String> configMap = new HashMap<String, String>();

    /**
     * True only when the caller asked for a read-only view. It is read once in onCreate.
     */
    private boolean isDetail = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_config);
        // findViewById is cast straight to the concrete widget type, so the ids in
        // activity_equipment_config must refer to views of these exact classes, or the casts
        // throw.
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mSubmitBtn = (TextView) findViewById(R.id.submit_button);
        mSubmitBtn.setOnClickListener(this);

        // Each row id is paired with one option. The same ids are matched again in onClick, so
        // renaming an id here requires the matching case label to change too.
        mCarLayout = (RelativeLayout) findViewById(R.id.config_car_layout);
        mCarLayout.setOnClickListener(this);
        mCodeLayout = (RelativeLayout) findViewById(R.id.config_code_layout);
        mCodeLayout.setOnClickListener(this);
        mPhoneLayout = (RelativeLayout) findViewById(R.id.config_phone_layout);
        mPhoneLayout.setOnClickListener(this);
        mDeductLayout = (RelativeLayout) findViewById(R.id.config_deduct_layout);
        mDeductLayout.setOnClickListener(this);
        mRateLayout = (RelativeLayout) findViewById(R.id.config_perten_layout);
        mRateLayout.setOnClickListener(this);
        mWeightLayout = (RelativeLayout) findViewById(R.id.config_weight_layout);
        mWeightLayout.setOnClickListener(this);
        mPriceLayout = (RelativeLayout) findViewById(R.id.config_price_layout);
        mPriceLayout.setOnClickListener(this);
        mMoneyLayout = (RelativeLayout) findViewById(R.id.config_money_layout);
        mMoneyLayout.setOnClickListener(this);
        mOperatorLayout = (RelativeLayout) findViewById(R.id.config_employee_layout);
        mOperatorLayout.setOnClickListener(this);
        mAddressLayout = (RelativeLayout) findViewById(R.id.config_address_layout);
        mAddressLayout.setOnClickListener(this);
        mContactLayout = (RelativeLayout) findViewById(R.id.config_telephone_layout);
        mContactLayout.setOnClickListener(this);

        // The checkbox ids follow the same pairing as the rows. For example, config_perten_image
        // belongs to the rate option, just as config_perten_layout is the rate row.
        mCodeCB = (CheckBox)findViewById(R.id.config_code_image);
        mPhoneCB = (CheckBox)findViewById(R.id.config_phone_image);
        mCarCB = (CheckBox)findViewById(R.id.config_car_image);
        mDeductCB = (CheckBox)findViewById(R.id.config_deduct_image);
        mRateCB = (CheckBox)findViewById(R.id.config_perten_image);
        mWeightCB = (CheckBox)findViewById(R.id.config_weight_image);
        mPriceCB = (CheckBox)findViewById(R.id.config_price_image);
        mMoneyCB = (CheckBox)findViewById(R.id.config_money_image);
        mOperatorCB = (CheckBox)findViewById(R.id.config_employee_image);
        mAddressCB = (CheckBox)findViewById(R.id.config_address_image);
        mContactCB = (CheckBox)findViewById(R.id.config_telephone_image);
        // All eleven listeners share one pattern: checked writes "1", unchecked writes "0". A
        // CompoundButton fires this only when its state actually changes, whether from a user tap,
        // a row tap or setChecked below.
        mCodeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    codeType = "1";
                } else {
                    codeType = "0";
                }
            }
        });
        mPhoneCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    phoneType = "1";
                } else {
                    phoneType = "0";
                }
            }
        });
        mCarCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    carType = "1";
                } else {
                    carType = "0";
                }
            }
        });
        mDeductCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    deductType = "1";
                } else {
                    deductType = "0";
                }
            }
        });
        mRateCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rateType = "1";
                } else {
                    rateType = "0";
                }
            }
        });
        mWeightCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weightType = "1";
                } else {
                    weightType = "0";
                }
            }
        });
        mPriceCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    priceType = "1";
                } else {
                    priceType = "0";
                }
            }
        });
        mMoneyCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    moneyType = "1";
                } else {
                    moneyType = "0";
                }
            }
        });
        mOperatorCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    operatorType = "1";
                } else {
                    operatorType = "0";
                }
            }
        });
        mAddressCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mAddressType = "1";
                } else {
                    mAddressType = "0";
                }
            }
        });
        mContactCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mContactType = "1";
                } else {
                    mContactType = "0";
                }
            }
        });

        // The cast is unchecked. The caller must put a HashMap<String, String> under "config", or
        // reading a value later fails with a ClassCastException. A missing extra gives null and
        // skips all loading below.
        HashMap<String, String> config = (HashMap<String, String>) getIntent().getSerializableExtra("config");
        // Defaults to false, so a caller that omits the extra always gets an editable screen.
        isDetail = getIntent().getBooleanExtra("isDetail", false);
        // Both the prefill and the read-only handling live inside this check. Opening with
        // isDetail true but no config map leaves the screen fully editable with the submit button
        // shown.
        if (config != null) {
            String carNumber = config.get("车牌号");
            if (carNumber != null) {
                // Only the exact string "1" checks the box. Any other non-null value, such as "0"
                // or "true", unchecks it. A key absent from the map leaves the box in its layout
                // state. For example, a map holding "1" for this key checks mCarCB, and the
                // listener then sets carType to "1".
                mCarCB.setChecked("1".equals(carNumber));
            }
            String codeNumber = config.get("身份证号");
            if (codeNumber != null) {
                mCodeCB.setChecked("1".equals(codeNumber));
            }
            String contactNumber = config.get("联系电话");
            if (contactNumber != null) {
                mPhoneCB.setChecked("1".equals(contactNumber));
            }
            String kgType = config.get("扣重");
            if (kgType != null) {
                mDeductCB.setChecked("1".equals(kgType));
            }
            // This value, read from the map, drives mRateCB, whose row id is config_perten_layout.
            String ktType = config.get("扣率");
            if (ktType != null) {
                mRateCB.setChecked("1".equals(ktType));
            }
            String jzType = config.get("净重");
            if (jzType != null) {
                mWeightCB.setChecked("1".equals(jzType));
            }
            String djType = config.get("单价");
            if (djType != null) {
                mPriceCB.setChecked("1".equals(djType));
            }
            String jeType = config.get("金额");
            if (jeType != null) {
                mMoneyCB.setChecked("1".equals(jeType));
            }
            String cgyType = config.get("采购员");
            if (cgyType != null) {
                mOperatorCB.setChecked("1".equals(cgyType));
            }
            String shanghuType = config.get("采购商地址");
            if (shanghuType != null) {
                mAddressCB.setChecked("1".equals(shanghuType));
            }
            String shlxType = config.get("采购商联系电话");
            if (shlxType != null) {
                mContactCB.setChecked("1".equals(shlxType));
            }

            // Detail mode shows the loaded choices but blocks all changes.
            if(isDetail) {
                // GONE removes the submit control from the layout, so no result can be sent back
                // from this mode. Back still finishes the screen.
                mSubmitBtn.setVisibility(View.GONE);

                // Both the row and its checkbox are disabled. Disabling only the row would still
                // let a direct tap on the box change it, and disabling only the box would still
                // let the row's click handler flip it.
                mCarLayout.setEnabled(false);
                mCarCB.setEnabled(false);
                mCodeLayout.setEnabled(false);
                mCodeCB.setEnabled(false);
                mPhoneLayout.setEnabled(false);
                mPhoneCB.setEnabled(false);
                mDeductLayout.setEnabled(false);
                mDeductCB.setEnabled(false);
                mRateLayout.setEnabled(false);
                mRateCB.setEnabled(false);
                mWeightLayout.setEnabled(false);
                mWeightCB.setEnabled(false);
                mPriceLayout.setEnabled(false);
                mPriceCB.setEnabled(false);
                mMoneyLayout.setEnabled(false);
                mMoneyCB.setEnabled(false);
                mOperatorLayout.setEnabled(false);
                mOperatorCB.setEnabled(false);
                mAddressLayout.setEnabled(false);
                mAddressCB.setEnabled(false);
                mContactLayout.setEnabled(false);
                mContactCB.setEnabled(false);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // finish() without setResult gives the caller the default RESULT_CANCELED and no
                // data, so choices made here are discarded.
                finish();
                break;
            // A row tap inverts the box. setChecked fires that box's listener, which already
            // writes the new flag, so the direct assignment after it stores the same value a
            // second time. For example, with mCarCB checked, a tap unchecks it and carType ends at
            // "0".
            case R.id.config_car_layout:
                if (mCarCB.isChecked()) {
                    mCarCB.setChecked(false);
                    carType = "0";
                } else {
                    mCarCB.setChecked(true);
                    carType = "1";
                }
                break;
            case R.id.config_code_layout:
                if (mCodeCB.isChecked()) {
                    mCodeCB.setChecked(false);
                    codeType = "0";
                } else {
                    mCodeCB.setChecked(true);
                    codeType = "1";
                }
                break;
            case R.id.config_phone_layout:
                if (mPhoneCB.isChecked()) {
                    mPhoneCB.setChecked(false);
                    phoneType = "0";
                } else {
                    mPhoneCB.setChecked(true);
                    phoneType = "1";
                }
                break;
            case R.id.config_deduct_layout:
                if (mDeductCB.isChecked()) {
                    mDeductCB.setChecked(false);
                    deductType = "0";
                } else {
                    mDeductCB.setChecked(true);
                    deductType = "1";
                }
                break;
            // The perten row toggles the rate option, matching the pairing made in onCreate.
            case R.id.config_perten_layout:
                if (mRateCB.isChecked()) {
                    mRateCB.setChecked(false);
                    rateType = "0";
                } else {
                    mRateCB.setChecked(true);
                    rateType = "1";
                }
                break;
            case R.id.config_weight_layout:
                if (mWeightCB.isChecked()) {
                    mWeightCB.setChecked(false);
                    weightType = "0";
                } else {
                    mWeightCB.setChecked(true);
                    weightType = "1";
                }
                break;
            case R.id.config_price_layout:
                if (mPriceCB.isChecked()) {
                    mPriceCB.setChecked(false);
                    priceType = "0";
                } else {
                    mPriceCB.setChecked(true);
                    priceType = "1";
                }
                break;
            case R.id.config_money_layout:
                if (mMoneyCB.isChecked()) {
                    mMoneyCB.setChecked(false);
                    moneyType = "0";
                } else {
                    mMoneyCB.setChecked(true);
                    moneyType = "1";
                }
                break;
            // The employee row toggles the operator option.
            case R.id.config_employee_layout:
                if (mOperatorCB.isChecked()) {
                    mOperatorCB.setChecked(false);
                    operatorType = "0";
                } else {
                    mOperatorCB.setChecked(true);
                    operatorType = "1";
                }
                break;
            case R.id.config_address_layout:
                if (mAddressCB.isChecked()) {
                    mAddressCB.setChecked(false);
                    mAddressType = "0";
                } else {
                    mAddressCB.setChecked(true);
                    mAddressType = "1";
                }
                break;
            // The telephone row toggles the contact flag, not phoneType, which belongs to
            // config_phone_layout.
            case R.id.config_telephone_layout:
                if (mContactCB.isChecked()) {
                    mContactCB.setChecked(false);
                    mContactType = "0";
                } else {
                    mContactCB.setChecked(true);
                    mContactType = "1";
                }
                break;
            // Every key is written on every submit, so the caller always receives all eleven
            // flags, even for options the user never touched.
            case R.id.submit_button:
                // These key strings must match, character for character, the ones onCreate reads
                // back. A caller that passes the returned map in again as "config" then re-checks
                // the same boxes.
                configMap.put("车牌号", carType);
                configMap.put("身份证号", codeType);
                configMap.put("联系电话", phoneType);
                configMap.put("扣重", deductType);
                configMap.put("扣率", rateType);
                // put order does not matter, since the map is keyed by text. Price is written
                // before weight here, while onCreate reads weight first.
                configMap.put("单价", priceType);
                configMap.put("净重", weightType);
                configMap.put("金额", moneyType);
                configMap.put("采购员", operatorType);
                configMap.put("采购商地址", mAddressType);
                configMap.put("采购商联系电话", mContactType);
                // A fresh Intent carries only the result. The map goes under "config", the same
                // extra name onCreate reads, so callers can round-trip it.
                Intent intent = new Intent();
                intent.putExtra("config", configMap);
                // The result must be set before finish() so it is delivered to the caller's
                // onActivityResult with RESULT_OK.
                setResult(RESULT_OK, intent);
                finish();
                break;
            // Ids with no case, such as the checkboxes themselves, which have no click listener
            // set here, do nothing.
            default:
                break;
        }
    }
}
