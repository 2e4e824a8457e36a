package com.prilaren.recycle.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.PayOrder;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.PurchaseOrderExt;
import com.prilaren.recycle.bean.RateBean;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryPayOrderDetailRequest;
import com.prilaren.recycle.request.QueryRateInfoRequest;
import com.prilaren.recycle.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays one pay order: onCreate reads an order number, startRequest fetches the detail, onNext
 * totals the amounts and fills the header, and initOrderLayout then adds one card per purchase
 * order.
 */
public class PayOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView mAmountTV, mRateTV, mOrderTV, mCopyBankTV, mCopyAccountTV,mCopyCardTV;
    private LinearLayout mOrderLayout;
    /**
     * Both totals only grow: amount sums every order's getAmount, and payAmount sums either the
     * payable amount or the plain amount per order; nothing resets them between responses.
     */
    private double amount = 0, payAmount = 0;
    /**
     * mExtList keeps every detail entry whose extJson is "2"; mExtOrderList keeps the distinct
     * order numbers of those entries in first-seen order, and its size picks the header layout.
     */
    private ArrayList<PurchaseOrderExt> mExtList = new ArrayList();
    private ArrayList<String> mExtOrderList = new ArrayList();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order_detail);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAmountTV =  findViewById(R.id.amount_text);
        mOrderLayout =  findViewById(R.id.order_layout);
        mRateTV =  findViewById(R.id.rate_text);
        mOrderTV =  findViewById(R.id.order_amount);
        mCopyBankTV =  findViewById(R.id.copy_bank);
        mCopyBankTV.setOnClickListener(this);
        mCopyAccountTV =  findViewById(R.id.copy_account);
        mCopyAccountTV.setOnClickListener(this);
        mCopyCardTV =  findViewById(R.id.bank_card_number);
        mCopyCardTV.setOnClickListener(this);


        // The "orderno" extra is passed on unchecked, so a missing extra reaches the request as
        // null.
        String orderNo = getIntent().getStringExtra("orderno");
        startRequest(orderNo);
    }

    private void startRequest(String orderNo) {

        QueryPayOrderDetailRequest request = new QueryPayOrderDetailRequest(orderNo, new HttpOnNextListener<PayOrder>() {
            @Override
            public void onNext(PayOrder data) {
                // A null response leaves every view as the layout defines it.
                if(data == null)
                    return;
                List<PurchaseOrder> list = data.getOrderVOList();
                if(list != null && list.size() > 0){
                    for(PurchaseOrder order : list){
                        // Long.parseLong needs a whole-number string here; a decimal or null
                        // amount throws NumberFormatException, while the lines below parse the
                        // same value as a double.
                        amount += Long.parseLong(order.getAmount());

                        List<PurchaseOrderExt> exts = order.getOrderDetailList();
                        if(exts != null) {
                            // Set only when this order adds its payable amount because it brought
                            // a new order number into mExtOrderList.
                            boolean isRate = false;
                            for(PurchaseOrderExt ext : exts){
                                if("2".equals(ext.getExtJson())) {
                                	mExtList.add(ext);
                                    // Deduplication by order number: two "2" entries for order A
                                    // add A's payable amount once, but both go into mExtList. An
                                    // entry whose order number was already counted by an earlier
                                    // order leaves isRate false.
                                    if(!mExtOrderList.contains(ext.getOrderNo())){
                                        isRate = true;
                                        payAmount += Double.parseDouble(order.getPayableAmount());

                                        mExtOrderList.add(ext.getOrderNo());
                                    }
                                }
                            }
                            // An order with no new rate order number falls back to its plain
                            // amount, so every order adds exactly one of its two amounts.
                            if(!isRate){
                                payAmount += Double.parseDouble(order.getAmount());
                            }
                        }else{
                            payAmount += Double.parseDouble(order.getAmount());
                        }
                    }
            		// Exactly one rated order: the header lists each of its entries as value, "%",
            		// name, tab, "¥" and fen2yuan of the param value. For example, value 6 with
            		// param "1000" gives "6%" + name + "\t¥" + fen2yuan("1000").
            		if(mExtOrderList.size()==1) {
            			mRateTV.setVisibility(View.VISIBLE);
                        StringBuffer buffer = new StringBuffer();
            			for(PurchaseOrderExt ext : mExtList){
            				 if(ext.getOrderNo().equals(mExtOrderList.get(0))){
            					 buffer.append(ext.getExtValue());
            					 buffer.append("%");
                                 buffer.append(ext.getExtName());
                                 buffer.append("\t");
            					 buffer.append("¥");
                                 buffer.append(Utils.fen2yuan(ext.getParamValue()));
                                 buffer.append("\n");
            				 }
            			}
                        mRateTV.setText("本次交易包含" + buffer);
                        mOrderTV.setVisibility(View.VISIBLE);
                        mOrderTV.setText("订单金额¥" + Utils.fen2yuanScale0(amount +""));
                        mAmountTV.setText("¥" + Utils.fen2yuanScale2(payAmount + ""));
     			    }else if(mExtOrderList.size() > 1){
                        mOrderTV.setVisibility(View.VISIBLE);
                        mOrderTV.setText("订单金额¥" + Utils.fen2yuanScale0(amount + ""));
                        mAmountTV.setText("¥" + Utils.fen2yuanScale2(payAmount + ""));
                    }else{
        			    mAmountTV.setText("¥" + Utils.fen2yuanScale0(payAmount + ""));
        		    }

                    // Cards are built only after the loop above, so initOrderLayout sees the
                    // finished mExtList and mExtOrderList.
                    for(PurchaseOrder order : list){
                        initOrderLayout(order);
                    }
                }
            }
        }, PayOrderDetailActivity.this);
        // httpManager comes from BaseActivity; the response arrives in onNext above.
        httpManager.doHttpDeal(request);
    }


    private void initOrderLayout(PurchaseOrder order) {
        // Inflated with no parent; the view is attached to mOrderLayout at the end of this method.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_purchase_order, null);

        TextView userName = view.findViewById(R.id.supplier_text);

        ImageView userIcon = view.findViewById(R.id.supplier_icon);

        TextView createTime = view.findViewById(R.id.order_time);

        TextView goods = view.findViewById(R.id.supplier_goods);

        TextView orderNumber = view.findViewById(R.id.order_number);

        TextView orderMoney = view.findViewById(R.id.order_money);

        TextView orderStatus = view.findViewById(R.id.order_detail);
        
        TextView orderRate = view.findViewById(R.id.order_rate);
        orderStatus.setVisibility(View.GONE);

        // Icon source order: an app image path joined to a fixed server base, then the wx image
        // URL, then the default drawable.
        if(!TextUtils.isEmpty(order.getAppImg())){

            EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL + order.getAppImg(), 0.9f, userIcon, R.drawable.base_person_icon);
        }else if(!TextUtils.isEmpty(order.getWxImg())){
            EplusyunAppState.getInstance().getGlide(order.getWxImg(), 0.9f, userIcon, R.drawable.base_person_icon);
        }else {
            userIcon.setImageResource(R.drawable.base_person_icon);
        }


        userName.setText(order.getSupplierName());
        orderNumber.setText("订单编号：" + order.getOrderNo());
        createTime.setText(order.getCreateDate());
        goods.setText("货品：" + order.getAllCargoName());
        orderMoney.setText("¥" + Utils.fen2yuanScale0(order.getAmount()));
        // Per-card rate text appears only in the several-rated-orders case, the mirror of the
        // header branch in onNext.
        if(mExtList.size() > 0 && mExtOrderList.size() > 1){
        	StringBuffer buffer = new StringBuffer();
        	for(int i = 0; i < mExtList.size(); i++){
        		PurchaseOrderExt ext = mExtList.get(i);        		
        		if(ext.getOrderNo().equals(order.getOrderNo())){
           		 	buffer.append(ext.getExtValue());
   				 	buffer.append("%");
   				 	buffer.append(ext.getExtName());
   				 	buffer.append("\t");
   				 	buffer.append("¥");
   				 	buffer.append(Utils.fen2yuan(ext.getParamValue()));
   				 	// The newline is left out only after the last entry of the whole mExtList, not
   				 	// after the last entry that matches this order.
   				 	if(i < mExtList.size() - 1){
   				 		buffer.append("\n");
   				 	}        		
        		}
        	}
        	// An empty buffer means no rate entries belong to this order, so the rate row stays
        	// hidden.
        	if(!TextUtils.isEmpty(buffer.toString())){
        		orderRate.setVisibility(View.VISIBLE);
        		orderRate.setText("此订单包含" + buffer.toString());
        	}
        }
        mOrderLayout.addView(view);
    }

    /**
     * Only the first RateBean of the result is used.
     */
    private void getRateInfo(String userNo, List<String> orderNoList){
    	QueryRateInfoRequest request = new QueryRateInfoRequest(userNo, orderNoList, new HttpOnNextListener<List<RateBean>>() {
			@Override
			public void onNext(List<RateBean> list) {
				if(list != null && list.size() > 0){
					RateBean bean = list.get(0);
					if("2".equals(bean.getDeductMode())) {
			        	mRateTV.setVisibility(View.VISIBLE);
			        	String rate = bean.getTaxRate();
			        	mRateTV.setText("本次交易包含" + rate + "%" + bean.getTaxName());
                        // The order-amount label is set before amount is raised below, so it shows
                        // the pre-rate figure.
                        mOrderTV.setVisibility(View.VISIBLE);
                        mOrderTV.setText("订单金额¥" + Utils.fen2yuanScale0(amount + ""));
			        	// amount grows by its own product with Utils.toPercentage(rate). If that
			        	// call returns 0.06, an amount of 10000 becomes 10600.
			        	amount += amount * Utils.toPercentage(rate);
			        }
			        // This runs for any non-empty list, so the total shows even when the deduct
			        // mode is not "2" and amount is unchanged.
			        mAmountTV.setText("¥" + Utils.fen2yuanScale0(amount + ""));
			    }else{
			        mRateTV.setVisibility(View.GONE);
			    }
				
			}
    	}, this);
        httpManager.doHttpDeal(request);
    }

    @Override
    public void onClick(View view) {
        // Each copy view passes a fixed string to copyValue; other ids do nothing.
        switch (view.getId()){
            case R.id.copy_bank:
                EplusyunAppState.getInstance().copyValue("中国招商银行长沙支行树木岭路分行");
                break;
            case R.id.copy_account:
                EplusyunAppState.getInstance().copyValue("Example Co.");
                break;
            case R.id.bank_card_number:
                EplusyunAppState.getInstance().copyValue("0000 0000 0000 0000 000");
                break;
        }
    }
}
