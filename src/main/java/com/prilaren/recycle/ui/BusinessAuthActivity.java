/*
 * Collects a merchant's certification details (merchant type, name, region, street number, contact
 * person, phone, recycle categories, business scope, license and shop photos) and passes them as a
 * new BusinessAuthBean to BusinessAuthConfirmActivity. onCreate reads the merchant type from the
 * intent and the cached UserInfo. For any approval status other than "-1" it loads the previous
 * submission through startRequest and fills the form, and statuses "0" and "1" make the form
 * read-only. Photos arrive in onActivityResult from the camera (request 0) or the gallery (request
 * 1), and the slot they fill is chosen by imageType and mCurrentIV, which onClick sets first. The
 * region comes back from BusinessAuthLocationActivity (request 3), and an OK result from the
 * confirm screen (request 2) finishes this activity.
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
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.BusinessAuthBean;
import com.prilaren.recycle.bean.ProvinceBean;
import com.prilaren.recycle.bean.UploadResulte;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryBusinessAuthRequest;
import com.prilaren.recycle.request.UploadImageRequest;
import com.prilaren.recycle.utils.ChineseCharFilter;
import com.prilaren.recycle.utils.EditValueFilter;
import com.prilaren.recycle.utils.SPUtils;
import com.prilaren.recycle.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BusinessAuthActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mProvinceLayout;
    private TextView mProvinceTV;
    private ImageView mLicenseIV;
    private ImageView mShopIV;
    private EditText mNameTV;
    private EditText mAddressTV;
    private EditText mPersonTV;
    private EditText mPhoneTV;
    private TextView mGoodsTV;
    private EditText mScopeTV;
    private TextView mAuthBtn;
    /**
     * Province level of the three-level region picker. options2Items and options3Items are built
     * in parseData in the same index order, so index i in each list always refers to the same
     * province.
     */
    private List<ProvinceBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private String province = "";
    private String city = "";
    private String area = "";
    /**
     * May be null when the intent carries no "type" extra. startRequest then fills it from the
     * server record.
     */
    private String type = "";//1：处理企业；2：打包厂，3：回收站
    private String goods = "";
    /**
     * Category names the user has ticked. showWheelDialog toggles entries here, and its OK button
     * joins them with commas into goods.
     */
    private List<String> goodList = new ArrayList<>();
    /**
     * Set by startCameraActivity before the camera is launched, because the camera writes into
     * this location and returns no path. onActivityResult reads imageFile for request 0.
     */
    protected Uri imageFileUri = null;
    protected String imageFile = "";
    private TextView mTitleTV;
    /**
     * ImageView that shows the next picked photo. onClick sets it together with imageType, and
     * addImageView uses it to decide which stored file id to clear.
     */
    private ImageView mCurrentIV;
    private int imageType= 0;//0:营业执照；1：门店照
    /**
     * Local file path of a newly picked photo that has not been uploaded yet. It is null or empty
     * when there is no new photo, and the upload callbacks set it back to null once the server
     * returns a file id.
     */
    private String licenseFiles;
    private String shopFiles;
    /**
     * Record returned by startRequest. It stays null until that response arrives, and
     * startAuthRequest and onClick read its image URLs and ids.
     */
    private BusinessAuthBean authBean;
    private LinearLayout mGoodsLayout;
    /**
     * Server file id of the photo already on record, or of a freshly uploaded one. addImageView
     * sets it to "" when a new photo replaces the slot, so startAuthRequest only reuses the stored
     * image while this is non-empty.
     */
    private String licenseFile;
    private String shopFile;
    /**
     * A value of 0 means no position is known yet. onClick only passes coordinates to the location
     * screen when lat is not 0.
     */
    private double lat=0;
    private double lng=0;
    /**
     * Cached login user read from SPUtils under "userInfo". Its approval status decides throughout
     * the class whether the form is editable.
     */
    private UserInfo loginUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_auth);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The type from the intent sets the title first. startRequest only overrides it when this
        // is empty.
        type=getIntent().getStringExtra("type");
        loginUser = SPUtils.getObject(mContext, "userInfo",UserInfo.class);
        mTitleTV = findViewById(R.id.title_text);
        if("1".equals(type)){
            mTitleTV.setText("处理企业");
        }else if("2".equals(type)){
            mTitleTV.setText("打包厂");
        }else if("3".equals(type)){
            mTitleTV.setText("回收站");
        }
        mProvinceLayout = findViewById(R.id.auth_province_layout);
        mProvinceLayout.setOnClickListener(this);
        mProvinceTV = findViewById(R.id.auth_province_text);
        mLicenseIV = findViewById(R.id.auth_license);
        mLicenseIV.setOnClickListener(this);
        mShopIV = findViewById(R.id.auth_shop);
        mShopIV.setOnClickListener(this);
        mNameTV = findViewById(R.id.auth_name);
        mAddressTV = findViewById(R.id.auth_address);
        mPersonTV = findViewById(R.id.auth_person);
        mPhoneTV = findViewById(R.id.auth_phone);
        mGoodsTV = findViewById(R.id.auth_goods);
        mScopeTV = findViewById(R.id.auth_scope);
        mAuthBtn = findViewById(R.id.auth_button);
        mAuthBtn.setOnClickListener(this);
        mGoodsLayout = findViewById(R.id.goods_layout);
        mGoodsLayout.setOnClickListener(this);
        //获取省市区
        parseData();
        //企业认证状态：-1未提交，2未通过，0、1时不可修改
        if(!"-1".equals(loginUser.getApproveStatus())){
            startRequest();
            // Every status that has a prior submission loads it, but only status "2" keeps the
            // submit button. Any other non "-1" status hides the button.
            if(!"2".equals(loginUser.getApproveStatus())){
                mAuthBtn.setVisibility(View.GONE);
            }
        }else{
            // On a fresh form, input filters are added. The name uses EditValueFilter over ASCII
            // letters and digits with 20 chars max, the street address uses the same set plus some
            // punctuation with 30 chars max, and the contact person uses ChineseCharFilter with 10
            // chars max. startRequest reapplies the same filters for editable statuses.
            mNameTV.setFilters(new InputFilter[]{new EditValueFilter("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"),new InputFilter.LengthFilter(20)});
            mAddressTV.setFilters(new InputFilter[]{new EditValueFilter("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-/#()（）"),new InputFilter.LengthFilter(30)});
            mPersonTV.setFilters(new InputFilter[]{new ChineseCharFilter(),new InputFilter.LengthFilter(10)});
        }
    }

    /**
     *  查询审核信息
     */
    private void startRequest() {
        // Sends the query through httpManager. Everything below runs later, in onNext, after the
        // response arrives; a null body leaves the form untouched.
        QueryBusinessAuthRequest mRequest = new QueryBusinessAuthRequest(new HttpOnNextListener<BusinessAuthBean>() {
            @Override
            public void onNext(BusinessAuthBean authBeanTemp) {
                if (authBeanTemp!=null){
                    authBean = authBeanTemp;
                    // The type passed in the intent wins, and the server's merchant type is used
                    // only when the intent gave none.
                    if(TextUtils.isEmpty(type)){
                        type =authBeanTemp.getMerchantType();
                        if("1".equals(type)){
                            mTitleTV.setText("处理企业");
                        }else if("2".equals(type)){
                            mTitleTV.setText("打包厂");
                        }else if("3".equals(type)){
                            mTitleTV.setText("回收站");
                        }
                    }
                    mNameTV.setText(authBeanTemp.getMerchantName());
                    // Copied into the fields so that resubmitting without opening the location
                    // picker or the category dialog keeps the stored values.
                    province = authBeanTemp.getProvince();
                    city = authBeanTemp.getCity();
                    area = authBeanTemp.getArea();
                    goods = authBeanTemp.getRecycleCategory();
                    // Stored file ids let an unchanged photo be reused at submit time.
                    // addImageView clears them when a photo is replaced.
                    licenseFile = authBeanTemp.getBusinessLicense();
                    shopFile = authBeanTemp.getShopPhoto();
                    lat = authBeanTemp.getLat();
                    lng = authBeanTemp.getLng();
                    String detailAddress = authBeanTemp.getDetailAddress();
                    //详细地址中带空格
                    if(detailAddress.contains(" ")){
                        String[] split = detailAddress.split(" ");
                        mProvinceTV.setText(split[0]);
                        mProvinceTV.setTextColor(0xFF151515);
                        mAddressTV.setText(split[1]);
                        //详细地址中带分号
                    }else if(detailAddress.contains(";")){
                        String[] split = detailAddress.split(";");
                        mProvinceTV.setText(split[0]);
                        mProvinceTV.setTextColor(0xFF151515);
                        mAddressTV.setText(split[1]);
                    } else{
                        // With no separator, the whole text follows the concatenated province,
                        // city and area in the region line, and the street field is cleared.
                        mProvinceTV.setText(province+city+area+detailAddress);
                        mProvinceTV.setTextColor(0xFF151515);
                        mAddressTV.setText("");
                    }
                    mPersonTV.setText(authBeanTemp.getContact());
                    mPhoneTV.setText(authBeanTemp.getContactNumber());
                    // The server returns a relative image path, which is appended to a fixed base
                    // URL before loading. An empty path shows the error drawable instead.
                    if(!TextUtils.isEmpty(authBeanTemp.getBusinessLicenseUrl())){
                        EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL+authBeanTemp.getBusinessLicenseUrl(),mLicenseIV);
                    }else{
                        mLicenseIV.setImageResource(R.drawable.base_error_image);
                    }
                    if(!TextUtils.isEmpty(authBeanTemp.getShopPhotoUrl())){
                        EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL+authBeanTemp.getShopPhotoUrl(),mShopIV);
                    }else{
                        mShopIV.setImageResource(R.drawable.base_error_image);
                    }
                    mGoodsTV.setText(authBeanTemp.getRecycleCategory());
                    mScopeTV.setText(authBeanTemp.getBusinessScope());
                    // Statuses "0" and "1" disable the text fields. The region and category rows
                    // are blocked in onClick instead, because they are layouts rather than
                    // EditTexts.
                    if("1".equals(loginUser.getApproveStatus())||"0".equals(loginUser.getApproveStatus())){
                        mNameTV.setEnabled(false);
                        mAddressTV.setEnabled(false);
                        mPersonTV.setEnabled(false);
                        mPhoneTV.setEnabled(false);
                        mScopeTV.setEnabled(false);
                        mScopeTV.setHint("");
                    }else{
                        mNameTV.setFilters(new InputFilter[]{new EditValueFilter("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"),new InputFilter.LengthFilter(20)});
                        mAddressTV.setFilters(new InputFilter[]{new EditValueFilter("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-/#()（）"),new InputFilter.LengthFilter(30)});
                        mPersonTV.setFilters(new InputFilter[]{new ChineseCharFilter(),new InputFilter.LengthFilter(10)});
                    }
                }
            }
        }, BusinessAuthActivity.this);
        httpManager.doHttpDeal(mRequest);
    }

    /**
     * Reads the "province.json" asset through Utils.getJson and parses it with Gson into
     * ProvinceBean objects, each holding a city list that in turn holds area names. The loops
     * flatten this into the parallel lists the picker needs, so options2Items[i] holds the city
     * names of province i and options3Items[i][j] holds the areas of city j.
     */
    private void parseData() {
        String json = Utils.getJson(BusinessAuthActivity.this, "province.json");
        Gson gson = new Gson();
        List<ProvinceBean> provinceBeans = gson.fromJson(json, new TypeToken<List<ProvinceBean>>() {
        }.getType());
        options1Items = provinceBeans;
        for (int i = 0; i < provinceBeans.size(); i++) {
            ArrayList<String> options2ItemsP = new ArrayList<>();
            ArrayList<ArrayList<String>> options3ItemsP = new ArrayList<>();
            for (int j = 0; j < provinceBeans.get(i).city.size(); j++) {
                options2ItemsP.add(provinceBeans.get(i).city.get(j).name);
                ArrayList<String> options3ItemsC = new ArrayList<>();
                // A city with a null or empty area list gets a single "" entry. This keeps the
                // third wheel populated and options3Items.get(i).get(j).get(0) valid, and choosing
                // it sets area to "".
                if (provinceBeans.get(i).city.get(j).area == null || provinceBeans.get(i).city.get(j).area.size() == 0) {
                    options3ItemsC.add("");
                } else {
                    options3ItemsC.addAll(provinceBeans.get(i).city.get(j).area);
                }
                options3ItemsP.add(options3ItemsC);
            }
            options2Items.add(options2ItemsP);
            options3Items.add(options3ItemsP);
        }
    }

    /**
     * Builds a three-level region picker over the lists from parseData. Confirming it overwrites
     * province, city and area and shows them joined in the region line.
     */
    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                province = options1Items.get(options1).name;
                // The picker returns indexes, which are resolved through the parallel lists. For
                // example options1=0 and options2=2 pick options2Items.get(0).get(2), the third
                // city of the first province.
                city = options2Items.get(options1).get(options2);
                area = options3Items.get(options1).get(options2).get(options3);
                String address = province + city + area ;
                mProvinceTV.setText(address);
                mProvinceTV.setTextColor(0xFF151515);
            }
        })
                .setTitleText("地区选择")
                .setDividerColor(0xFFD7D7D7)
                .setTextColorCenter(0xFF151515)//设置选中项文字颜色
                .setSubCalSize(13)
                .setTextColorOut(0xFF999999)
                .setCancelColor(0xFF999999)
                .setSubmitColor(0xFF4E7AD3)
                .setContentTextSize(16)
                .build();

        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * Shows a bottom dialog with one toggle row per category in pickers. goodList lives on the
     * activity, so choices survive between openings and rows already ticked start checked.
     */
    private void showWheelDialog(Context mContext, final ArrayList<String> pickers) {
        Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_goods, null);
        TextView cancelText = view.findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout goodsLayout = view.findViewById(R.id.goods_layout);
        if (pickers != null) {
            for (String value : pickers) {
                View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_select_goods, null);
                ImageView imageView = inflate.findViewById(R.id.select_image);
                TextView textView = inflate.findViewById(R.id.select_text);
                textView.setText(value);
                // The row's icon starts from whether the value is already in goodList.
                if(goodList.contains(value)){
                    imageView.setImageResource(R.drawable.base_select_press);
                }else{
                    imageView.setImageResource(R.drawable.base_select_noraml);
                }
                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips both the icon and the membership in goodList at once.
                        // Cancel only dismisses, so toggles made before cancelling stay in
                        // goodList but are not copied into goods.
                        if(goodList.contains(value)){
                            imageView.setImageResource(R.drawable.base_select_noraml);
                            goodList.remove(value);
                        }else{
                            imageView.setImageResource(R.drawable.base_select_press);
                            goodList.add(value);
                        }
                    }
                });
                goodsLayout.addView(inflate);
            }
        }
        TextView determineText = view.findViewById(R.id.ok_text);
        determineText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // goods is rebuilt from scratch with commas only between items. For example
                // ["a","b"] becomes "a,b", and an empty list leaves "", which startAuthRequest
                // rejects.
                goods="";
                if(goodList.size()>0){
                    for(int i=0;i<goodList.size();i++){
                        String value = goodList.get(i);
                        if(i==goodList.size()-1){
                            goods=goods+value;
                        }else{
                            goods=goods+value+",";
                        }
                    }
                }
                mGoodsTV.setText(goods);
            }
        });
        view.setFitsSystemWindows(true);
        // The dialog cannot be dismissed by back or by an outside tap, so only the cancel and OK
        // rows close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Bottom dialog offering a gallery pick (request 1) or a camera shot (request 0). The slot
     * being filled must already be set in mCurrentIV and imageType by onClick.
     */
    protected void showImageDialog(){
        Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_image, null);
        inflate.setFitsSystemWindows(true);
        TextView potoesText = inflate.findViewById(R.id.upload_potoes);
        TextView pictureText = inflate.findViewById(R.id.upload_picture);
        TextView cancelText = inflate.findViewById(R.id.upload_cancel);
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
                // ACTION_PICK over external images returns the chosen content URI in
                // onActivityResult as data.getData().
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
            }
        });
        pictureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Without camera permission, the permission is requested with code 0, and
                // onRequestPermissionsResult starts the camera once it is granted.
                int hasCameraPermission = ActivityCompat.checkSelfPermission(
                        getApplicationContext(), Manifest.permission.CAMERA);
                if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {

                    startCameraActivity();

                } else {
                    ActivityCompat.requestPermissions(BusinessAuthActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
                }
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(inflate);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0, the camera permission, leads to any action here.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraActivity();
            }
        }
    }

    /**
     * Picks a new output file named by the current millisecond time and stores both its path and
     * URI before launching the camera with request 0. The camera only writes to EXTRA_OUTPUT, so
     * onActivityResult relies on imageFile to find the result.
     */
    private void startCameraActivity() {
        // From Q on, the file goes in the app's own external pictures directory. Older versions
        // use a "recycle" folder on shared external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File outputImage = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
            imageFile = outputImage.getAbsolutePath();
            imageFileUri = FileProvider.getUriForFile(getApplicationContext(), "com.prilaren.recycle.fileprovider", outputImage);
        } else {
            File directory = new File(Environment.getExternalStorageDirectory(),"recycle");
            try {
                if (!directory.exists()) {
                    directory.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            File outputImage = new File(directory, System.currentTimeMillis() + ".jpg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageFile = outputImage.getAbsolutePath();
                imageFileUri = FileProvider.getUriForFile(getApplicationContext(), "com.prilaren.recycle.fileprovider", outputImage);
            } else {
                imageFile = outputImage.getAbsolutePath();
                imageFileUri = Uri.fromFile(outputImage);
            }
        }
        Intent intentBc = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentBc.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        startActivityForResult(intentBc, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        //本地相机
        if (requestCode == 0) {
            // Success is judged by whether the output file exists, not by resultCode. A cancelled
            // capture normally leaves no file, and then nothing changes.
            File file = new File(imageFile);
            if(file.exists()){
                addImageView(imageFile);
                if(imageType==0){
                    licenseFiles = imageFile;
                } else{
                    shopFiles = imageFile;
                }
            }
            //相册
        } else if (requestCode == 1) {
            // Backing out of the gallery returns no data, so nothing changes.
            if(data==null){
                return;
            }
            // Without write permission, the permission is requested with code 1 and this pick is
            // dropped; the user has to choose the image again.
            if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            }else{
                Uri uri = data.getData();
                // From Q on, the image is decoded through a file descriptor and re-encoded as JPEG
                // at quality 50 into the app pictures folder. This gives the upload code a real
                // file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    try {
                        ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
                        Bitmap bm = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                        pfd.close();
                        if (bm == null) {
                            EplusyunAppState.getInstance().showToast("图片读取失败");
                            return;
                        }
                        File outputImage = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
                        FileOutputStream fos=new FileOutputStream(outputImage);
                        bm.compress(Bitmap.CompressFormat.JPEG,50,fos);
                        fos.close();
                        if(imageType==0){
                            licenseFiles = outputImage.getAbsolutePath();
                        } else{
                            shopFiles = outputImage.getAbsolutePath();
                        }
                        addImageView(outputImage.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else {
                    // Below Q, the content URI is resolved to a file path through the DATA column.
                    // If the query returns no cursor, no row or no DATA column, the URI's own path
                    // is used instead.
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor actualImageCursor = getContentResolver().query(uri, proj, null, null, null);
                    if (actualImageCursor != null) {
                        boolean hasRow = actualImageCursor.moveToFirst();
                        int columnIndex = actualImageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        String img_path = hasRow && columnIndex >= 0 ? actualImageCursor.getString(columnIndex) : uri.getPath();
                        actualImageCursor.close();
                        if(imageType==0){
                            licenseFiles = img_path;
                        } else{
                            shopFiles = img_path;
                        }
                        addImageView(img_path);
                    } else {
                        String img_path = uri.getPath();
                        if(imageType==0){
                            licenseFiles = img_path;
                        } else{
                            shopFiles = img_path;
                        }
                        addImageView(img_path);
                    }
                }
            }
        }else if(requestCode ==2&&resultCode ==RESULT_OK){
            finish();
        }else if(requestCode ==3 && resultCode ==RESULT_OK){
            // The location screen returns an AMapLocation under "location". Its province, city,
            // district, full address and coordinates replace the current region values.
            AMapLocation location = data.getParcelableExtra("location");
            if(location !=null){
                String provinceTemp = location.getProvince();
                province = provinceTemp;
                String cityTemp = location.getCity();
                city = cityTemp;
                String districtTemp = location.getDistrict();
                area = districtTemp;
                String addressTemp = location.getAddress();
                String address = addressTemp;
                mProvinceTV.setText(address);
                mProvinceTV.setTextColor(0xFF151515);
                lat = location.getLatitude();
                lng = location.getLongitude();
            }
        }
    }

    /**
     * Shows the new photo in the slot chosen by onClick. It then clears that slot's stored file id
     * so startAuthRequest no longer substitutes the old server image. If no slot has been chosen,
     * it does nothing.
     */
    private void addImageView(String tempPath) {
        if(mCurrentIV!=null){
            EplusyunAppState.getInstance().getGlide(tempPath,0.1f,mCurrentIV);
            if(mCurrentIV==mShopIV){
                shopFile="";
            }else if(mCurrentIV==mLicenseIV){
                licenseFile="";
            }
        }
    }

    /**
     * Starts the upload chain. The license goes first and continues to the shop photo; if there is
     * only a shop photo, that upload starts directly.
     */
    private void startImageUpload(){
        if(!TextUtils.isEmpty(licenseFiles)){
            startLicenseUpload();
        }else if(!TextUtils.isEmpty(shopFiles)){
            startShopUpload();
        }
    }
    /**
     * Uploads a compressed copy of licenseFiles. A missing file ends the chain without any
     * message.
     */
    private void startLicenseUpload(){
        ArrayList<String> path = new ArrayList<>();
        File file = new File(licenseFiles);
        if (file.exists()) {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");//设置日期格式
            // The upload name is a 17-digit time stamp, then "_", then the original name. Above 30
            // chars it keeps the first 30 chars and appends the extension again. For example
            // 17+1+17 = 35 chars for a name such as "1234567890123.jpg" becomes 30 chars plus
            // ".jpg", which is 34 chars.
            String filename=df.format(new Date())+"_"+file.getName();
            if(filename.length()>30){
                String tempSuffix = filename.substring(filename.lastIndexOf("."));
                String tempPrefix = filename.substring(0,30);
                filename = tempPrefix+tempSuffix;
            }
            Log.i("BusinessAuth","filename:"+filename);
            // The destination folder follows the same Q split as startCameraActivity. The file
            // that Utils.compressImage returns is the only path sent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                String path2 = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()+ File.separator+filename;
                File compressImage = Utils.compressImage(file.getAbsolutePath(), path2, 50,"",mContext);
                path.add(compressImage.getPath());
            }else {
                String tempPath = Environment.getExternalStorageDirectory()+File.separator+"recycle";
                File f = new File(tempPath);
                if (!f.exists()) {
                    f.mkdirs();
                }
                String path2 =tempPath + File.separator + filename;
                File compressImage = Utils.compressImage(file.getAbsolutePath(), path2, 50,"",mContext);
                path.add(compressImage.getPath());
            }
            UploadImageRequest mUploadImageRequest = new UploadImageRequest(path, new HttpOnNextListener<List<UploadResulte>>() {
                @Override
                public void onNext(List<UploadResulte> value) {
                    // Only the first result's file id is kept. licenseFiles is cleared so the
                    // photo is not sent again, and the chain continues to the shop photo or to the
                    // submit step. An empty result shows a toast and stops the chain.
                    if(value!=null&&value.size()>0){
                        licenseFile = value.get(0).getFileId();
                        licenseFiles = null;
                        if(!TextUtils.isEmpty(shopFiles)){
                            startShopUpload();
                        }else{
                            startAuthRequest();
                        }
                    }else{
                        EplusyunAppState.getInstance().showToast("图片上传失败");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            }, this);
            httpManager.doHttpDeal(mUploadImageRequest);
        }
    }
    /**
     * Same steps as startLicenseUpload, but for the shop photo. This is always the last upload, so
     * success goes straight to startAuthRequest.
     */
    private void startShopUpload(){
        ArrayList<String> path = new ArrayList<>();
        File file = new File(shopFiles);
        if (file.exists()) {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");//设置日期格式
            String filename=df.format(new Date())+"_"+file.getName();
            if(filename.length()>30){
                String tempSuffix = filename.substring(filename.lastIndexOf("."));
                String tempPrefix = filename.substring(0,30);
                filename = tempPrefix+tempSuffix;
            }
            Log.i("BusinessAuth","filename:"+filename);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                String path2 = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()+ File.separator+filename;
                File compressImage = Utils.compressImage(file.getAbsolutePath(), path2, 50,"",mContext);
                path.add(compressImage.getPath());
            }else {
                String tempPath = Environment.getExternalStorageDirectory()+File.separator+"recycle";
                File f = new File(tempPath);
                if (!f.exists()) {
                    f.mkdirs();
                }
                String path2 =tempPath + File.separator + filename;
                File compressImage = Utils.compressImage(file.getAbsolutePath(), path2, 50,"",mContext);
                path.add(compressImage.getPath());
            }
            UploadImageRequest mUploadImageRequest = new UploadImageRequest(path, new HttpOnNextListener<List<UploadResulte>>() {
                @Override
                public void onNext(List<UploadResulte> value) {
                    if(value!=null&&value.size()>0){
                        // The shop photo's new file id replaces shopFile, and shopFiles is cleared
                        // before the submit step.
                        shopFile = value.get(0).getFileId();
                        shopFiles = null;
                        startAuthRequest();
                    }else{
                        EplusyunAppState.getInstance().showToast("图片上传失败");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            }, this);
            httpManager.doHttpDeal(mUploadImageRequest);
        }
    }
    /**
     * Checks the fields in form order, and the first failure shows a toast and returns. It then
     * builds a new BusinessAuthBean and opens the confirm screen with request 2.
     */
    private void startAuthRequest(){
        String name = mNameTV.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            EplusyunAppState.getInstance().showToast("请输入您要认证的企业名称");
            return;
        }
        // Only province is checked for the region. City and area may still be empty, for example
        // after choosing a city with no areas.
        if(TextUtils.isEmpty(province)){
            EplusyunAppState.getInstance().showToast("请选择企业所在地址");
            return;
        }
        String address = mAddressTV.getText().toString().trim();
        if(TextUtils.isEmpty(address)){
            EplusyunAppState.getInstance().showToast("请输入门牌号");
            return;
        }
        String person = mPersonTV.getText().toString().trim();
        if(TextUtils.isEmpty(person)){
            EplusyunAppState.getInstance().showToast("请输入企业联系人");
            return;
        }
        String phone = mPhoneTV.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            EplusyunAppState.getInstance().showToast("请输入企业联系方式");
            return;
        }
        // Only the length and the first character are checked, so the number must be 11 characters
        // starting with "1". Non-digit characters are not tested here.
        if(phone.length()!=11||!phone.startsWith("1")){
            EplusyunAppState.getInstance().showToast("联系方式格式不正确");
            return;
        }
        if(TextUtils.isEmpty(goods)){
            EplusyunAppState.getInstance().showToast("请选择企业回收品类");
            return;
        }
        // The business scope is the one optional field and may be submitted empty.
        String scope = mScopeTV.getText().toString().trim();
        BusinessAuthBean authBeanTemp = new BusinessAuthBean();
        authBeanTemp.setArea(area);
        //企业营业执照地址
        authBeanTemp.setBusinessLicenseUrl(licenseFiles);
        authBeanTemp.setBusinessScope(scope);
        authBeanTemp.setCity(city);
        authBeanTemp.setContact(person);
        authBeanTemp.setContactNumber(phone);
        // The region line is sent exactly as shown, while the street field goes separately into
        // number.
        authBeanTemp.setDetailAddress(mProvinceTV.getText().toString());
        authBeanTemp.setMerchantName(name);
        authBeanTemp.setMerchantType(type);
        authBeanTemp.setProvince(province);
        //企业门店照片
        authBeanTemp.setShopPhotoUrl(shopFiles);
        authBeanTemp.setRecycleCategory(goods);
        authBeanTemp.setNumber(address);
        authBeanTemp.setLat(lat);
        authBeanTemp.setLng(lng);
        // While the stored license id is still set, meaning no new photo was picked, the URL and
        // id are taken from authBean, with the base URL in front of the relative path. This
        // depends on startRequest having filled authBean.
        if(!TextUtils.isEmpty(licenseFile)){
            authBeanTemp.setBusinessLicenseUrl(BuildConfig.FILE_DOWNLOAD_URL+authBean.getBusinessLicenseUrl());
            authBeanTemp.setBusinessLicense(authBean.getBusinessLicense());
        }
        if(!TextUtils.isEmpty(shopFile)){
            authBeanTemp.setShopPhotoUrl(BuildConfig.FILE_DOWNLOAD_URL+authBean.getShopPhotoUrl());
            authBeanTemp.setShopPhoto(authBean.getShopPhoto());
        }
        Intent intent = new Intent(mContext, BusinessAuthConfirmActivity.class);
        intent.putExtra("authBean",authBeanTemp);
        // Request 2, so an OK result from the confirm screen finishes this activity in
        // onActivityResult.
        startActivityForResult(intent,2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_license:
                // For statuses "0" and "1" the photo can only be viewed: the stored relative URL
                // is opened in ImageActivity. Otherwise the tap selects this slot and offers a new
                // photo.
                if("1".equals(loginUser.getApproveStatus())||"0".equals(loginUser.getApproveStatus())){
                    if(!TextUtils.isEmpty(authBean.getBusinessLicenseUrl())){
                        ArrayList<String> imageList = new ArrayList<>();
                        imageList.add(authBean.getBusinessLicenseUrl());
                        Intent imageIntent = new Intent(mContext, ImageActivity.class);
                        imageIntent.putExtra("imageuri",imageList);
                        startActivity(imageIntent);
                    }
                }else{
                    mCurrentIV = mLicenseIV;
                    imageType =0;
                    showImageDialog();
                }
                break;
            case R.id.auth_shop:
                if("1".equals(loginUser.getApproveStatus())||"0".equals(loginUser.getApproveStatus())){
                    if(!TextUtils.isEmpty(authBean.getShopPhotoUrl())){
                        ArrayList<String> imageList = new ArrayList<>();
                        imageList.add(authBean.getShopPhotoUrl());
                        Intent imageIntent = new Intent(mContext, ImageActivity.class);
                        imageIntent.putExtra("imageuri",imageList);
                        startActivity(imageIntent);
                    }
                }else{
                    // Slot selection must happen before the dialog opens, because onActivityResult
                    // and addImageView read imageType and mCurrentIV.
                    mCurrentIV = mShopIV;
                    imageType =1;
                    showImageDialog();
                }
                break;
            case R.id.auth_province_layout:
                // The region can only be changed on editable forms. The last coordinates and city
                // are passed along when lat is not 0, so the map can start there.
                if(!"1".equals(loginUser.getApproveStatus())&&!"0".equals(loginUser.getApproveStatus())){
                    Intent locationIntent = new Intent(BusinessAuthActivity.this, BusinessAuthLocationActivity.class);
                    if(lat!=0){
                        AMapLocation aMapLocation = new AMapLocation("");
                        aMapLocation.setLatitude(lat);
                        aMapLocation.setLongitude(lng);
                        aMapLocation.setCity(city);
                        locationIntent.putExtra("location", aMapLocation);
                    }
                    startActivityForResult(locationIntent,3);
                }
                break;
            case R.id.goods_layout:
                if(!"1".equals(loginUser.getApproveStatus())&&!"0".equals(loginUser.getApproveStatus())){
                    // Category names come from the goods_type string array and are copied into a
                    // list for showWheelDialog.
                    String[] goodTypeValues = getResources().getStringArray(R.array.goods_type);
                    ArrayList<String> goodTypes = new ArrayList<>();
                    for (int i = 0; i < goodTypeValues.length; i++) {
                        goodTypes.add(goodTypeValues[i]);
                    }
                    showWheelDialog(mContext,goodTypes);
                }
                break;
            case R.id.auth_button:
                // The submit button goes straight to validation and the confirm screen.
                startAuthRequest();
                break;
        }
    }
}
