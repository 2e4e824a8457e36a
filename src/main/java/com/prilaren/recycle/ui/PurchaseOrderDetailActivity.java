/*
 * Shows one purchase order, fetched by its order number, and offers the actions the logged-in
 * merchant may take on it. onCreate reads the order number and the isEdit and isShow flags from
 * the Intent, then calls startRequest. The request callback stores the order in purchaseOrder and
 * hands it to initView. initView rebuilds the header, the goods rows, the weighbridge and upload
 * images, the business log and the payment breakdown, then sets the button labels and visibility
 * from the order status and the viewer's role. onClick routes each button to a confirmation
 * dialog, a review screen or printing, and every successful action reloads through startRequest
 * and posts a MessageEvent with id 0 on EventBus.
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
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
import android.widget.TextView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.BussinessExtparam;
import com.prilaren.recycle.bean.EquipmentBean;
import com.prilaren.recycle.bean.EquipmentPage;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.OrderBusiness;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.PurchaseOrderExt;
import com.prilaren.recycle.bean.PurchaseOrderItem;
import com.prilaren.recycle.bean.RateBean;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.ConfirmPendingOrderRequest;
import com.prilaren.recycle.request.ConfirmPurchaseOrderRequest;
import com.prilaren.recycle.request.DeletePurchaseOrderRequest;
import com.prilaren.recycle.request.PrintOrderRequest;
import com.prilaren.recycle.request.QueryEquipmentListRequest;
import com.prilaren.recycle.request.QueryPurchaseDetailRequest;
import com.prilaren.recycle.request.QueryRateInfoRequest;
import com.prilaren.recycle.request.RecallPurchaseOrderRequest;
import com.prilaren.recycle.request.ReturnPurchaseOrderRequest;
import com.prilaren.recycle.utils.SPUtils;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.AutoNewLineLayout;
import com.prilaren.recycle.views.WheelView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for a single purchase order; every clickable view in its layout is dispatched through the
 * one onClick below.
 */
public class PurchaseOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIV;
    private ImageView mUserIV;
    private ImageView mMarkIV;
    private TextView mOrderBtn;
    private TextView mReturnBtn;
    private TextView mImageBtn;
    private TextView mPrintBtn;
    private TextView mCopyTV;
    private TextView mRateTV;
    private TextView mSupplierTV;
    private TextView mOrderNumberTV;
    private TextView mOrderTimeTV;
    private TextView mLienseTV;
    private TextView mOrderAmountTV;
    private TextView mOrderStatusTV;
    private LinearLayout mBusinessLayout;
    private LinearLayout mPayLayout;
    private LinearLayout mPayListLayout;
    private TextView mPayTitleTV;
    private LinearLayout mUploadLayout;
    private AutoNewLineLayout mImageLayout;
    private LinearLayout mSnapshotLayout;
    private TextView mUploadShowBtn;
    private TextView mSnapshotShowBtn;
    private AutoNewLineLayout mRoughLayout;
    private AutoNewLineLayout mTareLayout;
    private LinearLayout mPurchaseLayout;

    /**
     * Latest order returned by the detail request. It is null until the first response arrives and
     * is replaced on every reload; initView, initRateLayout and all click handlers read it.
     */
    private PurchaseOrder purchaseOrder;
    /**
     * Fee lines for the payment breakdown, filtered by viewer side in initView and rendered by
     * initRateLayout.
     */
    private ArrayList<PurchaseOrderExt> mExtList = new ArrayList<>();

    private TextView mRoughTitleTV,mTareTitleTV;
    private RelativeLayout mWeightLayout;
    private RelativeLayout mOverLayout;
    private RelativeLayout mMoneyLayout;
    private TextView mOverTV;
    /**
     * Logged-in user read from SPUtils in onCreate. Its merchant id is compared with the order's
     * supplier id and demand id to decide whether the viewer is the supplier, the demand side or
     * neither.
     */
    private UserInfo loginUser;

    /**
     * When true, initView hides the print, return and order buttons after all other rules, so the
     * screen offers no actions.
     */
    private boolean isEdit = false;
    /**
     * Controls whether weighbridge snapshots are drawn. When false, the image button is shown and
     * the snapshot section stays hidden until a tap on that button sets this to true and reloads.
     */
    private boolean isShow = false;
    private TextView mDriverTV;
    private RelativeLayout mDriverLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views can only be looked up after setContentView, so all listeners are attached here
        // before any order data has arrived.
        setContentView(R.layout.activity_purchase_order_detail2);

        // Must be set before the first response reaches initView, which reads its merchant id in
        // several role checks.
        loginUser = SPUtils.getObject(mContext,"userInfo",UserInfo.class);

        mRateTV = (TextView) findViewById(R.id.rate_text);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mCopyTV = (TextView) findViewById(R.id.order_copy);
        mCopyTV.setOnClickListener(this);
        mSupplierTV = (TextView) findViewById(R.id.supplier_text);
        mUserIV = (ImageView) findViewById(R.id.supplier_icon);
        mOrderNumberTV = (TextView) findViewById(R.id.order_number);
        mOrderTimeTV = (TextView) findViewById(R.id.order_time);
        mLienseTV = (TextView) findViewById(R.id.order_car_text);
        mOrderAmountTV = (TextView) findViewById(R.id.order_amount);
        mOrderStatusTV = (TextView) findViewById(R.id.order_status);

        mBusinessLayout = (LinearLayout) findViewById(R.id.business_layout);
        mOrderBtn = (TextView) findViewById(R.id.order_button);
        mOrderBtn.setOnClickListener(this);
        mReturnBtn = (TextView) findViewById(R.id.return_button);
        mReturnBtn.setOnClickListener(this);
        mPrintBtn = (TextView) findViewById(R.id.print_button);
        mPrintBtn.setOnClickListener(this);
        mPayLayout = (LinearLayout) findViewById(R.id.pay_layout);
        mPayListLayout = (LinearLayout) findViewById(R.id.pay_list);
        mPayTitleTV = (TextView) findViewById(R.id.pay_title_text);

        mUploadLayout = (LinearLayout) findViewById(R.id.order_upload_layout);
        mSnapshotLayout = (LinearLayout) findViewById(R.id.order_snapshot_layout);

        mImageLayout = (AutoNewLineLayout) findViewById(R.id.upload_layout);
        mRoughLayout = (AutoNewLineLayout) findViewById(R.id.rough_snapshot_layout);
        mTareLayout = (AutoNewLineLayout) findViewById(R.id.tare_snapshot_layout);
        mRoughTitleTV = (TextView) findViewById(R.id.rough_snapshot_title);
        mTareTitleTV = (TextView) findViewById(R.id.tare_snapshot_title);
        mUploadShowBtn = (TextView) findViewById(R.id.order_upload_show);
        mUploadShowBtn.setOnClickListener(this);
        mSnapshotShowBtn = (TextView) findViewById(R.id.order_snapshot_show);
        mSnapshotShowBtn.setOnClickListener(this);
        mDriverLayout = (RelativeLayout) findViewById(R.id.order_driver_layout);
        mDriverTV = (TextView) findViewById(R.id.order_driver_text);
        mOverLayout = (RelativeLayout) findViewById(R.id.order_over_layout);
        mOverTV = (TextView) findViewById(R.id.order_over);
        mImageBtn = (TextView) findViewById(R.id.image_button);
        mImageBtn.setOnClickListener(this);

        mPurchaseLayout = (LinearLayout) findViewById(R.id.purchase_layout);
        mMoneyLayout = (RelativeLayout) findViewById(R.id.order_amount_layout);
        mMarkIV = (ImageView) findViewById(R.id.order_mark);
        // Order number chosen by the caller; with an empty or missing value no request is sent and
        // every view keeps its layout default.
        String order = getIntent().getStringExtra("order");
        // isEdit defaults to false and isShow to true when the caller sets neither extra.
        isEdit = getIntent().getBooleanExtra("isEdit",false);
        isShow = getIntent().getBooleanExtra("isShow",true);
        if (!TextUtils.isEmpty(order)) {
            startRequest(order);
        }
    }

    /**
     * Fetches the order detail by order number and renders it. Used for the first load and for
     * every refresh after an action, so initView runs again on views it has already filled.
     */
    private void startRequest(String order){
        QueryPurchaseDetailRequest queryPurchaseDetailRequest = new QueryPurchaseDetailRequest(order, new HttpOnNextListener<PurchaseOrder>() {

            @Override
            public void onNext(PurchaseOrder purchase) {
                if (purchase != null) {
                    // Assigned before initView because initView and the methods it calls read
                    // this.purchaseOrder, not only the parameter.
                    purchaseOrder = purchase;
                    initView(purchase);
                }else {
                    // A null detail is treated as a deleted order: the user is told and the screen
                    // then closes.
                    showMessageDialog();
                }
            }

        }, this);
        httpManager.doHttpDeal(queryPurchaseDetailRequest);
    }

    /**
     * Blocking notice with only an OK button. The cancel button is hidden, back and outside
     * touches cannot dismiss it, and OK finishes the activity.
     */
    private void showMessageDialog() {
        Dialog dialog = new Dialog(mContext,R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message,null);
        TextView messageTV = (TextView) view.findViewById(R.id.dialog_message_text);
        messageTV.setText("该订单已被删除！");
        TextView cancelTV = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        cancelTV.setVisibility(View.GONE);
        TextView okTV = (TextView) view.findViewById(R.id.dialog_ok_text);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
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

    /**
     * Queries the tax rate for one cargo type of one merchant. When at least one rate comes back,
     * a notice is built from the first entry's rate and tax name; an empty or null list hides the
     * notice.
     */
    private void getRateInfo(String merchantId,String cargoTypeCode){
        List<String> cargoCodes = new ArrayList<>();
        cargoCodes.add(cargoTypeCode);
        QueryRateInfoRequest queryRateInfoRequest = new QueryRateInfoRequest(merchantId, cargoCodes, new HttpOnNextListener<List<RateBean>>() {
            @Override
            public void onNext(List<RateBean> rateList) {
                if (rateList != null && rateList.size() > 0){
                    RateBean rateBean = rateList.get(0);
                    mRateTV.setVisibility(View.VISIBLE);
                    mRateTV.setText("本次交易将扣除"+rateBean.getTaxRate()+"%"+rateBean.getTaxName()+"，您可在发票管理中开具发票！");
                }else {
                    mRateTV.setVisibility(View.GONE);
                }
            }

        }, this);
        httpManager.doHttpDeal(queryRateInfoRequest);
    }

    /**
     * Rebuilds the screen from one order. The goods rows and the business log are cleared first so
     * that a reload does not duplicate them. Button visibility is set in layers: first the
     * supplier check, then the status switch, then isEdit. Each later step overrides an earlier
     * one, so reordering them changes which actions appear.
     */
    private void initView(PurchaseOrder purchaseOrder) {
        mPurchaseLayout.removeAllViews();
        // The supplier sees the demand side's name and no print button; any other viewer sees the
        // supplier name with print offered, though the status switch may hide it again.
        if (this.purchaseOrder.getSupplierId().equals(loginUser.getMerchantId())){
            mSupplierTV.setText(purchaseOrder.getDemandName());
            mPrintBtn.setVisibility(View.GONE);
        }else {
            mSupplierTV.setText(purchaseOrder.getSupplierName());
            mPrintBtn.setVisibility(View.VISIBLE);
        }


        // With isShow false, the image button replaces the snapshot section, which is hidden here
        // and only filled once isShow becomes true.
        if (isShow){
            mImageBtn.setVisibility(View.GONE);
        }else {
            mImageBtn.setVisibility(View.VISIBLE);
            mSnapshotLayout.setVisibility(View.GONE);
        }

        // Avatar source priority: appImg as a relative path joined to the image host, then wxImg
        // used as a complete URL, then the bundled default icon.
        if (!TextUtils.isEmpty(purchaseOrder.getAppImg())){
            EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL+purchaseOrder.getAppImg(),0.9f,mUserIV, R.drawable.base_person_icon);
        }else if (!TextUtils.isEmpty(purchaseOrder.getWxImg())){
            EplusyunAppState.getInstance().getGlide(purchaseOrder.getWxImg(),0.9f,mUserIV,R.drawable.base_person_icon);
        }else {
            mUserIV.setImageResource(R.drawable.base_person_icon);
        }

        mOrderNumberTV.setText(purchaseOrder.getOrderNo());
        mOrderTimeTV.setText(purchaseOrder.getCreateDate());

        // The driver row is only ever made visible here, never hidden, so it keeps its layout
        // default when no driver is set.
        if (!TextUtils.isEmpty(purchaseOrder.getDriver())){
            mDriverLayout.setVisibility(View.VISIBLE);
            mDriverTV.setText(purchaseOrder.getDriver());
        }

        // An empty amount hides the total row; otherwise the amount is formatted by
        // Utils.fen2yuanScale0 and prefixed with a yuan sign.
        if (TextUtils.isEmpty(purchaseOrder.getAmount())){
            mMoneyLayout.setVisibility(View.GONE);
        }else {
            mMoneyLayout.setVisibility(View.VISIBLE);
            mOrderAmountTV.setText("¥"+ Utils.fen2yuanScale0(purchaseOrder.getAmount()));
        }
        mLienseTV.setText(purchaseOrder.getCarNumber());

        // An empty or "1" isSingleCategory means one cargo described by fields on the order
        // itself. Any other value renders the getCargoJsons list as numbered rows, and a null list
        // adds no rows.
        if (TextUtils.isEmpty(purchaseOrder.getIsSingleCategory()) || "1".equals(purchaseOrder.getIsSingleCategory())){
            addPurchaseItem();
        }else {
            List<PurchaseOrderItem> list = this.purchaseOrder.getCargoJsons();
            if (list != null){
                for (int i = 0; i < list.size(); i++) {
                    addPurchaseItem(list.get(i),i);
                }
            }
        }

        // Maps each status code to a label, an optional stamp image and the two action buttons.
        // onClick later picks the action from the status again, not from these labels. A status
        // not listed here leaves the label and buttons as they were.
        switch (purchaseOrder.getOrderStatus()){
            // Status "1" (awaiting confirmation): only the supplier may confirm or return. The
            // demand side sees no action, and a third party also loses print.
            case "1":
                mOrderStatusTV.setText("待确认");
                mMarkIV.setVisibility(View.GONE);
                if (this.purchaseOrder.getSupplierId().equals(loginUser.getMerchantId())){
                    mOrderBtn.setText("确认订单");
                    mOrderBtn.setVisibility(View.VISIBLE);
                    mReturnBtn.setVisibility(View.VISIBLE);
                    mReturnBtn.setText("退回订单");
                }else if (this.purchaseOrder.getDemandId().equals(loginUser.getMerchantId())){
                    mOrderBtn.setVisibility(View.GONE);
                    mReturnBtn.setVisibility(View.GONE);
                }else {
                    mOrderBtn.setVisibility(View.GONE);
                    mPrintBtn.setVisibility(View.GONE);
                    mReturnBtn.setVisibility(View.GONE);
                }
                break;
            // Status "2" (awaiting settlement): the demand side may cancel, and may also review
            // when the transaction relationship is "01". The supplier has no action.
            case "2":
                mOrderStatusTV.setText("待结算");
                mMarkIV.setVisibility(View.GONE);
                if (this.purchaseOrder.getSupplierId().equals(loginUser.getMerchantId())){
                    mOrderBtn.setVisibility(View.GONE);
                    mReturnBtn.setVisibility(View.GONE);
                }else if (this.purchaseOrder.getDemandId().equals(loginUser.getMerchantId())){
                    if ("01".equals(this.purchaseOrder.getTransactionRelationship())){
                        mOrderBtn.setText("复核订单");
                        mOrderBtn.setVisibility(View.VISIBLE);
                    }else {
                        mOrderBtn.setVisibility(View.GONE);
                    }
                    mReturnBtn.setVisibility(View.VISIBLE);
                    mReturnBtn.setText("取消订单");
                }else {
                    mOrderBtn.setVisibility(View.GONE);
                    mPrintBtn.setVisibility(View.GONE);
                    mReturnBtn.setVisibility(View.GONE);
                }
                break;
            // Status "3" is settled and shown with the completed stamp and no actions. It is also
            // the only status that allows the payment breakdown further down.
            case "3":
                mOrderStatusTV.setText("已结算");
                mMarkIV.setVisibility(View.VISIBLE);
                mMarkIV.setImageResource(R.drawable.order_mark_complete);
                mOrderBtn.setVisibility(View.GONE);
                mReturnBtn.setVisibility(View.GONE);
                break;
            // Status "4" (returned): only the demand side gets a delete button.
            case "4":
                mOrderStatusTV.setText("已退回");
                mMarkIV.setVisibility(View.GONE);
                mOrderBtn.setVisibility(View.GONE);
                mReturnBtn.setVisibility(View.GONE);
                if (this.purchaseOrder.getDemandId().equals(loginUser.getMerchantId())){
                    mReturnBtn.setText("删除");
                    mReturnBtn.setVisibility(View.VISIBLE);
                }
                break;
            // Status "5" (recalled): anyone who is not the supplier gets the edit label on the
            // order button, and the demand side may also delete.
            case "5":
                mOrderStatusTV.setText("已撤回");
                mMarkIV.setVisibility(View.GONE);
                mOrderBtn.setVisibility(View.GONE);
                mReturnBtn.setVisibility(View.GONE);
                if (!this.purchaseOrder.getSupplierId().equals(loginUser.getMerchantId())){
                    mOrderBtn.setText("编辑订单");
                    mOrderBtn.setVisibility(View.VISIBLE);
                }
                if (this.purchaseOrder.getDemandId().equals(loginUser.getMerchantId())){
                    mReturnBtn.setText("删除");
                    mReturnBtn.setVisibility(View.VISIBLE);
                }
                break;
            case "6":
                mOrderStatusTV.setText("已关闭");
                mMarkIV.setVisibility(View.GONE);
                mOrderBtn.setVisibility(View.GONE);
                mReturnBtn.setVisibility(View.GONE);
                break;
            case "7":
                mOrderStatusTV.setText("审核中");
                mMarkIV.setVisibility(View.GONE);
                mOrderBtn.setVisibility(View.GONE);
                mReturnBtn.setVisibility(View.GONE);
                break;
            // Status "999" (cancelled) shows the cancelled stamp and also hides print.
            case "999":
                mOrderStatusTV.setText("已取消");
                mMarkIV.setVisibility(View.VISIBLE);
                mMarkIV.setImageResource(R.drawable.order_mark_cancel);
                mOrderBtn.setVisibility(View.GONE);
                mReturnBtn.setVisibility(View.GONE);
                mPrintBtn.setVisibility(View.GONE);
                break;

        }

        // Snapshots are drawn only when isShow is true and at least one of the gross or tare image
        // values is neither empty nor "-1"; each title and image group is then filled on its own.
        if (((!TextUtils.isEmpty(purchaseOrder.getGrossWeightImg()) && !"-1".equals(purchaseOrder.getGrossWeightImg()))
                || (!TextUtils.isEmpty(purchaseOrder.getTareWeightImg()) && !"-1".equals(purchaseOrder.getTareWeightImg()))) && isShow){
            mSnapshotLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(purchaseOrder.getGrossWeightImg()) && !"-1".equals(purchaseOrder.getGrossWeightImg())){
                mRoughTitleTV.setVisibility(View.VISIBLE);
                initImageView(purchaseOrder.getGrossWeightImg(),mRoughLayout,true);
            }
            if (!TextUtils.isEmpty(purchaseOrder.getTareWeightImg()) && !"-1".equals(purchaseOrder.getTareWeightImg())){
                mTareTitleTV.setVisibility(View.VISIBLE);
                initImageView(purchaseOrder.getTareWeightImg(),mTareLayout,true);
            }
        }

        // Uploaded sales images are listed whenever present, regardless of isShow.
        if (!TextUtils.isEmpty(purchaseOrder.getSalesImgId())){
            mUploadLayout.setVisibility(View.VISIBLE);
            initImageView(purchaseOrder.getSalesImgId(),mImageLayout,false);
        }

        initBusinessLayout(purchaseOrder.getBusinessLogList());
        ArrayList<PurchaseOrderExt> orderExtList = purchaseOrder.getOrderDetailList();

        // The payment breakdown needs both a payable amount and status "3". Fee lines are filtered
        // by viewer side: the supplier keeps entries whose extJson is "1", and any other viewer
        // keeps those whose extJson is "2".
        if (!TextUtils.isEmpty(this.purchaseOrder.getPayableAmount()) && "3".equals(this.purchaseOrder.getOrderStatus())){
            mPayLayout.setVisibility(View.VISIBLE);

            if (orderExtList != null){
                for (PurchaseOrderExt ext:orderExtList ) {
                    if (this.purchaseOrder.getSupplierId().equals(loginUser.getMerchantId())){
                        if ("1".equals(ext.getExtJson())){
                            mExtList.add(ext);
                        }
                    }else {
                        if ("2".equals(ext.getExtJson())){
                            mExtList.add(ext);
                        }
                    }
                }
            }
            initRateLayout();
        }else {
            mPayLayout.setVisibility(View.GONE);
        }
        // For a price-modified order, the total row switches to originalAmount and the extra row
        // shows the current amount, overwriting the text set earlier from getAmount.
        if ("1".equals(purchaseOrder.getIsModifyPrice())){
            mOverLayout.setVisibility(View.VISIBLE);
            mOrderAmountTV.setText("¥"+ Utils.fen2yuanScale0(purchaseOrder.getOriginalAmount()));
            mOverTV.setText("¥"+Utils.fen2yuanScale0(purchaseOrder.getAmount()));
        }else {
            mOverLayout.setVisibility(View.GONE);
        }

        // Applied last so that edit mode hides every action regardless of status or role.
        if (isEdit){
            mPrintBtn.setVisibility(View.GONE);
            mReturnBtn.setVisibility(View.GONE);
            mOrderBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one numbered row for an itemized order, filled from the item instead of the order. The
     * title is "货名" followed by Utils.int2chineseNum(postion + 1), so index 0 gets the numeral for
     * one. The deduction row is hidden and the item's amount is shown through
     * Utils.fen2yuanScale2.
     */
    private void addPurchaseItem(PurchaseOrderItem item,int postion){
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_purchase_detail,null);
        TextView purchaseTV = (TextView) view.findViewById(R.id.order_goods);
        TextView goodsTitle = (TextView) view.findViewById(R.id.order_goods_title);
        purchaseTV.setText(item.getCargoName());
        RelativeLayout weightLayout = (RelativeLayout) view.findViewById(R.id.order_weight_layout);
        RelativeLayout roughLayout = (RelativeLayout) view.findViewById(R.id.order_rough_layout);
        TextView mWeightTV = (TextView) view.findViewById(R.id.order_weight);
        // A net weight that is empty or exactly "0" hides the weight rows; any other value goes
        // through Utils.g2kg and gets a kg suffix.
        if (TextUtils.isEmpty(item.getNetWeight()) || "0".equals(item.getNetWeight())){
            weightLayout.setVisibility(View.GONE);
            roughLayout.setVisibility(View.GONE);
        }else {
            weightLayout.setVisibility(View.VISIBLE);
            roughLayout.setVisibility(View.VISIBLE);
            mWeightTV.setText(Utils.g2kg(item.getNetWeight())+"kg");
        }

        TextView priceTV = (TextView) view.findViewById(R.id.order_price);
        priceTV.setText(Utils.fen2yuanScale3(item.getUnitPrice())+"元/kg");
        TextView grossTV = (TextView) view.findViewById(R.id.gross_weight_text);
        TextView roughTV = (TextView) view.findViewById(R.id.rough_weight_text);
        grossTV.setText(Utils.g2kg(item.getGrossWeight())+"kg");
        roughTV.setText(Utils.g2kg(item.getTareWeight())+"kg");
        RelativeLayout deductLayout = (RelativeLayout) view.findViewById(R.id.order_deduct_layout);
        TextView deductTV = (TextView) view.findViewById(R.id.deduct_weight_text);
        TextView deductTitleTV = (TextView) view.findViewById(R.id.deduct_weight_title);

        RelativeLayout grossLayout = (RelativeLayout) view.findViewById(R.id.order_gross_layout);
        // Gross and tare rows are hidden for itemized rows. Because this runs after the net-weight
        // check, the rough row ends hidden even when a net weight exists.
        grossLayout.setVisibility(View.GONE);
        roughLayout.setVisibility(View.GONE);

        RelativeLayout moneyLayout = (RelativeLayout) view.findViewById(R.id.order_money_layout);
        TextView moneyTV = (TextView) view.findViewById(R.id.order_money);

        TextView descTV = (TextView) view.findViewById(R.id.desc_text);
        descTV.setText(item.getRemark());

        goodsTitle.setText("货名"+ Utils.int2chineseNum(postion+1));
        deductLayout.setVisibility(View.GONE);
        moneyLayout.setVisibility(View.VISIBLE);
        moneyTV.setText("¥"+Utils.fen2yuanScale2(item.getAmount()));
        mPurchaseLayout.addView(view);
    }

    /**
     * Adds the single goods row for a one-cargo order, reading every value from
     * this.purchaseOrder. Unlike the itemized row, it shows the gross weight, tare weight and
     * deduction, and hides the money row.
     */
    private void addPurchaseItem(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_purchase_detail,null);
        TextView purchaseTV = (TextView) view.findViewById(R.id.order_goods);
        TextView goodsTitle = (TextView) view.findViewById(R.id.order_goods_title);
        purchaseTV.setText(this.purchaseOrder.getCargoName());
        RelativeLayout weightLayout = (RelativeLayout) view.findViewById(R.id.order_weight_layout);
        RelativeLayout roughLayout = (RelativeLayout) view.findViewById(R.id.order_rough_layout);
        TextView mWeightTV = (TextView) view.findViewById(R.id.order_weight);
        if (TextUtils.isEmpty(this.purchaseOrder.getNetWeight()) || "0".equals(this.purchaseOrder.getNetWeight())){
            weightLayout.setVisibility(View.GONE);
            roughLayout.setVisibility(View.GONE);
        }else {
            weightLayout.setVisibility(View.VISIBLE);
            roughLayout.setVisibility(View.VISIBLE);
            mWeightTV.setText(Utils.g2kg(this.purchaseOrder.getNetWeight())+"kg");
        }

        TextView priceTV = (TextView) view.findViewById(R.id.order_price);
        priceTV.setText(Utils.fen2yuanScale3(this.purchaseOrder.getUnitPrice())+"元/kg");
        TextView grossTV = (TextView) view.findViewById(R.id.gross_weight_text);
        TextView roughTV = (TextView) view.findViewById(R.id.rough_weight_text);
        grossTV.setText(Utils.g2kg(this.purchaseOrder.getGrossWeight())+"kg");
        roughTV.setText(Utils.g2kg(this.purchaseOrder.getTareWeight())+"kg");
        RelativeLayout deductLayout = (RelativeLayout) view.findViewById(R.id.order_deduct_layout);
        TextView deductTV = (TextView) view.findViewById(R.id.deduct_weight_text);
        TextView deductTitleTV = (TextView) view.findViewById(R.id.deduct_weight_title);

        RelativeLayout grossLayout = (RelativeLayout) view.findViewById(R.id.order_gross_layout);
        grossLayout.setVisibility(View.VISIBLE);

        RelativeLayout moneyLayout = (RelativeLayout) view.findViewById(R.id.order_money_layout);
        TextView moneyTV = (TextView) view.findViewById(R.id.order_money);

        TextView descTV = (TextView) view.findViewById(R.id.desc_text);
        descTV.setText(this.purchaseOrder.getRemark());

        goodsTitle.setText("货名");
        deductLayout.setVisibility(View.VISIBLE);
        moneyLayout.setVisibility(View.GONE);
        // The deduction row shows either a weight or a rate. An empty discount, "0" or "0.0" means
        // weight deduction in kg; any other value is shown as a percentage, so "5" becomes "5%". A
        // value such as "0.00" matches none of these and is shown as a rate.
        if (TextUtils.isEmpty(this.purchaseOrder.getDiscount()) || "0".equals(this.purchaseOrder.getDiscount()) || "0.0".equals(this.purchaseOrder.getDiscount())){
            deductTitleTV.setText("扣重");
            deductTV.setText(Utils.g2kg(this.purchaseOrder.getWeightDeduction())+"kg");
        }else {
            deductTitleTV.setText("扣率");
            deductTV.setText(this.purchaseOrder.getDiscount()+"%");
        }
        mPurchaseLayout.addView(view);
    }

    /**
     * Turns a comma-separated list of relative image paths into full-width image views inside
     * viewGroup, clearing it first. Each view is 0.6 of the display width tall, for example 648 px
     * on a 1080 px wide screen, with a 10 dp bottom margin. A tap opens ImageActivity with a URL
     * list and a starting index.
     */
    private void initImageView(final String imageUrls,final ViewGroup viewGroup,final boolean isSnapshot) {
        // An empty string adds nothing and leaves viewGroup's current children in place.
        if (TextUtils.isEmpty(imageUrls)) return;

        viewGroup.removeAllViews();

        // Split on commas as given: "a,b" yields two images, and an empty segment between two
        // commas still produces a view.
        String[] ids = imageUrls.split(",");
        final ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            final String url = ids[i];
            urls.add(url);
            // Snapshot paths also go into the shared mUrls, so the gross and tare images form one
            // gallery in ImageActivity.
            if (isSnapshot){
                mUrls.add(url);
            }
            ImageView imageView = new ImageView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int)(Utils.getDisplayWidth(mContext)*0.6f));
            layoutParams.bottomMargin = Utils.dp2px(mContext,10.0f);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL +url,0.1f, imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Snapshots open at the path's position in mUrls. indexOf returns the first
                    // match, so a path that appears twice always opens at its first occurrence.
                    if (isSnapshot){
                        Intent intent = new Intent(mContext,ImageActivity.class);
                        intent.putExtra("imageuri",mUrls);
                        intent.putExtra("current",mUrls.indexOf(url));
                        startActivity(intent);
                    }else {
                        // Uploads use this call's own list and the view's child index. For "a,b",
                        // tapping the second image starts at 1; this holds because views are added
                        // in the same order as urls.
                        Intent intent = new Intent(mContext,ImageActivity.class);
                        intent.putExtra("imageuri",urls);
                        intent.putExtra("current",viewGroup.indexOfChild(imageView));
                        startActivity(intent);
                    }

                }
            });

            viewGroup.addView(imageView);
        }
    }

    /**
     * Fills the payment list in three parts: the order amount, one row per fee in mExtList
     * labelled with its name and percentage, and a closing row. Fees carry "-" for the supplier
     * and "+" for other viewers. The closing row and the section title show the receivable amount
     * for the supplier and the payable amount for everyone else.
     */
    private void initRateLayout() {
        View view1 = LayoutInflater.from(mContext).inflate(R.layout.item_order_rate,null);
        TextView nameTV = (TextView) view1.findViewById(R.id.rate_name_text);
        TextView valueTV = (TextView) view1.findViewById(R.id.rate_value_text);
        nameTV.setText("订单金额");
        valueTV.setText("¥"+Utils.fen2yuanScale0(this.purchaseOrder.getAmount()));
        mPayListLayout.addView(view1);

        if (mExtList.size() > 0) {
            for (PurchaseOrderExt ext: mExtList) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_rate,null);
                TextView mNameTV = (TextView) view.findViewById(R.id.rate_name_text);
                TextView mTextView = (TextView) view.findViewById(R.id.rate_value_text);
                mNameTV.setText(ext.getExtName()+" "+ext.getExtValue()+"%");
                if (this.purchaseOrder.getSupplierId().equals(loginUser.getMerchantId())){
                    mTextView.setText("-"+Utils.fen2yuan(ext.getParamValue()));
                }else {
                    mTextView.setText("+"+ Utils.fen2yuan(ext.getParamValue()));
                }
                mPayListLayout.addView(view);
            }
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_rate,null);
        TextView nameTV2 = (TextView) view.findViewById(R.id.rate_name_text);
        TextView valueTV2 = (TextView) view.findViewById(R.id.rate_value_text);
        if (this.purchaseOrder.getSupplierId().equals(loginUser.getMerchantId())){
            nameTV2.setText("实际到账");
            valueTV2.setText("¥"+Utils.fen2yuanScale2(this.purchaseOrder.getReceivableAmount()));
            mPayTitleTV.setText("收款信息");
        }else {
            nameTV2.setText("实付金额");
            valueTV2.setText("¥"+Utils.fen2yuanScale2(this.purchaseOrder.getPayableAmount()));
            mPayTitleTV.setText("付款信息");
        }

        mPayListLayout.addView(view);
    }

    /**
     * Renders the operation log in list order. The first entry gets the current-step icon and the
     * rest get the normal icon. Each line is the operator's name followed by the operation; the
     * bold span starts at the name's length, so the name stays plain. A null list leaves the
     * section empty.
     */
    private void initBusinessLayout(List<OrderBusiness> businessList) {
        mBusinessLayout.removeAllViews();
        if (businessList != null){
            for (int i = 0; i < businessList.size(); i++) {
                final OrderBusiness orderBusiness = businessList.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_bussiness,null);
                ImageView iconIV = (ImageView) view.findViewById(R.id.business_icon);
                if (i == 0){
                    iconIV.setImageResource(R.drawable.business_current_icon);
                }else {
                    iconIV.setImageResource(R.drawable.bussiness_normal);
                }
                final TextView businessTV = (TextView) view.findViewById(R.id.business_person);
                // With no operator name, or a name that is the literal text "null", only the
                // operation is shown, bolded in full.
                if (TextUtils.isEmpty(orderBusiness.getMerchantUserName()) || "null".equals(orderBusiness.getMerchantUserName())){
                    SpannableString spannableString = new SpannableString(orderBusiness.getOperationProcess());
                    StyleSpan styleSpan;
                    styleSpan = new StyleSpan(Typeface.BOLD);
                    spannableString.setSpan(styleSpan, 0, orderBusiness.getOperationProcess().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    businessTV.setText(spannableString);
                }else {
                    if (!TextUtils.isEmpty(orderBusiness.getExtParam())){
                        //原因
                        if (orderBusiness.getExtParam().contains("{")){
                            BussinessExtparam extparam = new Gson().fromJson(orderBusiness.getExtParam(),BussinessExtparam.class);
                            if (!TextUtils.isEmpty(extparam.getReasons())){
                                String text = orderBusiness.getMerchantUserName()+" "+orderBusiness.getOperationProcess()+" ["+extparam.getReasons()+"]";
                                SpannableString spannableString = new SpannableString(text);
                                StyleSpan styleSpan;
                                styleSpan = new StyleSpan(Typeface.BOLD);
                                spannableString.setSpan(styleSpan,orderBusiness.getMerchantUserName().length(),text.lastIndexOf("["), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                businessTV.setText(spannableString);
                            }else {
                                String text = orderBusiness.getMerchantUserName()+" "+orderBusiness.getOperationProcess();
                                SpannableString spannableString = new SpannableString(text);
                                StyleSpan styleSpan;
                                styleSpan = new StyleSpan(Typeface.BOLD);
                                spannableString.setSpan(styleSpan,orderBusiness.getMerchantUserName().length(),text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                businessTV.setText(spannableString);
                            }
                        }else {
                            //其他
                            if (orderBusiness.getOperationProcess().contains("复核")){
                                String text = orderBusiness.getMerchantUserName()+" "+orderBusiness.getOperationProcess();
                                SpannableString spannableString = new SpannableString(text);
                                StyleSpan styleSpan;
                                styleSpan = new StyleSpan(Typeface.BOLD);
                                spannableString.setSpan(styleSpan,orderBusiness.getMerchantUserName().length(),text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                UnderlineSpan underlineSpan = new UnderlineSpan();
                                spannableString.setSpan(underlineSpan,0,text.length(),0);
                                businessTV.setText(spannableString);
                                businessTV.setTextColor(Color.BLUE);
                                businessTV.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showBusinessLogDialog(orderBusiness.getExtParam(),businessTV);
                                    }
                                });
                            }else {
                                String text = orderBusiness.getMerchantUserName()+" "+orderBusiness.getOperationProcess();
                                SpannableString spannableString = new SpannableString(text);
                                StyleSpan styleSpan;
                                styleSpan = new StyleSpan(Typeface.BOLD);
                                spannableString.setSpan(styleSpan,orderBusiness.getMerchantUserName().length(),text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                businessTV.setText(spannableString);

                            }
                        }
                    }else {
                        String text = orderBusiness.getMerchantUserName()+" "+orderBusiness.getOperationProcess();
                        SpannableString spannableString = new SpannableString(text);
                        StyleSpan styleSpan;
                        styleSpan = new StyleSpan(Typeface.BOLD);
                        spannableString.setSpan(styleSpan,orderBusiness.getMerchantUserName().length(),text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        businessTV.setText(spannableString);
                    }
                }
                TextView timeTV = (TextView) view.findViewById(R.id.business_time);
                timeTV.setText(orderBusiness.getCreateDate());

                mBusinessLayout.addView(view);
            }
        }
    }

    /**
     * Shows log text below the anchor view, one comma-separated part per line. The popup is
     * focusable and outside-touchable, so it closes on a touch outside it or on back.
     */
    private void showBusinessLogDialog(String log,View view){
        PopupWindow popupWindow = new PopupWindow();
        View view1 = LayoutInflater.from(mContext).inflate(R.layout.dialog_business_log,null);
        TextView logTV = (TextView) view1.findViewById(R.id.textview);
        logTV.setText(log.replaceAll(",","\n"));
        popupWindow.setContentView(view1);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(view, 0, 0);
    }

    /**
     * Shared gallery of snapshot paths built by initImageView from both the gross and the tare
     * images; ImageActivity always receives the whole list.
     */
    private ArrayList<String> mUrls = new ArrayList<>();


    /**
     * Confirms cancellation of an order in status "2". OK sends ConfirmPendingOrderRequest with
     * the order id, the order number and the code "007", with every other argument null. A
     * non-null response notifies EventBus subscribers, shows a toast and reloads the detail.
     */
    private void showCansleDialog() {
        Dialog dialog = new Dialog(mContext,R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message,null);
        TextView tv = (TextView) view.findViewById(R.id.dialog_message_text);
        tv.setText("您确定要取消此订单吗？");
        TextView cancelTV = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView okTV = (TextView) view.findViewById(R.id.dialog_ok_text);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ConfirmPendingOrderRequest confirmPendingOrderRequest = new ConfirmPendingOrderRequest(purchaseOrder.getId()+"", purchaseOrder.getOrderNo(), null, null,null,null,null,null,null
                ,null,null,null,null,null,"007",null,null,null,null,null,null,null,null,null,null, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        if (o != null){
                            MessageEvent messageEvent = new MessageEvent();
                            messageEvent.setEventId(0);
                            EventBus.getDefault().post(messageEvent);
                            EplusyunAppState.getInstance().showToast("订单取消成功");
                            // The reload uses the order number, the same key that startRequest
                            // received from the Intent.
                            startRequest(purchaseOrder.getOrderNo());
                        }
                    }
                },mContext);
                httpManager.doHttpDeal(confirmPendingOrderRequest);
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

    /**
     * Asks for a reason and sends a recall request with the trimmed text, which may be empty. A
     * non-null response shows a toast, reloads the order and posts the refresh event.
     */
    private void showRecallDialog() {
        Dialog dialog = new Dialog(mContext,R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_reasons,null);
        final EditText reasonsET = (EditText) view.findViewById(R.id.dialog_reasons);
        TextView cancelTV = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView okTV = (TextView) view.findViewById(R.id.dialog_ok_text);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String reasons = reasonsET.getText().toString().trim();
                RecallPurchaseOrderRequest recallPurchaseOrderRequest = new RecallPurchaseOrderRequest(purchaseOrder.getOrderNo(), reasons, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        if (o != null){
                            EplusyunAppState.getInstance().showToast("订购单撤回成功");
                            startRequest(purchaseOrder.getOrderNo());
                            MessageEvent messageEvent = new MessageEvent();
                            messageEvent.setEventId(0);
                            EventBus.getDefault().post(messageEvent);
                        }
                    }

                }, PurchaseOrderDetailActivity.this);
                httpManager.doHttpDeal(recallPurchaseOrderRequest);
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

    /**
     * Supplier confirmation for an order in status "1". A non-null response shows a toast, reloads
     * the order so initView redraws the buttons for the new status, and posts the refresh event.
     */
    private void showConfirmDialog() {
        Dialog dialog = new Dialog(mContext,R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message,null);
        TextView tv = (TextView) view.findViewById(R.id.dialog_message_text);
        tv.setText("您确定此订单吗？");
        TextView cancelTV = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView okTV = (TextView) view.findViewById(R.id.dialog_ok_text);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                ConfirmPurchaseOrderRequest confirmPurchaseOrderRequest = new ConfirmPurchaseOrderRequest(purchaseOrder.getOrderNo()+"", new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        if (o != null){
                            EplusyunAppState.getInstance().showToast("订购单确认成功");
                            startRequest(purchaseOrder.getOrderNo());
                            MessageEvent messageEvent = new MessageEvent();
                            messageEvent.setEventId(0);
                            EventBus.getDefault().post(messageEvent);
                        }
                    }
                }, PurchaseOrderDetailActivity.this);
                httpManager.doHttpDeal(confirmPurchaseOrderRequest);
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

    /**
     * Asks for a return reason, with its own hint, and sends ReturnPurchaseOrderRequest with the
     * trimmed text. The callback shows the toast, reloads and posts the event on every onNext
     * call, without looking at the response.
     */
    private void showReturnDialog() {
        Dialog dialog = new Dialog(mContext,R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_reasons,null);
        final EditText reasonsET = (EditText) view.findViewById(R.id.dialog_reasons);
        reasonsET.setHint("请填写退回原因");
        TextView cancelTV = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView okTV = (TextView) view.findViewById(R.id.dialog_ok_text);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String reasons = reasonsET.getText().toString().trim();
                ReturnPurchaseOrderRequest returnPurchaseOrderRequest = new ReturnPurchaseOrderRequest(purchaseOrder.getOrderNo(), reasons, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        if (o != null) {
                            EplusyunAppState.getInstance().showToast("订购单退回成功");
                            startRequest(purchaseOrder.getOrderNo());
                            MessageEvent messageEvent = new MessageEvent();
                            messageEvent.setEventId(0);
                            EventBus.getDefault().post(messageEvent);
                        }
                    }
                }, PurchaseOrderDetailActivity.this);
                httpManager.doHttpDeal(returnPurchaseOrderRequest);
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

    /**
     * Deletes an order in status "4" or "5". A non-null response posts the refresh event and
     * finishes the screen, since no order is left to show.
     */
    private void showDeleteDialog() {
        Dialog dialog = new Dialog(mContext,R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message,null);
        TextView tv = (TextView) view.findViewById(R.id.dialog_message_text);
        tv.setText("您确定要删除此订单吗？");
        TextView cancelTV = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView okTV = (TextView) view.findViewById(R.id.dialog_ok_text);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                DeletePurchaseOrderRequest deletePurchaseOrderRequest = new DeletePurchaseOrderRequest(purchaseOrder.getOrderNo(), new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        if(o != null){
                            EplusyunAppState.getInstance().showToast("采购单删除成功");
                            MessageEvent messageEvent = new MessageEvent();
                            messageEvent.setEventId(0);
                            EventBus.getDefault().post(messageEvent);
                            finish();
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(deletePurchaseOrderRequest);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.image_button:
                if (purchaseOrder != null) {
                    // Both snapshot file ids must exist, otherwise a toast reports there are no
                    // snapshots. If both images are already real, the button is hidden; if not, a
                    // toast says capture is in progress. In both cases isShow becomes true and the
                    // order reloads, so initView can draw the snapshot section.
                    if (!TextUtils.isEmpty(purchaseOrder.getGrossWeightImgFileId()) && !TextUtils.isEmpty(purchaseOrder.getTareWeightImgFileId())){
                        if ((!TextUtils.isEmpty(purchaseOrder.getGrossWeightImg()) && !"-1".equals(purchaseOrder.getGrossWeightImg()))
                                && (!TextUtils.isEmpty(purchaseOrder.getTareWeightImg()) && !"-1".equals(purchaseOrder.getTareWeightImg()))){
                            mImageBtn.setVisibility(View.GONE);
                            startRequest(purchaseOrder.getOrderNo());
                            isShow = true;
                        }else {
                            EplusyunAppState.getInstance().showToast("正在抓拍中");
                            isShow = true;
                            startRequest(purchaseOrder.getOrderNo());
                        }
                    }else {
                        EplusyunAppState.getInstance().showToast("暂无抓拍图片");
                    }
                }
                break;
            case R.id.order_button:
                // Status "1" opens supplier confirmation. Status "2" opens the review screen that
                // matches the order's category mode, using request code 0, whose OK result is
                // handled in onActivityResult.
                if ("1".equals(purchaseOrder.getOrderStatus())){
                    if (purchaseOrder.getSupplierId().equals(loginUser.getMerchantId())){
                        showConfirmDialog();
                    }
                } else if ("2".equals(purchaseOrder.getOrderStatus())){
                    if (TextUtils.isEmpty(purchaseOrder.getIsSingleCategory()) || "1".equals(purchaseOrder.getIsSingleCategory())) {
                        Intent intent = new Intent(mContext,PurchaseReviewActivity.class);
                        intent.putExtra("order",purchaseOrder.getOrderNo());
                        startActivityForResult(intent,0);
                    }else {
                        Intent intent = new Intent(mContext,PurchaseReviewActivity2.class);
                        intent.putExtra("order",purchaseOrder.getOrderNo());
                        startActivityForResult(intent,0);
                    }
                }
                break;
            case R.id.order_copy:
                EplusyunAppState.getInstance().copyValue(purchaseOrder.getOrderNo());
                break;
            case R.id.order_snapshot_show:
                // The toggle state is read from the button's own text: "展开" expands and switches
                // the text to "收起", and any other text collapses. Only image groups with a
                // non-empty value are toggled.
                if ("展开".equals(mSnapshotShowBtn.getText())){
                    if (!TextUtils.isEmpty(purchaseOrder.getGrossWeightImg())){
                        mRoughTitleTV.setVisibility(View.VISIBLE);
                        mRoughLayout.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(purchaseOrder.getTareWeightImg())){
                        mTareTitleTV.setVisibility(View.VISIBLE);
                        mTareLayout.setVisibility(View.VISIBLE);
                    }
                    mSnapshotShowBtn.setText("收起");
                }else {
                    if (!TextUtils.isEmpty(purchaseOrder.getGrossWeightImg())){
                        mRoughTitleTV.setVisibility(View.GONE);
                        mRoughLayout.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(purchaseOrder.getTareWeightImg())){
                        mTareTitleTV.setVisibility(View.GONE);
                        mTareLayout.setVisibility(View.GONE);
                    }
                    mSnapshotShowBtn.setText("展开");
                }
                break;
            case R.id.order_upload_show:
                if ("展开".equals(mUploadShowBtn.getText())){
                    mImageLayout.setVisibility(View.VISIBLE);
                    mUploadShowBtn.setText("收起");
                }else {
                    mImageLayout.setVisibility(View.GONE);
                    mUploadShowBtn.setText("展开");
                }
                break;
            case R.id.print_button:
                startActivity(new Intent(mContext, PrintOrderActivity.class).putExtra("order", this.purchaseOrder.getOrderNo()));
                break;
            case R.id.return_button:
                // The return button's action follows the status, matching the label initView gave
                // it: delete for "4" and "5", cancel for "2", and return otherwise.
                if ("4".equals(purchaseOrder.getOrderStatus()) || "5".equals(purchaseOrder.getOrderStatus())){
                    showDeleteDialog();
                }else if("2".equals(purchaseOrder.getOrderStatus())){
                    showCansleDialog();
                }else {
                    showReturnDialog();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 0, the one used for the review screens, together with RESULT_OK
        // triggers a reload and the refresh event.
        if (requestCode == 0 && resultCode == RESULT_OK){
            startRequest(this.purchaseOrder.getOrderNo());
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setEventId(0);
            EventBus.getDefault().post(messageEvent);
        }
    }

    /**
     * Printers usable for this order, filled by printOrder; showWheelDialog indexes into it by
     * wheel position.
     */
    private List<EquipmentBean> equipmentList = new ArrayList<>();

    /**
     * 打印订单
     */
    private void printOrder(final String order) {
        // Requests up to 99 devices from page 1 with the argument "03", and keeps only those whose
        // status is "02". With none it shows a toast, with exactly one it prints there directly,
        // and with several it offers their names in a wheel. equipmentList is cleared first so
        // that repeated taps do not pile up devices.
        QueryEquipmentListRequest queryEquipmentListRequest = new QueryEquipmentListRequest(1, 99, "03"
                , new HttpOnNextListener<EquipmentPage>() {
            @Override
            public void onNext(EquipmentPage equipmentPage) {
                if (equipmentPage != null) {
                    List<EquipmentBean> equipmentBeanList = equipmentPage.getRecords();
                    if (equipmentBeanList != null) {
                        equipmentList.clear();
                        for (EquipmentBean equipmentBean : equipmentBeanList) {
                            if ("02".equals(equipmentBean.getStatus())) {
                                equipmentList.add(equipmentBean);
                            }
                        }
                        if (equipmentList.size() > 0) {
                            if (equipmentList.size() > 1){
                                // Names are added in equipmentList order, so a wheel position maps
                                // straight back to the device at the same index.
                                ArrayList<String> mList = new ArrayList<>();
                                for (EquipmentBean equipment:equipmentList) {
                                    mList.add(equipment.getEquName());
                                }
                                showWheelDialog(mContext,mList,order);
                            }else {
                                PrintOrderRequest printOrderRequest = new PrintOrderRequest(order, equipmentList.get(0).getEquNo(),
                                        new HttpOnNextListener() {
                                            @Override
                                            public void onNext(Object o) {
                                                if (o != null) {
                                                    EplusyunAppState.getInstance().showToast("打印成功");
                                                }
                                            }
                                        },mContext);
                                httpManager.doHttpDeal(printOrderRequest);
                            }
                        } else {
                            EplusyunAppState.getInstance().showToast("当前没有可用的打印机设备");
                        }
                    }
                }
            }
        }, mContext);
        httpManager.doHttpDeal(queryEquipmentListRequest);
    }

    /**
     * Bottom sheet holding a wheel of printer names. The select listener does nothing, so the
     * choice is read only when OK is pressed.
     */
    private void showWheelDialog(Context mContext, ArrayList<String> list, final String order) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View dialogWheel = LayoutInflater.from(mContext).inflate(R.layout.dialog_wheelview, null);
        TextView titleTV = (TextView) dialogWheel.findViewById(R.id.title_text);
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText("选择打印机");
        TextView cancelTV = (TextView) dialogWheel.findViewById(R.id.cancel_text);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final WheelView wheelView = (WheelView) dialogWheel.findViewById(R.id.wheelView);
        wheelView.setData(list);
        wheelView.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void selecting(WheelView wheelView, int id, String text) {
            }

            @Override
            public void endSelect(WheelView wheelView, int id, String text) {
            }

        });
        TextView okTV = (TextView) dialogWheel.findViewById(R.id.ok_text);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int selected = wheelView.getSelected();
                // A negative selection sends nothing; otherwise the chosen device's number goes
                // into PrintOrderRequest together with the order number.
                if (selected >= 0){
                    EquipmentBean equipmentBean = equipmentList.get(selected);
                    PrintOrderRequest printOrderRequest = new PrintOrderRequest(order,equipmentBean.getEquNo(),
                            new HttpOnNextListener() {
                                @Override
                                public void onNext(Object o) {
                                    if (o != null) {
                                        EplusyunAppState.getInstance().showToast("打印成功");
                                    }
                                }
                            },mContext);
                    httpManager.doHttpDeal(printOrderRequest);
                }
            }
        });

        dialogWheel.setFitsSystemWindows(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogWheel);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
