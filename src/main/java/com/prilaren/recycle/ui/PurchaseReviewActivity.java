/*
 * Loads one purchase order by the id passed in the "order" extra and fills a review form with its
 * weights, price, fee, car number, photos and business log. The user can correct these values and
 * then confirm the order on the server. Every edit goes through getWeight, which derives the net
 * weight from gross, tare and either a deduction or a percentage, and then through getMoney, which
 * rounds price times net weight minus fee and applies an optional add or subtract adjustment. The
 * string fields weight, money, originalAmount, changeAmount, type, settings and isModifyPrice are
 * state that these helpers write and the submit path reads, so submission sends whatever the
 * watchers computed last. Submitting validates the form, asks for confirmation, sends
 * ConfirmPendingOrderRequest, stores the car number for the supplier, posts a MessageEvent and
 * finishes with RESULT_OK.
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.BussinessExtparam;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.OrderBusiness;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.Supplier;
import com.prilaren.recycle.db.CarDbUtil;
import com.prilaren.recycle.db.CarNumberBean;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.ConfirmPendingOrderRequest;
import com.prilaren.recycle.request.QueryPurchaseDetailRequest;
import com.prilaren.recycle.utils.DigitsValueFilter;
import com.prilaren.recycle.utils.Utils;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 采购订单复核
 */
public class PurchaseReviewActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIV;
    private TextView mTimeTV, mMoneyTV, mSubmitTV, mGoodsTV, mChangeResultTV,mSettingTV;
    private EditText mPriceTV, mCostTV,mTareTV,mRoughTV, mWeightTV, mRemarkTV,mLienseTV,mChangeMoneyET,mChangeRemarkET,mDeductTV,mPercenTV,mDriverTV;
    /**
     * Values shared between the calculation helpers and submission. weight and money are rewritten
     * by the text watchers on nearly every keystroke. originalAmount is the rounded amount before
     * any adjustment, and changeAmount is the typed adjustment. isModifyPrice is "1" or "0"
     * depending on whether an adjustment is in force, and settings holds the rounding rule code.
     */
    private String weight = "",money = "",driver = "",changeAmount, originalAmount = "",isModifyPrice,settings;
    /**
     * Null until the detail request returns; queryCarList returns early while it is null or has no
     * supplier id.
     */
    private PurchaseOrder purchaseOrder;
    private ScrollView scrollView;
    private LinearLayout mSnapshotLayout, mImageLayout,mBusinessLayout,mChangeMoneyLayout;
    private TextView mChangeMoneyBtn,mChangeTypeTV, mSupplierTV;
    private ImageView mSupplierIV;
    private RelativeLayout mDriverLayout,mSettingsLayout,mSupplierLayout;
    /**
     * True when the loaded order already carries a price adjustment. In that case the form is
     * locked, supplier and rounding changes are blocked in onClick, and isModifyPrice stays "1"
     * even when the adjustment field is cleared.
     */
    private boolean isModify = false;
    /**
     * Adjustment direction: "0" subtracts changeAmount from the rounded amount and any other value
     * adds it; showSelectDialog only ever sets "0" or "1".
     */
    private String type = "0";
    /**
     * Car-number suggestion popup, kept in a field so a new popup can dismiss the previous one
     * before showing.
     */
    private PopupWindow mPopWindow;
    /**
     * Every photo URL added so far, in display order. The whole list is handed to ImageActivity so
     * the viewer can page through both gross and tare photos.
     */
    private ArrayList<String> mUrls = new ArrayList<>();
    /**
     * When false, the next queryCarList call that finds matches skips the popup and sets this back
     * to true. It is cleared before the license text is set in code, so the text change that
     * causes does not pop up suggestions.
     */
    private boolean isShowCarDialog = true;

    /**
     * Binds views and wires listeners first, then starts the detail request. The form is filled
     * later in initView when the response arrives, so every watcher registered here also fires
     * while initView sets the loaded values.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_review);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);

        mSupplierIV = (ImageView) findViewById(R.id.supplier_icon);
        mSupplierTV = (TextView) findViewById(R.id.supplier_text);
        mGoodsTV = (TextView) findViewById(R.id.goods_text);
        mCostTV = (EditText) findViewById(R.id.cost_text);
        mRoughTV = (EditText) findViewById(R.id.rough_weight_text);
        mTareTV = (EditText) findViewById(R.id.tare_text);

        mDeductTV = (EditText) findViewById(R.id.deduct_weight_text);
        mPercenTV = (EditText) findViewById(R.id.deduct_percentage_text);

        mWeightTV = (EditText) findViewById(R.id.weight_text);
        mPriceTV = (EditText) findViewById(R.id.price_text);
        mRemarkTV = (EditText) findViewById(R.id.desc_text);
        mLienseTV = (EditText) findViewById(R.id.license_text);
        mMoneyTV = (TextView) findViewById(R.id.total_price_text);
        mTimeTV = (TextView) findViewById(R.id.time_text);

        mSnapshotLayout = (LinearLayout) findViewById(R.id.order_snapshot_layout);
        mImageLayout = (LinearLayout) findViewById(R.id.image_layout);
        mBusinessLayout = (LinearLayout) findViewById(R.id.business_layout);
        // Gross, tare and deduction share one watcher that recomputes net weight and then money on
        // every change, with toasts suppressed. Percentage gets textWatcher2, which also enforces
        // its range.
        mRoughTV.addTextChangedListener(textWatcher);
        mTareTV.addTextChangedListener(textWatcher);
        mDeductTV.addTextChangedListener(textWatcher);
        mPercenTV.addTextChangedListener(textWatcher2);

        // Losing focus repeats the calculation with toasts enabled, so format and negative-weight
        // messages appear when the user leaves the field rather than on each keystroke.
        mRoughTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    getWeight(true);
                    getMoney(true);
                }
            }
        });
        mTareTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    getWeight(true);
                    getMoney(true);
                }
            }
        });
        mDeductTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    getWeight(true);
                    getMoney(true);
                }
            }
        });

        mSubmitTV = (TextView) findViewById(R.id.submit_button);
        mSubmitTV.setOnClickListener(this);

        mChangeMoneyLayout = (LinearLayout) findViewById(R.id.change_money_layout);
        mChangeMoneyBtn = (TextView) findViewById(R.id.change_money_button);
        mChangeMoneyBtn.setOnClickListener(this);
        mChangeMoneyET = (EditText) findViewById(R.id.change_money_text);
        // The adjustment field recomputes money from the displayed total on each change, and again
        // with toasts when it loses focus.
        mChangeMoneyET.addTextChangedListener(textWatcher3);
        mChangeMoneyET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    modifyMoney(true);
                }
            }
        });
        mChangeRemarkET = (EditText) findViewById(R.id.change_remark_text);
        mChangeResultTV = (TextView) findViewById(R.id.change_result_text);
        // Deduction and percentage both get DigitsValueFilter with two digits; only the deduction
        // is also capped at ten characters.
        mDeductTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(2),new InputFilter.LengthFilter(10)});
        mPercenTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(2)});
        // Price and fee affect only the amount, so textWatcher1 calls getMoney without touching
        // the weights. The net-weight field gets the same watcher only in initView, after its
        // first value is set.
        mPriceTV.addTextChangedListener(textWatcher1);
        mCostTV.addTextChangedListener(textWatcher1);
        mPriceTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    getMoney(true);
                }
            }
        });
        // Price gets setDigits(3), one more than the fee and weight fields, and the price, fee and
        // adjustment fields are all capped at eight characters.
        mPriceTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(3),new InputFilter.LengthFilter(8)});
        mCostTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(2),new InputFilter.LengthFilter(8)});
        mChangeMoneyET.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(0),new InputFilter.LengthFilter(8)});
        mRoughTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(2),new InputFilter.LengthFilter(10)});
        mTareTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(2),new InputFilter.LengthFilter(10)});
        mWeightTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(2),new InputFilter.LengthFilter(10)});

        mSupplierLayout = (RelativeLayout) findViewById(R.id.supplier_layout);
        mSupplierLayout.setOnClickListener(this);
        mDriverLayout = (RelativeLayout) findViewById(R.id.driver_layout);
        mDriverTV = (EditText) findViewById(R.id.driver_text);

        mChangeTypeTV = (TextView) findViewById(R.id.change_money_type);
        mChangeTypeTV.setOnClickListener(this);
        // The extra holds the order id. When it is missing or empty nothing is requested,
        // purchaseOrder stays null and the form stays blank.
        String order = getIntent().getStringExtra("order");
        if (!TextUtils.isEmpty(order)){
            startRequest(order);
        }

        // Suggestions are refreshed on focus, on click and after every text change, so the list
        // follows the plate as it is typed.
        mLienseTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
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
        mSettingsLayout = (RelativeLayout) findViewById(R.id.amount_settings_layout);
        mSettingsLayout.setOnClickListener(this);
        mSettingTV = (TextView) findViewById(R.id.amount_settings_text);
    }

    /**
     * Looks up stored car numbers through CarDbUtil, using the trimmed license text and the
     * supplier id. It shows the results in the dropdown, or closes the dropdown when nothing comes
     * back. It does nothing until an order with a supplier id is loaded, because the lookup needs
     * that id.
     */
    private void queryCarList(){
        if(purchaseOrder == null || TextUtils.isEmpty(purchaseOrder.getSupplierId())){
            return;
        }
        String carNumber = mLienseTV.getText().toString().trim();
        List<CarNumberBean> data = CarDbUtil.getInstance().queryCarList(carNumber,purchaseOrder.getSupplierId());
        if(data != null && data.size() > 0){
            // A false flag consumes one lookup that has matches without showing the popup; this is
            // how setText calls made in code avoid reopening it. If that lookup finds nothing, the
            // flag stays false until a later lookup does find matches.
            if(isShowCarDialog){
                showCarList(data);
            }else{
                isShowCarDialog = true;
            }
        }else {
            if(mPopWindow != null){
                mPopWindow.dismiss();
            }
        }
    }

    /**
     * Replaces any open suggestion popup with a fresh one. Each car number becomes a row followed
     * by a one-pixel divider, and the popup is anchored 10 px below the license field.
     */
    private void showCarList(final List<CarNumberBean> data){
        if(mPopWindow != null){
            mPopWindow.dismiss();
        }
        mPopWindow = new PopupWindow();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_car,null);
        LinearLayout mAreaLayout = (LinearLayout) view.findViewById(R.id.area_layout);
        if(data.size() > 0){
            for(final CarNumberBean car:data){
                TextView carTV = new TextView(mContext);
                carTV.setText(car.getCarNumber());
                carTV.setTextSize(12);
                carTV.setTextColor(0xFF191919);
                LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(30,0,30,0);
                carTV.setLayoutParams(layoutParams);
                carTV.setMinHeight(Utils.dp2px(mContext,30));
                carTV.setGravity(Gravity.CENTER_VERTICAL);
                // Choosing a row closes the popup and clears isShowCarDialog before calling
                // setText. setText fires the license watcher, which calls queryCarList again and
                // would otherwise reopen the list for the plate just picked.
                carTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopWindow.dismiss();
                        isShowCarDialog = false;
                        mLienseTV.setText(car.getCarNumber());
                    }
                });
                mAreaLayout.addView(carTV);

                View view1 = new View(mContext);
                LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
                view1.setLayoutParams(params);
                view1.setBackgroundColor(0xFFD7D7D7);
                mAreaLayout.addView(view1);
            }
        }
        mPopWindow.setContentView(view);
        mPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside close the popup. The popup is not made focusable, so the license field
        // keeps keyboard input while the list is shown.
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.showAsDropDown(mLienseTV,0,10);
    }


    /**
     * Fetches the order detail asynchronously. A null result shows the dialog that finishes the
     * activity; otherwise the order is stored and the form is filled.
     */
    private void startRequest(String id){
        QueryPurchaseDetailRequest request = new QueryPurchaseDetailRequest(id, new HttpOnNextListener<PurchaseOrder>() {
            @Override
            public void onNext(PurchaseOrder data) {
                if(data != null){
                    purchaseOrder = data;
                    initView();
                }else {
                    showMessageDialog();
                }
            }
        },this);
        httpManager.doHttpDeal(request);
    }

    /**
     * Copies the loaded order into the form. Because the watchers are already registered, each
     * setText below also runs getWeight and getMoney, so the order of these steps decides which
     * values survive. The server amounts assigned near the end replace whatever the watchers
     * computed along the way.
     */
    private void initView(){
        // Uses the demand name when the logged-in merchant is the supplier, and the supplier name
        // otherwise; the supplier name set again further down is what finally shows.
        if(purchaseOrder.getSupplierId().equals(loginUser.getMerchantId())) {
            mSupplierTV.setText(purchaseOrder.getDemandName());
        }else {
            mSupplierTV.setText(purchaseOrder.getSupplierName());
        }

        // The driver row appears only when the order has a driver, and that name also seeds the
        // driver field sent on submit.
        if(!TextUtils.isEmpty(purchaseOrder.getDriver())){
            driver = purchaseOrder.getDriver();
            mDriverLayout.setVisibility(View.VISIBLE);
            mDriverTV.setText(driver);
        }
        mGoodsTV.setText(purchaseOrder.getCargoName());
        mTimeTV.setText(purchaseOrder.getCreateDate());
        // Gross and tare are filled through Utils.g2kg only when present. Each setText runs the
        // weight watcher, which rewrites the net field and the weight field once a gross value is
        // present.
        if(!TextUtils.isEmpty(purchaseOrder.getGrossWeight())){
            mRoughTV.setText(Utils.g2kg(purchaseOrder.getGrossWeight()));
        }
        if(!TextUtils.isEmpty(purchaseOrder.getTareWeight())){
            mTareTV.setText(Utils.g2kg(purchaseOrder.getTareWeight()));
        }
        // Reassigned because the watcher runs above may already have replaced weight with a
        // recomputed value.
        weight = Utils.g2kg(purchaseOrder.getNetWeight());
        mSupplierTV.setText(purchaseOrder.getSupplierName());
        mGoodsTV.setText(purchaseOrder.getCargoName());
        // Suppresses the suggestion popup that the following setText would otherwise open through
        // the license watcher.
        isShowCarDialog = false;
        mLienseTV.setText(purchaseOrder.getCarNumber());

        if(!TextUtils.isEmpty(purchaseOrder.getWeighingFee())){
            mCostTV.setText(Utils.fen2yuanOther(purchaseOrder.getWeighingFee()));
        }

        // Deduction and percentage are filled only when they are non-zero, so an order without
        // them leaves both fields empty and neither locks the other out in getWeight.
        if(!TextUtils.isEmpty(purchaseOrder.getWeightDeduction()) && !"0".equals(purchaseOrder.getWeightDeduction()) && !"0.0".equals(purchaseOrder.getWeightDeduction())){
            mDeductTV.setText(Utils.g2kg(purchaseOrder.getWeightDeduction()));
        }
        if(!TextUtils.isEmpty(purchaseOrder.getDiscount()) && !"0".equals(purchaseOrder.getDiscount()) && !"0.0".equals(purchaseOrder.getDiscount())){
            mPercenTV.setText(purchaseOrder.getDiscount());
        }

        // At this point weight holds either the server net weight or whatever the deduction and
        // percentage watcher runs left in it.
        mWeightTV.setText(weight);
        // The watcher is attached only after the initial text is set. That keeps loading the net
        // weight from triggering textWatcher1, which would lock the gross and tare fields.
        mWeightTV.addTextChangedListener(textWatcher1);
        // Setting the price runs getMoney before settings is read below, so that run uses the
        // default rounding rule. The next lines replace money and originalAmount with the server
        // amounts and show the stored original amount.
        if(!TextUtils.isEmpty(purchaseOrder.getUnitPrice())){
            mPriceTV.setText(Utils.fen2yuanScale3(purchaseOrder.getUnitPrice()));
        }

        money = Utils.fen2yuanOther(purchaseOrder.getAmount());
        originalAmount = Utils.fen2yuanOther(purchaseOrder.getOriginalAmount());
        mMoneyTV.setText("¥" + originalAmount);
        mRemarkTV.setText(purchaseOrder.getRemark());

        // Rounding rule codes: null or "1" drops the fraction, and "2" also zeroes the units
        // digit. Any other value zeroes the units digit, or makes it 5 when it was 5 or more.
        // getMoney applies the same mapping.
        settings = purchaseOrder.getOrderAmountSet();
        if(settings == null || "1".equals(settings)){
            mSettingTV.setText("抹小数");
        }else if("2".equals(settings)){
            mSettingTV.setText("抹个位");
        }else {
            mSettingTV.setText("抹个位（大于等于5的取5，小于5的取0）");
        }

        isModifyPrice = purchaseOrder.getIsModifyPrice();
        // An order whose price was already adjusted opens read-only. The adjustment panel is shown
        // without its toggle button, and the weight, price, deduction, car and remark fields are
        // disabled with their hints cleared. The supplier arrow is hidden and isModify is set.
        if("1".equals(isModifyPrice)){
            mChangeMoneyLayout.setVisibility(View.VISIBLE);
            mChangeMoneyBtn.setVisibility(View.GONE);
            mChangeResultTV.setText("¥" + money);
            mPriceTV.setEnabled(false);
            mRoughTV.setEnabled(false);
            mTareTV.setEnabled(false);
            mWeightTV.setEnabled(false);
            mDeductTV.setEnabled(false);
            mPercenTV.setEnabled(false);
            mLienseTV.setEnabled(false);
            mRemarkTV.setEnabled(false);

            mPriceTV.setHint("");
            mRoughTV.setHint("");
            mTareTV.setHint("");
            mDeductTV.setHint("");
            mPercenTV.setHint("");
            mLienseTV.setHint("");
            mRemarkTV.setHint("");

            mSupplierIV.setVisibility(View.GONE);
            isModify = true;
            // Restores the stored direction and adjustment. Setting the adjustment text fires
            // textWatcher3, which recomputes money from the displayed original amount and this
            // adjustment.
            if(!TextUtils.isEmpty(purchaseOrder.getChangeAmountModel())){
                type = purchaseOrder.getChangeAmountModel();
                if(type.equals("0")){
                    mChangeTypeTV.setText("-（减）");
                }else if(type.equals("1")){
                    mChangeTypeTV.setText("+（加）");
                }
            }
            if(!TextUtils.isEmpty(purchaseOrder.getChangeAmount())){
                changeAmount = Utils.fen2yuanOther(purchaseOrder.getChangeAmount());
                mChangeMoneyET.setText(changeAmount);
            }
        }else {
            isModify = false;
        }

        // Each image field may hold several comma-separated URLs. Gross photos are added before
        // tare photos, which fixes their order in mUrls and in the viewer.
        if(!TextUtils.isEmpty(purchaseOrder.getGrossWeightImg()) || !TextUtils.isEmpty(purchaseOrder.getTareWeightImg())){
            mSnapshotLayout.setVisibility(View.VISIBLE);
            String url1 = purchaseOrder.getGrossWeightImg();
            if(!TextUtils.isEmpty(url1)){
                addImageView(url1);
            }
            String url2 = purchaseOrder.getTareWeightImg();
            if(!TextUtils.isEmpty(url2)){
                addImageView(url2);
            }
        }

        initBusinessLayout(purchaseOrder.getBusinessLogList());
    }

    /**
     * Adds one full-width image per comma-separated URL. Each is 60% of the display width tall
     * with a 10 dp gap below and is loaded through the app state's getGlide helper.
     */
    private void addImageView(String images){
        String details[] = images.split(",");
        for (int i=0; i<details.length; i++){
            final String url = details[i];
            mUrls.add(url);
            ImageView imageView = new ImageView(mContext);
            LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) (Utils.getDisplayWidth(mContext)*0.6f));
            layoutParams.bottomMargin = Utils.dp2px(mContext,10);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL + url,0.1f,imageView);
            // The click opens ImageActivity with the full URL list and the index of this URL.
            // indexOf returns the first match, so a URL listed twice always opens at its first
            // position.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ImageActivity.class);
                    intent.putExtra("imageuri",mUrls);
                    intent.putExtra("current",mUrls.indexOf(url));
                    startActivity(intent);
                }
            });
            mImageLayout.addView(imageView);
        }
    }

    //初始化业务轨迹视图
    private void initBusinessLayout(List<OrderBusiness> data){
        // Rebuilds the log from scratch on each call; a null list leaves it empty. The first entry
        // gets the current-step icon and every later entry the normal icon.
        mBusinessLayout.removeAllViews();
        if(data != null){
            for(int i = 0; i < data.size(); i++){
                OrderBusiness item = data.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_bussiness,null);
                ImageView iconView = (ImageView) view.findViewById(R.id.business_icon);
                if(i == 0){
                    iconView.setImageResource(R.drawable.business_current_icon);
                }else {
                    iconView.setImageResource(R.drawable.bussiness_normal);
                }
                TextView personView = (TextView) view.findViewById(R.id.business_person);
                // A user name is shown only when it is non-empty and not the literal text "null".
                // The bold span starts where the name ends, so the name stays regular while the
                // space and operation text are bold; without a name the whole operation text is
                // bold.
                if(!TextUtils.isEmpty(item.getMerchantUserName()) && !"null".equals(item.getMerchantUserName())){
                    String content = item.getMerchantUserName() + " " + item.getOperationProcess();
                    SpannableString spannableString = new SpannableString(content);
                    StyleSpan personSpan = new StyleSpan(Typeface.BOLD);
                    spannableString.setSpan(personSpan, item.getMerchantUserName().length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    personView.setText(spannableString);
                }else {
                    SpannableString spannableString = new SpannableString(item.getOperationProcess());
                    StyleSpan personSpan = new StyleSpan(Typeface.BOLD);
                    spannableString.setSpan(personSpan, 0, item.getOperationProcess().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    personView.setText(spannableString);
                }
                TextView timeView = (TextView) view.findViewById(R.id.business_time);
                timeView.setText(item.getCreateDate());
                TextView reasonView = (TextView) view.findViewById(R.id.business_extparam);
                // The extra parameter is parsed with Gson only when it contains a brace. Its
                // reasons, when non-empty, are shown inside square brackets; otherwise the reason
                // view keeps its layout text.
                if(!TextUtils.isEmpty(item.getExtParam()) && item.getExtParam().contains("{")){
                    Gson gson = new Gson();
                    BussinessExtparam extparam = gson.fromJson(item.getExtParam(), BussinessExtparam.class);
                    if(!TextUtils.isEmpty(extparam.getReasons())){
                        reasonView.setText("[" + extparam.getReasons() + "]");
                    }
                }
                mBusinessLayout.addView(view);
            }
        }
    }

    //订单已删除提示弹框
    private void showMessageDialog(){
        // Centred, non-cancelable notice used when the detail request returns null. Only the OK
        // button is visible, and it is the only way out: it closes both the dialog and the
        // activity.
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView messageTV = (TextView) view.findViewById(R.id.dialog_message_text);
        messageTV.setText("该订单已被删除！");
        TextView cancelTV = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelTV.setVisibility(View.GONE);
        TextView okTV = (TextView) view.findViewById(R.id.dialog_ok_text);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PurchaseReviewActivity.this.finish();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setLayout(width, height);
        dialog.show();
    }

    /**
     * Derives the net weight from gross, tare and either a percentage or a fixed deduction, and
     * writes it to the net field and the weight field. It also keeps deduction and percentage
     * mutually exclusive by enabling and disabling them. isShowToast is false on keystrokes and
     * true on focus loss.
     */
    private void getWeight(boolean isShowToast){
        String rough = mRoughTV.getText().toString().trim();
        String tare = mTareTV.getText().toString().trim();
        String deduct = mDeductTV.getText().toString().trim();
        String percent = mPercenTV.getText().toString().trim();
        // A filled deduction disables percentage, and a filled percentage disables deduction. An
        // empty one re-enables the other only once gross and tare are both present.
        if(TextUtils.isEmpty(deduct)){
            if(!TextUtils.isEmpty(rough) && !TextUtils.isEmpty(tare)){
                mPercenTV.setEnabled(true);
            }
        }else{
            mPercenTV.setEnabled(false);
        }
        if(TextUtils.isEmpty(percent)){
            if(!TextUtils.isEmpty(rough) && !TextUtils.isEmpty(tare)){
                mDeductTV.setEnabled(true);
            }
        }else{
            mDeductTV.setEnabled(false);
        }

        if(!TextUtils.isEmpty(rough)){
            // A value that starts with a dot counts as incomplete. For gross it stops the
            // calculation with an optional format toast; for tare, deduction and percentage it
            // counts as zero.
            if('.' != rough.charAt(0)){
                double r = Double.parseDouble(rough);
                double t = 0.0f;
                if(!TextUtils.isEmpty(tare) && '.' != tare.charAt(0)){
                    t = Double.parseDouble(tare);
                }
                double d = 0.0f;
                if(!TextUtils.isEmpty(deduct) && '.' != deduct.charAt(0)){
                    d = Double.parseDouble(deduct);
                }

                // The percentage is divided by 100 in BigDecimal, which is exact because division
                // by 100 always terminates; for example, 5 becomes 0.05.
                double p = 0.0f;
                if(!TextUtils.isEmpty(percent) && '.' != percent.charAt(0)){
                    BigDecimal percentB = new BigDecimal(percent);
                    BigDecimal decimalhundred = new BigDecimal("100");
                    p = percentB.divide(decimalhundred).doubleValue();
                }

                // With a positive percentage the deduction is ignored and net = (gross - tare) ×
                // (1 - p); for example, gross 1000, tare 200 and 5% give 800 - 40 = 760. Otherwise
                // net = gross - tare - deduction, so 1000.5 - 200 - 10.25 = 790.25. Both results
                // round half-up to two places and strip trailing zeros, so 760.00 prints as 760.
                if(p > 0.0f){
                    BigDecimal r1 = new BigDecimal(String.valueOf(r));
                    BigDecimal t1 = new BigDecimal(String.valueOf(t));
                    BigDecimal d1 = new BigDecimal(String.valueOf(r1.subtract(t1)));
                    BigDecimal p1 = new BigDecimal(String.valueOf(p));
                    BigDecimal w = new BigDecimal(String.valueOf(d1.subtract(d1.multiply(p1))));
                    BigDecimal scale = new BigDecimal("1");
                    weight = w.divide(scale, 2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
                }else {
                    BigDecimal r1 = new BigDecimal(String.valueOf(r));
                    BigDecimal t1 = new BigDecimal(String.valueOf(t));
                    BigDecimal d1 = new BigDecimal(String.valueOf(d));
                    BigDecimal w = new BigDecimal(String.valueOf(r1.subtract(t1).subtract(d1)));
                    BigDecimal scale = new BigDecimal("1");
                    weight = w.divide(scale, 2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
                }
                Log.i("liming","weight:" + weight);
                // A negative result clears the net field and shows a toast even on keystroke runs.
                // The sign check at the end repeats the message on focus-loss runs.
                if(Double.parseDouble(weight) >= 0){
                    mWeightTV.setText(weight);
                }else {
                    mWeightTV.setText("");
                    EplusyunAppState.getInstance().showToast("当前净重为负数，请重新输入");
                }
                // Once the net weight is derived from gross, the net field is locked against
                // manual edits.
                mWeightTV.setEnabled(false);
            }else {
                if(isShowToast){
                    EplusyunAppState.getInstance().showToast("输入格式有误，请重新输入");
                }
            }
        }else {
            // Without a gross weight the net field is cleared. It becomes editable for manual
            // entry only when neither deduction nor percentage is filled.
            if(TextUtils.isEmpty(deduct) && TextUtils.isEmpty(percent)){
                mWeightTV.setEnabled(true);
            }else {
                mWeightTV.setEnabled(false);
            }
            mWeightTV.setText("");
        }
        if(!TextUtils.isEmpty(weight) && Double.parseDouble(weight) < 0 && isShowToast){
            EplusyunAppState.getInstance().showToast("当前净重为负数，请重新输入");
        }
    }

    /**
     * Computes price × net weight - fee and rounds it to a whole number under the current settings
     * rule into originalAmount and the total view. It then applies any adjustment to produce
     * money. The net weight is read from the field, not recomputed, so getWeight must run first
     * when weights change; an empty or dot-led net field counts as zero. Nothing is computed while
     * the price is empty.
     */
    private void getMoney(boolean isShowToast){
        String price = mPriceTV.getText().toString().trim();
        String cost = mCostTV.getText().toString().trim();
        weight = mWeightTV.getText().toString().trim();
        changeAmount = mChangeMoneyET.getText().toString().trim();
        if(TextUtils.isEmpty(weight) || '.' == weight.charAt(0)){
            weight = "0";
        }
        if(!TextUtils.isEmpty(price)){
            if('.' != price.charAt(0)){
                double p = Double.parseDouble(price) ;
                double c = 0.0f;
                if(!TextUtils.isEmpty(cost) && '.' != cost.charAt(0)){
                    c = Double.parseDouble(cost) ;
                }
                BigDecimal price1 = new BigDecimal(String.valueOf(p));
                BigDecimal weight1 = new BigDecimal(String.valueOf(weight));
                BigDecimal cost1 = new BigDecimal(String.valueOf(c));
                BigDecimal total = price1.multiply(weight1).subtract(cost1);
                // ROUND_DOWN truncates toward zero. For a total of 1237.9, rule "1" gives 1237 and
                // rule "2" replaces the last digit with 0, giving 1230. The last rule sees a final
                // digit 7 ≥ 5 and gives 1235, while 1234 would give 1230.
                if(settings == null || "1".equals(settings)){
                    originalAmount = total.divide(new BigDecimal("1"), 0,BigDecimal.ROUND_DOWN).toPlainString();
                }else if("2".equals(settings)){
                    originalAmount = total.divide(new BigDecimal("1"), 0,BigDecimal.ROUND_DOWN).toPlainString();
                    originalAmount = originalAmount.substring(0,originalAmount.length() - 1) + "0";
                }else {
                    originalAmount = total.divide(new BigDecimal("1"), 0,BigDecimal.ROUND_DOWN).toPlainString();
                    int i = Integer.parseInt(originalAmount.substring(originalAmount.length() - 1));
                    if(i >= 5){
                        originalAmount = originalAmount.substring(0,originalAmount.length() - 1) + "5";
                    }else {
                        originalAmount = originalAmount.substring(0,originalAmount.length() - 1) + "0";
                    }
                }
                mMoneyTV.setText("¥" + originalAmount);
                // With an adjustment, money is the displayed original amount read back after the ¥
                // sign, minus the adjustment when type is "0" and plus it otherwise. isModifyPrice
                // becomes "1". For example, ¥1230 with 30 subtracted gives 1200.
                if(!TextUtils.isEmpty(changeAmount)){
                    if('.' != changeAmount.charAt(0)){
                        String result = mMoneyTV.getText().toString();
                        money = result.substring(result.lastIndexOf("¥") + 1, result.length());
                        BigDecimal r = new BigDecimal(String.valueOf(money));
                        if(type.equals("0")){
                            money = r.subtract(new BigDecimal(changeAmount)).toPlainString();
                        }else {
                            money = r.add(new BigDecimal(changeAmount)).toPlainString();
                        }
                        mChangeResultTV.setText("¥" + money);
                        isModifyPrice = "1";
                    }else {
                        if(isShowToast){
                            EplusyunAppState.getInstance().showToast("输入格式有误，请重新输入");
                        }
                    }
                    if(!TextUtils.isEmpty(money) && Double.parseDouble(money) <= 0 && isShowToast){
                        EplusyunAppState.getInstance().showToast("当前结算金额必须大于0，请重新输入");
                    }
                }else {
                    String result = mMoneyTV.getText().toString();
                    money = result.substring(result.lastIndexOf("¥") + 1, result.length());
                    mChangeResultTV.setText("¥" + money);
                    if (!isModify){
                        isModifyPrice = "0";
                    }
                    if(!TextUtils.isEmpty(money) && Double.parseDouble(money) <= 0 && isShowToast){
                        EplusyunAppState.getInstance().showToast("当前金额必须大于0，请重新输入");
                    }
                }
            }else {
                if(isShowToast){
                    EplusyunAppState.getInstance().showToast("输入格式有误，请重新输入");
                }
            }
        }
    }

    /**
     * Shared by gross, tare and deduction. It runs getWeight before getMoney because getMoney
     * reads the net field that getWeight writes.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            getWeight(false);
            getMoney(false);
        }
    };

    /**
     * Used by price, fee and net weight. After recomputing money it switches between the two ways
     * of entering weight: a net value typed while gross is empty locks gross, tare, deduction and
     * percentage, and clearing the net field unlocks gross and tare.
     */
    TextWatcher textWatcher1 = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            getMoney(false);
            String rough = mRoughTV.getText().toString().trim();
            // This local shadows the weight field and only reads the net field's current text.
            String weight = mWeightTV.getText().toString().trim();
            if(!TextUtils.isEmpty(weight) && TextUtils.isEmpty(rough)){
                mRoughTV.setEnabled(false);
                mTareTV.setEnabled(false);
                mDeductTV.setEnabled(false);
                mPercenTV.setEnabled(false);
            }
            if(TextUtils.isEmpty(weight)){
                mRoughTV.setEnabled(true);
                mTareTV.setEnabled(true);
            }
        }
    };

    /**
     * Adjustment field watcher: recomputes money on each change with toasts suppressed.
     */
    TextWatcher textWatcher3 = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            modifyMoney(false);
        }
    };

    /**
     * Percentage watcher that rejects values outside 0 to under 100 by restoring the last accepted
     * text and cursor position, then recalculates weight and money.
     */
    TextWatcher textWatcher2 = new TextWatcher() {

        private String outStr = "";
        int location = 0 ;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Records the text before each change only when it is a number in [0, 100), so outStr
            // always holds an accepted value to fall back to.
            String input = s.toString();
            if(!TextUtils.isEmpty(input) && '.' != input.charAt(0) && (Double.parseDouble(input) >= 0 && Double.parseDouble(input) < 100)){
                outStr = input ;
                location = mPercenTV.getSelectionStart();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String cm_str = s.toString();
            if (!TextUtils.isEmpty(cm_str)){
                if(Utils.isNumeric(cm_str)){
                    // Restoring the saved text from here fires this watcher again, but the
                    // restored value is in range, so the nested pass only recalculates.
                    // Non-numeric text only shows the toast and is left in place.
                    if(Double.parseDouble(cm_str) >= 100 || Double.parseDouble(cm_str) < 0){
                        mPercenTV.setText(outStr);
                        mPercenTV.setSelection(location);
                        EplusyunAppState.getInstance().showToast("请输入范围在1-100之间的数字");
                    }
                }else {
                    EplusyunAppState.getInstance().showToast("请输入范围在1-100之间的数字");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            getWeight(false);
            getMoney(false);
        }
    };

    /**
     * Recomputes money from the rounded amount shown in the total view and the adjustment field,
     * without rerunning the weight or price calculation. An adjustment that starts with a dot
     * leaves money as it was, and the sign check that follows then tests that earlier value.
     */
    private void modifyMoney(boolean isShowToast){
        changeAmount = mChangeMoneyET.getText().toString().trim();
        if(!TextUtils.isEmpty(changeAmount)){
            if('.' != changeAmount.charAt(0)){
                String result = mMoneyTV.getText().toString();
                String txtamount = result.substring(result.lastIndexOf("¥") + 1, result.length());
                BigDecimal r = new BigDecimal(String.valueOf(txtamount));
                if(type.equals("0")){
                    money = r.subtract(new BigDecimal(changeAmount)).toPlainString();
                }else {
                    money = r.add(new BigDecimal(changeAmount)).toPlainString();
                }
                mChangeResultTV.setText("¥" + money);
                isModifyPrice = "1";
            }else {
                if(isShowToast){
                    EplusyunAppState.getInstance().showToast("输入格式有误，请重新输入");
                }
            }
            if(!TextUtils.isEmpty(money) && Double.parseDouble(money) <= 0 && isShowToast){
                EplusyunAppState.getInstance().showToast("当前结算金额必须大于0，请重新输入");
            }

        }else {
            // A cleared adjustment makes the settled amount equal the displayed original amount
            // again.
            String result = mMoneyTV.getText().toString();
            money = result.substring(result.lastIndexOf("¥") + 1, result.length());
            mChangeResultTV.setText("¥" + money);
            if (!isModify){
                isModifyPrice = "0";
            }
            if(!TextUtils.isEmpty(money) && Double.parseDouble(money) <= 0 && isShowToast){
                EplusyunAppState.getInstance().showToast("当前金额必须大于0，请重新输入");
            }
        }
    }

    /**
     * Validates the form in a fixed order and stops at the first failure with a toast. It checks
     * the fee format; the price is present, well formed and between 0 and 100 exclusive; deduction
     * and percentage are not both filled; their formats; then a positive net weight and positive
     * money. Gross and tare are passed through as typed. money is not recomputed here; it is the
     * value the watchers left last.
     */
    private void startRequest() {
        String cost = mCostTV.getText().toString().trim();//过磅费
        if(!TextUtils.isEmpty(cost) && '.' == cost.charAt(0)){
            EplusyunAppState.getInstance().showToast("过磅费输入格式有误");
            return;
        }

        String rough = mRoughTV.getText().toString().trim();//毛重
        String tare = mTareTV.getText().toString().trim();//皮重

        String price = mPriceTV.getText().toString().trim();//单价
        if(TextUtils.isEmpty(price)){
            EplusyunAppState.getInstance().showToast("请输入单价");
            return;
        }
        if('.' == price.charAt(0)){
            EplusyunAppState.getInstance().showToast("单价输入格式有误");
            return;
        }
        if(Double.parseDouble(price) <= 0){
            EplusyunAppState.getInstance().showToast("单价必须大于0");
            return;
        }
        if(Double.parseDouble(price) >= 100){
            EplusyunAppState.getInstance().showToast("单价需小于100元");
            return;
        }
        String deduct = mDeductTV.getText().toString().trim();//扣重
        String percent = mPercenTV.getText().toString().trim();//扣率
        if(!TextUtils.isEmpty(deduct) && !TextUtils.isEmpty(percent)){
            EplusyunAppState.getInstance().showToast("扣重和扣率只能输入一个");
            return;
        }
        if(!TextUtils.isEmpty(deduct) && '.' == deduct.charAt(0)){
            EplusyunAppState.getInstance().showToast("扣重输入格式有误");
            return;
        }

        if(!TextUtils.isEmpty(percent) && '.' == percent.charAt(0)){
            EplusyunAppState.getInstance().showToast("扣率输入格式有误");
            return;
        }

        weight = mWeightTV.getText().toString().trim();//净重
        if(TextUtils.isEmpty(weight)){
            EplusyunAppState.getInstance().showToast("请输入净重");
            return;
        }
        if('.' == weight.charAt(0) || Double.parseDouble(weight) <= 0){
            EplusyunAppState.getInstance().showToast("净重必须大于0");
            return;
        }

        // The message depends on whether an adjustment is entered, naming either the order amount
        // or the settled amount after adjustment.
        if(Double.parseDouble(money) <= 0){
            changeAmount = mChangeMoneyET.getText().toString().trim();
            if(TextUtils.isEmpty(changeAmount)){
                EplusyunAppState.getInstance().showToast("订单金额必须大于0");
            }else {
                EplusyunAppState.getInstance().showToast("订单结算金额必须大于0");
            }
            return;
        }
        String remark = mRemarkTV.getText().toString().trim();//备注
        String car = mLienseTV.getText().toString().trim();//车牌号
        // The driver comes from the field, which initView or a supplier change may have filled.
        driver = mDriverTV.getText().toString().trim();
        showConfirmDialog(rough,tare,cost,percent,deduct,price,remark,car);
    }

    /**
     * Asks for confirmation and sends the confirmation request on OK. The parameters are fixed
     * when validation passes. weight, money, driver, isModifyPrice, originalAmount, type,
     * changeAmount and settings are read from the fields when OK is pressed. The non-cancelable
     * dialog keeps the form from being edited in between.
     */
    private void showConfirmDialog(final String rough, final String tare, final String cost, final String percent, final String decuct, final String price, final String remark, final String car){
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView messageTV = (TextView) view.findViewById(R.id.dialog_message_text);
        messageTV.setText("是否确认提交？");
        TextView cancelTV = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView okTV = (TextView) view.findViewById(R.id.dialog_ok_text);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Supplier id and name come from purchaseOrder, so a supplier picked in
                // onActivityResult is what gets submitted.
                ConfirmPendingOrderRequest request = new ConfirmPendingOrderRequest(purchaseOrder.getId() + "",purchaseOrder.getOrderNo(), purchaseOrder.getSupplierId(),purchaseOrder.getCargoName(),
                        rough,tare,cost,weight,percent,decuct,price,remark,purchaseOrder.getSupplierName(),money, "005", car,null,driver,isModifyPrice, originalAmount,type,changeAmount,null,null,settings,new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        // Success requires a non-null response. The car number is then saved
                        // through CarDbUtil under this supplier's id, the same key queryCarList
                        // searches by. MessageEvent id 0 is posted on the default EventBus, and
                        // the activity finishes with RESULT_OK. A null response leaves the screen
                        // open.
                        if (o != null) {
                            if(!TextUtils.isEmpty(car)){
                                CarDbUtil.getInstance().saveOrUpdate(car,purchaseOrder.getSupplierId());
                            }
                            EplusyunAppState.getInstance().showToast("订单复核成功");
                            MessageEvent messageEvent = new MessageEvent();
                            messageEvent.setEventId(0);
                            EventBus.getDefault().post(messageEvent);
                            PurchaseReviewActivity.this.setResult(RESULT_OK);
                            finish();
                        }
                    }
                },mContext);
                httpManager.doHttpDeal(request);
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialogWindow.setLayout(width, height);
        dialog.show();
    }

    /**
     * Shows a small dropdown under the direction label to choose subtract ("0") or add ("1"). The
     * label copies the chosen option's text and money is recomputed at once. The local mPopWindow
     * shadows the field, so the car-number popup is unaffected.
     */
    private void showSelectDialog(){
        final PopupWindow mPopWindow = new PopupWindow();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_change_type,null);
        final TextView subTV = (TextView) view.findViewById(R.id.change_type_subtract);
        subTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "0";
                mChangeTypeTV.setText(subTV.getText().toString());
                mPopWindow.dismiss();
                changeMoney();
            }
        });
        final TextView addTV = (TextView) view.findViewById(R.id.change_type_add);
        addTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "1";
                mChangeTypeTV.setText(addTV.getText().toString());
                mPopWindow.dismiss();
                changeMoney();
            }
        });
        mPopWindow.setContentView(view);
        mPopWindow.setWidth(Utils.dp2px(mContext,100));
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setTouchable(true);
        // Focus, outside touch and a transparent background drawable are set together so that
        // touching outside the dropdown dismisses it.
        mPopWindow.setFocusable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopWindow.showAsDropDown(mChangeTypeTV,0,0);
    }

    /**
     * Reapplies the adjustment to the displayed rounded amount after a direction change, using the
     * same arithmetic as modifyMoney. It leaves isModifyPrice unchanged, skips an adjustment with
     * a leading dot, and shows the non-positive warning on every call.
     */
    private void changeMoney(){
        changeAmount = mChangeMoneyET.getText().toString().trim();
        if(!TextUtils.isEmpty(changeAmount) && '.' != changeAmount.charAt(0)){
            String result = mMoneyTV.getText().toString();
            String txtamount = result.substring(result.lastIndexOf("¥") + 1, result.length());
            BigDecimal r = new BigDecimal(String.valueOf(txtamount));
            if(type.equals("0")){
                money = r.subtract(new BigDecimal(changeAmount)).toPlainString();
            }else {
                money = r.add(new BigDecimal(changeAmount)).toPlainString();
            }
            mChangeResultTV.setText("¥" + money);
        }
        if(!TextUtils.isEmpty(money) && Double.parseDouble(money) <= 0){
            EplusyunAppState.getInstance().showToast("当前结算金额必须大于0，请重新输入");
        }
    }

    @Override
    public void onClick(View v) {
        // Supplier and rounding-setting changes open other screens for a result only while
        // isModify is false. Request codes 0 and 4 are matched in onActivityResult.
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.submit_button:
                startRequest();
                break;
            case R.id.amount_settings_layout:
                if (!isModify){
                    Intent intent = new Intent(mContext, OrderSettingsMoneyActivity.class);
                    intent.putExtra("isSettings", true);
                    intent.putExtra("settings", settings);
                    startActivityForResult(intent, 4);
                }
                break;
            case R.id.supplier_layout:
                if(!isModify){
                    Intent intent = new Intent(mContext, SelectSupplierActivity.class);
                    intent.putExtra("supplier",purchaseOrder.getSupplierId());
                    startActivityForResult(intent,0);
                }
                break;
            case R.id.change_money_button:
                mChangeMoneyLayout.setVisibility(View.VISIBLE);
                // The scroll is delayed 200 ms so the panel just made visible is laid out before
                // the view scrolls to the bottom to reveal it.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                },200);
                break;
            case R.id.change_money_type:
                showSelectDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Code 0 returns a chosen supplier and code 4 a rounding rule; results without RESULT_OK
        // or without data are ignored.
        if(requestCode == 0 && resultCode == RESULT_OK){
            if(data != null){
                Supplier supplier = (Supplier) data.getSerializableExtra("supplier");
                // When the order has no driver and its create type is "000" or "002", the
                // creator's name is filled in as driver and the driver row is shown. This happens
                // only on a supplier change.
                if(TextUtils.isEmpty(driver) && ("000".equals(purchaseOrder.getCreateType()) || "002".equals(purchaseOrder.getCreateType()))){
                    mDriverLayout.setVisibility(View.VISIBLE);
                    mDriverTV.setText(purchaseOrder.getCreateByName());
                    driver = purchaseOrder.getCreateByName();
                }
                // Writing into purchaseOrder changes the supplier used by queryCarList and by the
                // submitted request.
                purchaseOrder.setSupplierId(supplier.getMerchantId());
                purchaseOrder.setSupplierName(supplier.getMerchantName());
                // A non-empty nickname is shown instead of the merchant name; the stored supplier
                // name is still the merchant name.
                if(TextUtils.isEmpty(supplier.getNickName())){
                    mSupplierTV.setText(supplier.getMerchantName());
                }else {
                    mSupplierTV.setText(supplier.getNickName());
                }
                mSupplierTV.setTextColor(0xFF151515);
            }
        }else if(requestCode == 4 && resultCode == RESULT_OK){
            if (data != null){
                settings = data.getStringExtra("settings");

                if("1".equals(settings)){
                    mSettingTV.setText("抹小数");
                }else if("2".equals(settings)){
                    mSettingTV.setText("抹个位");
                }else {
                    mSettingTV.setText("抹个位（大于等于5的取5，小于5的取0）");
                }
                // Reruns getMoney so the new rule takes effect at once, rewriting originalAmount,
                // the total view and money.
                getMoney(false);
            }
        }
    }
}
