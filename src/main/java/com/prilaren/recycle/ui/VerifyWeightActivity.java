/*
 * Shows one purchase order so its weight can be verified. onCreate reads the order number, the
 * isSupplier flag and weighMode from the launching Intent and sets the title and snapshot sections
 * by role. startRequest then fetches the order, and initView fills the fields and decides which
 * action buttons appear. addImageView turns the comma-separated gross and tare image paths into
 * tappable ImageViews that share mUrls, so tapping one opens ImageActivity on the whole list at
 * that picture. The bottom buttons lead either to SelectGoodsActivity, whose RESULT_OK closes this
 * screen, or to a cancel request that posts a MessageEvent and finishes.
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.ConfirmPendingOrderRequest;
import com.prilaren.recycle.request.QueryPurchaseDetailRequest;
import com.prilaren.recycle.utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class VerifyWeightActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIV;/*返回*/
    /**
     * Order number from the Intent extra "order"; when it is empty or missing no query is made and
     * purchaseOrder stays null.
     */
    private String order;/*订单ID*/
    private TextView mSupplierTV;/*供货商*/
    private TextView mTimeTV;/*订单时间*/
    private TextView mOrderTV;/*订单编号*/
    private TextView mRoughTV;/*重量*/
    private TextView mTitleTV;/*标题*/
    /**
     * Read once from the Intent with default false; it picks the title, the counterparty label and
     * whether snapshots start hidden behind mImageBtn.
     */
    private boolean isSupplier;/*是否供货商*/
    private LinearLayout mImageLayout;/*上传图片集合*/
    private LinearLayout mTareImageLayout;/*皮重上传图片集合*/
    private TextView mConfirmBtn;/*确认按钮*/
    private TextView mReturnBtn;/*驳回按钮*/
    /**
     * Null until the first query returns a non-null order; set again on every later successful
     * refetch.
     */
    private PurchaseOrder purchaseOrder;/*订单实体*/
    private TextView mSupplierTitleTV;/*供货商标题*/
    private RelativeLayout mTareLayout;/*皮重布局*/
    private TextView mTareTV;/*皮重*/
    private TextView mCopyTV;/*复制*/
    private String weighMode;/*模式*/
    /**
     * Every URL added by addImageView across both the gross and tare layouts, in insertion order;
     * each image's click handler passes this whole list and looks up its own index in it.
     */
    private ArrayList<String> mUrls = new ArrayList<>();/*图片集合*/
    private RelativeLayout mBottomLayout;/*底部操作布局*/
    private RelativeLayout mImageTitleLayout;/*抓拍标题*/
    private TextView mImageBtn;/*抓拍按钮*/
    private TextView mTipsTV;/*提示语*/
    /**
     * True once snapshots should be visible: set at creation for non-suppliers and by the image
     * button for suppliers; addImageView reads it to reveal the image section itself.
     */
    private boolean isShow = false;/*判断状态*/
    private TextView mRoughTitleTV;/*毛重标题*/
    private TextView mTareTitleTV;/*皮重标题*/

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_weight);
        mImageLayout = (LinearLayout) findViewById(R.id.image_layout);
        mTareImageLayout = (LinearLayout) findViewById(R.id.tare_image_layout);
        mRoughTitleTV = (TextView) findViewById(R.id.rough_snapshot_title);
        mTareTitleTV = (TextView) findViewById(R.id.tare_snapshot_title);
        mSupplierTV = (TextView) findViewById(R.id.order_supplier_text);
        mSupplierTitleTV = (TextView) findViewById(R.id.order_supplier_title);
        mTimeTV = (TextView) findViewById(R.id.order_time_text);
        mOrderTV = (TextView) findViewById(R.id.order_number_text);
        mRoughTV = (TextView) findViewById(R.id.order_rough_text);
        mReturnBtn = (TextView) findViewById(R.id.return_button);
        mReturnBtn.setOnClickListener(this);
        mConfirmBtn = (TextView) findViewById(R.id.submit_button);
        mConfirmBtn.setOnClickListener(this);
        mCopyTV = (TextView) findViewById(R.id.order_copy_text);
        mCopyTV.setOnClickListener(this);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mTitleTV = (TextView) findViewById(R.id.title_text);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        mImageTitleLayout = (RelativeLayout) findViewById(R.id.image_title_layout);
        mImageBtn = (TextView) findViewById(R.id.image_button);
        mImageBtn.setOnClickListener(this);
        mTareLayout = (RelativeLayout) findViewById(R.id.order_tare_layout);
        mTareTV = (TextView) findViewById(R.id.order_tare_text);
        mTipsTV = (TextView) findViewById(R.id.tips_text);
        order = getIntent().getStringExtra("order");
        isSupplier = getIntent().getBooleanExtra("isSupplier",false);
        weighMode = getIntent().getStringExtra("weighMode");
        // Non-suppliers see snapshots at once; suppliers get them hidden, with mImageBtn shown to
        // reveal them on demand, and isShow records which case applies for addImageView.
        if(!isSupplier){
            mTitleTV.setText("确认重量");
            mImageTitleLayout.setVisibility(View.VISIBLE);
            mImageLayout.setVisibility(View.VISIBLE);
            mTareImageLayout.setVisibility(View.VISIBLE);
            mImageBtn.setVisibility(View.GONE);
            isShow = true;
        }else{
            mTitleTV.setText("待验货");
            mImageTitleLayout.setVisibility(View.GONE);
            mImageLayout.setVisibility(View.GONE);
            mTareImageLayout.setVisibility(View.GONE);
            mImageBtn.setVisibility(View.VISIBLE);
            isShow = false;
        }

        // Without an order number the screen keeps the texts and visibilities set above and
        // nothing is loaded.
        if(!TextUtils.isEmpty(order)){
            startRequest(order);
        }
    }

    /**
     * 查询采购单流程
     */
    private void startRequest(String orderNo) {
        // The response arrives in onNext; a null order is treated as deleted and shows the dialog
        // that closes the screen, otherwise it is stored first because initView reads only
        // purchaseOrder.
        QueryPurchaseDetailRequest request = new QueryPurchaseDetailRequest(orderNo,
                new HttpOnNextListener<PurchaseOrder>() {
            @Override
            public void onNext(PurchaseOrder order) {
                if(order!=null){
                    purchaseOrder = order;
                    initView();
                }else{
                    showMessageDialog();
                }
            }
        }, VerifyWeightActivity.this);
        httpManager.doHttpDeal(request);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Non-suppliers see the supplier name, falling back to 临时卡 when it is empty; suppliers see
        // the buyer from getDemandName under the 采购商 label.
        if(!isSupplier){
            mSupplierTitleTV.setText("供货商");
            if(!TextUtils.isEmpty(purchaseOrder.getSupplierName())){
                mSupplierTV.setText(purchaseOrder.getSupplierName());
            }else{
                mSupplierTV.setText("临时卡");
            }
        }else{
            mSupplierTitleTV.setText("采购商");
            mSupplierTV.setText(purchaseOrder.getDemandName());
        }
        // For suppliers the title follows the order status: "04" keeps 待验货, and any other status
        // switches it to 待过皮.
        if(isSupplier){
            if("04".equals(purchaseOrder.getOrderStatus())){
                mTitleTV.setText("待验货");
            }else{
                mTitleTV.setText("待过皮");
            }
        }
        // The tip appears only when the fetched order's own weigh mode is "2" and the viewer is a
        // supplier.
        if("2".equals(purchaseOrder.getWeighMode()) && isSupplier){
            mTipsTV.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(purchaseOrder.getOrderNo())) {
            mOrderTV.setText(purchaseOrder.getOrderNo());
        }
        mTimeTV.setText(purchaseOrder.getCreateDate());
        // Weights are converted by Utils.g2kg and suffixed with kg; an empty gross weight leaves
        // the text view as laid out.
        if (!TextUtils.isEmpty(purchaseOrder.getGrossWeight())) {
            mRoughTV.setText(Utils.g2kg(purchaseOrder.getGrossWeight())+"kg");
        }
        // The tare row stays hidden unless a tare weight is present and is not exactly "0".
        if (!TextUtils.isEmpty(purchaseOrder.getTareWeight()) && !"0".equals(purchaseOrder.getTareWeight())) {
            mTareLayout.setVisibility(View.VISIBLE);
            mTareTV.setText(Utils.g2kg(purchaseOrder.getTareWeight())+"kg");
        }
        if(!TextUtils.isEmpty(purchaseOrder.getGrossWeightImg())){
            addImageView(purchaseOrder.getGrossWeightImg(),mImageLayout);
        }
        // The gross and tare titles appear only when there is a tare image; here they are shown
        // for non-suppliers, while for suppliers addImageView shows them once isShow is true.
        if(!TextUtils.isEmpty(purchaseOrder.getTareWeightImg())){
            if(!isSupplier){
                mRoughTitleTV.setVisibility(View.VISIBLE);
                mTareTitleTV.setVisibility(View.VISIBLE);
            }
            addImageView(purchaseOrder.getTareWeightImg(),mTareImageLayout);
        }
        // The action buttons appear only for status "04", and even then stay hidden when the
        // logged-in merchant is the order's supplier; every other status hides them.
        if("04".equals(purchaseOrder.getOrderStatus())){
            if(loginUser.getMerchantId().equals(purchaseOrder.getSupplierId()) && !TextUtils.isEmpty(purchaseOrder.getSupplierId())){
                mReturnBtn.setVisibility(View.GONE);
                mConfirmBtn.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.GONE);
            }else{
                mReturnBtn.setVisibility(View.VISIBLE);
                mConfirmBtn.setVisibility(View.VISIBLE);
                mBottomLayout.setVisibility(View.VISIBLE);
            }
        }else{
            mReturnBtn.setVisibility(View.GONE);
            mConfirmBtn.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 添加图片
     * @param imagePaths
     */
    private void addImageView(String imagePaths,ViewGroup group) {
        // A path string of exactly "-1" adds nothing; the image button treats the same value as a
        // snapshot still being taken.
        if("-1".equals(imagePaths)){
            return;
        }
        // When isShow is set, adding images also reveals the title row and the target layout and
        // hides the image button, so a supplier's refetch after tapping the button shows the
        // snapshots without another tap.
        if(isShow){
            mImageTitleLayout.setVisibility(View.VISIBLE);
            group.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(purchaseOrder.getTareWeightImg())){
                mRoughTitleTV.setVisibility(View.VISIBLE);
                mTareTitleTV.setVisibility(View.VISIBLE);
            }
            mImageBtn.setVisibility(View.GONE);
        }
        // Paths are comma separated; for "a.jpg,b.jpg" two ImageViews are added in that order and
        // both paths are appended to mUrls.
        final String[] ss = imagePaths.split(",");
        for(int i=0;i<ss.length;i++){
            final String url = ss[i];
            mUrls.add(url);
            ImageView imageView = new ImageView(mContext);
            // Each image fills the width and is 0.6 of the display width tall, so a 1080 px
            // display gives 648 px, with a 10 dp gap below; FIT_XY stretches the picture to fill
            // that box.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int)(Utils.getDisplayWidth(mContext) * 0.6f));
            params.bottomMargin = Utils.dp2px(mContext,10);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Each relative path is prefixed with a fixed server base and loaded through the app's
            // Glide helper, with 0.1f passed along.
            EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL+url,0.1f,imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,ImageActivity.class);
                    // The full mUrls list lets the viewer page across gross and tare images;
                    // indexOf returns the first match, so a repeated path opens at its earliest
                    // position.
                    intent.putExtra("imageuri",mUrls);
                    intent.putExtra("current",mUrls.indexOf(url));
                    startActivity(intent);
                }
            });
            group.addView(imageView);
        }
    }

    /**
     * 提示弹出框
     */
    private void showMessageDialog(){
        // Shown when the query returns no order; the cancel button is hidden and the dialog cannot
        // be cancelled, so OK, which also finishes the activity, is the only way out.
        final Dialog dialog = new Dialog(mContext,R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message,null);
        TextView mMessigeTV = (TextView) view.findViewById(R.id.dialog_message_text);
        mMessigeTV.setText("该订单已被删除！");
        TextView mCancelBtn = (TextView) view.findViewById(R.id.dialog_cancel_text);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mCancelBtn.setVisibility(View.GONE);
        TextView mOkBtn = (TextView) view.findViewById(R.id.dialog_ok_text);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * 提示弹出框 删除操作
     */
    private void showDeleteDialog(){
        final Dialog dialog = new Dialog(mContext,R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message,null);
        TextView mMessigeTV = (TextView) view.findViewById(R.id.dialog_message_text);
        mMessigeTV.setText("您确定要取消此订单吗？");
        TextView mCancelBtn = (TextView) view.findViewById(R.id.dialog_cancel_text);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView mOkBtn = (TextView) view.findViewById(R.id.dialog_ok_text);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirming sends ConfirmPendingOrderRequest with only the id, the order number
                // and the code "006" set, and every other argument null.
                ConfirmPendingOrderRequest request = new ConfirmPendingOrderRequest(purchaseOrder.getId()+"", purchaseOrder.getOrderNo(),null,
                        null,null,null,null,null,null,
                        null,null,null,null,null,"006",
                        null,null,null,null,null,
                        null,null,null,null,null,new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        // On success, a MessageEvent with id 7 is posted on the default EventBus
                        // for any subscriber before this screen closes. A null reply is a refusal,
                        // whose message has been shown, and the screen stays.
                        if (o != null) {
                            EplusyunAppState.getInstance().showToast("订单取消成功");
                            MessageEvent event = new MessageEvent();
                            event.setEventId(7);
                            EventBus.getDefault().post(event);
                            finish();
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(request);
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * 提示弹出框 通过操作
     */
    private void showConfirmDialog(){
        final Dialog dialog = new Dialog(mContext,R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message,null);
        TextView mMessigeTV = (TextView) view.findViewById(R.id.dialog_message_text);
        mMessigeTV.setText("您确定通过此订单吗？");
        TextView mCancelBtn = (TextView) view.findViewById(R.id.dialog_cancel_text);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView mOkBtn = (TextView) view.findViewById(R.id.dialog_ok_text);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            // Submit hands the order to SelectGoodsActivity with request code 0; onActivityResult
            // closes this screen when that activity returns RESULT_OK.
            case R.id.submit_button:
                Intent intent = new Intent(mContext,SelectGoodsActivity.class);
                intent.putExtra("order",purchaseOrder);
                startActivityForResult(intent,0);
                break;
            case R.id.return_button:
                showDeleteDialog();
                break;
            case R.id.order_copy_text:
                if(purchaseOrder!=null){
                    EplusyunAppState.getInstance().copyValue(purchaseOrder.getOrderNo());
                }
                break;
            // The image button works in three stages: with no gross image file id it shows 暂无抓拍图片;
            // with a file id but an empty or "-1" image path it sets isShow and refetches, so
            // addImageView can reveal the pictures; otherwise it shows the already-loaded layouts
            // directly.
            case R.id.image_button:
                if(purchaseOrder!=null){
                    if(TextUtils.isEmpty(purchaseOrder.getGrossWeightImgFileId())){
                        EplusyunAppState.getInstance().showToast("暂无抓拍图片");
                        return;
                    }
                    if(TextUtils.isEmpty(purchaseOrder.getGrossWeightImg()) || "-1".equals(purchaseOrder.getGrossWeightImg())){
                        EplusyunAppState.getInstance().showToast("正在抓拍中");
                        isShow = true;
                        startRequest(order);
                        return;
                    }
                    mImageTitleLayout.setVisibility(View.VISIBLE);
                    mImageLayout.setVisibility(View.VISIBLE);
                    mTareImageLayout.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(purchaseOrder.getTareWeightImg())){
                        mRoughTitleTV.setVisibility(View.VISIBLE);
                        mTareTitleTV.setVisibility(View.VISIBLE);
                    }
                    mImageBtn.setVisibility(View.GONE);
                    isShow = true;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any other result, such as backing out of goods selection, leaves this screen open so the
        // user can try again.
        if(requestCode == 0 && resultCode == RESULT_OK){
            finish();
        }
    }
}
