/*
 * Drives a manual weighing form: the user picks a goods category, enters or edits gross and tare
 * weights, attaches up to a few photos, and submits a sell order to the merchant passed in the
 * launching intent. Each edit to either weight box recomputes the net weight through getWeight,
 * and the result is kept in the weight field. On submit, attached photos are compressed and
 * uploaded first, and the returned file id is then sent with the order by submitRequest. A
 * one-shot location fix supplies the address that is passed to the image compressor. Leaving the
 * screen after a weigh button was pressed stores the form as a local draft that can be reopened
 * through the "order" extra.
 */
package com.prilaren.recycle.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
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
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.EquipmentWeight;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.Supplier;
import com.prilaren.recycle.bean.UploadResulte;
import com.prilaren.recycle.db.OrderBean;
import com.prilaren.recycle.db.OrderDbUtil;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.AddSellOrderRequest;
import com.prilaren.recycle.request.GetEquipmentWeightRequest;
import com.prilaren.recycle.request.QueryMerchantDetailRequest;
import com.prilaren.recycle.request.UploadImageRequest;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.AutoNewLineLayout;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as click handler for every button on the form and as the location listener for the one-shot
 * fix started in onCreate.
 */
public class SelfWeightActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {
    private ImageView mBackIV;
    private ImageView mAddIV;  //添加图片
    private RelativeLayout mGoodsLayout;
    private TextView mGoodsTV;
    private TextView mRoughBtn;
    private TextView mTareBtn;
    private TextView mSubmitBtn;
    private EditText mRoughTV;
    private EditText mTareTV;
    private EditText mRemarkTV;
    private AutoNewLineLayout mImageLayout;
    private TextView mWeightTV;
    /**
     * Last fix delivered to onLocationChanged; its address is filled in later by reverse geocoding
     * when the fix comes without one, and startImageUpload reads it.
     */
    private AMapLocation location;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    protected static final int REQUEST_CODE_CAMERA = 100;
    protected static final int REQUEST_CODE_PHOTOES = 200;
    /**
     * Set by startCameraActivity just before the camera is launched and read back in
     * onActivityResult, because the captured photo is written to this target and not returned in
     * the result intent.
     */
    protected Uri imageFileUri = null;
    protected String imageFile = "";
    private String goods = "";
    private String merchant = "";
    private String equipment = "";
    private String type = "0";  //称重类型：0 毛重 1 皮重
    /**
     * Id of the uploaded image set, filled by the upload callback and sent with the order; it
     * stays empty when no photo is attached.
     */
    private String fileId = "";
    /**
     * Net weight as a plain decimal string rounded to one place, written by getWeight and restored
     * from a draft; submit and saveOrder both read it.
     */
    private String weight = "0";
    private String merchantName = "";
    /**
     * Paths of the attached photos, in the same order as their thumbnails in mImageLayout, so a
     * thumbnail's child index can serve as an index into this list.
     */
    private ArrayList<String> files = new ArrayList<>();
    /**
     * Tracks whether mAddIV is currently appended to mImageLayout, so the add button is not
     * inserted twice.
     */
    private boolean isAddImage = false;
    /**
     * Gate checked on submit; it becomes true once the scale's reading arrives or when the form is
     * restored from a draft order.
     */
    private boolean isWeight = false;
    /**
     * Set when either weigh button is pressed; saveOrder writes nothing unless it is true.
     */
    private boolean isClick = false;
    /**
     * Weighing timestamps, set when the scale's reading arrives or taken from a draft, and passed on
     * to the draft store and the order request.
     */
    private String roughTime;
    private String tareTime;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private OrderBean orderBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_weight);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);

        mGoodsLayout = (RelativeLayout) findViewById(R.id.goods_layout);
        mGoodsLayout.setOnClickListener(this);

        mAddIV = (ImageView) findViewById(R.id.upload_image);
        mAddIV.setOnClickListener(this);
        mImageLayout = (AutoNewLineLayout) findViewById(R.id.add_image_layout);

        mGoodsTV = (TextView) findViewById(R.id.goods_text);

        mRoughTV = (EditText) findViewById(R.id.rough_weight_text);
        mRoughTV.addTextChangedListener(textWatcher);
        mTareTV = (EditText) findViewById(R.id.tare_text);
        mTareTV.addTextChangedListener(textWatcher);

        mRoughBtn = (TextView) findViewById(R.id.rough_weight_button);
        mRoughBtn.setOnClickListener(this);
        mTareBtn = (TextView) findViewById(R.id.tare_button);
        mTareBtn.setOnClickListener(this);

        mRemarkTV = (EditText) findViewById(R.id.desc_text);

        mSubmitBtn = (TextView) findViewById(R.id.submit_button);
        mSubmitBtn.setOnClickListener(this);

        mWeightTV = (TextView) findViewById(R.id.weight_text);

        // Merchant id and equipment come from the launching intent, but a draft order further down
        // overrides both.
        merchant = getIntent().getStringExtra("merchant");
        equipment = getIntent().getStringExtra("equipment");

        // Started before the form is filled so that a fix, and possibly a geocoded address, is
        // ready by the time photos are uploaded.
        startLocation();
        EplusyunAppState.getInstance().showToast("连接成功");
        // A non-null draft means the screen reopens a saved order: fields and photos are restored
        // from it, and saveOrder will later update that record instead of inserting a new one.
        orderBean = (OrderBean) getIntent().getSerializableExtra("order");
        if (orderBean != null) {
            merchant = orderBean.getDemandId();
            goods = orderBean.getGoods();
            weight = orderBean.getWeight();
            equipment = orderBean.getEquipment();
            merchantName = orderBean.getDemandName();
            roughTime = orderBean.getRoughTime();
            tareTime = orderBean.getTareTime();

            mGoodsTV.setText(goods);
            mGoodsTV.setTextColor(0xFF151515);

            // Setting the weight texts fires textWatcher, so the displayed net weight is
            // recomputed from the restored gross and tare.
            mRoughTV.setText(orderBean.getRough());
            mTareTV.setText(orderBean.getTare());

            mRemarkTV.setText(orderBean.getRemark());

            // Drafts store photo paths joined with a trailing comma; split drops the trailing
            // empty entry, so "a.jpg,b.jpg," restores exactly two photos.
            if (!TextUtils.isEmpty(orderBean.getFiles())) {
                String[] images = orderBean.getFiles().split(",");
                for (String image : images) {
                    files.add(image);
                    addImageView(image);
                }
            }
            isWeight = true;
        } else {
            // Without a draft only the merchant id is known, so its display name is fetched for
            // the draft store; if the reply is null the name stays empty.
            final QueryMerchantDetailRequest queryMerchantDetailRequest = new QueryMerchantDetailRequest(merchant, new HttpOnNextListener<Supplier>() {
                @Override
                public void onNext(Supplier result) {
                    if (result != null) {
                        merchantName = result.getMerchantName();
                    }
                }
            }, this);
            httpManager.doHttpDeal(queryMerchantDetailRequest);
        }
    }

    /**
     * Requests a single high-accuracy fix with an address; the result arrives asynchronously in
     * onLocationChanged.
     */
    private void startLocation() {
        try {
            mLocationClient = new AMapLocationClient(getApplicationContext());
        } catch (Exception e) {
            // the location SDK refuses to start (e.g. its native part is missing): no fix
            return;
        }
        mLocationClient.setLocationListener(this);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    /**
     *  手动修改毛重或皮重后实时计算净重
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            getWeight();
        }
    };

    /**
     * Recomputes the net weight as gross minus tare and shows it with at least one decimal. An
     * empty or leading-dot tare counts as 0. An empty gross resets weight to "0". A gross
     * beginning with '.' only shows a toast and leaves weight as it was.
     */
    private void getWeight() {
        String roughWeightStr = mRoughTV.getText().toString().trim();
        String tareWeightStr = mTareTV.getText().toString().trim();
        if (!TextUtils.isEmpty(roughWeightStr)) {
            // Rejects input such as ".5" before parsing; the same leading-dot rule makes an
            // unparsable tare count as zero.
            if ('.' != roughWeightStr.charAt(0)) {
                double roughWeight = Double.parseDouble(roughWeightStr);
                double tareWeight = 0;
                if (!TextUtils.isEmpty(tareWeightStr) && '.' != tareWeightStr.charAt(0)) {
                    tareWeight = Double.parseDouble(tareWeightStr);
                }

                // Each double goes through String.valueOf before becoming a BigDecimal, so 12.35
                // stays exactly 12.35. Example: gross "12.35", tare "2" gives 10.35, and scale 1
                // with HALF_UP gives "10.4".
                weight = new BigDecimal(String.valueOf(roughWeight)).subtract(new BigDecimal(String.valueOf(tareWeight))).subtract(new BigDecimal(String.valueOf(0.0)))
                        .divide(new BigDecimal("1"), 1, BigDecimal.ROUND_HALF_UP).toPlainString();
                Log.i("weighlog", "weight:" + weight);
                // weight already has one decimal, such as "10.0", so it is shown as it is, with a
                // point in any locale.
                String data = weight;

                if (!data.contains(".")) {
                    data = data + ".0";
                }

                mWeightTV.setText(data);
            } else {
                EplusyunAppState.getInstance().showToast("输入格式有误，请重新称重");
            }
        } else {
            // A cleared gross box resets the net weight so a stale value cannot be submitted.
            weight = "0";
            mWeightTV.setText("0.0");
        }
        // Runs after every branch, so a tare larger than the gross shows the warning while typing;
        // submit then refuses any negative weight.
        if (!TextUtils.isEmpty(weight)) {
            if (Double.parseDouble(weight) < 0) {
                EplusyunAppState.getInstance().showToast("当前净重为负数，请重新称重");
            }
        }
    }

    /**
     * Bottom sheet listing the goods names in info; tapping a row selects it at once, so no
     * confirm step is needed.
     */
    private void showWheelDialog(Context mContext, ArrayList<String> info) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_goods, null);
        TextView cancelTV = (TextView) view.findViewById(R.id.cancel_text);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout goodsLayout = (LinearLayout) view.findViewById(R.id.goods_layout);
        if (info != null) {
            for (final String str : info) {
                View goodsView = LayoutInflater.from(mContext).inflate(R.layout.item_select_goods, null);
                final ImageView selectIV = (ImageView) goodsView.findViewById(R.id.select_image);
                TextView selectTV = (TextView) goodsView.findViewById(R.id.select_text);
                selectTV.setText(str);

                // Marks the row equal to the current goods so that a reopened dialog shows the
                // existing choice.
                if (goods.equals(str)) {
                    selectIV.setImageResource(R.drawable.base_select_press);
                } else {
                    selectIV.setImageResource(R.drawable.base_select_noraml);
                }
                // Selecting a row stores the name in goods, which submit requires to be non-empty,
                // and updates the label before the dialog closes.
                goodsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectIV.setImageResource(R.drawable.base_select_press);
                        goods = str;
                        dialog.dismiss();
                        mGoodsTV.setText(goods);
                        mGoodsTV.setTextColor(0xFF151515);
                    }
                });
                goodsLayout.addView(goodsView);
            }
        }

        TextView sureText = (TextView) view.findViewById(R.id.ok_text);
        // The confirm button stays wired but is hidden, leaving row taps and cancel as the only
        // ways to close the sheet.
        sureText.setVisibility(View.INVISIBLE);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mGoodsTV.setText(goods);
            }
        });


        view.setFitsSystemWindows(true);
        // Touches outside the sheet and the back key do not dismiss it; only cancel or a row tap
        // does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        //先得到Window对象,然后可以设置属性
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        //调整dialog背景大小
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

    }

    /**
     * 显示添加图片对话框
     */
    protected void showImageDialog() {
        // Bottom sheet offering photo sources; the album entry is hidden, so from here only the
        // camera path can be reached.
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_image, null);
        view.setFitsSystemWindows(true);
        TextView potoesText = (TextView) view.findViewById(R.id.upload_potoes);
        potoesText.setVisibility(View.GONE);
        TextView pictureText = (TextView) view.findViewById(R.id.upload_picture);
        TextView cancelText = (TextView) view.findViewById(R.id.upload_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        potoesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
                // 打开系统图库，所有存在的相册
                albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(albumIntent, REQUEST_CODE_PHOTOES);
            }
        });
        pictureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The camera starts only once the CAMERA permission is already granted; otherwise
                // the permission is requested and the user must tap again.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED) {
                    // 打开摄像头权限已经被授权
                    startCameraActivity();
                } else {
                    // 打开摄像头的权限还没有被授权
                    ActivityCompat.requestPermissions(SelfWeightActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
                }
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        // 先得到Window对象,然后可以设置属性
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // 调整dialog背景大小
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * 启动摄像头组建
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void startCameraActivity() {
        // On Q and later the photo goes into the app's own external pictures folder, which needs
        // no storage permission, and is shared with the camera app through the FileProvider
        // authority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File imageFilesDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            String filename = String.valueOf(new Date().getTime()) + ".jpg";
            File file = new File(imageFilesDir, filename);
            imageFile = file.getAbsolutePath();
            // 拍照片保存路径
            imageFileUri = FileProvider.getUriForFile(getApplicationContext(),
                    "com.prilaren.recycle.fileprovider", file);
        } else {
            // 文件夹路径
            File createDir = new File(Environment.getExternalStorageDirectory(), "recycle");
            // Older versions use a "recycle" folder at the root of shared storage; mkdir creates
            // only that one level.
            try {
                if (!createDir.exists()) {
                    // 如果文件夹只能创建一级，必须保证上级文件夹已经存在，不然创建不成功
                    createDir.mkdir();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String filename = String.valueOf(new Date().getTime()) + ".jpg";
            // 文件路径
            File file = new File(createDir, filename);
            // android 7.0上, 拍照片保存路径
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageFile = file.getAbsolutePath();
                // From N onward a plain file Uri cannot be handed to another app, so the
                // FileProvider Uri is used here too; before N, Uri.fromFile is enough.
                imageFileUri = FileProvider.getUriForFile(getApplicationContext(),
                        "com.prilaren.recycle.fileprovider", file);
            } else {
                imageFile = file.getAbsolutePath();
                // 拍照片保存路径
                imageFileUri = Uri.fromFile(file);
            }
        }
        // 打开摄像头
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the full image to imageFileUri and returns no
        // bitmap in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri); // 设置拍照发回保存的路径
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // resultCode is not checked. A picked image is accepted whenever data is present, and a
        // camera shot whenever the target file now exists, which also covers a cancelled capture
        // leaving no file.
        switch (requestCode) {
            case REQUEST_CODE_PHOTOES://相册负责返回数据
                // Without storage write permission the permission is requested, and the image just
                // picked is not attached.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // On Q and later the picked image is decoded through a file descriptor and
                        // re-saved as a JPEG at quality 50 under the app's pictures folder, so
                        // later steps work on a real file path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            try {
                                ParcelFileDescriptor photoParcelFileDescriptor = getContentResolver().openFileDescriptor(selectedImage,"r");
                                FileDescriptor fileDescriptor = photoParcelFileDescriptor.getFileDescriptor();
                                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                                photoParcelFileDescriptor.close();
                                if (bitmap == null) {
                                    EplusyunAppState.getInstance().showToast("图片读取失败");
                                    return;
                                }
                                File imageFilesDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                                String filename = String.valueOf(new Date().getTime()) + ".jpg";
                                //创建并实例化对象
                                File file = new File(imageFilesDir,filename);
                                FileOutputStream out = new FileOutputStream(file);
                                //把图片输出到指定的流
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                                out.close();
                                // The list entry and the thumbnail are added together so list
                                // order keeps matching the thumbnail order.
                                files.add(file.getAbsolutePath());
                                addImageView(file.getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Before Q the MediaStore DATA column gives the image's file path; if
                            // the query returns no cursor, no row or no DATA column, the Uri's own
                            // path is used instead.
                            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                            if (cursor != null) {
                                boolean hasRow = cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                String imgDecodableString = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : selectedImage.getPath();
                                cursor.close();
                                files.add(imgDecodableString);
                                addImageView(imgDecodableString);
                            } else {
                                String picturePath = selectedImage.getPath();
                                files.add(picturePath);
                                addImageView(picturePath);
                            }
                        }
                    }
                }
                break;
            case REQUEST_CODE_CAMERA:// 调用照相机返回图片文件
                // Uses the path remembered by startCameraActivity, since the result intent carries
                // no image.
                File file = new File(imageFile);
                if (file.exists()) {
                    addImageView(imageFileUri, imageFile);
                    files.add(imageFile);
                }
                break;
        }

    }

    /**
     * Shows a camera photo by its content Uri but registers the delete action against the file
     * path, which is the form stored in files. The add button is taken out first so the new
     * thumbnail goes in before it and the button stays last.
     */
    private void addImageView(Uri imageFileUri, String path) {
        mImageLayout.removeView(mAddIV);
        isAddImage = false;
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_image, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.main_image);

        // Loads a thumbnail at 0.1 of full size; the Uri is also stored as the view's tag when it
        // is not null.
        EplusyunAppState.getInstance().getGlide(imageFileUri, 0.1f, imageView);
        if (imageFileUri != null) {
            imageView.setTag(imageFileUri.toString());
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImageActivity.class);
                intent.putExtra("imageuri", files);
                // Opens the full-screen viewer on the whole photo list, positioned at this
                // thumbnail's index among mImageLayout's children.
                intent.putExtra("current", mImageLayout.indexOfChild(view));
                startActivity(intent);
            }
        });
        ImageView deteleImage = (ImageView) view.findViewById(R.id.delete_image);
        deteleImage.setVisibility(View.VISIBLE);
        deteleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageLayout.removeView(view);
                // After removal the add button is appended again if fewer than four children
                // remain and it is missing, then the path is dropped from files. remove deletes
                // only the first equal entry, so a path attached twice loses one copy.
                int index = mImageLayout.getChildCount();
                if (index == 4 && !isAddImage) {
                    isAddImage = true;
                }
                if (index < 4 && mImageLayout.indexOfChild(mAddIV) < 0) {
                    mImageLayout.addView(mAddIV);
                }
                files.remove(path);
            }
        });

        mImageLayout.addView(view);
        // Caps the layout at four children: with three photos the button is appended as the fourth
        // child, and after a fourth photo the count is already 4, so the button is left out.
        if (mImageLayout.getChildCount() < 4 && !isAddImage) {
            mImageLayout.addView(mAddIV);
            isAddImage = true;
        }
    }

    /**
     * Same thumbnail handling as the Uri variant, but the image is loaded and tagged by its file
     * path; used for gallery picks and photos restored from a draft.
     */
    private void addImageView(final String path) {
        mImageLayout.removeView(mAddIV);
        isAddImage = false;
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_image, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.main_image);
        EplusyunAppState.getInstance().getGlide(path, 0.1f, imageView);
        imageView.setTag(path);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImageActivity.class);
                intent.putExtra("imageuri", files);
                intent.putExtra("current", mImageLayout.indexOfChild(view));
                startActivity(intent);
            }
        });
        ImageView deteleImage = (ImageView) view.findViewById(R.id.delete_image);
        deteleImage.setVisibility(View.VISIBLE);
        deteleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageLayout.removeView(view);
                int index = mImageLayout.getChildCount();
                if (index == 4 && !isAddImage) {
                    isAddImage = true;
                }
                if (index < 4 && mImageLayout.indexOfChild(mAddIV) < 0) {
                    mImageLayout.addView(mAddIV);
                }
                files.remove(path);
            }
        });

        mImageLayout.addView(view);
        if (mImageLayout.getChildCount() < 4 && !isAddImage) {
            mImageLayout.addView(mAddIV);
            isAddImage = true;
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, but saveOrder still runs in this call because
        // finishing takes effect afterwards.
        super.onBackPressed();
        saveOrder();
    }

    /**
     * Writes the current form as a local draft, but only after a weigh button was pressed. It
     * updates the reopened record, keeping its id, or inserts a new one, then posts the same event
     * id that submitRequest posts when it deletes a draft.
     */
    private void saveOrder() {
        if (isClick) {
            String rough = mRoughTV.getText().toString();
            String tare = mTareTV.getText().toString();
            String remark = mRemarkTV.getText().toString();
            OrderBean bean = new OrderBean();
            bean.setDemandId(merchant);
            bean.setDemandName(merchantName);
            bean.setSupplierId(loginUser.getMerchantId());
            bean.setSupplierName(loginUser.getMerchantName());
            bean.setEquipment(equipment);
            bean.setGoods(goods);
            bean.setRemark(remark);
            bean.setRough(rough);
            bean.setTare(tare);
            bean.setWeight(weight);
            bean.setIsPurchase(false);
            bean.setRoughTime(roughTime);
            bean.setTareTime(tareTime);
            // Joins the paths with a trailing comma, e.g. "a.jpg,b.jpg,"; onCreate splits this
            // back into two entries.
            if (files != null) {
                StringBuffer str = new StringBuffer();
                for (String path : files) {
                    str.append(path).append(",");
                }
                bean.setFiles(str.toString());
            }

            if (orderBean != null) { //更新
                bean.setId(orderBean.getId());
                OrderDbUtil.getInstance().updateOrder(bean);
            } else { //保存
                OrderDbUtil.getInstance().saveOrder(bean);
            }
            MessageEvent event = new MessageEvent();
            event.setEventId(8);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // The back button saves before finishing, the same as the system back key.
                saveOrder();
                finish();
                break;
            case R.id.goods_layout:
                // The goods choices come from the goods_type string array resource.
                String[] goodsList = getResources().getStringArray(R.array.goods_type);
                ArrayList<String> lists = new ArrayList<>();
                for (int i = 0; i < goodsList.length; i++) {
                    lists.add(goodsList[i]);
                }
                showWheelDialog(mContext, lists);
                break;
            case R.id.rough_weight_button:
                // Both weigh buttons mark the form as touched and record the weighing type, "0"
                // for gross and "1" for tare, before calling getEquipmentWeight.
                isClick = true;
                type = "0";
                getEquipmentWeight();
                break;
            case R.id.tare_button:
                isClick = true;
                type = "1";
                getEquipmentWeight();
                break;
            case R.id.upload_image:
                showImageDialog();
                break;
            case R.id.submit_button:
                // Checks run in order and stop at the first failure with a toast: goods chosen,
                // isWeight, gross and tare filled, non-negative net weight, and merchant different
                // from the logged-in supplier.
                if (TextUtils.isEmpty(goods)) {
                    EplusyunAppState.getInstance().showToast("品类不能为空");
                    return;
                }
                if (!isWeight) {
                    EplusyunAppState.getInstance().showToast("毛重必须进行称重操作");
                    return;
                }
                if (TextUtils.isEmpty(mRoughTV.getText().toString())) {
                    EplusyunAppState.getInstance().showToast("毛重不能为空");
                    return;
                }
                if (TextUtils.isEmpty(mTareTV.getText().toString())) {
                    EplusyunAppState.getInstance().showToast("皮重不能为空");
                    return;
                }

                if (Double.parseDouble(weight) < 0) {
                    EplusyunAppState.getInstance().showToast("净重必须大于0");
                    return;
                }
                if (loginUser.getMerchantId().equals(merchant)){
                    EplusyunAppState.getInstance().showToast("采购商和供应商不能是同一个");
                    return;
                }
                // With photos, the order is sent from the upload callback; without photos it is
                // sent directly and fileId stays empty.
                if (files.size() > 0) {
                    startImageUpload();
                } else {
                    submitRequest();
                }

                break;
        }
    }

    /**
     * 压缩并上传图片，成功后提交销售单
     */
    private void startImageUpload() {
        // For each attached path that still exists, compresses a copy stamped with the location
        // address, then uploads the copies. A successful upload leads to submitRequest. Missing
        // files are skipped.
        ArrayList<String> list = new ArrayList<>();
        List<File> file = new ArrayList<>();
        for (String path : files) {
            File file1 = new File(path);
            if (file1.exists()) {
                // Prefixes a 17-character timestamp and "_". Names over 30 characters are cut to
                // 30 and the extension is re-appended: a 35-character "<stamp>_1234567890123.jpg"
                // becomes its first 30 characters plus ".jpg".
                String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + "_" + file1.getName();
                if (fileName.length() > 30) {
                    String exitFileStr = fileName.substring(fileName.lastIndexOf("."));
                    fileName = fileName.substring(0, 30) + exitFileStr;
                }
                Log.i("weighlog", "filename:" + fileName);
                // Compressed copies go to the app's pictures folder on Q and later, and to the
                // shared "recycle" folder before that, the same places startCameraActivity uses.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String filePath = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + fileName;

                    File imageFile = Utils.compressImage(file1.getAbsolutePath(), filePath, 50, location != null ? location.getAddress() : "",mContext);
                    list.add(imageFile.getPath());
                    file.add(imageFile);
                } else {
                    String filePath = Environment.getExternalStorageDirectory() + File.separator + "recycle";
                    filePath = filePath + File.separator + fileName;
                    File imageFile = Utils.compressImage(file1.getAbsolutePath(), filePath, 50, location != null ? location.getAddress() : "", mContext);
                    list.add(imageFile.getPath());
                    file.add(imageFile);
                }
            }
        }
        // Disabled while the upload runs to stop a second submit; it is re-enabled on an empty
        // result or an error, while success leads to finish.
        mSubmitBtn.setEnabled(false);
        UploadImageRequest request = new UploadImageRequest(list, new HttpOnNextListener<List<UploadResulte>>() {
            @Override
            public void onNext(List<UploadResulte> fileIds) {
                if (fileIds != null && fileIds.size() > 0) {
                    // The order carries the id of the first entry in the upload reply.
                    fileId = fileIds.get(0).getFileId();
                    submitRequest();
                } else {
                    mSubmitBtn.setEnabled(true);
                    EplusyunAppState.getInstance().showToast("图片上传失败");
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mSubmitBtn.setEnabled(true);
            }
        },this);
        httpManager.doHttpDeal(request);
    }

    /**
     * Sends the order with the raw gross and tare texts and the computed weight. On a non-null
     * reply it deletes the draft this screen was opened from, notifies subscribers, opens
     * SellOrderActivity and closes this screen.
     */
    private void submitRequest() {
        String rough = mRoughTV.getText().toString();
        String tare = mTareTV.getText().toString();
        String remark = mRemarkTV.getText().toString();
        AddSellOrderRequest getSellOrderRequest = new AddSellOrderRequest(merchant, goods, rough, tare, weight, remark, fileId,roughTime,tareTime, new HttpOnNextListener() {
            @Override
            public void onNext(Object result) {
                if (result != null) {
                    EplusyunAppState.getInstance().showToast("销售单提交成功");
                    if (orderBean != null) {
                        OrderDbUtil.getInstance().deleteOrder(orderBean);
                        MessageEvent event = new MessageEvent();
                        event.setEventId(8);
                        EventBus.getDefault().post(event);
                    }
                    startActivity(new Intent(mContext, SellOrderActivity.class));
                    finish();
                }
            }
        },this);
        httpManager.doHttpDeal(getSellOrderRequest);
    }

    private void getEquipmentWeight(){
        if (TextUtils.isEmpty(equipment)){
            EplusyunAppState.getInstance().showToast("当前设备不存在");
            return;
        }
        final String weighType = type;
        GetEquipmentWeightRequest weightRequest = new GetEquipmentWeightRequest(equipment,
                "","","",type,null,new HttpOnNextListener<EquipmentWeight>() {
            @Override
            public void onNext(EquipmentWeight body) {
                // The reading fills gross or tare as type says, with its time for the draft and
                // the order.
                if (body != null) {
                    if ("0".equals(weighType)) {
                        mRoughTV.setText(body.getWeight());
                        roughTime = dateFormat.format(new Date());
                    } else {
                        mTareTV.setText(body.getWeight());
                        tareTime = dateFormat.format(new Date());
                    }
                    isWeight = true;
                }
            }
        },this);
        httpManager.doHttpDeal(weightRequest);
    }

    /**
     * Stops and releases the location client started in onCreate, then runs the base cleanup.
     */
    @Override
    protected void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Keeps the fix for startImageUpload. When the fix has no address, reverse geocoding runs
        // asynchronously and writes the formatted address and its parts back into the same stored
        // object.
        if (location != null) {
            this.location = location;
            if (TextUtils.isEmpty(this.location.getAddress())) {
                GeocodeSearch search = new GeocodeSearch(mContext);
                LatLonPoint latLonPoint = new LatLonPoint(this.location.getLatitude(), this.location.getLongitude());
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500f, "autonavi");
                search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult mRegeocodeResult, int rCode) {
                        // The geocoding reply updates the object already stored in location, so a
                        // later upload reads the filled-in address; if no address comes back, the
                        // fix is left unchanged.
                        RegeocodeAddress regeocodeAddress = mRegeocodeResult == null ? null : mRegeocodeResult.getRegeocodeAddress();
                        if (regeocodeAddress != null) {
                            String address = regeocodeAddress.getFormatAddress();
                            SelfWeightActivity.this.location.setAddress(address);
                            SelfWeightActivity.this.location.setProvince(regeocodeAddress.getProvince());
                            SelfWeightActivity.this.location.setCity(regeocodeAddress.getCity());
                            SelfWeightActivity.this.location.setDistrict(regeocodeAddress.getDistrict());
                            SelfWeightActivity.this.location.setStreet(regeocodeAddress.getStreetNumber().getStreet());
                        }
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                    }
                });
                search.getFromLocationAsyn(query);
            }
        }
    }
}
