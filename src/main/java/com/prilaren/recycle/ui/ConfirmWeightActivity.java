/*
 * Loads one weighing order from the server by the order number passed in the intent, then shows
 * its weights, counterpart, snapshot photos and uploaded proof photos. What the screen offers
 * depends on who is viewing it and on the order status. The supplier can repeal a "01" order, or
 * delete or resubmit any other order. The buyer can return a "01" order or go on to fill in the
 * purchase order. Each server action is confirmed first in a centred, non-cancelable dialog. When
 * the action succeeds, the screen posts a MessageEvent with id 0 on the default EventBus and
 * finishes. Every click handler reads purchaseOrder, which is set only after the first detail
 * response arrives.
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
import com.prilaren.recycle.request.DeleteSellOrderRequest;
import com.prilaren.recycle.request.EditSellOrderRequest;
import com.prilaren.recycle.request.QueryPurchaseDetailRequest;
import com.prilaren.recycle.request.RepealSellOrderRequest;
import com.prilaren.recycle.request.ReturnSellOrderRequest;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.AutoNewLineLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The click handling for the back, submit, return and both expand/collapse buttons is routed
 * through the single onClick below, keyed on the view id.
 */
public class ConfirmWeightActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIV;//返回按钮
    private AutoNewLineLayout mImageLayout;//上传图片
    private TextView mTitleTV;//标题
    private TextView mSupplierTV;//采购商或供应商
    private TextView mSupplierTitle;
    private TextView mTimeTV;//创建日期
    private TextView mOrderTV;//单号
    private TextView mGoodsTV;//品类
    private TextView mRoughTV;//毛重
    private TextView mTareTV;//皮重
    private TextView mWeightTV;//净重
    private TextView mRemarkTV;//备注
    private TextView mSubmitTV;//提交按钮
    private TextView mReturnTV;//撤回、退回或删除订单按钮
    private LinearLayout mSnapshotLayout;//重量快照
    private AutoNewLineLayout mRoughLayout;//毛重
    private AutoNewLineLayout mTareLayout;//皮重
    private TextView mRoughTitleTV;//毛重标题
    private TextView mTareTitleTV;//皮重标题
    private TextView mUploadShowBtn;//收起或展开 上传凭证按钮
    private TextView mSnapshotShowBtn;//收起或展开 重量快照按钮
    private RelativeLayout mUploadLayout;//上传凭证layout

    /**
     * Stays null until startRequest receives a non-null detail response; initView, onClick and all
     * dialog callbacks dereference it.
     */
    private PurchaseOrder purchaseOrder;//采购单
    /**
     * Collects the gross-weight snapshot paths first and the tare-weight paths after them, so the
     * image viewer can page across both snapshot groups as one list.
     */
    private ArrayList<String> mUrls = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_weight);

        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mImageLayout = (AutoNewLineLayout) findViewById(R.id.add_image_layout);
        mTitleTV = (TextView) findViewById(R.id.title_text);
        mSupplierTV = (TextView) findViewById(R.id.supplier_text);
        mSupplierTitle = (TextView) findViewById(R.id.supplier_title);
        mTimeTV = (TextView) findViewById(R.id.time_text);
        mOrderTV = (TextView) findViewById(R.id.order_text);
        mGoodsTV = (TextView) findViewById(R.id.goods_text);
        mRoughTV = (TextView) findViewById(R.id.rough_text);
        mTareTV = (TextView) findViewById(R.id.tare_text);
        mWeightTV = (TextView) findViewById(R.id.weight_text);
        mRemarkTV = (TextView) findViewById(R.id.remark_text);
        mSubmitTV = (TextView) findViewById(R.id.submit_button);
        mSubmitTV.setOnClickListener(this);
        mReturnTV = (TextView) findViewById(R.id.return_button);
        mReturnTV.setOnClickListener(this);
        mSnapshotLayout = (LinearLayout) findViewById(R.id.order_snapshot_layout);
        mRoughLayout = (AutoNewLineLayout) findViewById(R.id.rough_snapshot_layout);
        mTareLayout = (AutoNewLineLayout) findViewById(R.id.tare_snapshot_layout);
        mRoughTitleTV = (TextView) findViewById(R.id.rough_snapshot_title);
        mTareTitleTV = (TextView) findViewById(R.id.tare_snapshot_title);
        mUploadShowBtn = (TextView) findViewById(R.id.order_upload_show);
        mUploadShowBtn.setOnClickListener(this);
        mSnapshotShowBtn = (TextView) findViewById(R.id.order_snapshot_show);
        mSnapshotShowBtn.setOnClickListener(this);
        mUploadLayout = (RelativeLayout) findViewById(R.id.order_upload_layout);

        //获取绑定的数据
        String orderNo = getIntent().getStringExtra("order");
        // With a missing or empty "order" extra, no request is made and every view keeps its
        // layout defaults.
        if (!TextUtils.isEmpty(orderNo)) {
            startRequest(orderNo);
        }
    }

    /**
     * 开始请求订单详情
     */
    private void startRequest(String orderNo) {
        // The detail request answers asynchronously; a null result is taken to mean the order no
        // longer exists.
        HttpOnNextListener<PurchaseOrder> next = new HttpOnNextListener<PurchaseOrder>() {
            @Override
            public void onNext(PurchaseOrder result) {
                if (result != null) {
                    // The order must be stored before initView runs, because initView reads only
                    // this field.
                    purchaseOrder = result;
                    initView();
                } else {
                    showMessageDialog();
                }
            }
        };
        // httpManager is inherited from BaseActivity and runs the request; this activity is passed
        // as the context.
        QueryPurchaseDetailRequest queryPurchaseDetail = new QueryPurchaseDetailRequest(orderNo, next, ConfirmWeightActivity.this);
        httpManager.doHttpDeal(queryPurchaseDetail);
    }

    /**
     * 显示消息弹窗
     */
    private void showMessageDialog() {
        // Reuses the shared message layout but hides its cancel button, so OK is the only way out
        // of this dialog.
        Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView content = (TextView) view.findViewById(R.id.dialog_message_text);
        content.setText("该订单已被删除！");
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
                // Finishing closes this screen, because there is no order left to show.
                finish();

            }
        });
        dialog.setContentView(view);
        // Both flags stop Back and outside touches from dismissing the dialog, so the user has to
        // press a button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * 显示所有的采购单数据
     */
    private void initView() {
        //日期、重量
        mTimeTV.setText(purchaseOrder.getCreateDate());
        // The three weights pass through Utils.g2kg before display, so the raw order values are
        // never shown directly.
        mRoughTV.setText(Utils.g2kg(purchaseOrder.getGrossWeight()));
        mTareTV.setText(Utils.g2kg(purchaseOrder.getTareWeight()));
        mWeightTV.setText(Utils.g2kg(purchaseOrder.getNetWeight()));
        mRemarkTV.setText(purchaseOrder.getRemark());
        mOrderTV.setText(purchaseOrder.getOrderNo());
        mGoodsTV.setText(purchaseOrder.getCategoryType());

        // "01" is the only status value the code tests. Every other status takes the same branch.
        String status = purchaseOrder.getOrderStatus();
        //判断是不是供应商
        if (loginUser.getMerchantId().equals(purchaseOrder.getSupplierId())) {
            mTitleTV.setText("货品重量信息");
            mSupplierTitle.setText("采购商");
            mSupplierTV.setText(purchaseOrder.getDemandName());
            // For a "01" order the supplier gets the repeal button, and, when the order has a
            // scale, the submit button weighs the sale on it.
            if ("01".equals(status)) {
                mReturnTV.setText("撤回订单");
                mReturnTV.setVisibility(View.VISIBLE);
                mSubmitTV.setText("称重");
                mSubmitTV.setVisibility(TextUtils.isEmpty(purchaseOrder.getEquipmentCode()) ? View.GONE : View.VISIBLE);
            } else {
                // For any other status the supplier gets delete on the return button and resubmit
                // on the submit button.
                mReturnTV.setText("删除");
                mReturnTV.setVisibility(View.VISIBLE);
                mSubmitTV.setText("重新提交");
                mSubmitTV.setVisibility(View.VISIBLE);
            }

        } else {//采购商
            mSupplierTitle.setText("供应商");
            // The buyer sees the supplier's name, while the supplier sees the buyer's (demand)
            // name.
            mSupplierTV.setText(purchaseOrder.getSupplierName());
            // For statuses other than "01" the buyer's buttons are left as the layout defines
            // them.
            if ("01".equals(status)) {
                mReturnTV.setText("退回订单");
                mReturnTV.setVisibility(View.VISIBLE);
                mSubmitTV.setText("填写采购单");
                mSubmitTV.setVisibility(View.VISIBLE);
            }
        }

        //初始化图片
        if (!TextUtils.isEmpty(purchaseOrder.getGrossWeightImg()) || !TextUtils.isEmpty(purchaseOrder.getTareWeightImg())) {
            // The snapshot section is shown if either image list is non-empty, and each list fills
            // only its own layout.
            mSnapshotLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(purchaseOrder.getGrossWeightImg()))
                initImageView(purchaseOrder.getGrossWeightImg(), mRoughLayout, true);
            if (!TextUtils.isEmpty(purchaseOrder.getTareWeightImg()))
                initImageView(purchaseOrder.getTareWeightImg(), mTareLayout, true);

        }

        // salesImgId holds the uploaded proof image paths as one comma-separated string.
        String salesImgId = purchaseOrder.getSalesImgId();
        if (!TextUtils.isEmpty(salesImgId)) {
            mUploadLayout.setVisibility(View.VISIBLE);
            // The string is split only if it contains a comma. Otherwise it is treated as one
            // path, and both branches produce one thumbnail per path.
            if (salesImgId.contains(",")) {
                // For example, "a.jpg,b.jpg" gives two entries. String.split drops trailing empty
                // strings, so "a.jpg," gives only "a.jpg".
                String[] urls = salesImgId.split(",");
                // One list is shared by every thumbnail listener in this loop, so a tap opens the
                // viewer with all proof images.
                final ArrayList<String> files = new ArrayList<>();
                for (String url : urls) {
                    files.add(url);
                    final View imageView = LayoutInflater.from(mContext).inflate(R.layout.item_add_image, null);
                    ImageView view1 = (ImageView) imageView.findViewById(R.id.main_image);
                    // Each image URL is built by prefixing the same fixed host to the stored path.
                    EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL + url, 0.1f, view1);
                    view1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v_) {
                            Intent intent = new Intent(mContext, ImageActivity.class);
                            intent.putExtra("imageuri", files);
                            // Children are appended in the same order that files is filled, so the
                            // tapped thumbnail's child index picks the matching image in the
                            // viewer.
                            intent.putExtra("current", mImageLayout.indexOfChild(imageView));
                            startActivity(intent);
                        }
                    });
                    // Thumbnails are appended to mImageLayout and never removed here.
                    mImageLayout.addView(imageView);
                }

            } else {
                // This is the single-path case: one thumbnail and a one-element list for the
                // viewer.
                final View imageView = LayoutInflater.from(mContext).inflate(R.layout.item_add_image, null);
                ImageView view1 = (ImageView) imageView.findViewById(R.id.main_image);
                EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL + salesImgId, 0.1f, view1);
                final ArrayList<String> files = new ArrayList<>();
                files.add(salesImgId);
                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v_) {
                        Intent intent = new Intent(mContext, ImageActivity.class);
                        intent.putExtra("imageuri", files);
                        intent.putExtra("current", mImageLayout.indexOfChild(imageView));
                        startActivity(intent);
                    }
                });

                mImageLayout.addView(imageView);
            }


        } else {
            // With no proof images, the whole upload section is hidden, including its expand
            // button.
            mUploadLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 显示所有图片
     */
    private void initImageView(String urls, final ViewGroup layout, final boolean isSnapshot) {

        // This guard also runs when the caller has already checked, so an empty string adds
        // nothing to the layout or to mUrls.
        if (TextUtils.isEmpty(urls))
            return;

        // Clearing the layout first means a repeated call replaces this group's thumbnails rather
        // than appending to them.
        layout.removeAllViews();

        // Each comma-separated entry becomes one thumbnail, with the same trailing-comma behaviour
        // as String.split.
        String[] strings = urls.split(",");
        final ArrayList<String> datas = new ArrayList<>();
        for (final String photo : strings) {
            datas.add(photo);
            // Only snapshot images go into the shared mUrls list. Non-snapshot calls keep their
            // own datas list.
            if (isSnapshot)
                mUrls.add(photo);
            final View imageView = LayoutInflater.from(mContext).inflate(R.layout.item_add_image, null);
            ImageView view = (ImageView) imageView.findViewById(R.id.main_image);
            EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL + photo, 0.1f, view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSnapshot) {
                        Intent intent = new Intent(mContext, ImageActivity.class);
                        intent.putExtra("imageuri", mUrls);
                        // The position comes from the combined list. With gross "g1,g2" and tare
                        // "t1", mUrls is [g1, g2, t1], so tapping t1 opens at index 2. If a path
                        // appears twice, indexOf returns its first position.
                        intent.putExtra("current", mUrls.indexOf(photo));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, ImageActivity.class);
                        intent.putExtra("imageuri", datas);
                        // Outside snapshot mode the child index in this layout matches the
                        // position in datas, because both are filled in the same loop.
                        intent.putExtra("current", layout.indexOfChild(imageView));
                        startActivity(intent);
                    }

                }
            });
            layout.addView(imageView);

        }

    }

    @Override
    public void onClick(View v) {
        // Every branch except back reads purchaseOrder, so these buttons assume the detail
        // response has already arrived.
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;

            case R.id.submit_button://填写采购单或重新提交
                // The supplier/buyer test and the "01" test are repeated here instead of being
                // cached, so they match the button labels set in initView.
                if (loginUser.getMerchantId().equals(purchaseOrder.getSupplierId())) {    //供应商
                    if ("01".equals(purchaseOrder.getOrderStatus())) {
                        Intent intent = new Intent(mContext, SelfWeightActivity.class);
                        // The buyer's demand id is passed to SelfWeightActivity under the
                        // "merchant" key, and the order's scale under "equipment".
                        intent.putExtra("merchant", purchaseOrder.getDemandId());
                        intent.putExtra("equipment", purchaseOrder.getEquipmentCode());
                        startActivity(intent);
                    } else {
                        //重新提交
                        showEditDialog();
                    }
                } else {    //采购商
                    //填写采购单
                    HttpOnNextListener<PurchaseOrder> next = new HttpOnNextListener<PurchaseOrder>() {
                        // The buyer's path asks the server for the order again before going on,
                        // because the supplier may have repealed it since the screen loaded.
                        @Override
                        public void onNext(PurchaseOrder result) {
                            // A null result does nothing here: no toast and no navigation.
                            if (result != null) {
                                // The status is checked on the fresh result, not on the cached
                                // purchaseOrder. getOrderStatus must be non-null because equals is
                                // called on it.
                                if (result.getOrderStatus().equals("01")) {
                                    Intent intent = new Intent(mContext, PurchaseActivity.class);
                                    // The cached order, not the fresh result, is handed to
                                    // PurchaseActivity, along with the two flags it reads.
                                    intent.putExtra("order", purchaseOrder);
                                    intent.putExtra("isFrom", false);
                                    intent.putExtra("isConfirm", true);
                                    // Request code 0 is the value onActivityResult checks for.
                                    startActivityForResult(intent, 0);
                                } else {
                                    EplusyunAppState.getInstance().showToast("该订单已被撤回，请退出重新操作");
                                }
                            }
                        }
                    };
                    QueryPurchaseDetailRequest queryPurchaseDetail = new QueryPurchaseDetailRequest(purchaseOrder.getOrderNo(), next, ConfirmWeightActivity.this);
                    httpManager.doHttpDeal(queryPurchaseDetail);
                }

                break;

            case R.id.return_button://撤回、退回或删除订单
                // The return button does three jobs: supplier with "01" repeals, supplier with any
                // other status deletes, and the buyer always returns the order.
                if (loginUser.getMerchantId().equals(purchaseOrder.getSupplierId())) {    //供应商

                    if ("01".equals(purchaseOrder.getOrderStatus())) { //撤回订单
                        showRepealDialog();
                    } else {//删除订单
                        showDeleteDialog();
                    }
                } else {//采购商
                    //退回订单
                    showReturnDialog();
                }
                break;

            case R.id.order_snapshot_show://收起或展开 重量快照
                // The expanded or collapsed state is stored only in the button's text, so the
                // branch taken depends on the current label.
                if ("展开".equals(mSnapshotShowBtn.getText())) {
                    // Only groups that have images are shown or hidden, so an empty group stays as
                    // it is.
                    if (!TextUtils.isEmpty(purchaseOrder.getGrossWeightImg())) {
                        mRoughTitleTV.setVisibility(View.VISIBLE);
                        mRoughLayout.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(purchaseOrder.getTareWeightImg())) {
                        mTareTitleTV.setVisibility(View.VISIBLE);
                        mTareLayout.setVisibility(View.VISIBLE);
                    }
                    mSnapshotShowBtn.setText("收起");
                } else {
                    if (!TextUtils.isEmpty(purchaseOrder.getGrossWeightImg())) {
                        mRoughTitleTV.setVisibility(View.GONE);
                        mRoughLayout.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(purchaseOrder.getTareWeightImg())) {
                        mTareTitleTV.setVisibility(View.GONE);
                        mTareLayout.setVisibility(View.GONE);
                    }
                    mSnapshotShowBtn.setText("展开");
                }
                break;
            case R.id.order_upload_show:
                // Only the thumbnail row is toggled. The upload section itself stays visible.
                if ("展开".equals(mUploadShowBtn.getText())) {
                    mImageLayout.setVisibility(View.VISIBLE);
                    mUploadShowBtn.setText("收起");
                } else {
                    mImageLayout.setVisibility(View.GONE);
                    mUploadShowBtn.setText("展开");
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a RESULT_OK reply to the purchase screen started above triggers the broadcast. Any
        // other result code leaves this screen open.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            MessageEvent eventMessage = new MessageEvent();
            eventMessage.setEventId(0);
            // The same id-0 event is posted after every successful action in this screen.
            EventBus.getDefault().post(eventMessage);
            finish();
        }

    }

    /**
     * 显示撤回弹窗
     */
    private void showRepealDialog() {
        Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        final TextView content = (TextView) view.findViewById(R.id.dialog_message_text);
        content.setText("您确定要撤回订单吗？");
        view.findViewById(R.id.dialog_cancel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_ok_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // A raw listener is used, so the response arrives as Object. A null response is
                // treated as failure and leaves the screen open.
                HttpOnNextListener<String> next = new HttpOnNextListener() {
                    @Override
                    public void onNext(Object s) {
                        if (s != null) {
                            EplusyunAppState.getInstance().showToast("销售单撤回成功");
                            MessageEvent eventMessage = new MessageEvent();
                            eventMessage.setEventId(0);
                            EventBus.getDefault().post(eventMessage);
                            finish();
                        }
                    }
                };
                // The order number is read from purchaseOrder when OK is pressed, not when the
                // dialog is built.
                RepealSellOrderRequest request = new RepealSellOrderRequest(purchaseOrder.getOrderNo(), "", next, mContext);
                httpManager.doHttpDeal(request);
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * 显示退回弹窗
     */
    private void showReturnDialog() {
        // This dialog is built like the repeal dialog and differs only in its message and request.
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        final TextView content = (TextView) view.findViewById(R.id.dialog_message_text);
        content.setText("您确定要退回订单吗？");
        view.findViewById(R.id.dialog_cancel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_ok_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                HttpOnNextListener<String> next = new HttpOnNextListener() {
                    @Override
                    public void onNext(Object s) {
                        if (s != null) {
                            EplusyunAppState.getInstance().showToast("销售单退回成功");
                            // finish() here runs before the event is posted, but finish does not
                            // end the method, so the post still runs.
                            finish();
                            MessageEvent eventMessage = new MessageEvent();
                            eventMessage.setEventId(0);
                            EventBus.getDefault().post(eventMessage);
                        }
                    }
                };
                // The return request takes the order number plus the same empty second argument
                // used by the repeal request.
                ReturnSellOrderRequest request = new ReturnSellOrderRequest(purchaseOrder.getOrderNo(), "", next, mContext);
                httpManager.doHttpDeal(request);
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * 显示删除弹窗
     */
    private void showDeleteDialog() {
        // This dialog is built like the others and differs only in its message and request.
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        final TextView content = (TextView) view.findViewById(R.id.dialog_message_text);
        content.setText("您确定要删除此订单吗？");
        view.findViewById(R.id.dialog_cancel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_ok_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                HttpOnNextListener<String> next = new HttpOnNextListener() {
                    @Override
                    public void onNext(Object info) {
                        if (info != null) {
                            EplusyunAppState.getInstance().showToast("销售单删除成功");
                            MessageEvent eventMessage = new MessageEvent();
                            eventMessage.setEventId(0);
                            EventBus.getDefault().post(eventMessage);
                            finish();
                        }
                    }
                };
                // The delete request takes only the order number. A non-null response counts as
                // success.
                DeleteSellOrderRequest request = new DeleteSellOrderRequest(purchaseOrder.getOrderNo(), next, mContext);
                httpManager.doHttpDeal(request);
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * 显示编辑弹窗
     */
    private void showEditDialog() {
        // This dialog confirms the supplier's resubmit of an order whose status is not "01".
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        final TextView content = (TextView) view.findViewById(R.id.dialog_message_text);
        content.setText("您确定要重新提交此订单吗？");
        view.findViewById(R.id.dialog_cancel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_ok_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                HttpOnNextListener<String> next = new HttpOnNextListener() {
                    @Override
                    public void onNext(Object info) {
                        if (info != null) {
                            EplusyunAppState.getInstance().showToast("销售单提交成功");
                            MessageEvent eventMessage = new MessageEvent();
                            eventMessage.setEventId(0);
                            EventBus.getDefault().post(eventMessage);
                            finish();
                        }
                    }
                };
                // The resubmit request sends only the order number; the weights and images shown
                // on screen are not passed to it.
                EditSellOrderRequest request = new EditSellOrderRequest(purchaseOrder.getOrderNo(), next, mContext);
                httpManager.doHttpDeal(request);
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

}
