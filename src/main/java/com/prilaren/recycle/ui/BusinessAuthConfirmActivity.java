/*
 * Lets the user review and submit a merchant certification: onCreate fills the form from a
 * BusinessAuthBean passed in the intent, and the OK button runs startAuthRequest. Before
 * submitting, any image that has a location but no server file id is compressed and uploaded,
 * license first and then shop photo. Each upload callback stores the returned id and calls back
 * into startAuthRequest. The pairs licenseFiles/licenseFile and shopFiles/shopFile are the shared
 * state that drives this chain: a non-empty location with a null id means that upload is still
 * pending.
 */
package com.prilaren.recycle.ui;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.BusinessAuthBean;
import com.prilaren.recycle.bean.UploadResulte;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.BusinessAuthRequest;
import com.prilaren.recycle.request.UploadImageRequest;
import com.prilaren.recycle.utils.SPUtils;
import com.prilaren.recycle.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 企业认证确认 页面
 */

public class BusinessAuthConfirmActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mProvinceLayout;
    private TextView mProvinceTV;
    private TextView mTitleTV, mCansleBtn;
    private TextView mAuthBtn;

    private ImageView mLicenseIV, mShopIV;
    private EditText mNameTV, mAddressTV, mPersonTV, mPhoneTV, mScopeTV;
    private TextView mGoodsTV;
    private LinearLayout mGoodsLayout;
    private UserInfo loginUser;

    private String province = "";
    private String city = "";
    private String area = "";

    private String type = "";

    /**
     * licenseFile and shopFile hold the file ids sent in the certification request; they start
     * from the bean and are replaced by ids returned from an upload.
     */
    private String licenseFile, shopFile;
    /**
     * licenseFiles and shopFiles hold the image location to upload; a successful upload sets them
     * to null, which stops that image from being sent again.
     */
    private String licenseFiles, shopFiles;

    private String goods = "";
    private List<String> goodList = new ArrayList<>();
    private BusinessAuthBean authBean;

    protected Uri imageFileUri = null;
    protected String imageFile = "";

    private ImageView mCurrentIV;

    private int imageType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_auth_confirm);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This reads the stored user again, into this class's own loginUser field rather than the
        // one BaseActivity fills.
        loginUser = SPUtils.getObject(mContext, "userInfo", UserInfo.class);

        mProvinceLayout = findViewById(R.id.auth_province_layout);
        mProvinceLayout.setOnClickListener(this);
        mProvinceTV = findViewById(R.id.auth_province_text);
        mLicenseIV = findViewById(R.id.auth_license);
        mShopIV = findViewById(R.id.auth_shop);

        mNameTV = findViewById(R.id.auth_name);
        mAddressTV = findViewById(R.id.auth_address);
        mPersonTV = findViewById(R.id.auth_person);
        mPhoneTV = findViewById(R.id.auth_phone);

        mGoodsTV = findViewById(R.id.auth_goods);
        mScopeTV = findViewById(R.id.auth_scope);

        mAuthBtn = findViewById(R.id.ok_button);
        mAuthBtn.setOnClickListener(this);
        mCansleBtn = findViewById(R.id.cansle_button);
        mCansleBtn.setOnClickListener(this);

        // Without an "authBean" extra, every field stays empty and startAuthRequest stops at the
        // first missing value.
        authBean = (BusinessAuthBean) getIntent().getSerializableExtra("authBean");

        if (authBean != null) {
            type = authBean.getMerchantType();
            mNameTV.setText(authBean.getMerchantName());

            // The region parts are kept in fields instead of being shown, because they go into the
            // request as separate values while mProvinceTV shows the detailed address.
            province = authBean.getProvince();
            city = authBean.getCity();
            area = authBean.getArea();

            goods = authBean.getRecycleCategory();
            // File ids taken from the bean mark those images as already uploaded, since the upload
            // steps only run while the matching id is null.
            licenseFile = authBean.getBusinessLicense();
            shopFile = authBean.getShopPhoto();

            mProvinceTV.setText(authBean.getDetailAddress());
            mProvinceTV.setTextColor(0xff151515);
            mAddressTV.setText(authBean.getNumber());
            mPersonTV.setText(authBean.getContact());
            mPhoneTV.setText(authBean.getContactNumber());

            if (!TextUtils.isEmpty(authBean.getBusinessLicenseUrl())) {
                // The URL is stored as the image location and shown through Glide; with a license
                // id already set from the bean, it is not uploaded again.
                licenseFiles = authBean.getBusinessLicenseUrl();
                EplusyunAppState.getInstance().getGlide(authBean.getBusinessLicenseUrl(), mLicenseIV);
            }

            if (!TextUtils.isEmpty(authBean.getShopPhotoUrl())) {
                shopFiles = authBean.getShopPhotoUrl();
                EplusyunAppState.getInstance().getGlide(authBean.getShopPhotoUrl(), mShopIV);
            }

            mGoodsTV.setText(authBean.getRecycleCategory());
            mScopeTV.setText(authBean.getBusinessScope());
        }
    }

    /**
     * 开始上传图片到服务器
     */
    private void startImageUpload() {
        // Picks the first pending upload, license before shop; if the license already has an id it
        // checks the shop photo, and if nothing is pending it does nothing.
        if (!TextUtils.isEmpty(licenseFiles)) {
            if (licenseFile == null) {
                startLicenseUpload();
            } else {
                if (!TextUtils.isEmpty(shopFiles) && shopFile == null) {
                    startShopUpload();
                }
            }
        } else {
            if (!TextUtils.isEmpty(shopFiles) && shopFile == null) {
                startShopUpload();
            }
        }
    }

    /**
     * 执行开始压缩上传营业执照图片
     */
    private void startLicenseUpload() {
        ArrayList<String> list = new ArrayList<>();
        File file = new File(licenseFiles);
        // A location with no file behind it, such as a URL copied from the bean, makes the method
        // return without sending a request or calling any callback.
        if (file.exists()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            // The millisecond timestamp prefix keeps compressed copies of the same source apart.
            // The prefix is 17 digits plus "_", so a source name longer than 12 characters pushes
            // the total past 30. The name is then cut to 30 characters and the text from the last
            // dot onward is appended again. Example: "photo_abcdefgh.jpg" gives 36 characters,
            // which are cut to the prefix plus "photo_abcdef", and ".jpg" is then added back.
            String filename = format.format(new Date()) + "_" + file.getName();
            if (filename.length() > 30) {
                String suffix = filename.substring(filename.lastIndexOf("."));
                filename = filename.substring(0, 30) + suffix;
            }
            Log.i("appdev", "filename:" + filename);

            // From Android Q on, the copy goes to the app's external Pictures directory; on older
            // versions it goes to a "recycle" folder at the external storage root, which is
            // created if missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String filePath = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + filename;
                // Utils.compressImage writes the compressed copy to filePath, and the path of the
                // file it returns is the only entry in the upload list.
                File lFile = Utils.compressImage(file.getAbsolutePath(), filePath, 50, "", mContext);
                list.add(lFile.getPath());
            } else {
                String filePath = Environment.getExternalStorageDirectory() + File.separator + "recycle";
                File filePaths = new File(filePath);
                if (!filePaths.exists()) {
                    filePaths.mkdirs();
                }

                filePath = filePath + File.separator + filename;
                File lFile = Utils.compressImage(file.getAbsolutePath(), filePath, 50, "", mContext);
                list.add(lFile.getPath());
            }
            UploadImageRequest uploadImageRequest = new UploadImageRequest(list, new HttpOnNextListener<List<UploadResulte>>() {
                @Override
                public void onNext(List<UploadResulte> fileList) {
                    if (fileList != null && fileList.size() > 0) {
                        // Only the first returned id is kept, because one image was sent. After
                        // that, the shop photo is uploaded if still pending; otherwise
                        // startAuthRequest runs again, now finds no pending image and submits.
                        licenseFile = fileList.get(0).getFileId();
                        licenseFiles = null;
                        if (!TextUtils.isEmpty(shopFiles) && shopFile == null) {
                            startShopUpload();
                        } else {
                            startAuthRequest();
                        }
                    } else {
                        // With an empty result, the chain stops after the toast, and the user has
                        // to press OK again.
                        EplusyunAppState.getInstance().showToast("图片上传失败");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // On failure the chain still moves on, but licenseFile stays null and
                    // licenseFiles stays set, so startAuthRequest treats the license as pending
                    // again.
                    if (!TextUtils.isEmpty(shopFiles) && shopFile == null) {
                        startShopUpload();
                    } else {
                        startAuthRequest();
                    }
                }
            }, this);
            httpManager.doHttpDeal(uploadImageRequest);
        }
    }

    /**
     * 执行开始压缩上传店铺照片
     */
    private void startShopUpload() {
        ArrayList<String> list = new ArrayList<>();
        File file = new File(shopFiles);
        if (file.exists()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String filename = format.format(new Date()) + "_" + file.getName();
            if (filename.length() > 30) {
                String suffix = filename.substring(filename.lastIndexOf("."));
                filename = filename.substring(0, 30) + suffix;
            }
            Log.i("appdev", "filename:" + filename);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String filePath = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + filename;
                File lFile = Utils.compressImage(file.getAbsolutePath(), filePath, 50, "", mContext);
                list.add(lFile.getPath());
            } else {
                String filePath = Environment.getExternalStorageDirectory() + File.separator + "recycle";
                File filePaths = new File(filePath);
                if (!filePaths.exists()) {
                    filePaths.mkdirs();
                }

                filePath = filePath + File.separator + filename;
                File lFile = Utils.compressImage(file.getAbsolutePath(), filePath, 50, "", mContext);
                list.add(lFile.getPath());
            }

            UploadImageRequest uploadImageRequest = new UploadImageRequest(list, new HttpOnNextListener<List<UploadResulte>>() {
                @Override
                public void onNext(List<UploadResulte> fileList) {
                    if (fileList != null && fileList.size() > 0) {
                        // On success the shop id is stored and the location cleared, so the
                        // following startAuthRequest call goes straight to submitting.
                        shopFile = fileList.get(0).getFileId();
                        shopFiles = null;
                        startAuthRequest();
                    } else {
                        EplusyunAppState.getInstance().showToast("图片上传失败");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // On failure shopFile stays null and shopFiles stays set, so startAuthRequest
                    // sees the shop photo as pending again.
                    startAuthRequest();
                }
            }, this);
            httpManager.doHttpDeal(uploadImageRequest);
        }
    }

    /**
     * 认证接口提交
     */
    private void startAuthRequest() {
        // Checks run in form order and stop at the first empty value with one toast. Because
        // uploads call back into this method, the checks run again and pick up edits made while an
        // upload was in progress.
        String companyName = mNameTV.getText().toString().trim();
        if (TextUtils.isEmpty(companyName)) {
            EplusyunAppState.getInstance().showToast("请输入您要认证的企业名称");
            return;
        }

        if (TextUtils.isEmpty(province)) {
            EplusyunAppState.getInstance().showToast("请选择企业所在地址");
            return;
        }

        String address = mAddressTV.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            EplusyunAppState.getInstance().showToast("请输入门牌号");
            return;
        }

        String person = mPersonTV.getText().toString().trim();
        if (TextUtils.isEmpty(person)) {
            EplusyunAppState.getInstance().showToast("请输入企业联系人");
            return;
        }

        String phone = mPhoneTV.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            EplusyunAppState.getInstance().showToast("请输入企业联系方式");
            return;
        }

        if (TextUtils.isEmpty(goods)) {
            EplusyunAppState.getInstance().showToast("请选择企业回收品类");
            return;
        }

        // The business scope is the only text field that may be empty.
        String desc = mScopeTV.getText().toString().trim();

        // The request carries file ids, not image locations, so every pending upload must finish
        // first; startImageUpload ends by calling back into this method.
        if ((!TextUtils.isEmpty(licenseFiles) && licenseFile == null) || (!TextUtils.isEmpty(shopFiles) && shopFile == null)) {
            startImageUpload();
        } else {
            String add = mProvinceTV.getText().toString();

            // The displayed address and the house number are joined with one space, so "Area text"
            // and "12" become "Area text 12".
            String doorplate = add + " " + address;
            BusinessAuthRequest businessAuthRequest = new BusinessAuthRequest(companyName, type, person, phone, licenseFile, goods, shopFile, desc, province, city, area, doorplate, authBean.getLat(), authBean.getLng(), new HttpOnNextListener() {
                @Override
                public void onNext(Object userInfo) {
                    // A non-null response sets RESULT_OK before finish, so the activity that
                    // opened this screen can tell the submission went through.
                    if (userInfo != null) {
                        EplusyunAppState.getInstance().showToast("认证提交成功，请等待审核");

                        setResult(RESULT_OK);

                        finish();
                    }
                }
            }, this);
            httpManager.doHttpDeal(businessAuthRequest);
        }
    }

    @Override
    public void onClick(View v) {
        // OK validates and submits; cancel closes the screen without setting a result.
        switch (v.getId()) {
            case R.id.ok_button:
                startAuthRequest();
                break;
            case R.id.cansle_button:
                finish();
                break;
        }
    }
}
