/*
 * Shows a purchase order fetched by its order number for review, lets the user adjust row weights
 * and prices, the rounding rule and a plus or minus change amount, then submits the reviewed
 * order. onCreate wires the views and starts the detail request; its callback stores the order,
 * and initView fills the header and inflates one row per cargo item through addPurchaseItem. Text
 * watchers shared by all rows call getWeight and getMoney on the row at index current, which each
 * row's focus listeners keep up to date. getMoney re-sums every row, applies the rounding rule and
 * the change amount, and leaves the result in money. submitRequest validates the rows, serializes
 * them to JSON and, after a confirm dialog, sends them together with money and the other shared
 * fields.
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.content.Intent;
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

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.GoodsBean;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.PurchaseOrderItem;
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
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PurchaseReviewActivity2 extends BaseActivity implements View.OnClickListener{
	private ImageView mBackIV;
	private ImageView mSupplierIV;
	private RelativeLayout mSettingsLayout;
	private TextView mMoneyTV, mChangeResultTV, mSettingTV, mChangeTypeTV;
	private TextView mPrintBtn, mChangeMoneyBtn, mPurchaseBtn;
	private LinearLayout mPurchaseLayout, mChangeMoneyLayout;
	private RelativeLayout mSupplierLayout;
	private PopupWindow mPopWindow;
	private EditText mLienseTV, mChangeMoneyET, mChangeRemarkET;
	private TextView mSupplierTV, mTimeTV, mOrderTV;
	private ScrollView scrollView;
	private PurchaseOrder purchaseOrder;
	/**
	 * money is the settlement amount shown in the result view and sent on submit; it starts at "0"
	 * so the parse in submitRequest works before an order loads. settings is the rounding rule
	 * code, where null and "1" share one branch everywhere, and isModifyPrice is the flag passed
	 * to the confirm request.
	 */
	private String supplierId, supplierName, money = "0", isModifyPrice, settings;
	/**
	 * Request codes that onActivityResult uses to tell the supplier picker and the goods picker
	 * apart; the amount settings screen uses the literal 0x4.
	 */
	private int REQUEST_CODE_SUPPLIER = 0x2;
	private int REQUEST_CODE_GOODS = 0x1;
	/**
	 * One-shot suppression of the car suggestion popup: when it is false, the next queryCarList
	 * call that finds matches resets it to true instead of showing the list.
	 */
	private boolean isShowCarDialog = true;
	/**
	 * True only when the loaded order arrived with isModifyPrice "1"; it blocks the supplier and
	 * settings screens and keeps an empty change amount from resetting isModifyPrice.
	 */
	private boolean isModify = false;
	/**
	 * type "0" means the change amount is subtracted, and any other value means it is added;
	 * changeAmount is re-read from its field on every calculation.
	 */
	private String originalAmount = "", changeAmount, type = "0";
	/**
	 * current is the child index in mPurchaseLayout that the shared row watchers, getWeight,
	 * getMoney and the goods picker result act on.
	 */
	private int size = 0, current = 0;
	private List<PurchaseOrder> mList = new ArrayList<>();
	/**
	 * Selected goods per row, keyed by the row index as a string, so submitRequest can look a row
	 * up by its child index.
	 */
	private HashMap<String, GoodsBean> goods = new HashMap<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_review2);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		mPurchaseLayout = (LinearLayout) findViewById(R.id.purchase_list_layout);
		mBackIV = (ImageView) findViewById(R.id.back_button);
		mBackIV.setOnClickListener(this);
		mSupplierLayout = (RelativeLayout) findViewById(R.id.supplier_layout);
		mSupplierLayout.setOnClickListener(this);
		mSupplierTV = (TextView) findViewById(R.id.supplier_text);
		mSupplierIV = (ImageView) findViewById(R.id.supplier_icon);
		mLienseTV = (EditText) findViewById(R.id.license_text);
		mMoneyTV = (TextView) findViewById(R.id.total_price_text);
		mTimeTV = (TextView) findViewById(R.id.time_text);
		mOrderTV = (TextView) findViewById(R.id.order_text);
		mPurchaseBtn = (TextView) findViewById(R.id.submit_button);
		mPurchaseBtn.setOnClickListener(this);
		// Car suggestions are refreshed on focus, on click and after every text change of the
		// license field.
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
			public void onClick(View view) {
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
		mChangeMoneyLayout = (LinearLayout) findViewById(R.id.change_money_layout);
		mChangeMoneyBtn = (TextView) findViewById(R.id.change_money_button);
		mChangeMoneyBtn.setOnClickListener(this);
		mChangeMoneyET = (EditText) findViewById(R.id.change_money_text);
		// Every edit recomputes the change result silently; losing focus recomputes it again with
		// toasts for bad or non-positive input.
		mChangeMoneyET.addTextChangedListener(changeMoneyWatcher);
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
		mChangeTypeTV = (TextView) findViewById(R.id.change_money_type);
		mChangeTypeTV.setOnClickListener(this);
		// Without an "order" extra no request is made and purchaseOrder stays null.
		String order = getIntent().getStringExtra("order");
		if(!TextUtils.isEmpty(order)){
			startRequest(order);
		}

		mSettingsLayout = (RelativeLayout) findViewById(R.id.amount_settings_layout);
		mSettingsLayout.setOnClickListener(this);
		mSettingTV = (TextView) findViewById(R.id.amount_settings_text);
	}

	/**
	 * Loads the order detail; a null result is ignored, so the screen stays empty.
	 */
	private void startRequest(String order) {
		QueryPurchaseDetailRequest request = new QueryPurchaseDetailRequest(order, new HttpOnNextListener<PurchaseOrder>() {
			@Override
			public void onNext(PurchaseOrder result) {
				if(result != null){
					purchaseOrder = result;
					initView();
				}
			}
		}, this);
		httpManager.doHttpDeal(request);
	}

	/**
	 * Fills the header, the amounts and the rows from purchaseOrder. When the order's supplier is
	 * the logged-in merchant, the demand name is shown in the supplier slot instead.
	 */
	private void initView() {
		if(purchaseOrder.getSupplierId().equals(loginUser.getMerchantId())){
			mSupplierTV.setText(purchaseOrder.getDemandName());
		}else {
			mSupplierTV.setText(purchaseOrder.getSupplierName());
		}
		mTimeTV.setText(purchaseOrder.getCreateDate());
		mOrderTV.setText(purchaseOrder.getOrderNo());
		// Cleared before setText so that, if the text change reaches queryCarList and finds
		// matches, the flag is reset rather than a popup being opened over a loaded value.
		isShowCarDialog = false;
		mLienseTV.setText(purchaseOrder.getCarNumber());
		// money starts from the order's amount, while the total view shows the original amount;
		// both are converted with Utils.fen2yuanOther.
		money = Utils.fen2yuanOther(purchaseOrder.getAmount());
		originalAmount = Utils.fen2yuanOther(purchaseOrder.getOriginalAmount());
		mMoneyTV.setText("¥" +  originalAmount);
		settings = purchaseOrder.getOrderAmountSet();
		// A null rule is treated like "1", matching the rounding branches in getMoney.
		if(settings == null || "1".equals(settings)){
			mSettingTV.setText("抹小数");
		}else if("2".equals(settings)){
			mSettingTV.setText("抹个位");
		}else {
			mSettingTV.setText("抹个位（大于等于5的取5，小于5的取0）");
		}
		isModifyPrice = purchaseOrder.getIsModifyPrice();
		mChangeResultTV.setText("¥" +  money);
		// An order already marked as modified opens read-only: the change section is shown without
		// its toggle button, and the supplier icon, license field and row inputs are disabled.
		if ("1".equals(isModifyPrice)) {
			mChangeMoneyLayout.setVisibility(View.VISIBLE);
			mChangeMoneyBtn.setVisibility(View.GONE);
			mSupplierIV.setVisibility(View.GONE);
			mLienseTV.setEnabled(false);
			mLienseTV.setHint("");
			isModify = true;
			// The stored change direction and amount are restored only when present; otherwise
			// type keeps its default "0" (subtract).
			if (!TextUtils.isEmpty(purchaseOrder.getChangeAmountModel())) {
				type = purchaseOrder.getChangeAmountModel();
				if (type.equals("0")) {
					mChangeTypeTV.setText("-（减）");
				} else if (type.equals("1")) {
					mChangeTypeTV.setText("+（加）");
				}
			}
			if (!TextUtils.isEmpty(purchaseOrder.getChangeAmount())) {
				// Setting the text fires changeMoneyWatcher, which recomputes money from the total
				// view and this amount.
				changeAmount = Utils.fen2yuanOther(purchaseOrder.getChangeAmount());
				mChangeMoneyET.setText(changeAmount);
			}
		}else {
			isModify = false;
		}
		List<PurchaseOrderItem> goodsList = purchaseOrder.getCargoJsons();
		if(goodsList != null){
			for(int i = 0; i < goodsList.size(); i++){
				addPurchaseItem(goodsList.get(i), i);
			}
		}
	}

	/**
	 * Inflates one read-only-style row for an order item and records its goods in the map under
	 * key mNum, so the map key equals the child index. The delete control is hidden, so rows are
	 * never removed and the indices stay aligned.
	 */
	private void addPurchaseItem(PurchaseOrderItem purchaseOrderItem, int mNum) {
		GoodsBean bean = new GoodsBean();
		bean.setCategoryName(purchaseOrderItem.getCargoName());
		bean.setCategoryType(purchaseOrderItem.getCategoryType());
		goods.put(mNum + "", bean);
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_purchase_layout, null);
		// The item id is kept as the view tag; submitRequest parses it back with Long.parseLong.
		view.setTag(purchaseOrderItem.getId());
		TextView mTitleTV = (TextView) view.findViewById(R.id.item_title_text);
		TextView mDeleteTV = (TextView) view.findViewById(R.id.item_delete_text);
		mDeleteTV.setVisibility(View.GONE);
		// Row titles count from 1, so item 0 gets the title for one.
		mTitleTV.setText("货名" + Utils.int2chineseNum((mNum + 1)));
		ImageView mIconIV = (ImageView) view.findViewById(R.id.goods_icon);
		mIconIV.setVisibility(View.GONE);
		TextView mGoodsTV = (TextView) view.findViewById(R.id.goods_text);
		mGoodsTV.setText(purchaseOrderItem.getCargoName());
		mGoodsTV.setTextColor(0xFF151515);
		TextView mRoughWeightTV = (TextView) view.findViewById(R.id.rough_weight_button);
		mRoughWeightTV.setVisibility(View.GONE);
		TextView mTareTV = (TextView) view.findViewById(R.id.tare_button);
		mTareTV.setVisibility(View.GONE);
		EditText mWeightET = (EditText) view.findViewById(R.id.weight_text);
		EditText mPriceET = (EditText) view.findViewById(R.id.price_text);
		EditText mRemarkET = (EditText) view.findViewById(R.id.desc_text);
		TextView mTotalPriceTV = (TextView) view.findViewById(R.id.purchase_price_text);
		mWeightET.setText(Utils.g2kg(purchaseOrderItem.getNetWeight()));
		mPriceET.setText(Utils.fen2yuanScale3(purchaseOrderItem.getUnitPrice()));
		mRemarkET.setText(purchaseOrderItem.getRemark());
		mTotalPriceTV.setText("¥" + Utils.fen2yuanOther(purchaseOrderItem.getAmount()));
		// Price input is capped at 8 characters and weight at 10 by the LengthFilter, in addition
		// to the DigitsValueFilter settings.
		mPriceET.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(3), new InputFilter.LengthFilter(8)});
		mWeightET.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(2), new InputFilter.LengthFilter(10)});

		mWeightET.addTextChangedListener(weightWatcher);
		// current is set on focus changes because the watchers are shared by all rows and read the
		// row at current. Losing focus reruns the weight and money calculations with toasts
		// enabled.
		mWeightET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				current = mPurchaseLayout.indexOfChild(view);
				if(!hasFocus){
					getWeight(true);
					getMoney(true);
				}
			}
		});
        mPriceET.addTextChangedListener(priceWatcher);
		// The price field only updates current; its watcher does the recalculation.
		mPriceET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				current = mPurchaseLayout.indexOfChild(view);
			}
		});
		// Rows of an order already marked as modified are locked, with their hints cleared.
		if("1".equals(isModifyPrice)){
			mPriceET.setEnabled(false);
			mRemarkET.setEnabled(false);
			mWeightET.setEnabled(false);
			mPriceET.setHint("");
			mRemarkET.setHint("");
		}
		mPurchaseLayout.addView(view);
	}

	/**
	 * Shared by every row's weight field, so it relies on current pointing at the row being
	 * edited.
	 */
	TextWatcher weightWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            getWeight(false);
            getMoney(false);
        }
    };

    /**
     * Shared by every row's price field; it recomputes the row total and the order total silently.
     */
    TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            getMoney(false);
        }
    };

	TextWatcher changeMoneyWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			modifyMoney(false);
		}
	};

    /**
     * Derives the net weight of row current from its gross and tare fields when gross is present,
     * then locks the net field; with gross empty the net field stays editable. Example: gross
     * 100.5 and tare 20.25 give 80.25, rounded half-up to 2 places and written back as "80.25".
     */
    private void getWeight(boolean showToast) {
        View view = mPurchaseLayout.getChildAt(current);
        EditText wightET = (EditText) view.findViewById(R.id.weight_text);
        EditText roughET = (EditText) view.findViewById(R.id.rough_weight_text);
        EditText tareET = (EditText) view.findViewById(R.id.tare_text);
        String rough = roughET.getText().toString().trim();
        String tare = tareET.getText().toString().trim();
        String weight = "0";
		if(!TextUtils.isEmpty(rough)){
			// A value starting with '.' is not parsed; the toast appears only when showToast is
			// set, so typing stays silent.
			if('.' != rough.charAt(0)){
				double roughW = Double.parseDouble(rough);
				double tareW = 0;
				// An empty tare, or one starting with '.', counts as 0.
				if(!TextUtils.isEmpty(tare) && '.' != tare.charAt(0)){
					tareW = Double.parseDouble(tare);
				}
				BigDecimal bd1 = new BigDecimal(String.valueOf(roughW));
				BigDecimal bd2 = new BigDecimal(String.valueOf(tareW));
				double other = 0;
				BigDecimal bd3 = new BigDecimal(String.valueOf(other));
				weight = bd1.subtract(bd2).subtract(bd3).divide(new BigDecimal("1"),  2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
				Log.i("demo_dev", "weight:" + weight);
				wightET.setText(weight);
				wightET.setEnabled(false);
			}else if(showToast){
				EplusyunAppState.getInstance().showToast("输入格式有误，请重新输入");
			}
		}else {
			wightET.setEnabled(true);
		}
		// weight stays "0" when gross is empty or malformed, so the negative check only fires for
		// a computed result such as gross 10 with tare 12.
		if(!TextUtils.isEmpty(weight) && Double.parseDouble(weight) < 0 && showToast){
			EplusyunAppState.getInstance().showToast("当前净重为负数，请重新输入");
		}
	}

	/**
	 * Updates the total of row current, re-sums all rows into money, applies the rounding rule and
	 * then the change amount. The rows are read from their displayed totals, so each row's total
	 * must be refreshed before the sum.
	 */
	private void getMoney(boolean showToast) {
		View view = mPurchaseLayout.getChildAt(current);
		EditText mPriceET = (EditText) view.findViewById(R.id.price_text);
		TextView mTotalPriceTV = (TextView) view.findViewById(R.id.purchase_price_text);
		EditText mWeightET = (EditText) view.findViewById(R.id.weight_text);
		String price = mPriceET.getText().toString().trim();
		String weight = mWeightET.getText().toString().trim();
		if (TextUtils.isEmpty(weight) || '.' == weight.charAt(0)){
			weight = "0";
		}
		String mine = "0";
		if (!TextUtils.isEmpty(price)) {
			if('.' != price.charAt(0)){
				double p = Double.parseDouble(price);
				BigDecimal bd1 = new BigDecimal(String.valueOf(p));
				BigDecimal bd2 = new BigDecimal(String.valueOf(weight));
				// Row total is price times net weight, truncated to 2 places. Example: 2.5 × 10.37
				// = 25.925, which becomes "25.92"; 2.5 × 4 = 10.00, which strip turns into "10".
				mine = bd1.multiply(bd2).subtract(new BigDecimal(String.valueOf(0.0))).divide(new BigDecimal("1"), 2, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
				mTotalPriceTV.setText("¥" + mine);
			}else {
				if(showToast){
					EplusyunAppState.getInstance().showToast("输入格式有误，请重新输入");
				}
				// A malformed price leaves the row's displayed total unchanged, and the null skips
				// the negative check below.
				mine = null;
			}
		}else {
			mTotalPriceTV.setText("¥" + "0");
		}
		if(!TextUtils.isEmpty(mine) && Double.parseDouble(mine) < 0 && showToast){
			EplusyunAppState.getInstance().showToast("当前金额为负数，请重新输入");
		}
		money = "0";
		// Every row total text starts with "¥", so substring(1) leaves the number to add.
		for(int i = 0; i < mPurchaseLayout.getChildCount(); i++){
			View v = mPurchaseLayout.getChildAt(i);
			TextView tv = (TextView) v.findViewById(R.id.purchase_price_text);
			String price1 = tv.getText().toString();
			if(!TextUtils.isEmpty(price1)){
				money = new BigDecimal(money).add(new BigDecimal(price1.substring(1))).toPlainString();
			}
		}
		// Rounding example for a sum of 1237.56: rule "1" (or null) drops the decimals, giving
		// 1237; rule "2" also zeroes the units digit, giving 1230; any other rule turns a units
		// digit of 5 or more into 5 and a smaller one into 0, giving 1235, while 1234 gives 1230.
		BigDecimal bg = new BigDecimal(money);
		if (settings == null || "1".equals(settings)) {
			money = bg.divide(new BigDecimal("1"), 0, BigDecimal.ROUND_DOWN).toPlainString();
		}else if ("2".equals(settings)) {
			money = bg.divide(new BigDecimal("1"), 0, BigDecimal.ROUND_DOWN).toPlainString();
			money = money.substring(0, money.length() - 1) + "0";
		}else {
			money = bg.divide(new BigDecimal("1"), 0, BigDecimal.ROUND_DOWN).toPlainString();
			if (Integer.parseInt(money.substring(money.length() - 1)) >= 5) {
				money = money.substring(0, money.length() - 1) + "5";
			}else {
				money = money.substring(0, money.length() - 1) + "0";
			}
		}
		mMoneyTV.setText("¥" + money);
		// The rounded total is read back from mMoneyTV after its "¥" and the change amount is
		// applied. Example: 1235 minus 5 with type "0" is 1230.
		changeAmount = mChangeMoneyET.getText().toString().trim();
		if (!TextUtils.isEmpty(changeAmount) && '.' != changeAmount.charAt(0)) {
			String tempMoney = mMoneyTV.getText().toString();
			tempMoney = tempMoney.substring(tempMoney.lastIndexOf("¥") + 1, tempMoney.length());
			BigDecimal moneyExam = new BigDecimal(String.valueOf(tempMoney));
			if (type.equals("0")) {
				money = moneyExam.subtract(new BigDecimal(changeAmount)).toPlainString();
			} else {
				money = moneyExam.add(new BigDecimal(changeAmount)).toPlainString();
			}
			mChangeResultTV.setText("¥" + money);
		} else {
			String tempMoney = mMoneyTV.getText().toString();
			tempMoney = tempMoney.substring(tempMoney.lastIndexOf("¥") + 1, tempMoney.length());
			money = tempMoney;
			mChangeResultTV.setText("¥" + money);
			// With no change amount, isModifyPrice falls back to "0" unless the order arrived
			// already modified.
			if (!isModify) {
				isModifyPrice = "0";
			}
			if(!TextUtils.isEmpty(money) && Double.parseDouble(money) <= 0 && showToast){
				EplusyunAppState.getInstance().showToast("当前金额必须大于0，请重新输入");
			}
		}
	}

	/**
	 * Looks up saved car numbers matching the typed text for supplierId and opens or closes the
	 * suggestion popup. It does nothing while supplierId is empty.
	 */
	private void queryCarList(){
		if(TextUtils.isEmpty(supplierId)){
			return;
		}
		String car = mLienseTV.getText().toString().trim();
		List<CarNumberBean> list = CarDbUtil.getInstance().queryCarList(car, supplierId);
		if (list != null && list.size() > 0){
			if (isShowCarDialog) {
				showCarList(list);
			}else {
				isShowCarDialog = true;
			}
		}else {
			if (mPopWindow != null) {
				mPopWindow.dismiss();
			}
		}
	}

	/**
	 * Replaces any open suggestion popup with a list of the given car numbers, each followed by a
	 * 1-pixel divider, shown 10 pixels below the license field.
	 */
	private void showCarList(final List<CarNumberBean> list) {
		if (mPopWindow != null) {
			mPopWindow.dismiss();
		}
		mPopWindow = new PopupWindow();
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_car, null);
		LinearLayout mAreaLayout = (LinearLayout) view.findViewById(R.id.area_layout);
		if(list.size() > 0){
			for(final CarNumberBean bean : list){
				TextView tv = new TextView(mContext);
				tv.setText(bean.getCarNumber());
				tv.setTextSize(12);
				tv.setTextColor(0xFF191919);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(30, 0, 30, 0);
				tv.setLayoutParams(params);
				tv.setMinHeight(Utils.dp2px(mContext, 30));
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing the flag before setText keeps the resulting text change from
						// reopening the list; queryCarList then sets the flag back to true.
						mPopWindow.dismiss();
						isShowCarDialog = false;
						mLienseTV.setText(bean.getCarNumber());

					}
				});
				mAreaLayout.addView(tv);
				View vw = new View(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
				vw.setLayoutParams(lp);
				vw.setBackgroundColor(0xFFD7D7D7);
				mAreaLayout.addView(vw);
			}
		}
		mPopWindow.setContentView(view);
		mPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setTouchable(true);
		mPopWindow.showAsDropDown(mLienseTV, 0, 10);
	}

	/**
	 * Opens a small popup for choosing subtract or add. The chosen label is copied into the type
	 * view, type becomes "0" or "1", and the result is recomputed through changeMoney.
	 */
	private void showSelectDialog() {
		PopupWindow mPopWindow = new PopupWindow();
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_change_type, null);
		TextView mSubtractTV = (TextView) view.findViewById(R.id.change_type_subtract);
		mSubtractTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "0";
				mChangeTypeTV.setText(mSubtractTV.getText().toString());
				mPopWindow.dismiss();
				changeMoney();
			}
		});
		TextView mAddTV = (TextView) view.findViewById(R.id.change_type_add);
		mAddTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "1";
				mChangeTypeTV.setText(mAddTV.getText().toString());
				mPopWindow.dismiss();
				changeMoney();
			}
		});
		mPopWindow.setContentView(view);
		mPopWindow.setWidth(Utils.dp2px(mContext, 100));
		mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setTouchable(true);
		mPopWindow.setFocusable(true);
		mPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopWindow.showAsDropDown(mChangeTypeTV, 0, 0);
	}

	/**
	 * Reapplies the change amount to the displayed total after the direction changes. An empty
	 * or dot-led change amount leaves money as it was, and the non-positive warning is always
	 * shown here.
	 */
	private void changeMoney() {
		changeAmount = mChangeMoneyET.getText().toString().trim();
		if (!TextUtils.isEmpty(changeAmount) && '.' != changeAmount.charAt(0)) {
			String tempMoney = mMoneyTV.getText().toString();
			tempMoney = tempMoney.substring(tempMoney.lastIndexOf("¥") + 1, tempMoney.length());
			BigDecimal moneyExam = new BigDecimal(String.valueOf(tempMoney));
			if (type.equals("0")) {
				money = moneyExam.subtract(new BigDecimal(changeAmount)).toPlainString();
			} else {
				money = moneyExam.add(new BigDecimal(changeAmount)).toPlainString();
			}
			mChangeResultTV.setText("¥" + money);
		}
		if(!TextUtils.isEmpty(money) && Double.parseDouble(money) <= 0){
			EplusyunAppState.getInstance().showToast("当前结算金额必须大于0，请重新输入");
		}
	}

	/**
	 * Recomputes money from the displayed total and the change field. A valid change amount marks
	 * the order as modified; an empty one restores the plain total and clears the modified flag
	 * unless the order arrived modified.
	 */
	private void modifyMoney(boolean showToast) {
		changeAmount = mChangeMoneyET.getText().toString().trim();
		if (!TextUtils.isEmpty(changeAmount)) {
			// A change amount starting with '.' is not parsed, so money keeps its last value and
			// the check below judges that value.
			if('.' != changeAmount.charAt(0)){
				String tempMoney = mMoneyTV.getText().toString();
				tempMoney = tempMoney.substring(tempMoney.lastIndexOf("¥") + 1, tempMoney.length());
				BigDecimal moneyExam = new BigDecimal(String.valueOf(tempMoney));
				if (type.equals("0")) {
					money = moneyExam.subtract(new BigDecimal(changeAmount)).toPlainString();
				} else {
					money = moneyExam.add(new BigDecimal(changeAmount)).toPlainString();
				}
				mChangeResultTV.setText("¥" + money);
				isModifyPrice = "1";
			}
			else if(showToast){
				EplusyunAppState.getInstance().showToast("输入格式有误，请重新输入");
			}
			if(!TextUtils.isEmpty(money) && Double.parseDouble(money) <= 0 && showToast){
				EplusyunAppState.getInstance().showToast("当前结算金额必须大于0，请重新输入");
			}
		} else {
			String tempMoney = mMoneyTV.getText().toString();
			tempMoney = tempMoney.substring(tempMoney.lastIndexOf("¥") + 1, tempMoney.length());
			money = tempMoney;
			mChangeResultTV.setText("¥" + money);
			if (!isModify) {
				isModifyPrice = "0";
			}
			if(!TextUtils.isEmpty(money) && Double.parseDouble(money) <= 0 && showToast){
				EplusyunAppState.getInstance().showToast("当前金额必须大于0，请重新输入");
			}
		}
	}

	/**
	 * Applies picker results. A cancelled goods pick (null data) clears the row's selection, which
	 * makes submitRequest stop on that row, while a new rounding rule recomputes the totals
	 * silently.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		if (requestCode == REQUEST_CODE_SUPPLIER) {
			if (data != null) {
				Supplier supplier = (Supplier) data.getSerializableExtra("supplier");
				// This branch assumes purchaseOrder is loaded, since the picker result is written
				// into it and later sent on submit.
				purchaseOrder.setSupplierId(supplier.getMerchantId());
                purchaseOrder.setSupplierName(supplier.getMerchantName());
				if(TextUtils.isEmpty(supplier.getNickName())){
					mSupplierTV.setText(supplier.getMerchantName());
				}else {
					mSupplierTV.setText(supplier.getNickName());
				}
				mSupplierTV.setTextColor(0xFF151515);
			}
		} else if (requestCode == REQUEST_CODE_GOODS) {
			View view = mPurchaseLayout.getChildAt(current);
			TextView mGoodsTV = (TextView) view.findViewById(R.id.goods_text);
			if (data != null) {
				GoodsBean bean = (GoodsBean) data.getSerializableExtra("goods");
				goods.put(current + "", bean);
				mGoodsTV.setText(bean.getCategoryName());
				mGoodsTV.setTextColor(0xFF151515);
			}else {
				if (goods.containsKey(current + "")) {
					goods.remove(current + "");
				}
				mGoodsTV.setText("请选择货名");
				mGoodsTV.setTextColor(0xFFCCCCCC);
			}
		} else if (requestCode == 0x4) {
			if (data != null) {
				settings = data.getStringExtra("settings");
				if("1".equals(settings)){
					mSettingTV.setText("抹小数");
				}else if("2".equals(settings)){
					mSettingTV.setText("抹个位");
				}else {
					mSettingTV.setText("抹个位（大于等于5的取5，小于5的取0）");
				}
				getMoney(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back_button:
				finish();
				break;
			case R.id.amount_settings_layout:
				// The settings and supplier screens open only for orders that are not already
				// marked as modified.
				if(!isModify){
					Intent intent1 = new Intent(mContext, OrderSettingsMoneyActivity.class);
					intent1.putExtra("isSettings", true);
					intent1.putExtra("settings", settings);
					startActivityForResult(intent1, 0x4);
				}
				break;
			case R.id.supplier_layout:
				if(!isModify){
					Intent intent3 = new Intent(mContext, SelectSupplierActivity.class);
					intent3.putExtra("supplier", supplierId);
					startActivityForResult(intent3, REQUEST_CODE_SUPPLIER);
				}
				break;
			case R.id.change_money_button:
				mChangeMoneyLayout.setVisibility(View.VISIBLE);
				// The scroll is delayed so it runs after the newly shown change section has been
				// laid out and can reach the bottom.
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
			case R.id.submit_button:
				submitRequest();
				break;
			default:
				break;
		}
	}

	/**
	 * Checks money, then each row in order: goods chosen, net weight present and above 0, price
	 * present, not starting with '.', above 0 and below 100. The first failure shows a toast and
	 * stops. Valid rows become PurchaseOrder entries in mList, which is cleared first so repeated
	 * taps do not duplicate rows.
	 */
	private void submitRequest() {
		mList.clear();
		if (Double.parseDouble(money) <= 0) {
			EplusyunAppState.getInstance().showToast("订单合计金额必须大于0");
			return;
		}
		for (int i = 0; i < mPurchaseLayout.getChildCount(); i++) {
			PurchaseOrder bean = new PurchaseOrder();
			GoodsBean good = goods.get(i + "");
			String toast = "货名" + Utils.int2chineseNum((i + 1));
			if(good != null){
				bean.setCargoName(good.getCategoryName());
				bean.setCategoryType(good.getCategoryType());
			}else {
				EplusyunAppState.getInstance().showToast(toast + "请选择货名");
				return;
			}
			View view = mPurchaseLayout.getChildAt(i);
			String weight = ((EditText) view.findViewById(R.id.weight_text)).getText().toString().trim();
			if (TextUtils.isEmpty(weight)) {
				EplusyunAppState.getInstance().showToast(toast + "净重为必填项");
				return;
			}else if('.' == weight.charAt(0) || Double.parseDouble(weight) <= 0){
				EplusyunAppState.getInstance().showToast(toast + "净重必须大于0");
				return;
			}
			String price = ((EditText) view.findViewById(R.id.price_text)).getText().toString().trim();
			if (TextUtils.isEmpty(price)) {
				EplusyunAppState.getInstance().showToast(toast + "请输入单价");
				return;
			}else if('.' == price.charAt(0)){
				EplusyunAppState.getInstance().showToast(toast + "单价输入格式有误");
				return;
			} else if(Double.parseDouble(price) <= 0){
				EplusyunAppState.getInstance().showToast(toast + "单价必须大于0");
				return;
			} else if (Double.parseDouble(price) >= 100) {
				EplusyunAppState.getInstance().showToast(toast + "单价需小于100元");
				return;
			}
			String desc = ((EditText) view.findViewById(R.id.desc_text)).getText().toString().trim();
			String rough = ((EditText) view.findViewById(R.id.rough_weight_text)).getText().toString().trim();
			String tare = ((EditText) view.findViewById(R.id.tare_text)).getText().toString().trim();
			String all = ((TextView) view.findViewById(R.id.purchase_price_text)).getText().toString();
			bean.setGrossWeight(rough);
			bean.setUnitPrice(price);
			bean.setNetWeight(weight);
			bean.setTareWeight(tare);
			bean.setRemark(desc);
			// Row amount is the displayed total without its leading "¥".
			bean.setAmount(all.substring(1));
			bean.setId(Long.parseLong((String) view.getTag()));
			mList.add(bean);
		}
		String carletter = mLienseTV.getText().toString().trim();
		showConfirmDialog(carletter, new Gson().toJson(mList));
	}

	/**
	 * Asks for confirmation in a dialog that only its buttons can close. Confirming sends the
	 * order with money, the rounding rule, the change fields and the row JSON. On a non-null
	 * result it saves the car number for the order's supplier, posts event 0, sets RESULT_OK and
	 * finishes.
	 */
	private void showConfirmDialog(final String car, final String json) {
		final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
		TextView msgTV = (TextView) view.findViewById(R.id.dialog_message_text);
		msgTV.setText("是否确认提交？");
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
				ConfirmPendingOrderRequest httpRequest = new ConfirmPendingOrderRequest("" + purchaseOrder.getId(), purchaseOrder.getOrderNo(),purchaseOrder.getSupplierId(), purchaseOrder.getCargoName(),
						null, null, null, null, null, null, null, null,
						purchaseOrder.getSupplierName(), money, "005", car, null, null, isModifyPrice,
						originalAmount, type, changeAmount, null, json, settings,
						new HttpOnNextListener() {
							@Override
							public void onNext(Object result) {
								if (result != null) {
									//保存车牌
									if(!TextUtils.isEmpty(car)){
										CarDbUtil.getInstance().saveOrUpdate(car, purchaseOrder.getSupplierId());
									}
									EplusyunAppState.getInstance().showToast("订单复核成功");
									MessageEvent messageEvent = new MessageEvent();
									messageEvent.setEventId(0);
									EventBus.getDefault().post(messageEvent);
									setResult(RESULT_OK);
									finish();
								}
							}
						},
						mContext);
				httpManager.doHttpDeal(httpRequest);
			}
		});
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
}
