/*
 * Shows a payment page for a batch of purchase orders passed in the launching intent, totals them,
 * and lets the user settle them either by confirming an offline payment or by reporting a bank
 * transfer. onCreate sums the order amounts, builds a comma-joined order-number string and lists
 * the orders; batchGetRate then fetches their details to work out a payable total that includes
 * extra charges and to build the second order list. The offline and online tabs set type, and the
 * pay button routes to showConfirmDialog or showTransferDialog. Both send a commit request with
 * amount and orderList and, on a non-null result, post a MessageEvent with id 1 over EventBus and
 * finish. The transfer flow can attach images from the gallery or camera; mCurrentIV must be set
 * before showImageDialog so the returned image lands in the right slot, and the collected paths
 * sit in files until uploaded.
 */
package com.prilaren.recycle.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.PurchaseOrderExt;
import com.prilaren.recycle.bean.RateBean;
import com.prilaren.recycle.bean.UploadResulte;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.BatchPurchaseDetailRequest;
import com.prilaren.recycle.request.CommitPurchaseRequest;
import com.prilaren.recycle.request.OfflineCommitPurchaseRequest;
import com.prilaren.recycle.request.QueryRateInfoRequest;
import com.prilaren.recycle.request.UploadImageRequest;
import com.prilaren.recycle.utils.ChineseCharFilter;
import com.prilaren.recycle.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles its own clicks for the back, copy, tab and pay views, while each dialog uses anonymous
 * listeners that capture its local views.
 */
public class PayOrderActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mOrderLayout;
    private TextView mOrderTV;
    private ImageView mBackIV, mCurrentIV;
    private TextView mRateTV, mAmountTV, mPayTV, mCopyBankTV, mCopyAccountTV, mCopyCardTV;
    private RelativeLayout mOfflineLayout, mOnlineLayout;
    private LinearLayout mOfflineList, mOnlineList;
    private LinearLayout mOfflineOrderLayout;
    private TextView mOfflineAmountTV, mSupplierTV;

    private View mOfflineView, mOnlineView;
    private TextView mOfflineTV, mOnlineTV;

    /**
     * Target of the camera capture, set by startCameraActivity just before the camera is launched;
     * onActivityResult with request code 0 reads imageFile, so it must stay unchanged between the
     * two calls.
     */
    protected Uri imageFileUri = null;
    protected String imageFile = "";
    /**
     * Local paths of chosen or captured images, appended in onActivityResult; startImageUpload
     * compresses and uploads them, then clears the list.
     */
    private ArrayList<String> files = new ArrayList();
    /**
     * Path currently shown in each image slot, so a new pick for a slot replaces its old path in
     * files.
     */
    private HashMap<ImageView, String> mSlotPaths = new HashMap<>();
    /**
     * Detail entries whose extJson equals "2", collected across every order by batchGetRate and
     * later matched to orders by order number to print rate lines.
     */
    private ArrayList<PurchaseOrderExt> mExtList = new ArrayList();
    /**
     * Distinct order numbers that own at least one such entry; its size picks the summary layout:
     * one order gets header rate text, several get per-order rate text.
     */
    private ArrayList<String> mExtOrderList = new ArrayList();

    /**
     * Id of the first uploaded image as returned by the upload request; sent with the transfer
     * commit and empty until an upload succeeds.
     */
    private String fileId = "";
    /**
     * Account and card holder typed in the transfer dialog, checked non-empty there before
     * startRequest reads them.
     */
    private String transferAccount = "";
    private String transferUser = "";

    /**
     * Sum of the intent orders' amounts as parsed in onCreate; this value, not payAmount, is what
     * both commit requests send after Utils.fen2yuanOther.
     */
    private double amount = 0;
    /**
     * Total derived from the batch detail response: the payable amount for orders with a "2"
     * entry, the plain amount for the rest.
     */
    private double payAmount = 0;
    /**
     * Order numbers, each followed by a comma, so orders A1 and B2 give "A1,B2,"; an empty string
     * means no orders were passed and batchGetRate sends nothing.
     */
    private String orderList = "";
    /**
     * Selected tab: 0 for offline, the default, and 1 for online transfer; read by the pay button.
     */
    private int type = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order);
        // This anonymous listener is replaced when the same view gets setOnClickListener(this)
        // below; both paths finish the activity.
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Views are bound before the intent data is read because the order loop writes into
        // mOfflineOrderLayout and mOfflineAmountTV.
        mRateTV = findViewById(R.id.rate_text);
        mAmountTV = findViewById(R.id.amount_text);
        mOrderLayout = findViewById(R.id.order_layout);
        mOrderTV = findViewById(R.id.order_amount);
        mPayTV = findViewById(R.id.pay_button);
        mPayTV.setOnClickListener(this);

        mBackIV = findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);

        mCopyBankTV = findViewById(R.id.copy_bank);
        mCopyBankTV.setOnClickListener(this);
        mCopyAccountTV = findViewById(R.id.copy_account);
        mCopyAccountTV.setOnClickListener(this);
        mCopyCardTV = findViewById(R.id.bank_card_number);
        mCopyCardTV.setOnClickListener(this);

        mOfflineLayout = findViewById(R.id.pay_offline_layout);
        mOfflineTV = findViewById(R.id.pay_offline_text);
        mOfflineView = findViewById(R.id.pay_offline_view);
        mOfflineList = findViewById(R.id.pay_offline_list);
        mOfflineLayout.setOnClickListener(this);

        mOnlineLayout = findViewById(R.id.pay_online_layout);
        mOnlineTV = findViewById(R.id.pay_online_text);
        mOnlineView = findViewById(R.id.pay_online_view);
        mOnlineList = findViewById(R.id.pay_online_list);
        mOnlineLayout.setOnClickListener(this);

        mOfflineAmountTV = findViewById(R.id.offline_amount_text);
        mSupplierTV = findViewById(R.id.offline_order_supplier);
        mOfflineOrderLayout = findViewById(R.id.offline_order_layout);

        // The intent carries a serializable ArrayList of PurchaseOrder under "orderList"; when it
        // is missing or empty nothing is listed, amount stays 0 and no request is made.
        ArrayList<PurchaseOrder> purchaseOrders = (ArrayList<PurchaseOrder>) getIntent().getSerializableExtra("orderList");
        if (purchaseOrders != null && purchaseOrders.size() > 0) {
            for (PurchaseOrder purchaseOrder : purchaseOrders) {
                // Each amount string must parse as a whole number; for example "12000" and "3000"
                // make amount 15000.0.
                amount = amount + Long.parseLong(purchaseOrder.getAmount());

                orderList = orderList + purchaseOrder.getOrderNo() + ",";
                // Each order is drawn into the offline list with its detail link hidden; the
                // online list is built separately by initOrderLayout once the details arrive.
                View orderView = LayoutInflater.from(mContext).inflate(R.layout.item_purchase_order, null);
                TextView supplierText = orderView.findViewById(R.id.supplier_text);
                ImageView supplierIcon = orderView.findViewById(R.id.supplier_icon);
                TextView timeText = orderView.findViewById(R.id.order_time);
                TextView goodsText = orderView.findViewById(R.id.supplier_goods);
                TextView numberText = orderView.findViewById(R.id.order_number);
                TextView amountText = orderView.findViewById(R.id.order_money);
                TextView detailText = orderView.findViewById(R.id.order_detail);
                detailText.setVisibility(View.GONE);
                // Avatar source: an app image path joined to the fixed server base, otherwise the
                // full image URL, otherwise the default person icon.
                if (!TextUtils.isEmpty(purchaseOrder.getAppImg())) {
                    EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL + purchaseOrder.getAppImg(), 0.9f, supplierIcon, R.drawable.base_person_icon);
                } else if (!TextUtils.isEmpty(purchaseOrder.getWxImg())) {
                    EplusyunAppState.getInstance().getGlide(purchaseOrder.getWxImg(), 0.9f, supplierIcon, R.drawable.base_person_icon);
                } else {
                    supplierIcon.setImageResource(R.drawable.base_person_icon);
                }
                supplierText.setText(purchaseOrder.getSupplierName());
                numberText.setText("订单编号：" + purchaseOrder.getOrderNo());
                timeText.setText(purchaseOrder.getCreateDate());
                goodsText.setText("货品：" + purchaseOrder.getAllCargoName());
                amountText.setText("¥" + Utils.fen2yuanScale0(purchaseOrder.getAmount()));
                mOfflineOrderLayout.addView(orderView);
            }

            // Called after the loop because it needs the complete orderList string.
            batchGetRate();

            // Offline total comes straight from amount; the online totals are written later by the
            // batch callback.
            mOfflineAmountTV.setText("¥" + Utils.fen2yuanScale0("" + amount));
        }
    }

    /**
     * Requests details for all orders in one call and derives payAmount and the extra-charge text
     * from them; it only adds to payAmount, mExtList and mExtOrderList, which onCreate leaves at
     * their initial empty values.
     */
    private void batchGetRate() {
        if (!TextUtils.isEmpty(orderList)) {
            BatchPurchaseDetailRequest request = new BatchPurchaseDetailRequest(orderList, new HttpOnNextListener<List<PurchaseOrder>>() {
                @Override
                public void onNext(List<PurchaseOrder> result) {
                    if (result == null) {
                        return;
                    }
                    // Per order, entries whose extJson is "2" are kept, and the first one seen for
                    // an order number adds that order's payable amount once; an order with no such
                    // entry adds its plain amount. For example, if order A has a "2" entry with
                    // payable "10500" and order B has none with amount "20000", payAmount becomes
                    // 30500 and mExtOrderList holds only A.
                    for (PurchaseOrder order : result) {
                        List<PurchaseOrderExt> detailExtList = order.getOrderDetailList();
                        if (detailExtList != null) {
                            boolean isExt = false;
                            for (PurchaseOrderExt purchaseOrderExt : detailExtList) {
                                if ("2".equals(purchaseOrderExt.getExtJson())) {
                                    mExtList.add(purchaseOrderExt);
                                    if (!mExtOrderList.contains(purchaseOrderExt.getOrderNo())) {
                                        payAmount = payAmount + Double.parseDouble(order.getPayableAmount());
                                        mExtOrderList.add(purchaseOrderExt.getOrderNo());
                                        isExt = true;
                                    }
                                }
                            }
                            // isExt stays false when the list is empty or holds no "2" entry, so
                            // such an order falls back to its plain amount, the same as a null
                            // list.
                            if (!isExt) {
                                payAmount = payAmount + Double.parseDouble(order.getAmount());
                            }
                        } else {
                            payAmount = payAmount + Double.parseDouble(order.getAmount());
                        }
                    }
                    // With exactly one order carrying extras, its entries are summarized in the
                    // header, one line each with rate percent, name, a tab and converted value;
                    // with several, the header shows only totals and initOrderLayout puts the rate
                    // text on each order row.
                    if (mExtOrderList.size() == 1) {
                        mRateTV.setVisibility(View.VISIBLE);
                        StringBuffer buffer = new StringBuffer();
                        for (PurchaseOrderExt purchaseOrderExt : mExtList) {
                            if (purchaseOrderExt.getOrderNo().equals(mExtOrderList.get(0))) {
                                buffer.append(purchaseOrderExt.getExtValue());
                                buffer.append("%");
                                buffer.append(purchaseOrderExt.getExtName());
                                buffer.append("\t");
                                buffer.append("¥");
                                buffer.append(Utils.fen2yuan(purchaseOrderExt.getParamValue()));
                                buffer.append("\n");
                            }
                        }
                        mRateTV.setText("本次交易包含" + buffer);
                        mOrderTV.setVisibility(View.VISIBLE);
                        // The order total from amount and the payable total are shown together;
                        // the payable total goes through fen2yuanScale2, while the branch with no
                        // extras uses fen2yuanScale0.
                        mOrderTV.setText("订单金额¥" + Utils.fen2yuanScale0("" + amount));
                        mAmountTV.setText("¥" + Utils.fen2yuanScale2("" + payAmount));
                    } else if (mExtOrderList.size() > 1) {
                        mOrderTV.setVisibility(View.VISIBLE);
                        mOrderTV.setText("订单金额¥" + Utils.fen2yuanScale0("" + amount));
                        mAmountTV.setText("¥" + Utils.fen2yuanScale2("" + payAmount));
                    } else {
                        mAmountTV.setText("¥" + Utils.fen2yuanScale0("" + payAmount));
                    }
                    // Rows are built only now because initOrderLayout reads mExtList and
                    // mExtOrderList, which the loop above has just filled.
                    for (PurchaseOrder order : result) {
                        initOrderLayout(order);
                    }
                }
            }, mContext);
            httpManager.doHttpDeal(request);
        }
    }

    /**
     * Builds one row for the online list; when more than one order has extras, it appends that
     * order's matching entries as a rate line.
     */
    private void initOrderLayout(PurchaseOrder purchaseOrder) {
        View orderView = LayoutInflater.from(mContext).inflate(R.layout.item_purchase_order, null);
        TextView supplierText = orderView.findViewById(R.id.supplier_text);
        ImageView supplierIcon = orderView.findViewById(R.id.supplier_icon);
        TextView timeText = orderView.findViewById(R.id.order_time);
        TextView goodsText = orderView.findViewById(R.id.supplier_goods);
        TextView numberText = orderView.findViewById(R.id.order_number);
        TextView amountText = orderView.findViewById(R.id.order_money);
        TextView detailText = orderView.findViewById(R.id.order_detail);
        TextView rateText = orderView.findViewById(R.id.order_rate);
        if (!TextUtils.isEmpty(purchaseOrder.getAppImg())) {
            EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL + purchaseOrder.getAppImg(), 0.9f, supplierIcon, R.drawable.base_person_icon);
        } else if (!TextUtils.isEmpty(purchaseOrder.getWxImg())) {
            EplusyunAppState.getInstance().getGlide(purchaseOrder.getWxImg(), 0.9f, supplierIcon, R.drawable.base_person_icon);
        } else {
            supplierIcon.setImageResource(R.drawable.base_person_icon);
        }
        detailText.setVisibility(View.GONE);
        supplierText.setText(purchaseOrder.getSupplierName());
        numberText.setText("订单编号：" + purchaseOrder.getOrderNo());
        timeText.setText(purchaseOrder.getCreateDate());
        goodsText.setText("货品：" + purchaseOrder.getAllCargoName());
        amountText.setText("¥" + Utils.fen2yuanScale0(purchaseOrder.getAmount()));
        if (mExtList.size() > 0) {
            if (mExtOrderList.size() > 1) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < mExtList.size(); i++) {
                    PurchaseOrderExt purchaseOrderExt = mExtList.get(i);
                    if (purchaseOrderExt.getOrderNo().equals(purchaseOrder.getOrderNo())) {
                        buffer.append(purchaseOrderExt.getExtValue());
                        buffer.append("%");
                        buffer.append(purchaseOrderExt.getExtName());
                        buffer.append("\t");
                        buffer.append("¥");
                        buffer.append(Utils.fen2yuan(purchaseOrderExt.getParamValue()));
                        // A newline follows each matched entry except when that entry is the final
                        // element of the whole mExtList.
                        if (i < mExtList.size() - 1) {
                            buffer.append("\n");
                        }
                    }
                }
                // The rate line stays hidden for orders with no matching entries.
                if (!TextUtils.isEmpty(buffer.toString())) {
                    rateText.setVisibility(View.VISIBLE);
                    rateText.setText("此订单包含" + buffer.toString());
                }
            }
        }
        mOrderLayout.addView(orderView);
    }

    /**
     * Queries rate settings for one order; when the first returned rate has deduct mode "2", the
     * header shows the rate and the pre-rate total, then amount is raised by amount times
     * Utils.toPercentage(rate).
     */
    private void getRateInfo(String orderNo, List<String> extJson) {
        QueryRateInfoRequest request = new QueryRateInfoRequest(orderNo, extJson, new HttpOnNextListener<List<RateBean>>() {
            @Override
            public void onNext(List<RateBean> result) {
                if (result != null && result.size() > 0) {
                    RateBean rateBean = result.get(0);
                    if ("2".equals(rateBean.getDeductMode())) {
                        mRateTV.setVisibility(View.VISIBLE);
                        String rate = rateBean.getTaxRate();
                        mRateTV.setText("本次交易包含" + rate + "%" + rateBean.getTaxName());
                        mOrderTV.setVisibility(View.VISIBLE);
                        mOrderTV.setText("订单金额¥" + Utils.fen2yuanScale0("" + amount));
                        // This changes amount, which the commit requests send; the order-total
                        // text was set just before, so it keeps the pre-rate figure. If
                        // toPercentage yields a fraction, amount 10000 with rate "6" becomes
                        // 10600.
                        amount = amount + amount * Utils.toPercentage(rate);
                    }
                    // Runs for any non-empty result, so without deduct mode "2" it shows the
                    // unchanged amount.
                    mAmountTV.setText("¥" + Utils.fen2yuanScale0("" + amount));
                } else {
                    mRateTV.setVisibility(View.GONE);
                }
            }
        }, this);
        httpManager.doHttpDeal(request);
    }

    /**
     * Bottom sheet collecting the transfer account, the holder name and up to two receipt images;
     * back and outside touches are disabled, so only the close icon or a valid confirm closes it.
     */
    private void showTransferDialog() {
        Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View promptView = LayoutInflater.from(mContext).inflate(R.layout.dialog_transfer, null);
        promptView.setFitsSystemWindows(true);
        ImageView closeIV = promptView.findViewById(R.id.close_icon);
        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        EditText accountET = promptView.findViewById(R.id.transfer_account);
        EditText userET = promptView.findViewById(R.id.transfer_user);
        // The holder name passes ChineseCharFilter and is capped at 15 characters.
        userET.setFilters(new InputFilter[]{new ChineseCharFilter(), new InputFilter.LengthFilter(15)});
        ImageView imageView = promptView.findViewById(R.id.transfer_image1);
        ImageView imageView2 = promptView.findViewById(R.id.transfer_image2);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembering which image view was tapped lets onActivityResult show the picked
                // image in that slot.
                mCurrentIV = imageView;
                showImageDialog();
            }
        });
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentIV = imageView2;
                showImageDialog();
            }
        });
        TextView okTV = promptView.findViewById(R.id.pay_confirm_button);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed and must be non-empty; a failing check shows a toast and
                // leaves the dialog open.
                transferAccount = accountET.getText().toString().trim();
                if (TextUtils.isEmpty(transferAccount)) {
                    EplusyunAppState.getInstance().showToast("转账账号不能为空");
                    return;
                }
                transferUser = userET.getText().toString().trim();
                if (TextUtils.isEmpty(transferUser)) {
                    EplusyunAppState.getInstance().showToast("持卡人姓名不能为空");
                    return;
                }
                // The voucher images are uploaded first and the commit sends the first one's
                // fileId; the dialog closes before any response arrives.
                startImageUpload();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(promptView);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Offers a gallery pick with request code 1 or the camera with request code 0;
     * onActivityResult branches on these codes.
     */
    protected void showImageDialog() {
        Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View promptView = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_image, null);
        promptView.setFitsSystemWindows(true);
        TextView photosTV = promptView.findViewById(R.id.upload_potoes);
        TextView cameraTV = promptView.findViewById(R.id.upload_picture);
        TextView cancelTV = promptView.findViewById(R.id.upload_cancel);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        photosTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
            }
        });
        cameraTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The camera needs a runtime permission; if it is missing, it is requested with
                // code 0 and onRequestPermissionsResult starts the camera once granted.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startCameraActivity();
                } else {
                    ActivityCompat.requestPermissions(PayOrderActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
                }
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(promptView);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera request (code 0) is handled here; a grant starts the capture, a denial
        // does nothing.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCameraActivity();
        }
    }

    /**
     * Picks a timestamp-named .jpg target and launches the camera with EXTRA_OUTPUT so the full
     * photo is written to that file.
     */
    private void startCameraActivity() {
        // define the file-name to save photo taken by Camera activity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the app-specific pictures directory is used, which needs no storage
            // permission, and the camera gets a FileProvider content URI whose authority must
            // match the provider declared in the manifest.
            File pictureFile = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            String fileName = new Date().getTime() + ".jpg";
            File mediaFile = new File(pictureFile, fileName);
            imageFile = mediaFile.getAbsolutePath();
            imageFileUri = FileProvider.getUriForFile(getApplicationContext(),
                    "com.prilaren.recycle.fileprovider", mediaFile);
        } else {
            // Before Android 10 photos go into a "recycle" folder in shared external storage,
            // created if absent.
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "recycle");
            try {
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String fileName = new Date().getTime() + ".jpg";
            File mediaFile = new File(mediaStorageDir, fileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageFile = mediaFile.getAbsolutePath();
                imageFileUri = FileProvider.getUriForFile(getApplicationContext(),
                        "com.prilaren.recycle.fileprovider", mediaFile);
            } else {
                imageFile = mediaFile.getAbsolutePath();
                imageFileUri = Uri.fromFile(mediaFile);
            }
        }
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        startActivityForResult(photoIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // The path stored by startCameraActivity is shown in the current slot and added to
            // files for upload.
            addImageView(imageFile);
            files.add(imageFile);
        } else if (requestCode == 1) {  // 打开相册获取照片
            // A gallery result without data, for example when the picker was backed out of, is
            // ignored.
            if (null == data)
                return;
            // Without write-storage permission, the permission is requested with code 1 and this
            // pick is not processed.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {    // 有相册权限，执行打开相册的程序
                Uri imageuri = data.getData();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        // On Android 10 and later the picked content URI is decoded through a file
                        // descriptor and re-encoded as JPEG at quality 50 into the app pictures
                        // directory, so later code works with a plain file path.
                        ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(imageuri, "r");
                        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                        pfd.close();
                        if (bitmap == null) {
                            EplusyunAppState.getInstance().showToast("图片读取失败");
                            return;
                        }
                        File pictureFile = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        String fileName = new Date().getTime() + ".jpg";
                        File imageFile = new File(pictureFile, fileName);
                        FileOutputStream out = new FileOutputStream(imageFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                        out.close();
                        files.add(imageFile.getAbsolutePath());
                        addImageView(imageFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Before Android 10 the file path is read from the media DATA column; if the
                    // query returns no cursor, the URI's own path is used instead.
                    String[] filePats = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(imageuri, filePats, null, null, null);
                    if (c != null) {
                        boolean hasRow = c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePats[0]);
                        String dataPath = hasRow && columnIndex >= 0 ? c.getString(columnIndex) : imageuri.getPath();
                        c.close();
                        files.add(dataPath);
                        addImageView(dataPath);
                    } else {
                        String imagePath = imageuri.getPath();
                        files.add(imagePath);
                        addImageView(imagePath);
                    }
                }
            }
        }
    }

    /**
     * Loads the image into whichever view mCurrentIV points at, so that field must be set first.
     */
    private void addImageView(String url) {
        String old = mSlotPaths.put(mCurrentIV, url);
        if (old != null) {
            files.remove(old);
        }
        EplusyunAppState.getInstance().getGlide(url, 0.1f, mCurrentIV);
    }

    /**
     * Copies each existing file into a compressed, timestamp-named file and uploads the copies; on
     * success it stores the first returned fileId, clears files and commits the transfer, and with
     * no files it commits straight away.
     */
    private void startImageUpload() {
        if (files != null && files.size() > 0) {
            ArrayList<String> paths = new ArrayList<>();
            String filePath;
            File file;
            for (String path : files) {
                file = new File(path);
                // Paths whose files no longer exist are skipped.
                if (file.exists()) {
                    // The name is a 17-digit stamp, an underscore and the original name; above 30
                    // characters it is cut to 30 and the extension re-added. For example, stamp +
                    // "_" + "1234567890123.jpg" is 35 characters and becomes 30 characters plus
                    // ".jpg", 34 in all.
                    String ns = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
                    String fileName = ns + "_" + file.getName();
                    if (fileName.length() > 30) {
                        String lastName = fileName.substring(fileName.lastIndexOf("."));
                        fileName = fileName.substring(0, 30) + lastName;
                    }
                    Log.i("sampleuser", "filename:" + fileName);
                    // The compressed copy goes into the app pictures directory from Android 10,
                    // otherwise into the shared "recycle" folder, matching where
                    // startCameraActivity writes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        File pictureFile = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        filePath = pictureFile.getAbsolutePath() + File.separator + fileName;
                        File file1 = Utils.compressImage(file.getAbsolutePath(), filePath, 50, "", mContext);
                        paths.add(file1.getPath());
                    } else {
                        String saveDirDath = Environment.getExternalStorageDirectory() + File.separator + "recycle";
                        File fileDir = new File(saveDirDath);
                        if (!fileDir.exists()) {
                            fileDir.mkdirs();
                        }
                        filePath = saveDirDath + File.separator + fileName;
                        File file1 = Utils.compressImage(file.getAbsolutePath(), filePath, 50, "", mContext);
                        paths.add(file1.getPath());
                    }
                }
            }
            UploadImageRequest request = new UploadImageRequest(paths, new HttpOnNextListener<List<UploadResulte>>() {
                @Override
                public void onNext(List<UploadResulte> uploadResulte) {
                    if (uploadResulte != null && uploadResulte.size() > 0) {
                        // Only the first result's id is kept, even when several images were
                        // uploaded.
                        fileId = uploadResulte.get(0).getFileId();
                        files.clear();
                        startRequest();
                    } else {
                        // On an empty result nothing is committed and files keep their paths, so a
                        // later call uploads them again.
                        EplusyunAppState.getInstance().showToast("图片上传失败");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            }, this);
            httpManager.doHttpDeal(request);
        } else {
            files.clear();
            startRequest();
        }
    }

    /**
     * Commits the transfer with amount converted by Utils.fen2yuanOther, plus the order string,
     * account, holder and fileId; a non-null result toasts, posts a MessageEvent with id 1 for
     * EventBus subscribers and closes this screen.
     */
    private void startRequest() {
        CommitPurchaseRequest request = new CommitPurchaseRequest(Utils.fen2yuanOther("" + amount), orderList,
                transferAccount, transferUser, fileId, new HttpOnNextListener() {
            @Override
            public void onNext(Object result) {
                if (result != null) {
                    EplusyunAppState.getInstance().showToast("订单已确认转账，请等待财务人员审核");
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setEventId(1);
                    EventBus.getDefault().post(messageEvent);
                    finish();
                }
            }
        }, this);
        httpManager.doHttpDeal(request);
    }

    /**
     * Centered yes/no dialog for the offline tab; OK sends the offline commit with the same amount
     * and order string and empty account, holder and file id, then follows the same success path
     * as startRequest.
     */
    private void showConfirmDialog() {
        Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View promptView = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView promptText = promptView.findViewById(R.id.dialog_message_text);
        promptText.setText("是否确认付款？");
        TextView cancelTV = promptView.findViewById(R.id.dialog_cancel_text);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okTV = promptView.findViewById(R.id.dialog_ok_text);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OfflineCommitPurchaseRequest request = new OfflineCommitPurchaseRequest(Utils.fen2yuanOther("" + amount), orderList,
                        "", "", "", new HttpOnNextListener() {
                    @Override
                    public void onNext(Object result) {
                        if (result != null) {
                            EplusyunAppState.getInstance().showToast("线下支付成功");
                            MessageEvent messageEvent = new MessageEvent();
                            messageEvent.setEventId(1);
                            EventBus.getDefault().post(messageEvent);
                            finish();
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(request);
            }
        });
        dialog.setContentView(promptView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Tabs only toggle visibility, title colour and the pay label and set type; they reload no
     * data.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.copy_bank:
                // Each copy view hands a fixed payee string to copyValue.
                EplusyunAppState.getInstance().copyValue("中国招商银行长沙支行树木岭路分行");
                break;
            case R.id.copy_account:
                EplusyunAppState.getInstance().copyValue("示例收款单位");
                break;
            case R.id.bank_card_number:
                EplusyunAppState.getInstance().copyValue("0000 0000 0000 0000 000");
                break;
            case R.id.pay_offline_layout:
                type = 0;
                mOfflineList.setVisibility(View.VISIBLE);
                mOnlineList.setVisibility(View.GONE);
                mOfflineView.setVisibility(View.VISIBLE);
                mOnlineView.setVisibility(View.GONE);
                mOfflineTV.setTextColor(0xFF4E7AD3);
                mOnlineTV.setTextColor(0xFF1A1A1A);
                mPayTV.setText("确认已付款");
                break;
            case R.id.pay_online_layout:
                type = 1;
                mOnlineList.setVisibility(View.VISIBLE);
                mOfflineList.setVisibility(View.GONE);
                mOnlineView.setVisibility(View.VISIBLE);
                mOfflineView.setVisibility(View.GONE);
                mOnlineTV.setTextColor(0xFF4E7AD3);
                mOfflineTV.setTextColor(0xFF1A1A1A);
                mPayTV.setText("确认已转账");
                break;
            // type 0 confirms an offline payment directly; any other value opens the transfer
            // form.
            case R.id.pay_button:
                if (type == 0) {
                    showConfirmDialog();
                } else {
                    showTransferDialog();
                }
                break;
        }
    }
}
