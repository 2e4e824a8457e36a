/*
 * Shows one pending purchase order for inspection and lets the buyer set its supplier, goods, unit
 * price, deduction, weighing fee, car number and a manual amount adjustment, then submit it
 * through ConfirmPendingOrderRequest. The order comes either as a serialized bean in the intent or
 * is fetched by order number, and initView then copies it into the fields. TextWatchers keep net
 * weight (getWeight) and amount (getMoney, modifyMoney) up to date as the user types. Shared
 * fields such as money, settings, type, changeAmount and isModifyPrice carry the computed state
 * into the submit dialogs. Pickers report back through onActivityResult with request codes 0, 1
 * and 4, and each successful submit or cancel posts a MessageEvent with id 7 and finishes.
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.GoodsBean;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.Supplier;
import com.prilaren.recycle.bean.SupplierPage;
import com.prilaren.recycle.db.CarDbUtil;
import com.prilaren.recycle.db.CarNumberBean;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.ConfirmPendingOrderRequest;
import com.prilaren.recycle.request.GetSupplierListRequest;
import com.prilaren.recycle.request.QueryPurchaseDetailRequest;
import com.prilaren.recycle.utils.DigitsValueFilter;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.MyScrollView;

import java.math.BigDecimal;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for its own buttons and layouts, and onClick dispatches on the view
 * id; the car-number field and the amount-change field get their own anonymous listeners instead.
 */
public class VerifyDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIV;

    private TextView mTitleTV;

    private TextView mGoodsTV;

    private TextView mSupplierTV;

    private TextView mTimeTV;

    /**
     * Weighing-fee input, an EditText despite its suffix; its trimmed text is sent as-is at
     * submit, and only a leading dot is rejected.
     */
    private EditText mCostTV;

    /**
     * Gross weight, filled from the order and disabled in initView; getWeight uses it as the base
     * of the net weight and the submit checks use it as the upper bound for the deduction.
     */
    private EditText mRoughTV;

    /**
     * Deduction-by-weight input; getWeight disables the percentage field while this one has text,
     * so at most one of the two can be edited at a time.
     */
    private EditText mDeductTV;

    /**
     * Unit price input; every change recomputes the amount through textWatcher1 and getMoney.
     */
    private EditText mPriceTV;

    /**
     * Deduction-percentage input, the counterpart of mDeductTV; a value of 5 means 5 percent,
     * because getWeight divides it by 100.
     */
    private EditText mPercenTV;

    private EditText mRemarkTV;

    private ImageView mSupplierIV;

    private TextView mPurchaseBtn;

    private TextView mCancelBtn;

    private RelativeLayout mSupplierLayout;

    private RelativeLayout mGoodsLayout;

    private RelativeLayout mAmountLayout;

    private TextView mSupplierTitleTV;

    /**
     * The order being edited; onActivityResult and selectSupplier write the chosen supplier and
     * goods into it, and the submit requests read those values back from it rather than from the
     * views.
     */
    private PurchaseOrder purchaseOrder;

    /**
     * Set by initView to true only when the order already has a supplier name.
     */
    private boolean isSelect = false;

    /**
     * Chooses status "004" over "003" in the confirm and continue paths and picks the edit-success
     * toast over the confirm-success toast.
     */
    private boolean isEdit = false;

    /**
     * True when the screen is opened from the supplier side; initView then shows the demand name,
     * disables editing and hides the submit buttons, and onClick ignores the supplier and goods
     * pickers.
     */
    private boolean isSupplier = false;

    private EditText mLienseTV;

    private EditText mDriverTV;

    private RelativeLayout mDriverLayout;

    private RelativeLayout mBottomLayout;

    private TextView mContinueBtn;

    private TextView mCompleteBtn;

    /**
     * Driver name; filled from the order, or from the creator's name after a supplier pick, and
     * re-read from the driver field just before each submit.
     */
    private String drvier = "";

    private LinearLayout mButtonLayout;

    private RelativeLayout mTareLayout;

    private RelativeLayout mWeightLayout;

    private TextView mTareTV;

    private TextView mWeightTV;

    /**
     * Displays the base amount as "¥" plus a number; modifyMoney and changeMoney parse the number
     * back out of this text, so the prefix format must stay as written here.
     */
    private TextView mMoneyTV;

    private LinearLayout mChangeMoneyLayout;

    private EditText mChangeMoneyET;

    private TextView mChangeMoneyBtn;

    private TextView mChangeTypeTV;

    /**
     * Shows the amount after the manual add or subtract adjustment.
     */
    private TextView mChangeResultTV;

    private EditText mChangeRemarkET;

    /**
     * Current amount without the "¥" prefix, shared by getMoney, modifyMoney and changeMoney; the
     * confirm request sends it, and the mode "2" check rejects it when it is zero or below.
     */
    private String money = "";

    /**
     * Direction of the manual adjustment: "0" subtracts changeAmount from the base amount,
     * anything else adds it; showSelectDialog sets "0" or "1".
     */
    private String type = "0";

    /**
     * Car-number suggestion popup; it is replaced on each showCarList call, and the old one is
     * dismissed first so only one is ever shown.
     */
    private PopupWindow mPopWindow;

    private MyScrollView scrollView;

    /**
     * One-shot flag: set false just before the car field's text is set in code, so the text
     * watcher's queryCarList skips the popup once and sets the flag back to true.
     */
    private boolean isShowCarDialog = true;

    /**
     * When true, an empty adjustment no longer resets isModifyPrice to "0".
     */
    private boolean isModify = false;

    /**
     * Trimmed text of the adjustment field, refreshed by modifyMoney, getMoney and changeMoney and
     * sent with the confirm request.
     */
    private String changeAmount;

    /**
     * "1" once an adjustment has been applied, "0" when the adjustment field is empty and isModify
     * is false; null until one of those paths runs.
     */
    private String isModifyPrice;

    private RelativeLayout mSettingsLayout;

    private TextView mSettingTV;

    /**
     * Amount rounding mode: null or "1" drops the fraction, "2" also zeroes the ones digit, any
     * other value rounds the ones digit down to 5 or 0.
     */
    private String settings;

    /**
     * Attached to the adjustment field; recomputes the adjusted amount on each edit without
     * toasts, since the text is often incomplete mid-typing.
     */
    TextWatcher textWatcher3 = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable s) {
            modifyMoney(false);
        }
    };

    /**
     * Attached to the unit price field; recomputes the amount quietly on every edit.
     */
    TextWatcher textWatcher1 = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable s) {
            getMoney(false);
        }
    };

    /**
     * Shared by the deduction-weight and percentage fields, so editing either one recomputes net
     * weight and updates which field is enabled.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable s) {
            getWeight();
        }
    };

    /**
     * Binds the views, wires the watchers and filters, reads the intent extras and then either
     * requests the order by number or fills the views at once from the passed bean.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_detail);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mTitleTV = (TextView) findViewById(R.id.title_text);
        mSupplierLayout = (RelativeLayout) findViewById(R.id.supplier_layout);
        mSupplierLayout.setOnClickListener(this);
        mGoodsTV = (TextView) findViewById(R.id.goods_text);
        mSupplierTV = (TextView) findViewById(R.id.supplier_text);
        mSupplierTitleTV = (TextView) findViewById(R.id.supplier_title);
        mTimeTV = (TextView) findViewById(R.id.time_text);
        mCostTV = (EditText) findViewById(R.id.cost_text);
        mRoughTV = (EditText) findViewById(R.id.rough_weight_text);
        mDeductTV = (EditText) findViewById(R.id.deduct_weight_text);
        mPercenTV = (EditText) findViewById(R.id.deduct_percentage_text);
        mPriceTV = (EditText) findViewById(R.id.price_text);
        mRemarkTV = (EditText) findViewById(R.id.desc_text);
        mSupplierIV = (ImageView) findViewById(R.id.supplier_icon);
        mPurchaseBtn = (TextView) findViewById(R.id.purchase_button);
        mPurchaseBtn.setOnClickListener(this);
        mCancelBtn = (TextView) findViewById(R.id.cancel_button);
        mCancelBtn.setOnClickListener(this);
        mGoodsLayout = (RelativeLayout) findViewById(R.id.goods_layout);
        mGoodsLayout.setOnClickListener(this);
        // Both deduction fields feed getWeight, which also enforces that only one of them is
        // editable at a time.
        mDeductTV.addTextChangedListener(textWatcher);
        mPercenTV.addTextChangedListener(textWatcher);

        mLienseTV = (EditText) findViewById(R.id.license_text);
        mDriverLayout = (RelativeLayout) findViewById(R.id.driver_layout);
        mDriverTV = (EditText) findViewById(R.id.driver_text);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mContinueBtn = findViewById(R.id.continue_button);
        mContinueBtn.setOnClickListener(this);
        mCompleteBtn = findViewById(R.id.complete_button);
        mCompleteBtn.setOnClickListener(this);
        mButtonLayout = findViewById(R.id.button_layout);
        scrollView = findViewById(R.id.scrollView);

        mTareLayout = findViewById(R.id.tare_layout);
        mTareTV = findViewById(R.id.tare_text);
        mWeightLayout = findViewById(R.id.weight_layout);
        mWeightTV = findViewById(R.id.weight_text);
        mAmountLayout = findViewById(R.id.amount_layout);
        mMoneyTV = findViewById(R.id.total_price_text);
        mChangeMoneyLayout = findViewById(R.id.change_money_layout);
        mChangeMoneyBtn = (TextView) findViewById(R.id.change_money_button);
        mChangeMoneyBtn.setOnClickListener(this);
        mChangeMoneyET = (EditText) findViewById(R.id.change_money_text);
        mChangeMoneyET.addTextChangedListener(textWatcher3);
        // Losing focus runs modifyMoney with toasts enabled, so format and non-positive-amount
        // warnings appear only once the user leaves the field.
        mChangeMoneyET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    modifyMoney(true);
                }
            }
        });
        mChangeRemarkET = (EditText) findViewById(R.id.change_remark_text);
        mChangeResultTV = (TextView) findViewById(R.id.change_result_text);
        mChangeTypeTV = (TextView) findViewById(R.id.change_money_type);
        mChangeTypeTV.setOnClickListener(this);

        // DigitsValueFilter is set per field, and Android's LengthFilter caps the total length: 10
        // characters for deduction, 8 for price and fee; the percentage has no length cap.
        mDeductTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(2), new InputFilter.LengthFilter(10)});
        mPercenTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(1)});
        mPriceTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(3), new InputFilter.LengthFilter(8)});
        mCostTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(2), new InputFilter.LengthFilter(8)});
        mPriceTV.addTextChangedListener(textWatcher1);

        // "order" is an order number to fetch; "bean" is the PurchaseOrder used directly when no
        // number is given.
        String order = getIntent().getStringExtra("order");
        purchaseOrder = (PurchaseOrder) getIntent().getSerializableExtra("bean");
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        isSupplier = getIntent().getBooleanExtra("isSupplier", false);
        if (!isSupplier) {
            mTitleTV.setText("验货");
            mSupplierIV.setVisibility(View.VISIBLE);
        } else {
            mTitleTV.setText("验货信息");
            mSupplierIV.setVisibility(View.GONE);
        }
        mSettingsLayout = (RelativeLayout) findViewById(R.id.amount_settings_layout);
        mSettingsLayout.setOnClickListener(this);
        mSettingTV = findViewById(R.id.amount_settings_text);

        // With an order number the views are filled later from the network callback; otherwise
        // initView runs now with the intent bean.
        if (!TextUtils.isEmpty(order)) {
            startRequest(order);
        } else {
            initView();
        }
        // The car field shows suggestions on focus, on click and on every text change, and all
        // three go through queryCarList.
        mLienseTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    queryCarList();
                }
            }
        });
        mLienseTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryCarList();
            }
        });
        // Registered after initView may already have run synchronously, so text set there does not
        // reach this watcher.
        mLienseTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                queryCarList();
            }
        });
    }


    /**
     * Applies the manual adjustment to the base amount shown in mMoneyTV and shows the result in
     * mChangeResultTV; isToast chooses whether format and non-positive warnings are shown.
     */
    private void modifyMoney(boolean isToast) {
        changeAmount = mChangeMoneyET.getText().toString().trim();
        if (!TextUtils.isEmpty(changeAmount)) {
            // Text starting with '.' is treated as a format error: money keeps its earlier value
            // and no result is shown.
            if ('.' != changeAmount.charAt(0)) {
                String priceTV = mMoneyTV.getText().toString();
                // Takes everything after the last "¥"; if there is no "¥", lastIndexOf gives -1
                // and the whole text is used.
                String money_strig = priceTV.substring(priceTV.lastIndexOf("¥") + 1, priceTV.length());
                BigDecimal bigDecimal = new BigDecimal(String.valueOf(money_strig));
                // Example: base ¥300 with adjustment 20 gives "280" for type "0" and "320" for any
                // other type.
                if (type.equals("0")) {
                    money = bigDecimal.subtract(new BigDecimal(changeAmount)).toPlainString();
                } else {
                    money = bigDecimal.add(new BigDecimal(changeAmount)).toPlainString();
                }
                mChangeResultTV.setText("¥" + money);
                isModifyPrice = "1";
            } else {
                if (isToast) {
                    EplusyunAppState.getInstance().showToast("输入格式有误，请重新输入");
                }
            }
            // Checks whatever money now holds, which after a format error is the earlier value.
            if (!TextUtils.isEmpty(money) && Double.parseDouble(money) <= 0) {
                if (isToast) {
                    EplusyunAppState.getInstance().showToast("当前结算金额必须大于0，请重新输入");
                }
            }
        } else {
            // With no adjustment the result simply mirrors the base amount.
            String priceTV = mMoneyTV.getText().toString();
            money = priceTV.substring(priceTV.lastIndexOf("¥") + 1, priceTV.length());
            mChangeResultTV.setText("¥" + money);
            // isModifyPrice drops back to "0" only when isModify is false.
            if (!isModify) {
                isModifyPrice = "0";
            }
            if (!TextUtils.isEmpty(money) && Double.parseDouble(money) <= 0) {
                if (isToast) {
                    EplusyunAppState.getInstance().showToast("当前金额必须大于0，请重新输入");
                }
            }
        }

    }

    /**
     * Recomputes the base amount as unit price times the order's stored net weight, truncates it
     * according to settings, shows it in mMoneyTV and then reapplies any manual adjustment the
     * same way modifyMoney does.
     */
    private void getMoney(boolean isToast) {
        String price = mPriceTV.getText().toString().trim();
        // Uses the order's net weight, not the net weight getWeight shows, so editing deductions
        // here does not change the amount.
        String netWeight = Utils.g2kg(purchaseOrder.getNetWeight());
        changeAmount = mChangeMoneyET.getText().toString().trim();
        // An empty converted net weight is read as 0, which yields an amount of 0.
        if (TextUtils.isEmpty(netWeight))
            netWeight = "0";
        if (!TextUtils.isEmpty(price)) {
            // A price starting with '.' skips the whole calculation and leaves mMoneyTV unchanged.
            if ('.' != price.charAt(0)) {
                double p = Double.parseDouble(price);
                // Building each BigDecimal from a string keeps the product exact; subtracting 0.0
                // leaves the value unchanged.
                BigDecimal bigDecimal = new BigDecimal(String.valueOf(p)).multiply(new BigDecimal(String.valueOf(netWeight))).subtract(new BigDecimal(String.valueOf(0.0)));
                // Example with price 2.5 and net weight 123.4: the product is 308.5, and
                // ROUND_DOWN to scale 0 gives 308 in this branch.
                if (settings == null || "1".equals(settings)) {
                    money = bigDecimal.divide(new BigDecimal("1"), 0, BigDecimal.ROUND_DOWN).toPlainString();
                } else if ("2".equals(settings)) {
                    money = bigDecimal.divide(new BigDecimal("1"), 0, BigDecimal.ROUND_DOWN).toPlainString();
                    money = money.substring(0, money.length() - 1);
                    money += "0";
                } else {
                    // Keeps 5 when the last digit is 5 or more, otherwise 0: 308 becomes 305 and
                    // 302 becomes 300.
                    money = bigDecimal.divide(new BigDecimal("1"), 0, BigDecimal.ROUND_DOWN).toPlainString();
                    int b = Integer.parseInt(money.substring(money.length() - 1));
                    if (b >= 5) {
                        money = money.substring(0, money.length() - 1);
                        money += "5";
                    } else {
                        money = money.substring(0, money.length() - 1);
                        money += "0";
                    }
                }
                // Must be written before the adjustment below, which parses the base amount back
                // out of this text.
                mMoneyTV.setText("¥" + money);
                // From here this repeats modifyMoney's logic against the amount just computed.
                if (!TextUtils.isEmpty(changeAmount)) {
                    if ('.' != changeAmount.charAt(0)) {
                        String priceTV = mMoneyTV.getText().toString();
                        money = priceTV.substring(priceTV.lastIndexOf("¥") + 1, priceTV.length());
                        BigDecimal bigDecimal1 = new BigDecimal(String.valueOf(money));
                        if (type.equals("0")) {
                            money = bigDecimal1.subtract(new BigDecimal(changeAmount)).toPlainString();
                        } else {
                            money = bigDecimal1.add(new BigDecimal(changeAmount)).toPlainString();
                        }
                        mChangeResultTV.setText("¥" + money);
                        isModifyPrice = "1";
                    } else {
                        if (isToast) {
                            EplusyunAppState.getInstance().showToast("输入格式有误，请重新输入");
                        }
                    }
                    if (!TextUtils.isEmpty(money) && Double.parseDouble(money) <= 0) {
                        if (isToast) {
                            EplusyunAppState.getInstance().showToast("当前结算金额必须大于0，请重新输入");
                        }
                    }
                } else {
                    String priceTV = mMoneyTV.getText().toString();
                    money = priceTV.substring(priceTV.lastIndexOf("¥") + 1, priceTV.length());
                    mChangeResultTV.setText("¥" + money);
                    if (!isModify) {
                        isModifyPrice = "0";
                    }
                    if (!TextUtils.isEmpty(money) && Double.parseDouble(money) <= 0) {
                        if (isToast) {
                            EplusyunAppState.getInstance().showToast("当前金额必须大于0，请重新输入");
                        }
                    }
                }
            } else {
                if (isToast) {
                    EplusyunAppState.getInstance().showToast("输入格式有误，请重新输入");
                }
            }
        }
    }

    /**
     * Shows stored car numbers for the current supplier that CarDbUtil returns for the typed text,
     * or hides the popup when there are none.
     */
    private void queryCarList() {
        // Suggestions are scoped to a supplier, so nothing is queried until a supplier id is set.
        if (TextUtils.isEmpty(purchaseOrder.getSupplierId()))
            return;
        String car = mLienseTV.getText().toString().trim();
        List<CarNumberBean> list = CarDbUtil.getInstance().queryCarList(car, purchaseOrder.getSupplierId());
        if (list != null && list.size() > 0) {
            // A programmatic setText has cleared the flag; skip the popup this once and re-arm it
            // for the next query.
            if (isShowCarDialog) {
                showCarList(list);
            } else
                isShowCarDialog = true;
        } else {
            // No match closes any open suggestion popup.
            if (mPopWindow != null)
                mPopWindow.dismiss();
        }
    }


    /**
     * Builds a drop-down under the car field with one row per CarNumberBean, separated by 1-pixel
     * lines.
     */
    private void showCarList(List<CarNumberBean> list) {
        if (mPopWindow != null)
            mPopWindow.dismiss();
        mPopWindow = new PopupWindow();
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_car, null);
        LinearLayout containerLL = inflate.findViewById(R.id.area_layout);
        if (list.size() > 0) {
            for (CarNumberBean carNumberBean : list) {
                TextView textView = new TextView(mContext);
                textView.setText(carNumberBean.getCarNumber());
                textView.setTextSize(12);
                textView.setTextColor(0xff191919);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins and the 30dp minimum height come from Utils.dp2px and the raw values
                // here; the side margins are in pixels.
                params.setMargins(30, 0, 30, 0);
                textView.setLayoutParams(params);
                textView.setMinHeight(Utils.dp2px(mContext, 30));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the flag before setText stops the resulting text-change query
                        // from reopening the popup straight away.
                        mPopWindow.dismiss();
                        isShowCarDialog = false;
                        mLienseTV.setText(carNumberBean.getCarNumber());
                    }
                });
                containerLL.addView(textView);
                View view = new View(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                view.setLayoutParams(layoutParams);
                view.setBackgroundColor(0xffD7D7D7);
                containerLL.addView(view);
            }
        }
        mPopWindow.setContentView(inflate);
        mPopWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        mPopWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Outside touches dismiss it; it is not focusable, so the car field keeps the keyboard
        // while suggestions are shown.
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.showAsDropDown(mLienseTV, 0, 10);
    }

    /**
     * Copies purchaseOrder into the views, sets read-only and visibility states from isSupplier,
     * the weigh mode and the order status, and picks a supplier automatically when none is shown;
     * it does nothing when purchaseOrder is null.
     */
    private void initView() {
        if (purchaseOrder != null) {
            // The buyer side labels this row as the supplier and lets it be changed; the supplier
            // side shows the demand name instead.
            if (!isSupplier) {
                mSupplierTitleTV.setText("供应商");
                if (!TextUtils.isEmpty(purchaseOrder.getSupplierName())) {
                    mSupplierTV.setText(purchaseOrder.getSupplierName());
                    mSupplierTV.setTextColor(0xff151515);
                    isSelect = true;
                } else {
                    isSelect = false;
                }
            } else {
                mSupplierTitleTV.setText("采购商");
                mSupplierTV.setText(purchaseOrder.getDemandName());
                mSupplierTV.setTextColor(0xff151515);
            }
            if (!TextUtils.isEmpty(purchaseOrder.getDriver())) {
                drvier = purchaseOrder.getDriver();
                mDriverLayout.setVisibility(View.VISIBLE);
                mDriverTV.setText(drvier);
            }
            // Gross weight is shown read-only; the deduction fields are set after this so their
            // watchers see it when computing net weight.
            mRoughTV.setText(Utils.g2kg(purchaseOrder.getGrossWeight()));
            mRoughTV.setEnabled(false);
            mTimeTV.setText(purchaseOrder.getCreateDate());
            if (!TextUtils.isEmpty(purchaseOrder.getWeighingFee())) {
                mCostTV.setText(Utils.fen2yuanOther(purchaseOrder.getWeighingFee()));
            }
            // A zero deduction or discount ("0" or "0.0") is left blank, so the other deduction
            // field stays editable.
            if (!TextUtils.isEmpty(purchaseOrder.getWeightDeduction()) && !"0".equals(purchaseOrder.getWeightDeduction()) && !"0.0".equals(purchaseOrder.getWeightDeduction())) {
                mDeductTV.setText(Utils.g2kg(purchaseOrder.getWeightDeduction()));
            }
            if (!TextUtils.isEmpty(purchaseOrder.getDiscount()) && !"0".equals(purchaseOrder.getDiscount()) && !"0.0".equals(purchaseOrder.getDiscount())) {
                mPercenTV.setText(purchaseOrder.getDiscount());
            }
            // Setting the price fires textWatcher1; that getMoney runs before settings is read
            // further below, so it uses the previous settings value, which is null on first fill
            // and treated like "1".
            if (!TextUtils.isEmpty(purchaseOrder.getUnitPrice())) {
                mPriceTV.setText(Utils.fen2yuanScale3(purchaseOrder.getUnitPrice()));
            }
            // Tare and net weight rows appear only when the order carries a nonzero value.
            if (!TextUtils.isEmpty(purchaseOrder.getTareWeight()) && !"0".equals(purchaseOrder.getTareWeight())) {
                mTareLayout.setVisibility(View.VISIBLE);
                mTareTV.setText(Utils.g2kg(purchaseOrder.getTareWeight()));
            }
            if (!TextUtils.isEmpty(purchaseOrder.getNetWeight()) && !"0".equals(purchaseOrder.getNetWeight())) {
                mWeightLayout.setVisibility(View.VISIBLE);
                mWeightTV.setText(Utils.g2kg(purchaseOrder.getNetWeight()));
            }
            // Runs after the price watcher has computed an amount, so for weigh mode "2" the
            // order's own amount replaces it.
            if ("2".equals(purchaseOrder.getWeighMode())) {
                mAmountLayout.setVisibility(View.VISIBLE);
                money = Utils.fen2yuanOther(purchaseOrder.getAmount());
                mMoneyTV.setText("¥" + money);
            }
            mRemarkTV.setText(purchaseOrder.getRemark());
            mGoodsTV.setText(purchaseOrder.getCargoName());
            mGoodsTV.setTextColor(0xff151515);
            // Suppresses the suggestion popup for the car number set on the next line.
            isShowCarDialog = false;
            mLienseTV.setText(purchaseOrder.getCarNumber());
            // Null is labelled like "1", matching how getMoney treats null.
            settings = purchaseOrder.getOrderAmountSet();
            if (settings == null || "1".equals(settings)) {
                mSettingTV.setText("抹小数");
            } else if ("2".equals(settings)) {
                mSettingTV.setText("抹个位");
            } else {
                mSettingTV.setText("抹个位（大于等于5的去5，小于5的去0）");
            }
            // Status "04" offers the continue and complete buttons and hides cancel; any other
            // status shows cancel only.
            if ("04".equals(purchaseOrder.getOrderStatus())) {
                mCancelBtn.setVisibility(View.GONE);
                mContinueBtn.setVisibility(View.VISIBLE);
                mCompleteBtn.setVisibility(View.VISIBLE);
                mPurchaseBtn.setBackgroundResource(R.drawable.confirm_button_bg);
            } else {
                mCancelBtn.setVisibility(View.VISIBLE);
                mContinueBtn.setVisibility(View.GONE);
                mCompleteBtn.setVisibility(View.GONE);
                mPurchaseBtn.setBackgroundResource(R.drawable.base_button_bg);
            }
            // The supplier side only views the order: inputs are disabled, hints cleared and every
            // action button hidden.
            if (isSupplier) {
                mDeductTV.setEnabled(false);
                mPriceTV.setEnabled(false);
                mPercenTV.setEnabled(false);
                mRemarkTV.setEnabled(false);
                mLienseTV.setEnabled(false);
                mDeductTV.setHint("");
                mPriceTV.setHint("");
                mPercenTV.setHint("");
                mRemarkTV.setHint("");
                mLienseTV.setHint("");
                mCancelBtn.setVisibility(View.GONE);
                mPurchaseBtn.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.GONE);
            }
            // The placeholder text counts as no supplier, and in that case the first supplier from
            // the server is chosen.
            String supplierName = mSupplierTV.getText().toString();
            if (TextUtils.isEmpty(supplierName) || "请选择供应商".equals(supplierName)) {
                selectSupplier();
            }
        }
    }

    /**
     * Requests the supplier list with arguments 1, 1, 1 and null, and if any record comes back,
     * applies the first one the same way a manual pick would.
     */
    private void selectSupplier() {
        GetSupplierListRequest getSupplierListRequest = new GetSupplierListRequest(1, 1, 1, null,
                new HttpOnNextListener<SupplierPage>() {
                    @Override
                    public void onNext(SupplierPage supplierPage) {
                        if (supplierPage != null && supplierPage.getRecords() != null && !supplierPage.getRecords().isEmpty()) {
                            Supplier supplier = supplierPage.getRecords().get(0);
                            // The order stores the merchant id and name, while the view prefers
                            // the nickname when one exists.
                            purchaseOrder.setSupplierId(supplier.getMerchantId());
                            purchaseOrder.setSupplierName(supplier.getMerchantName());
                            if (TextUtils.isEmpty(supplier.getNickName())) {
                                mSupplierTV.setText(supplier.getMerchantName());
                            } else
                                mSupplierTV.setText(supplier.getNickName());
                            mSupplierTV.setTextColor(0xff151515);
                        }
                    }
                }, mContext);
        httpManager.doHttpDeal(getSupplierListRequest);
    }

    /**
     * Loads the full order by number; a non-null result replaces purchaseOrder and fills the
     * views, and a null result leaves the intent bean in place.
     */
    private void startRequest(String orderNo) {
        QueryPurchaseDetailRequest queryPurchaseDetailRequest = new QueryPurchaseDetailRequest(orderNo,
                new HttpOnNextListener<PurchaseOrder>() {
                    @Override
                    public void onNext(PurchaseOrder purchaseOrderResult) {
                        if (purchaseOrderResult != null) {
                            purchaseOrder = purchaseOrderResult;
                            initView();
                        }
                    }
                },
                this);
        httpManager.doHttpDeal(queryPurchaseDetailRequest);
    }

    /**
     * Recomputes net weight from gross, tare and one deduction, and switches the deduction fields
     * so that only the empty one, or both when both are empty, stays editable.
     */
    private void getWeight() {
        String rough = mRoughTV.getText().toString().trim();
        String tare = mTareTV.getText().toString().trim();
        String deduct = mDeductTV.getText().toString().trim();
        String percen = mPercenTV.getText().toString().trim();
        String weight = "";
        // Typing in one deduction field locks the other, and clearing it unlocks the other again.
        if (TextUtils.isEmpty(deduct)) {
            mPercenTV.setEnabled(true);
        } else {
            mPercenTV.setEnabled(false);
        }
        if (TextUtils.isEmpty(percen)) {
            mDeductTV.setEnabled(true);
        } else {
            mDeductTV.setEnabled(false);
        }
        // Weigh mode "1" keeps the enable toggling but never computes a net weight here.
        if ("1".equals(purchaseOrder.getWeighMode())) {
            return;
        }
        if (!TextUtils.isEmpty(rough)) {
            // A gross weight starting with '.' stops the calculation and shows a format toast;
            // tare, deduction and percentage starting with '.' are just read as 0.
            if ('.' != rough.charAt(0)) {
                double r = Double.parseDouble(rough);
                double t = 0;
                double d = 0;
                double p = 0;
                if (!TextUtils.isEmpty(tare) && '.' != tare.charAt(0)) {
                    t = Double.parseDouble(tare);
                }
                if (!TextUtils.isEmpty(deduct) && '.' != deduct.charAt(0)) {
                    d = Double.parseDouble(deduct);
                }
                // The percentage becomes a fraction: 5 gives 0.05.
                if (!TextUtils.isEmpty(percen) && '.' != percen.charAt(0)) {
                    p = new BigDecimal(percen).divide(new BigDecimal("100")).doubleValue();
                }
                // A percentage takes priority: example gross 1000, tare 200 and 5 percent give 800
                // minus 40, so "760" after rounding half up to 2 places and stripping zeros.
                if (p > 0) {
                    BigDecimal bigDecimal = new BigDecimal(String.valueOf(r)).subtract(new BigDecimal(String.valueOf(t)));
                    weight = bigDecimal.subtract(bigDecimal.multiply(new BigDecimal(String.valueOf(p)))).divide(new BigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
                } else {
                    // Weight deduction: gross 1000, tare 200 and deduction 15.5 give "784.5".
                    weight = new BigDecimal(String.valueOf(r)).subtract(new BigDecimal(String.valueOf(t))).subtract(new BigDecimal(String.valueOf(d))).divide(new BigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
                }
                Log.i("demo_user", "weight:" + weight);
                // A negative result clears the field and warns instead of showing it.
                if (Double.parseDouble(weight) >= 0) {
                    mWeightTV.setText(weight);
                } else {
                    mWeightTV.setText("");
                    EplusyunAppState.getInstance().showToast("当前净重为负数，请重新输入");
                }
                mWeightTV.setEnabled(false);
            } else {
                EplusyunAppState.getInstance().showToast("输入格式有误，请重新输入");
            }
        } else {
            // With no gross weight the net field is cleared, and it is editable only when neither
            // deduction is filled.
            if (TextUtils.isEmpty(deduct) && TextUtils.isEmpty(percen)) {
                mWeightTV.setEnabled(true);
            } else
                mWeightTV.setEnabled(false);
            mWeightTV.setText("");
        }
        if (!TextUtils.isEmpty(weight) && Double.parseDouble(weight) < 0) {
            EplusyunAppState.getInstance().showToast("当前净重为负数，请重新输入");
        }
    }

    /**
     * Validates the form before the regular confirm: goods, price greater than 0 and below 100, at
     * most one deduction no larger than gross weight, format checks, and a supplier; it then opens
     * the confirm dialog.
     */
    private void startRequest() {
        if (TextUtils.isEmpty(purchaseOrder.getCargoName())) {
            EplusyunAppState.getInstance().showToast("请选择货名");
            return;
        }
        String price = mPriceTV.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            EplusyunAppState.getInstance().showToast("请输入单价");
            return;
        } else {
            if ('.' == price.charAt(0)) {
                EplusyunAppState.getInstance().showToast("单价输入格式有误");
                return;
            }
            if (Double.parseDouble(price) <= 0) {
                EplusyunAppState.getInstance().showToast("单价必须大于0");
                return;
            }
            // Price is compared as a plain number, so 99.999 passes and 100 is rejected.
            if (Double.parseDouble(price) >= 100) {
                EplusyunAppState.getInstance().showToast("单价需小于100元");
                return;
            }
        }
        String deduct = mDeductTV.getText().toString().trim();
        String percen = mPercenTV.getText().toString().trim();
        // Only one deduction kind may be sent; getWeight's field locking normally keeps the user
        // from filling both.
        if (!TextUtils.isEmpty(deduct) && !TextUtils.isEmpty(percen)) {
            EplusyunAppState.getInstance().showToast("扣重和扣率只能输入一个");
            return;
        }
        if (!TextUtils.isEmpty(deduct)) {

            if ('.' == deduct.charAt(0)) {
                EplusyunAppState.getInstance().showToast("扣重输入格式有误");
                return;
            }

            // The deduction is compared with the gross weight text, not with the net weight.
            Double deductValue = Double.parseDouble(deduct);
            Double value = Double.parseDouble(mRoughTV.getText().toString());
            if (deductValue > value) {
                EplusyunAppState.getInstance().showToast("扣重不能大于毛重");
                return;
            }
        }
        if (!TextUtils.isEmpty(percen) && '.' == percen.charAt(0)) {
            EplusyunAppState.getInstance().showToast("扣率输入格式有误");
            return;
        }
        if (TextUtils.isEmpty(purchaseOrder.getSupplierId())) {
            EplusyunAppState.getInstance().showToast("请选择供货商");
            return;
        }
        String cost = mCostTV.getText().toString().trim();
        if (!TextUtils.isEmpty(cost) && '.' == cost.charAt(0)) {
            EplusyunAppState.getInstance().showToast("过磅费输入格式有误");
            return;
        }
        String remark = mRemarkTV.getText().toString().trim();
        String car = mLienseTV.getText().toString().trim();
        drvier = mDriverTV.getText().toString().trim();
        // Local status code passed as orderStatus; it hides the field type inside this method
        // only.
        String type = "003";
        if (isEdit) {
            type = "004";
        }
        // Weigh mode "2" requires a positive amount; an empty money skips this check.
        if ("2".equals(purchaseOrder.getWeighMode()) && !TextUtils.isEmpty(money) && Double.parseDouble(money) <= 0) {
            EplusyunAppState.getInstance().showToast("订单金额必须大于0");
            return;
        }
        showConfirmDialog(type, cost, percen, deduct, price, remark, car);
    }

    /**
     * Asks for confirmation, then sends the full order with weights, amount and adjustment data
     * under the given status; on success it records the car number and closes with RESULT_OK.
     */
    private void showConfirmDialog(String orderStatus, String cost, String percen, String deduct, String price, String remark, String car) {
        View inflate;
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        ((TextView) inflate.findViewById(R.id.dialog_message_text)).setText("是否确认提交？");
        ((TextView) inflate.findViewById(R.id.dialog_cancel_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) inflate.findViewById(R.id.dialog_ok_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Here type is the adjustment-direction field, not the status code, which comes in
                // as orderStatus.
                ConfirmPendingOrderRequest confirmPendingOrderRequest = new ConfirmPendingOrderRequest(purchaseOrder.getId() + "",
                        purchaseOrder.getOrderNo(), purchaseOrder.getSupplierId(), purchaseOrder.getCargoName(), Utils.g2kg(purchaseOrder.getGrossWeight()),
                        Utils.g2kg(purchaseOrder.getTareWeight()), cost, Utils.g2kg(purchaseOrder.getNetWeight()), percen, deduct, price, remark,
                        purchaseOrder.getSupplierName(), money, orderStatus, car, purchaseOrder.getCategoryType(), drvier, isModifyPrice,
                        null, type, changeAmount, null, null, settings,
                        new HttpOnNextListener() {
                            @Override
                            public void onNext(Object o) {
                                // Only a non-null response counts as success; otherwise the
                                // activity stays open with the form intact.
                                if (o != null) {
                                    if (!TextUtils.isEmpty(car)) {
                                        // Remembers the car number for this supplier so
                                        // queryCarList can suggest it next time.
                                        CarDbUtil.getInstance().saveOrUpdate(car, purchaseOrder.getSupplierId());
                                    }
                                    if (isEdit) {
                                        EplusyunAppState.getInstance().showToast("验货单编辑成功");
                                    } else {
                                        EplusyunAppState.getInstance().showToast("验货单确认成功");
                                    }
                                    // RESULT_OK informs the caller, and the EventBus event with id
                                    // 7 reaches other listeners before the screen closes.
                                    setResult(RESULT_OK);
                                    MessageEvent messageEvent = new MessageEvent();
                                    messageEvent.setEventId(7);
                                    EventBus.getDefault().post(messageEvent);
                                    finish();
                                }
                            }
                        }, mContext);
                httpManager.doHttpDeal(confirmPendingOrderRequest);
            }
        });
        dialog.setContentView(inflate);
        // The dialog closes only through its own buttons, not by back press or outside touch.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Runs the same validation as the confirm path except the positive-amount check, then opens
     * the continue dialog.
     */
    private void startContinueRequest() {
        if (TextUtils.isEmpty(purchaseOrder.getCargoName())) {
            EplusyunAppState.getInstance().showToast("请选择货名");
            return;
        }
        String price = mPriceTV.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            EplusyunAppState.getInstance().showToast("请输入单价");
            return;
        } else {
            if ('.' == price.charAt(0)) {
                EplusyunAppState.getInstance().showToast("单价输入格式有误");
                return;
            }
            if (Double.parseDouble(price) <= 0) {
                EplusyunAppState.getInstance().showToast("单价必须大于0");
                return;
            }
            if (Double.parseDouble(price) >= 100) {
                EplusyunAppState.getInstance().showToast("单价需小于100元");
                return;
            }
        }
        String deduct = mDeductTV.getText().toString().trim();
        String percen = mPercenTV.getText().toString().trim();
        if (!TextUtils.isEmpty(deduct) && !TextUtils.isEmpty(percen)) {
            EplusyunAppState.getInstance().showToast("扣重和扣率只能输入一个");
            return;
        }
        if (!TextUtils.isEmpty(deduct)) {

            if ('.' == deduct.charAt(0)) {
                EplusyunAppState.getInstance().showToast("扣重输入格式有误");
                return;
            }

            Double deductValue = Double.parseDouble(deduct);
            Double value = Double.parseDouble(mRoughTV.getText().toString());
            if (deductValue > value) {
                EplusyunAppState.getInstance().showToast("扣重不能大于毛重");
                return;
            }
        }
        if (!TextUtils.isEmpty(percen) && '.' == percen.charAt(0)) {
            EplusyunAppState.getInstance().showToast("扣率输入格式有误");
            return;
        }
        if (TextUtils.isEmpty(purchaseOrder.getSupplierId())) {
            EplusyunAppState.getInstance().showToast("请选择供货商");
            return;
        }
        String cost = mCostTV.getText().toString().trim();
        if (!TextUtils.isEmpty(cost) && '.' == cost.charAt(0)) {
            EplusyunAppState.getInstance().showToast("过磅费输入格式有误");
            return;
        }
        String remark = mRemarkTV.getText().toString().trim();
        String car = mLienseTV.getText().toString().trim();
        drvier = mDriverTV.getText().toString().trim();
        String type = "003";
        if (isEdit) {
            type = "004";
        }
        // Uses "003" or "004" like the confirm path, depending on isEdit.
        showContinueDialog(type, cost, percen, deduct, price, remark, car);
    }

    /**
     * Sends the order for continued weighing: weights, amount and adjustment values are null, and
     * a literal "1" fills an argument the confirm path leaves null.
     */
    private void showContinueDialog(String orderStatus, String cost, String percen, String deduct, String price, String remark, String car) {
        View inflate;
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        ((TextView) inflate.findViewById(R.id.dialog_message_text)).setText("是否确认提交并继续过磅？");
        ((TextView) inflate.findViewById(R.id.dialog_cancel_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) inflate.findViewById(R.id.dialog_ok_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Supplier, goods, fee, deductions, price, remark, car, category and driver still
                // come from the form and the order.
                ConfirmPendingOrderRequest confirmPendingOrderRequest = new ConfirmPendingOrderRequest(purchaseOrder.getId() + "",
                        purchaseOrder.getOrderNo(), purchaseOrder.getSupplierId(), purchaseOrder.getCargoName(), null,
                        null, cost, null, percen, deduct, price, remark,
                        purchaseOrder.getSupplierName(), null, orderStatus, car, purchaseOrder.getCategoryType(), drvier, null,
                        null, null, null, "1", null, settings,
                        new HttpOnNextListener() {
                            @Override
                            public void onNext(Object o) {
                                if (o != null) {
                                    if (!TextUtils.isEmpty(car)) {
                                        CarDbUtil.getInstance().saveOrUpdate(car, purchaseOrder.getSupplierId());
                                    }
                                    if (isEdit) {
                                        EplusyunAppState.getInstance().showToast("验货单编辑成功");
                                    } else {
                                        EplusyunAppState.getInstance().showToast("验货单确认成功");
                                    }
                                    setResult(RESULT_OK);
                                    MessageEvent messageEvent = new MessageEvent();
                                    messageEvent.setEventId(7);
                                    EventBus.getDefault().post(messageEvent);
                                    finish();
                                }
                            }
                        }, mContext);
                httpManager.doHttpDeal(confirmPendingOrderRequest);
            }
        });
        dialog.setContentView(inflate);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Same validation as the continue path, but always submits with status "008" whatever isEdit
     * is.
     */
    private void startCompleteRequest() {
        if (TextUtils.isEmpty(purchaseOrder.getCargoName())) {
            EplusyunAppState.getInstance().showToast("请选择货名");
            return;
        }
        String price = mPriceTV.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            EplusyunAppState.getInstance().showToast("请输入单价");
            return;
        } else {
            if ('.' == price.charAt(0)) {
                EplusyunAppState.getInstance().showToast("单价输入格式有误");
                return;
            }
            if (Double.parseDouble(price) <= 0) {
                EplusyunAppState.getInstance().showToast("单价必须大于0");
                return;
            }
            if (Double.parseDouble(price) >= 100) {
                EplusyunAppState.getInstance().showToast("单价需小于100元");
                return;
            }
        }
        String deduct = mDeductTV.getText().toString().trim();
        String percen = mPercenTV.getText().toString().trim();
        if (!TextUtils.isEmpty(deduct) && !TextUtils.isEmpty(percen)) {
            EplusyunAppState.getInstance().showToast("扣重和扣率只能输入一个");
            return;
        }
        if (!TextUtils.isEmpty(deduct)) {

            if ('.' == deduct.charAt(0)) {
                EplusyunAppState.getInstance().showToast("扣重输入格式有误");
                return;
            }

            Double deductValue = Double.parseDouble(deduct);
            Double value = Double.parseDouble(mRoughTV.getText().toString());
            if (deductValue > value) {
                EplusyunAppState.getInstance().showToast("扣重不能大于毛重");
                return;
            }
        }
        if (!TextUtils.isEmpty(percen) && '.' == percen.charAt(0)) {
            EplusyunAppState.getInstance().showToast("扣率输入格式有误");
            return;
        }
        if (TextUtils.isEmpty(purchaseOrder.getSupplierId())) {
            EplusyunAppState.getInstance().showToast("请选择供货商");
            return;
        }
        String cost = mCostTV.getText().toString().trim();
        if (!TextUtils.isEmpty(cost) && '.' == cost.charAt(0)) {
            EplusyunAppState.getInstance().showToast("过磅费输入格式有误");
            return;
        }
        String remark = mRemarkTV.getText().toString().trim();
        String car = mLienseTV.getText().toString().trim();
        drvier = mDriverTV.getText().toString().trim();
        // Fixed status for the complete path; isEdit only changes the success toast.
        String type = "008";
        showCompleteDialog(type, cost, percen, deduct, price, remark, car);
    }

    /**
     * Confirms and sends the order under the given status with weights, amount and adjustment
     * fields null; the success handling matches the other submit dialogs.
     */
    private void showCompleteDialog(String orderStatus, String cost, String percen, String deduct, String price, String remark, String car) {
        View inflate;
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        ((TextView) inflate.findViewById(R.id.dialog_message_text)).setText("是否确认提交无皮过磅？");
        ((TextView) inflate.findViewById(R.id.dialog_cancel_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) inflate.findViewById(R.id.dialog_ok_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Differs from the continue request only in leaving the slot that holds "1" there
                // as null.
                ConfirmPendingOrderRequest confirmPendingOrderRequest = new ConfirmPendingOrderRequest(purchaseOrder.getId() + "",
                        purchaseOrder.getOrderNo(), purchaseOrder.getSupplierId(), purchaseOrder.getCargoName(), null,
                        null, cost, null, percen, deduct, price, remark,
                        purchaseOrder.getSupplierName(), null, orderStatus, car, purchaseOrder.getCategoryType(), drvier, null,
                        null, null, null, null, null, settings,
                        new HttpOnNextListener() {
                            @Override
                            public void onNext(Object o) {
                                if (o != null) {
                                    if (!TextUtils.isEmpty(car)) {
                                        CarDbUtil.getInstance().saveOrUpdate(car, purchaseOrder.getSupplierId());
                                    }
                                    if (isEdit) {
                                        EplusyunAppState.getInstance().showToast("验货单编辑成功");
                                    } else {
                                        EplusyunAppState.getInstance().showToast("验货单确认成功");
                                    }
                                    setResult(RESULT_OK);
                                    MessageEvent messageEvent = new MessageEvent();
                                    messageEvent.setEventId(7);
                                    EventBus.getDefault().post(messageEvent);
                                    finish();
                                }
                            }
                        }, mContext);
                httpManager.doHttpDeal(confirmPendingOrderRequest);
            }
        });
        dialog.setContentView(inflate);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Handles the supplier picker (0), the goods picker (1) and the amount settings screen (4);
     * only code 4 checks resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 0) {
            // A picker closed without data changes nothing for the supplier.
            if (data != null) {
                Supplier supplier = (Supplier) data.getSerializableExtra("supplier");
                // When no driver is set and the logged-in merchant is not the order's submitting
                // merchant, the order creator's name is filled in as driver.
                if (TextUtils.isEmpty(drvier) && !loginUser.getMerchantId().equals(purchaseOrder.getSubmitMerchant())) {
                    mDriverLayout.setVisibility(View.VISIBLE);
                    mDriverTV.setText(purchaseOrder.getCreateByName());
                    drvier = purchaseOrder.getCreateByName();
                }

                // Stored on the order so the submit checks and requests see the new supplier.
                purchaseOrder.setSupplierId(supplier.getMerchantId());
                purchaseOrder.setSupplierName(supplier.getMerchantName());
                if (TextUtils.isEmpty(supplier.getNickName())) {
                    mSupplierTV.setText(supplier.getMerchantName());
                } else
                    mSupplierTV.setText(supplier.getNickName());

                mSupplierTV.setTextColor(0xff151515);
            }
        } else if (requestCode == 1) {
            if (data != null) {
                GoodsBean goodsBean = (GoodsBean) data.getSerializableExtra("goods");
                mGoodsTV.setText(goodsBean.getCategoryName());
                mGoodsTV.setTextColor(0xff151515);
                purchaseOrder.setCargoName(goodsBean.getCategoryName());
            } else {
                mGoodsTV.setText("请选择货品");
                mGoodsTV.setTextColor(0xffcccccc);
            }
        } else if (requestCode == 4) {
            // The settings screen must return RESULT_OK with data; the label is updated and the
            // amount recomputed with the new rounding mode.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    settings = data.getStringExtra("settings");
                    if ("1".equals(settings)) {
                        mSettingTV.setText("抹小数");
                    } else if ("2".equals(settings)) {
                        mSettingTV.setText("抹个位");
                    } else {
                        mSettingTV.setText("抹个位（大于等于5的去5，小于5的去0）");
                    }
                    getMoney(false);
                }
            }
        }
    }

    /**
     * Confirms and sends a cancel with status "007" and only the id and order number; on success
     * it posts event 7 and finishes without setting a result.
     */
    private void showDeleteDialog() {
        View inflate;
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        ((TextView) inflate.findViewById(R.id.dialog_message_text)).setText("您确定要取消此订单吗？");
        ((TextView) inflate.findViewById(R.id.dialog_cancel_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) inflate.findViewById(R.id.dialog_ok_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ConfirmPendingOrderRequest request = new ConfirmPendingOrderRequest(purchaseOrder.getId() + "",
                        purchaseOrder.getOrderNo(), null, null, null, null, null, null, null, null, null, null, null, null,
                        "007", null, null, null, null, null, null, null, null, null, null,
                        new HttpOnNextListener() {
                            @Override
                            public void onNext(Object o) {
                                if (o != null) {
                                    MessageEvent messageEvent = new MessageEvent();
                                    messageEvent.setEventId(7);
                                    EventBus.getDefault().post(messageEvent);
                                    EplusyunAppState.getInstance().showToast("订单取消成功");
                                    finish();
                                }
                            }
                        }, mContext);
                httpManager.doHttpDeal(request);
            }
        });
        dialog.setContentView(inflate);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Touch-down and touch-up coordinates used by dispatchTouchEvent to detect a swipe direction.
     */
    float x1;
    float x2;
    float y1;
    float y2;

    /**
     * Watches every touch before the views do; for weigh mode "1" orders in status "04", an upward
     * swipe shows the button bar and a downward swipe hides it, and the event is always passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if ("1".equals(purchaseOrder.getWeighMode()) && "04".equals(purchaseOrder.getOrderStatus())) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                // y1 - y2 positive means the finger moved up; the move must exceed event_distance
                // to count.
                if (y1 - y2 > event_distance) {
                    mButtonLayout.setVisibility(View.VISIBLE);
                } else if (y2 - y1 > event_distance) {
                    mButtonLayout.setVisibility(View.GONE);
                } else if (x1 - x2 > event_distance) {
                } else if (x2 - x1 > event_distance) {
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Swipe threshold in touch-event pixels.
     */
    int event_distance = 100;

    //显示弹窗
    private void showSelectDialog() {
        // Pops up the subtract and add choices under the adjustment-type label; choosing one sets
        // type, copies the option's text to the label and reapplies the adjustment.
        PopupWindow mPopWindowSelectPlayTime = new PopupWindow();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_change_type, null);
        TextView mMicrophone = view.findViewById(R.id.change_type_subtract);
        mMicrophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "0";
                mChangeTypeTV.setText(mMicrophone.getText().toString());
                mPopWindowSelectPlayTime.dismiss();
                changeMoney();
            }
        });
        TextView mTelephonePopupWindow = view.findViewById(R.id.change_type_add);
        mTelephonePopupWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "1";
                mChangeTypeTV.setText(mTelephonePopupWindow.getText().toString());
                mPopWindowSelectPlayTime.dismiss();
                changeMoney();
            }
        });
        mPopWindowSelectPlayTime.setContentView(view);
        mPopWindowSelectPlayTime.setWidth(Utils.dp2px(mContext, 100));
        mPopWindowSelectPlayTime.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        mPopWindowSelectPlayTime.setOutsideTouchable(true);
        mPopWindowSelectPlayTime.setTouchable(true);
        // Being focusable lets the popup take back presses, and the transparent background lets
        // outside taps dismiss it.
        mPopWindowSelectPlayTime.setFocusable(true);
        mPopWindowSelectPlayTime.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopWindowSelectPlayTime.showAsDropDown(mChangeTypeTV, 0, 0);
    }

    /**
     * Reapplies the adjustment after the direction changes; like modifyMoney it skips an adjustment
     * with a leading dot, but it does not set isModifyPrice, and it always warns about non-positive
     * amounts.
     */
    private void changeMoney() {
        changeAmount = mChangeMoneyET.getText().toString().trim();
        if (!TextUtils.isEmpty(changeAmount) && '.' != changeAmount.charAt(0)) {
            String priceTV = mMoneyTV.getText().toString();
            String money_strig = priceTV.substring(priceTV.lastIndexOf("¥") + 1, priceTV.length());
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(money_strig));
            if (type.equals("0")) {
                money = bigDecimal.subtract(new BigDecimal(changeAmount)).toPlainString();
            } else {
                money = bigDecimal.add(new BigDecimal(changeAmount)).toPlainString();
            }
            mChangeResultTV.setText("¥" + money);
        }
        // With an empty adjustment, money keeps whatever getMoney or modifyMoney last stored.
        if (!TextUtils.isEmpty(money) && Double.parseDouble(money) <= 0) {
            EplusyunAppState.getInstance().showToast("当前结算金额必须大于0，请重新输入");
        }
    }

    /**
     * Routes each click by view id; the supplier and goods pickers open only on the buyer side,
     * and each picker uses the request code that onActivityResult expects.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.purchase_button:
                startRequest();
                break;
            case R.id.cancel_button:
                showDeleteDialog();
                break;
            case R.id.supplier_layout:
                if (!isSupplier) {
                    intent = new Intent(mContext, SelectSupplierActivity.class);
                    intent.putExtra("supplier", purchaseOrder.getSupplierId());
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.goods_layout:
                if (!isSupplier) {
                    intent = new Intent(mContext, SelectGoodsActivity.class);
                    intent.putExtra("goods", purchaseOrder.getCargoName());
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.continue_button:
                startContinueRequest();
                break;
            case R.id.complete_button:
                startCompleteRequest();
                break;
            case R.id.change_money_button:
                mChangeMoneyLayout.setVisibility(View.VISIBLE);
                // The delay lets the newly shown layout be measured before scrolling to the
                // bottom; scrolling at once could stop short of it.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 200);
                break;
            case R.id.change_money_type:
                showSelectDialog();
                break;
            case R.id.amount_settings_layout:
                // Passes the current settings so the settings screen can show the active mode, and
                // its answer comes back as request code 4.
                intent = new Intent(mContext, OrderSettingsMoneyActivity.class);
                intent.putExtra("isSettings", true);
                intent.putExtra("settings", settings);
                startActivityForResult(intent, 4);
                break;
        }
    }
}
