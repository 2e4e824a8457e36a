/*
 * Home screen of the recycling app: a grid of entry buttons that open other screens, plus a notice
 * bar and a pending-order badge. Each resume reloads the saved user and, when one exists,
 * refreshes the notice bar from the waiting-order query and the badge from the pending-order
 * total; getWaitOrder repeats the same refresh on demand. Most button clicks pass one access check
 * (admin flag or responsibility codes, then approval status) before starting an activity. The scan
 * button returns a QR result to onActivityResult. That result either leads to a weight reading
 * through getEquipWeight, or to binding the code to an unbound scale, directly or through the
 * wheel picker dialog.
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.EquipmentBean;
import com.prilaren.recycle.bean.EquipmentPage;
import com.prilaren.recycle.bean.EquipmentWeight;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.PurchaseOrderPage;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.net.HttpManager;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.qrcode.MipcaActivityCapture;
import com.prilaren.recycle.request.BindQrCodeRequest;
import com.prilaren.recycle.request.GetEquipmentWeightRequest;
import com.prilaren.recycle.request.GetWXCodeInfoRequest;
import com.prilaren.recycle.request.QueryEquipmentListRequest;
import com.prilaren.recycle.request.QueryPendingOrderRequest;
import com.prilaren.recycle.request.QueryWaitOrderRequest;
import com.prilaren.recycle.request.UpdateRequstDurationRequest;
import com.prilaren.recycle.utils.SPUtils;
import com.prilaren.recycle.views.MarqueeTextView;
import com.prilaren.recycle.views.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener for every button, so all taps end up in the single
 * onClick switch on view id.
 */
public class HomeFragment extends Fragment implements View.OnClickListener{
    /**
     * Set from getActivity() in onCreateView and used afterwards for intents, dialogs and request
     * callbacks, so the methods that use it assume the view has been created.
     */
    private Context mContext;

    private LinearLayout mPurchaseBtn;
    private LinearLayout mPurchaseOrderBtn;
    private LinearLayout mPurchasePayBtn;
    private LinearLayout mSellOrderBtn;
    private LinearLayout mSellPayBtn;
    private LinearLayout mReportBtn;
    private LinearLayout mScanBtn;
    private LinearLayout mQrcodeBtn;
    private LinearLayout mMerchantBtn;
    private LinearLayout mVerifyBtn;
    private LinearLayout mWeighBtn;
    private LinearLayout mNotifyLayout;
    private LinearLayout mTallyBtn;
    private MarqueeTextView mNotifyTV;

    private TextView mMapBtn;
    private TextView mLoginBtn;
    private TextView mCountTV;

    /**
     * Reloaded from SPUtils on every onResume; null means no user is logged in, and checkLogin,
     * checkAuth, getEquipWeight and the scan callbacks all read it.
     */
    private UserInfo loginUser;
    private HttpManager httpManager;

    /**
     * Equipment numbers kept in the same order as the names shown in the wheel dialog, so a
     * selected wheel index picks the matching number; cleared and refilled each time the equipment
     * list arrives.
     */
    private List<String> codeList = new ArrayList<>();
    /**
     * Last non-null list returned by QueryWaitOrderRequest; the notice-bar click reads it to
     * choose where to go, and stays null until the first successful reply.
     */
    private List<PurchaseOrder> waitOrder;
    /**
     * Holds the scanned QR code between the equipment-list reply and the wheel dialog's OK button,
     * which binds this code to the chosen scale.
     */
    private String code = "";
    /**
     * Written when a weight request starts and read in its reply to measure how long it took; a
     * second request sent before the first reply overwrites it.
     */
    private long startTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One shared HttpManager instance; every request below is built with a listener and handed
        // to its doHttpDeal.
        httpManager = HttpManager.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_home,container,false);
        mContext = getActivity();
        mPurchaseBtn = (LinearLayout) view.findViewById(R.id.purchase_button);
        mPurchaseBtn.setOnClickListener(this);

        mPurchaseOrderBtn = (LinearLayout) view.findViewById(R.id.purchase_order_button);
        mPurchaseOrderBtn.setOnClickListener(this);

        mPurchasePayBtn = (LinearLayout) view.findViewById(R.id.purchase_pay_button);
        mPurchasePayBtn.setOnClickListener(this);

        mSellOrderBtn = (LinearLayout) view.findViewById(R.id.sell_order_button);
        mSellOrderBtn.setOnClickListener(this);

        mSellPayBtn = (LinearLayout) view.findViewById(R.id.sell_pay_button);
        mSellPayBtn.setOnClickListener(this);

        mReportBtn = (LinearLayout) view.findViewById(R.id.report_button);
        mReportBtn.setOnClickListener(this);

        // Badge text only, with no listener; onResume and getWaitOrder set its number and
        // visibility.
        mCountTV = (TextView) view.findViewById(R.id.message_count);

        // Only its visibility and merchant-name text are changed, in onResume; no listener is set
        // here.
        mLoginBtn = (TextView) view.findViewById(R.id.login_button);

        mScanBtn = (LinearLayout) view.findViewById(R.id.scan_button);
        mScanBtn.setOnClickListener(this);

        mQrcodeBtn = (LinearLayout) view.findViewById(R.id.qrcode_button);
        mQrcodeBtn.setOnClickListener(this);

        mMapBtn = (TextView) view.findViewById(R.id.map_button);
        mMapBtn.setOnClickListener(this);

        mMerchantBtn = (LinearLayout) view.findViewById(R.id.merchant_button);
        mMerchantBtn.setOnClickListener(this);

        mWeighBtn = (LinearLayout) view.findViewById(R.id.weigh_button);
        mWeighBtn.setOnClickListener(this);

        mVerifyBtn = (LinearLayout) view.findViewById(R.id.verify_button);
        mVerifyBtn.setOnClickListener(this);

        mNotifyLayout = (LinearLayout) view.findViewById(R.id.notify_layout);
        // Scrolling notice text; its content depends on the status of the first waiting order.
        mNotifyTV = (MarqueeTextView) view.findViewById(R.id.notify_text);
        mNotifyLayout.setOnClickListener(this);

        mTallyBtn = (LinearLayout) view.findViewById(R.id.tally_button);
        mTallyBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the stored user on every resume makes a login or logout done on another screen
        // show up when the user returns here.
        loginUser = SPUtils.getObject(mContext,"userInfo",UserInfo.class);
        if (loginUser != null){
            mLoginBtn.setVisibility(View.VISIBLE);
            mLoginBtn.setText(loginUser.getMerchantName());

            // Asks for the orders waiting on this merchant; the reply drives the notice bar and
            // fills waitOrder for the notice click.
            QueryWaitOrderRequest request = new QueryWaitOrderRequest(new HttpOnNextListener<List<PurchaseOrder>>() {
                @Override
                public void onNext(List<PurchaseOrder> result) {
                    if (result != null){
                        waitOrder = result;
                        if (waitOrder.size() > 0){
                            mNotifyLayout.setVisibility(View.VISIBLE);
                            // Only the first order's status picks the message: "04" gives the
                            // first text, any other status gives the second, whatever the other
                            // orders hold.
                            if ("04".equals(waitOrder.get(0).getOrderStatus())){
                                mNotifyTV.setText("您有一条待验货订单，点击查看");
                            }else {
                                mNotifyTV.setText("您有一条待过皮重订单，点击查看");
                            }
                        }else {
                            mNotifyLayout.setVisibility(View.GONE);
                        }
                    }else {
                        // A null reply hides the bar but leaves waitOrder at its previous value.
                        mNotifyLayout.setVisibility(View.GONE);
                    }
                }
            },mContext);
            httpManager.doHttpDeal(request);
            // Requests page 1 with 10 rows and filter "Q001"; only the page total is used, so the
            // badge counts all matches, not just the ten returned.
            QueryPendingOrderRequest request1 = new QueryPendingOrderRequest(1, 10, "Q001", new HttpOnNextListener<PurchaseOrderPage>() {
                @Override
                public void onNext(PurchaseOrderPage result) {
                    if (result != null){
                        int total = result.getTotal();
                        if (total > 0){
                            mCountTV.setVisibility(View.VISIBLE);
                            // The int is turned into a String first because setText(int) would
                            // treat the number as a string resource id.
                            mCountTV.setText(total + "");
                        }else {
                            mCountTV.setVisibility(View.GONE);
                        }
                    }
                }
            },mContext);
            httpManager.doHttpDeal(request1);
        }else {
            // Only the login label is hidden; the notice bar and badge keep whatever state the
            // last logged-in refresh left them in.
            mLoginBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the same two queries as onResume without checking loginUser, so callers can refresh the
     * bar and badge on demand. The notice part checks mNotifyLayout for null so a reply arriving
     * before onCreateView has run touches no views.
     */
    public void getWaitOrder(){
        QueryWaitOrderRequest request = new QueryWaitOrderRequest(new HttpOnNextListener<List<PurchaseOrder>>() {
            @Override
            public void onNext(List<PurchaseOrder> result) {
                if (result != null){
                    waitOrder = result;
                    if (mNotifyLayout != null){
                        if (waitOrder.size() > 0){
                            mNotifyLayout.setVisibility(View.VISIBLE);
                            if ("04".equals(waitOrder.get(0).getOrderStatus())){
                                mNotifyTV.setText("您有一条待验货订单，点击查看");
                            }else {
                                mNotifyTV.setText("您有一条待过皮重订单，点击查看");
                            }
                        }else {
                            mNotifyLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        },getActivity());
        httpManager.doHttpDeal(request);
        QueryPendingOrderRequest request1 = new QueryPendingOrderRequest(1, 10, "Q001", new HttpOnNextListener<PurchaseOrderPage>() {
            @Override
            public void onNext(PurchaseOrderPage result) {
                if (result != null){
                    int total = result.getTotal();
                    if (total > 0){
                        mCountTV.setVisibility(View.VISIBLE);
                        mCountTV.setText(total + "");
                    }else {
                        mCountTV.setVisibility(View.GONE);
                    }
                }
            }
        },mContext);
        httpManager.doHttpDeal(request1);
    }

    /**
     * True exactly when a user was found on the last onResume; every guarded button calls this
     * before reading loginUser.
     */
    private boolean checkLogin(){
        boolean isLogin = true;
        if (loginUser == null){
            isLogin = false;
        }
        return isLogin;
    }

    /**
     * Centred pop-up that offers the two purchase screens; each choice dismisses the dialog before
     * starting its activity.
     */
    private void showPurchaseDialog(){
        final Dialog dialog = new Dialog(mContext,R.style.dialog_bottom_full);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_purchase,null);
        ImageView mClose = (ImageView) contentView.findViewById(R.id.purchase_close_button);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView mSingleBtn = (TextView) contentView.findViewById(R.id.purchase_single_button);
        mSingleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent singlePurchase = new Intent(mContext,PurchaseActivity.class);
                startActivity(singlePurchase);
            }
        });
        TextView mMultipleBtn = (TextView) contentView.findViewById(R.id.purchase_multiple_button);
        mMultipleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent multiplePurchase = new Intent(mContext,PurchaseActivity2.class);
                startActivity(multiplePurchase);
            }
        });
        dialog.setContentView(contentView);
        // Neither the back key nor a touch outside closes it, so only the close icon or one of the
        // two choices dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // Centred and wrapped to its content, so the layout's own size decides how large the
        // pop-up is.
        window.setGravity(Gravity.CENTER);
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Most cases share one gate: logged in, then either IsMerchantAdmin is "1" or the
        // responsibilities hold one of that button's codes, else any approval status other than
        // "1" still opens the screen. For example, a user with only code "3" and status "1"
        // tapping the map button fails both tests and gets the no-permission toast.
        switch (view.getId()){
            case R.id.login_button:
                Intent login = new Intent(mContext,LoginActivity.class);
                startActivity(login);
                break;
            case R.id.map_button:
                if (checkLogin()){
                    // Map access accepts codes "1", "2" or "4".
                    if ("1".equals(loginUser.getIsMerchantAdmin()) || (loginUser.getResponsibilities() != null &&
                            (loginUser.getResponsibilities().contains("1") || loginUser.getResponsibilities().contains("2") || loginUser.getResponsibilities().contains("4"))
                    )){
                        Intent map = new Intent(mContext,MerchantMapActivity.class);
                        startActivity(map);
                    }else if (!"1".equals(loginUser.getApproveStatus())){
                        Intent map = new Intent(mContext,MerchantMapActivity.class);
                        startActivity(map);
                    }else {
                        EplusyunAppState.getInstance().showToast("您没有访问权限");
                    }
                }else {
                    EplusyunAppState.getInstance().showToast("当前未登录");
                }
                break;
            case R.id.merchant_button:
                if (checkLogin()){
                    // Merchant management accepts only code "4" from the responsibilities.
                    if ("1".equals(loginUser.getIsMerchantAdmin()) || (loginUser.getResponsibilities() != null &&
                            loginUser.getResponsibilities().contains("4")
                    )){
                        Intent merchant = new Intent(mContext,MerchantManagerActivity.class);
                        startActivity(merchant);
                    }else if (!"1".equals(loginUser.getApproveStatus())){
                        Intent merchant = new Intent(mContext,MerchantManagerActivity.class);
                        startActivity(merchant);
                    }else {
                        EplusyunAppState.getInstance().showToast("您没有访问权限");
                    }
                }else {
                    EplusyunAppState.getInstance().showToast("当前未登录");
                }
                break;
            case R.id.notify_layout:
                // Nothing happens when no waiting-order reply has arrived yet.
                if (waitOrder != null){
                    if (waitOrder.size() == 1){
                        // weighMode "2" is tested first, so such an order always goes to
                        // VerifyWeightActivity with the mode passed along, even when its status is
                        // "04".
                        if ("2".equals(waitOrder.get(0).getWeighMode())){
                            Intent verify = new Intent(mContext,VerifyWeightActivity.class);
                            verify.putExtra("order",waitOrder.get(0).getOrderNo());
                            verify.putExtra("isSupplier",true);
                            verify.putExtra("weighMode",waitOrder.get(0).getWeighMode());
                            startActivity(verify);
                        }else if ("04".equals(waitOrder.get(0).getOrderStatus())){
                            Intent verify = new Intent(mContext,VerifyWeightActivity.class);
                            verify.putExtra("order",waitOrder.get(0).getOrderNo());
                            verify.putExtra("isSupplier",true);
                            startActivity(verify);
                        }else {
                            Intent verify = new Intent(mContext,VerifyDetailActivity.class);
                            verify.putExtra("order",waitOrder.get(0).getOrderNo());
                            verify.putExtra("isSupplier",true);
                            startActivity(verify);
                        }
                    }else {
                        // Any count other than exactly one, including an empty list, opens the
                        // full waiting-order list.
                        Intent list = new Intent(mContext,WaitOrderActivity.class);
                        startActivity(list);
                    }
                }
                break;
            case R.id.purchase_button:
                if (checkLogin()){
                    // Purchasing accepts codes "1" or "4" and opens the single/multiple choice
                    // dialog, not an activity.
                    if ("1".equals(loginUser.getIsMerchantAdmin()) || (loginUser.getResponsibilities() != null &&
                            (loginUser.getResponsibilities().contains("1")||loginUser.getResponsibilities().contains("4"))
                    )){
                        showPurchaseDialog();
                    }else if (!"1".equals(loginUser.getApproveStatus())){
                        showPurchaseDialog();
                    }else {
                        EplusyunAppState.getInstance().showToast("您没有访问权限");
                    }
                }else {
                    EplusyunAppState.getInstance().showToast("当前未登录");
                }
                break;
            case R.id.purchase_order_button:
                if (checkLogin()){
                    if ("1".equals(loginUser.getIsMerchantAdmin()) || (loginUser.getResponsibilities() != null &&
                            (loginUser.getResponsibilities().contains("1") || loginUser.getResponsibilities().contains("4"))
                    )){
                        Intent purchaseOrder = new Intent(mContext,PurchaseOrderActivity.class);
                        startActivity(purchaseOrder);
                    }else if (!"1".equals(loginUser.getApproveStatus())){
                        Intent purchaseOrder = new Intent(mContext,PurchaseOrderActivity.class);
                        startActivity(purchaseOrder);
                    }else {
                        EplusyunAppState.getInstance().showToast("您没有访问权限");
                    }
                }else {
                    EplusyunAppState.getInstance().showToast("当前未登录");
                }
                break;
            case R.id.purchase_pay_button:
                if (checkLogin()){
                    // Purchase payment accepts only code "3".
                    if ("1".equals(loginUser.getIsMerchantAdmin()) || (loginUser.getResponsibilities() != null &&
                            loginUser.getResponsibilities().contains("3")
                    )){
                        Intent purchasePay = new Intent(mContext,PurchasePayActivity.class);
                        startActivity(purchasePay);
                    }else if (!"1".equals(loginUser.getApproveStatus())){
                        Intent purchasePay = new Intent(mContext,PurchasePayActivity.class);
                        startActivity(purchasePay);
                    }else {
                        EplusyunAppState.getInstance().showToast("您没有访问权限");
                    }
                }else {
                    EplusyunAppState.getInstance().showToast("当前未登录");
                }
                break;
            case R.id.qrcode_button:
                // The QR code screen needs a login but no role or approval check.
                if (checkLogin()){
                    Intent qrcode = new Intent(mContext,QRCodeActivity.class);
                    startActivity(qrcode);
                }else {
                    EplusyunAppState.getInstance().showToast("当前未登录");
                }
                break;
            case R.id.report_button:
                if (checkLogin()){
                    // Reports accept codes "3" or "4".
                    if ("1".equals(loginUser.getIsMerchantAdmin()) || (loginUser.getResponsibilities() != null &&
                            (loginUser.getResponsibilities().contains("3") || loginUser.getResponsibilities().contains("4"))
                    )){
                        Intent report = new Intent(mContext,ReportActivity.class);
                        startActivity(report);
                    }else if (!"1".equals(loginUser.getApproveStatus())){
                        Intent report = new Intent(mContext,ReportActivity.class);
                        startActivity(report);
                    }else {
                        EplusyunAppState.getInstance().showToast("您没有访问权限");
                    }
                }else {
                    EplusyunAppState.getInstance().showToast("当前未登录");
                }
                break;
            case R.id.scan_button:
                if (checkLogin()){
                    // Scanning accepts codes "1", "2" or "4"; with no login this case shows no
                    // toast and does nothing.
                    if ("1".equals(loginUser.getIsMerchantAdmin()) || (loginUser.getResponsibilities() != null &&
                            (loginUser.getResponsibilities().contains("1") || loginUser.getResponsibilities().contains("4") || loginUser.getResponsibilities().contains("2"))
                    )){
                        // On this role path the camera is opened and released once to test it
                        // before the scanner starts; the approval-status path below starts the
                        // scanner without that test.
                        boolean camera = isCameraCanUse();
                        if (camera){
                            Intent intent = new Intent(getActivity(),MipcaActivityCapture.class);
                            // Request code 100 must match the value onActivityResult checks, or
                            // the scan result is ignored.
                            startActivityForResult(intent,100);
                        }else {
                            EplusyunAppState.getInstance().showToast("当前相机不可用，请稍候重试！");
                        }
                    }else if (!"1".equals(loginUser.getApproveStatus())){
                        Intent intent = new Intent(getActivity(),MipcaActivityCapture.class);
                        startActivityForResult(intent,100);
                    }else {
                        EplusyunAppState.getInstance().showToast("您没有访问权限");
                    }
                }
                break;
            case R.id.sell_order_button:
                if (checkLogin()){
                    // Sell orders accept codes "2" or "4".
                    if ("1".equals(loginUser.getIsMerchantAdmin()) || (loginUser.getResponsibilities() != null &&
                            (loginUser.getResponsibilities().contains("2") || loginUser.getResponsibilities().contains("4"))
                    )){
                        Intent sellOrder = new Intent(mContext,SellOrderActivity.class);
                        startActivity(sellOrder);
                    }else if (!"1".equals(loginUser.getApproveStatus())){
                        Intent sellOrder = new Intent(mContext,SellOrderActivity.class);
                        startActivity(sellOrder);
                    }else {
                        EplusyunAppState.getInstance().showToast("您没有访问权限");
                    }
                }else {
                    EplusyunAppState.getInstance().showToast("当前未登录");
                }
                break;
            case R.id.sell_pay_button:
                if (checkLogin()){
                    // Sell proceeds accept only code "3" and open ProceedsOrderActivity.
                    if ("1".equals(loginUser.getIsMerchantAdmin()) || (loginUser.getResponsibilities() != null &&
                            loginUser.getResponsibilities().contains("3")
                    )){
                        Intent sellProceeds = new Intent(mContext,ProceedsOrderActivity.class);
                        startActivity(sellProceeds);
                    }else if (!"1".equals(loginUser.getApproveStatus())){
                        Intent sellProceeds = new Intent(mContext,ProceedsOrderActivity.class);
                        startActivity(sellProceeds);
                    }else {
                        EplusyunAppState.getInstance().showToast("您没有访问权限");
                    }
                }else {
                    EplusyunAppState.getInstance().showToast("当前未登录");
                }
                break;
            case R.id.tally_button:
                if (checkLogin()){
                    // Tally accepts codes "3" or "4".
                    if ("1".equals(loginUser.getIsMerchantAdmin()) || (loginUser.getResponsibilities() != null &&
                            (loginUser.getResponsibilities().contains("4") || loginUser.getResponsibilities().contains("3"))
                    )){
                        Intent tally = new Intent(mContext,TallyActivity.class);
                        startActivity(tally);
                    }else if (!"1".equals(loginUser.getApproveStatus())){
                        Intent tally = new Intent(mContext,TallyActivity.class);
                        startActivity(tally);
                    }else {
                        EplusyunAppState.getInstance().showToast("您没有访问权限");
                    }
                }else {
                    EplusyunAppState.getInstance().showToast("当前未登录");
                }
                break;
            case R.id.verify_button:
                if (checkLogin()){
                    // The verify list accepts codes "1" or "4".
                    if ("1".equals(loginUser.getIsMerchantAdmin()) || (loginUser.getResponsibilities() != null &&
                            (loginUser.getResponsibilities().contains("4") || loginUser.getResponsibilities().contains("1"))
                    )){
                        Intent verify = new Intent(mContext,VerifyListActivity.class);
                        startActivity(verify);
                    }else if (!"1".equals(loginUser.getApproveStatus())){
                        Intent verify = new Intent(mContext,VerifyListActivity.class);
                        startActivity(verify);
                    }else {
                        EplusyunAppState.getInstance().showToast("您没有访问权限");
                    }
                }else {
                    EplusyunAppState.getInstance().showToast("当前未登录");
                }
                break;
            case R.id.weigh_button:
                if (checkLogin()){
                    // Weighing management accepts codes "1", "2" or "4".
                    if ("1".equals(loginUser.getIsMerchantAdmin()) || (loginUser.getResponsibilities() != null &&
                            (loginUser.getResponsibilities().contains("4") || loginUser.getResponsibilities().contains("1") ||
                                    loginUser.getResponsibilities().contains("2"))
                    )){
                        Intent weigh = new Intent(mContext,WeighManagerActivity.class);
                        startActivity(weigh);
                    }else if (!"1".equals(loginUser.getApproveStatus())){
                        Intent weigh = new Intent(mContext,WeighManagerActivity.class);
                        startActivity(weigh);
                    }else {
                        EplusyunAppState.getInstance().showToast("您没有访问权限");
                    }
                }else {
                    EplusyunAppState.getInstance().showToast("当前未登录");
                }
                break;
        }
    }

    /**
     * Starts WeightResultActivity rather than a dialog, passing the reading, its type, the demand
     * and file ids and the equipment number as string extras.
     */
    private void showWeightDialog(String wType,String weight,String demandId,String fileId,String equipNo){
        Intent weightResult = new Intent(mContext,WeightResultActivity.class);
        weightResult.putExtra("type",wType);
        weightResult.putExtra("weight",weight);
        weightResult.putExtra("demand",demandId);
        weightResult.putExtra("file",fileId);
        weightResult.putExtra("equipment",equipNo);
        startActivity(weightResult);
    }

    /**
     * True only when the stored approval status is exactly "1"; it reads loginUser directly, so it
     * needs a logged-in user.
     */
    private boolean checkAuth(){
        boolean isHas = false;
        if ("1".equals(loginUser.getApproveStatus())){
            isHas = true;
        }
        return isHas;
    }

    /**
     * Builds a centred message whose text depends on the approval status. Null or "2" asks the
     * user to re-certify, "-1" asks the user to certify, and "0" says certification is in progress
     * and leaves the OK label as the layout sets it. Any other value keeps the layout's default
     * texts.
     */
    private void showAuthDialog(final String status){
        final Dialog dialog = new Dialog(mContext,R.style.dialog_bottom_full);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_message,null);
        TextView mMessage = (TextView) contentView.findViewById(R.id.dialog_message_text);
        TextView mOK = (TextView) contentView.findViewById(R.id.dialog_ok_text);
        if ("2".equals(status) || status == null){
            mMessage.setText("您当前行业认证未通过，是否立马去重新认证？");
            mOK.setText("立即认证");
        }else if ("-1".equals(status)){
            mMessage.setText("您当前未进行行业认证，是否立马去认证？");
            mOK.setText("立即认证");
        }else if ("0".equals(status)){
            mMessage.setText("您当前行业认证正在认证中，请耐心等待！");
        }
        TextView mCancel = (TextView) contentView.findViewById(R.id.dialog_cancel_text);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        mOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // OK opens SelectAuthActivity only for "-1" or "2"; a null status shows the
                // re-certify text, yet OK then only dismisses.
                if ("-1".equals(status)){
                    Intent auth = new Intent(mContext,SelectAuthActivity.class);
                    startActivity(auth);
                }else if ("2".equals(status)){
                    Intent auth = new Intent(mContext,SelectAuthActivity.class);
                    startActivity(auth);
                }
            }
        });
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Opens the default camera and sets auto focus as a trial. Any exception on the way, such as
     * the camera being held elsewhere, makes the result false.
     */
    private boolean isCameraCanUse(){
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.setParameters(parameters);
        }catch (Exception e){
            canUse = false;
        }
        // A camera that opened is released at once so the scanner activity can open it again.
        if (mCamera != null){
            mCamera.release();
            mCamera = null;
        }
        return canUse;
    }

    /**
     * Bottom sheet that lets the user pick one of the unbound scales; the names in data line up by
     * index with codeList, and the chosen entry is bound to the code held in the field code.
     */
    private void showWheelDialog(final Context context, ArrayList<String> data) {
        final Dialog dialog = new Dialog(context,R.style.dialog_bottom_full);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wheelview,null);
        TextView title = (TextView) view.findViewById(R.id.title_text);
        title.setVisibility(View.VISIBLE);
        title.setText("选择电子秤");
        TextView mCancel = (TextView) view.findViewById(R.id.cancel_text);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        final WheelView wheel = (WheelView) view.findViewById(R.id.wheelView);
        wheel.setData(data);
        // Both wheel callbacks are empty; the choice is read only when OK is pressed, through
        // getSelected.
        wheel.setOnSelectListener(new WheelView.OnSelectListener() {

            @Override
            public void selecting(WheelView view, int id, String text) {

            }


            @Override
            public void endSelect(WheelView view, int id, String text) {

            }
        });
        TextView ok = (TextView) view.findViewById(R.id.ok_text);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // A negative index means nothing is selected, and then no bind request is sent.
                int selected = wheel.getSelected();
                if (selected >= 0){
                    // Binds the QR code saved before the dialog opened to the equipment number at
                    // the same index, and shows a success toast only when the reply is non-null.
                    BindQrCodeRequest request = new BindQrCodeRequest(code, codeList.get(selected), new HttpOnNextListener() {
                        @Override
                        public void onNext(Object result) {
                            if (result != null){
                                EplusyunAppState.getInstance().showToast("二维码绑定成功");
                            }
                        }
                    },mContext);
                    httpManager.doHttpDeal(request);
                }
            }
        });
        // Anchored to the bottom at full width and not dismissible by back key or outside touch,
        // so only Cancel or OK closes it.
        view.setFitsSystemWindows(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100, the scanner, is handled; resultCode is not checked, and a null
        // data intent ends here without any message.
        if (requestCode == 100 && data != null){
            String result = data.getStringExtra("result");
            // Text that is empty or lacks "weixin" is rejected with a cannot-recognise toast
            // before any request is sent.
            if (!TextUtils.isEmpty(result) && result.contains("weixin")){
                // the code is the last path segment of the scanned link
                String wxCode = result.substring(result.lastIndexOf("/")+1,result.length());
                // When the text has no slash, lastIndexOf returns -1, the start index becomes 0
                // and the whole text is used as the code.
                Log.i("scanlog",wxCode);
                // Looks up the equipment linked to the scanned code. A non-empty equipment number
                // leads straight to a weight reading; an empty one starts the binding flow, and a
                // null reply means the device does not exist.
                GetWXCodeInfoRequest request = new GetWXCodeInfoRequest(wxCode, new HttpOnNextListener<EquipmentBean>() {
                    @Override
                    public void onNext(EquipmentBean equipInfo) {
                        if (equipInfo != null){
                            if (!TextUtils.isEmpty(equipInfo.getEquNo())){
                                getEquipWeight(equipInfo.getEquNo());
                            }else {
                                // Binding needs the admin flag "1" or responsibility "4"; unlike
                                // the buttons, approval status gives no way through here.
                                if ("1".equals(loginUser.getIsMerchantAdmin()) ||
                                        (loginUser.getResponsibilities() != null && loginUser.getResponsibilities().contains("4"))){
                                    // Fetches page 1 with up to 99 records and filter "01"; scales
                                    // beyond that page are never offered for binding.
                                    QueryEquipmentListRequest request1 = new QueryEquipmentListRequest(1, 99, "01", new HttpOnNextListener<EquipmentPage>() {
                                        @Override
                                        public void onNext(EquipmentPage result) {
                                            if (result != null){
                                                codeList.clear();
                                                List<EquipmentBean> records = result.getRecords();
                                                ArrayList<String> data = new ArrayList<>();
                                                for (EquipmentBean equipmentBean : records){
                                                    // Only equipment whose IsBindCode is "0" is offered.
                                                    // Name and number are appended together, so entry i
                                                    // of data and codeList always describe the same
                                                    // scale.
                                                    if ("0".equals(equipmentBean.getIsBindCode())){
                                                        data.add(equipmentBean.getEquName());
                                                        codeList.add(equipmentBean.getEquNo());
                                                    }
                                                }
                                                if (data.size() > 0){
                                                    // With two or more candidates the code is stored in
                                                    // the field code for the wheel dialog's OK handler.
                                                    // With exactly one candidate it is bound straight
                                                    // away without asking.
                                                    if (data.size() > 1){
                                                        code = wxCode;
                                                        showWheelDialog(mContext,data);
                                                    }else {
                                                        BindQrCodeRequest request2 = new BindQrCodeRequest(wxCode, codeList.get(0), new HttpOnNextListener() {
                                                            @Override
                                                            public void onNext(Object result) {
                                                                if (result != null){
                                                                    EplusyunAppState.getInstance().showToast("二维码绑定成功");
                                                                }
                                                            }
                                                        },mContext);
                                                        httpManager.doHttpDeal(request2);
                                                    }
                                                }else {
                                                    // No unbound scale on the page means the code cannot
                                                    // be bound, and only a toast is shown.
                                                    EplusyunAppState.getInstance().showToast("当前没有设备可绑定此二维码");
                                                }
                                            }
                                        }
                                    },mContext);
                                    httpManager.doHttpDeal(request1);
                                }else {
                                    EplusyunAppState.getInstance().showToast("您没有绑定设备的权限");
                                }
                            }
                        }else {
                            EplusyunAppState.getInstance().showToast("当前设备不存在");
                        }
                    }
                },mContext);
                httpManager.doHttpDeal(request);
            }else {
                EplusyunAppState.getInstance().showToast("无法识别当前二维码");
            }
        }
    }

    private void getEquipWeight(final String equipNo){
        // Guards direct calls; the scan path already checks that the number is non-empty.
        if (TextUtils.isEmpty(equipNo)){
            EplusyunAppState.getInstance().showToast("当前设备不存在");
            return;
        }
        startTime = System.currentTimeMillis();
        // The request id joins the user id with the start time in milliseconds, so the later
        // duration report can name the same request.
        final String requestId = loginUser.getUserId() + startTime;
        final String netType = EplusyunAppState.getInstance().getNetWorkType();
        // The empty strings and null are passed to the request unchanged; only the equipment
        // number, request id and network type vary.
        GetEquipmentWeightRequest getWeight = new GetEquipmentWeightRequest(equipNo, requestId, netType, "", "", null, new HttpOnNextListener<EquipmentWeight>() {
            @Override
            public void onNext(EquipmentWeight result) {
                if (result != null){
                    // The result screen opens first, and the duration report follows; an empty
                    // reply opens nothing and reports no duration.
                    showWeightDialog(result.getwType(),result.getWeight(),result.getDemandId(),result.getFileId(),equipNo);
                    long endTime = System.currentTimeMillis();
                    // Time from sending the request to receiving the reply, in milliseconds; for
                    // example a start at 5000 and a reply at 5320 gives 320.
                    long duration = endTime - startTime;
                    // The reply to the duration report is ignored by its empty listener, so a
                    // failed report has no visible effect.
                    UpdateRequstDurationRequest update = new UpdateRequstDurationRequest(requestId, duration, new HttpOnNextListener() {
                        @Override
                        public void onNext(Object result) {

                        }
                    },mContext);
                    httpManager.doHttpDeal(update);
                }
            }
        },mContext);
        httpManager.doHttpDeal(getWeight);
    }
}
