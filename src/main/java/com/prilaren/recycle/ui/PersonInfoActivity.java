/*
 * Shows the signed-in user's profile screen. On every resume it fetches fresh user info, renders
 * the company and personal verification labels and the avatar, and merges the returned fields into
 * the UserInfo that SPUtils caches under "userInfo". Click handling opens the verification,
 * password, phone and logout screens, and picks the verification screen from the cached admin and
 * approval flags. Changing the avatar runs as a chain. A bottom dialog picks gallery (request 1)
 * or camera (request 0), and onActivityResult hands that image to UCrop with a cache-directory
 * destination. A crop result then starts a two-step upload that ends by refetching the profile.
 */
package com.prilaren.recycle.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.UploadResulte;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.GetUserInfoRequest;
import com.prilaren.recycle.request.UploadImageRequest;
import com.prilaren.recycle.request.UploadUserImageRequest;
import com.prilaren.recycle.utils.SPUtils;
import com.prilaren.recycle.views.crop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout mCompanyAuthLayout,mPersonAuthLayout,mModifyLayout,mPhoneLayout;
    private ImageView mBackIV,mUserIV;
    private TextView mLoginOutTV,mCompanyAuthTV,mPersonAuthTV;
    private RelativeLayout mImageLayout;
    /**
     * URI of cropFile, passed to UCrop as the place to write the cropped image.
     */
    private Uri mDestinationUri;
    /**
     * Camera output URI set by startCameraActivity and read by onActivityResult case 0 as the crop
     * source; stays null until the camera has been started once.
     */
    protected Uri imageFileUri = null;
    protected String imageFile = "";

    /**
     * Cache file the cropper writes into; uploadImage reads its path, so it must be assigned by
     * case 0 or 1 before a crop result arrives.
     */
    private File cropFile;
    /**
     * Cached user read once in onCreate; onClick decides routing from its flags and startRequest
     * keeps it current.
     */
    private UserInfo loginUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);

        mBackIV = findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mLoginOutTV = findViewById(R.id.loginout_button);
        mLoginOutTV.setOnClickListener(this);

        mPersonAuthTV = findViewById(R.id.person_auth_text);
        mCompanyAuthTV = findViewById(R.id.company_auth_text);
        mCompanyAuthLayout = findViewById(R.id.company_auth_layout);
        mCompanyAuthLayout.setOnClickListener(this);
        mPersonAuthLayout = findViewById(R.id.person_auth_layout);
        mPersonAuthLayout.setOnClickListener(this);
        mModifyLayout = findViewById(R.id.modify_layout);
        mModifyLayout.setOnClickListener(this);
        mPhoneLayout = findViewById(R.id.phone_layout);
        mPhoneLayout.setOnClickListener(this);
        mUserIV = findViewById(R.id.person_logo);
        mImageLayout = findViewById(R.id.user_image_layout);
        mImageLayout.setOnClickListener(this);

        loginUser = SPUtils.getObject(mContext,"userInfo", UserInfo.class);
        if (savedInstanceState != null) {
            imageFileUri = savedInstanceState.getParcelable("imageFileUri");
            cropFile = (File) savedInstanceState.getSerializable("cropFile");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetching on every resume, not only in onCreate, lets the labels and the cached flags
        // pick up changes made on screens opened from here.
        startRequest();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageFileUri", imageFileUri);
        outState.putSerializable("cropFile", cropFile);
    }

    private void startRequest() {
        GetUserInfoRequest request = new GetUserInfoRequest(new HttpOnNextListener<UserInfo>() {
            @Override
            public void onNext(UserInfo resulte) {
                if(resulte != null) {
                    // Approval status mapping: "1" is shown as verified in grey, "-1" as
                    // unverified, "2" as rejected, and any other value, including null, falls to
                    // the pending label.
                    if("1".equals(resulte.getApproveStatus())) {
                        mCompanyAuthTV.setText("已认证");
                        mCompanyAuthTV.setTextColor(0xffa2a2a2);
                    } else if("-1".equals(resulte.getApproveStatus())) {
                        mCompanyAuthTV.setText("未认证");
                    } else if("2".equals(resulte.getApproveStatus())) {
                        mCompanyAuthTV.setText("认证不通过");
                    } else {
                        mCompanyAuthTV.setText("认证中");
                    }

                    // Avatar priority: a non-empty appImg is a relative path joined to the server
                    // base, otherwise img is used as a complete URL, otherwise the default icon is
                    // set directly.
                    if(!TextUtils.isEmpty(resulte.getAppImg())) {
                        EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL +resulte.getAppImg(),0.9f,mUserIV,R.drawable.base_person_icon);
                    } else if(!TextUtils.isEmpty(resulte.getImg())) {
                        EplusyunAppState.getInstance().getGlide(resulte.getImg(),0.9f,mUserIV,R.drawable.base_person_icon);
                    } else {
                        mUserIV.setImageResource(R.drawable.base_person_icon);
                    }

                    // Only "1" counts as personally certified; every other value, null included,
                    // shows unverified.
                    if("1".equals(resulte.getCertificationStatus())) {
                        mPersonAuthTV.setText("已认证");
                        mPersonAuthTV.setTextColor(0xffa2a2a2);
                    } else {
                        mPersonAuthTV.setText("未认证");
                    }

                    String merchantId = resulte.getMerchantId();
                    // The merchant id is overwritten only when the reply carries a non-empty one,
                    // so a blank reply keeps the cached id; the fields below are copied as
                    // returned, even when null.
                    if(!TextUtils.isEmpty(merchantId)) {
                        loginUser.setMerchantId(merchantId);
                    }
                    loginUser.setApproveStatus(resulte.getApproveStatus());
                    loginUser.setBalance(resulte.getBalance());
                    loginUser.setInvoiceCount(resulte.getInvoiceCount());
                    loginUser.setCertificationStatus(resulte.getCertificationStatus());
                    loginUser.setMessageCount(resulte.getMessageCount());
                    loginUser.setUserName(resulte.getUserName());
                    loginUser.setBankCardNo(resulte.getBankCardNo());
                    loginUser.setBankOfDeposit(resulte.getBankOfDeposit());
                    loginUser.setRealPhone(resulte.getRealPhone());
                    loginUser.setResponsibilities(resulte.getResponsibilities());
                    loginUser.setIsMerchantAdmin(resulte.getIsMerchantAdmin());
                    loginUser.setAppImg(resulte.getAppImg());
                    // Saving the merged object lets onClick and later launches see the updated
                    // admin, approval and responsibility flags, and the "me" tab the new avatar.
                    SPUtils.putObject(mContext,"userInfo",loginUser);
                }
            }
        }, PersonInfoActivity.this);
        httpManager.doHttpDeal(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.company_auth_layout:
                // Merchant admins ("1") with status "-1" or "2" go to SelectAuthActivity to begin
                // or redo verification; any other status opens BusinessAuthActivity.
                if("1".equals(loginUser.getIsMerchantAdmin())) {
                    if("-1".equals(loginUser.getApproveStatus()) || "2".equals(loginUser.getApproveStatus())) {
                        Intent intent = new Intent(mContext,SelectAuthActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext,BusinessAuthActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // A non-admin who has a non-null responsibilities value, on a company whose
                    // approval is "1", is refused with a toast; every other non-admin follows the
                    // same routing as an admin.
                    if(loginUser.getResponsibilities() != null && "1".equals(loginUser.getApproveStatus())) {
                        EplusyunAppState.getInstance().showToast("您没有访问权限");
                    } else {
                        if("-1".equals(loginUser.getApproveStatus()) || "2".equals(loginUser.getApproveStatus())) {
                            Intent intent = new Intent(mContext,SelectAuthActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext,BusinessAuthActivity.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.loginout_button:
                EplusyunAppState.getInstance().showToast("已退出当前账号");
                // Clearing the cached user and then starting LoginActivity with CLEAR_TASK |
                // NEW_TASK makes the login screen the only activity in the task, so Back cannot
                // return here.
                SPUtils.putObject(mContext,"userInfo",null);
                Intent intent = new Intent(mContext,LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            case R.id.modify_layout:
                Intent modifyIntent = new Intent(mContext,ModifyPasswordActivity.class);
                startActivity(modifyIntent);
                break;
            case R.id.person_auth_layout:
                // Personal verification is always open to admins; non-admins are refused under the
                // same condition as the company entry.
                if("1".equals(loginUser.getIsMerchantAdmin())) {
                    Intent authIntent = new Intent(mContext,PersonAuthActivity.class);
                    startActivity(authIntent);
                } else {
                    if(loginUser.getResponsibilities() != null && "1".equals(loginUser.getApproveStatus())) {
                        EplusyunAppState.getInstance().showToast("您没有访问权限");
                    } else {
                        Intent pintent = new Intent(mContext,PersonAuthActivity.class);
                        startActivity(pintent);
                    }
                }
                break;
            case R.id.phone_layout:
                Intent phoneIntent = new Intent(mContext,ModifyPhoneActivity.class);
                startActivity(phoneIntent);
                break;
            case R.id.user_image_layout:
                showImageDialog();
                break;
            default:
                break;
        }
    }

    protected void showImageDialog() {
        // The dialog ignores Back and outside touches (set below), so only its three buttons close
        // it.
        final Dialog dialog = new Dialog(mContext,R.style.dialog_bottom_full);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.dialog_add_image,null);
        v.setFitsSystemWindows(true);
        TextView uploadPhotos = v.findViewById(R.id.upload_potoes);
        TextView uploadPicture = v.findViewById(R.id.upload_picture);
        TextView uploadCancel = v.findViewById(R.id.upload_cancel);
        uploadCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        uploadPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The gallery pick uses request code 1, handled in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, 1);
            }
        });
        uploadPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // The camera is started only with the CAMERA permission; otherwise the request
                // uses code 0 and onRequestPermissionsResult resumes the launch once it is
                // granted.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    startCameraActivity();
                } else {
                    // 动态申请摄像头权限
                    ActivityCompat.requestPermissions(PersonInfoActivity.this,
                            new String[] { Manifest.permission.CAMERA }, 0);
                }

            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(v);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT); // 宽度固定，高度自适应
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 0, the camera request, is handled here; a denial or an empty result array
        // simply does nothing.
        if (requestCode == 0) {
            // 拍照权限申请返回
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraActivity();
            }
        }
    }

    private void startCameraActivity() {
        // On API 29 and up the photo goes to the app-specific external Pictures directory, which
        // needs no storage permission, and is shared through the FileProvider authority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 适配android 10, 不需要被授予存储卡写入权限
            File outDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The name is the current time in milliseconds, so a clock value of 1234567890123
            // gives 1234567890123.jpg.
            String fileName = new Date().getTime() + ".jpg";
            File outFile = new File(outDir, fileName);
            imageFile = outFile.getAbsolutePath();
            imageFileUri = FileProvider.getUriForFile(getApplicationContext(), "com.prilaren.recycle.fileprovider", outFile);
        } else {
            // SD卡中创建recycle目录
            File dir = new File(Environment.getExternalStorageDirectory(), "recycle");
            try {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!dir.isDirectory()) {
                dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            }
            String fileName = new Date().getTime() + ".jpg";
            File imageFile = new File(dir, fileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.imageFile = imageFile.getAbsolutePath();
                imageFileUri = FileProvider.getUriForFile(getApplicationContext(), "com.prilaren.recycle.fileprovider", imageFile);
            } else {
                this.imageFile = imageFile.getAbsolutePath();
                imageFileUri = Uri.fromFile(imageFile);
            }
        }
        // The camera writes the full image to EXTRA_OUTPUT instead of returning it, and its result
        // comes back with request code 0, where imageFileUri is read again.
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        startActivityForResult(camera, 0);
    }

    private void uploadImage() {
        // Sends a one-element list holding the cropped file's path.
        ArrayList<String> filePaths = new ArrayList<>();
        filePaths.add(cropFile.getAbsolutePath());
        UploadImageRequest request = new UploadImageRequest(filePaths, new HttpOnNextListener<List<UploadResulte>>() {
            @Override
            public void onNext(List<UploadResulte> resulte) {
                if(resulte != null && resulte.size() > 0) {
                    // Only the first result's fileId is used; a second request links that id to
                    // the user's avatar, and on a non-null reply startRequest reloads the profile
                    // to show it.
                    String fileId = resulte.get(0).getFileId();
                    UploadUserImageRequest request = new UploadUserImageRequest(fileId, new HttpOnNextListener() {
                        @Override
                        public void onNext(Object o) {
                            if(o != null) {
                                EplusyunAppState.getInstance().showToast("头像上传成功");
                                startRequest();
                            }
                        }
                    },mContext);
                    httpManager.doHttpDeal(request);
                } else {
                    EplusyunAppState.getInstance().showToast("图片上传失败");
                }

            }
        }, PersonInfoActivity.this);
        httpManager.doHttpDeal(request);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // This case handles the cropper's result. It returns early when the intent has no
                // output, and then uploads cropFile rather than the returned URI; the two match
                // because mDestinationUri was built from cropFile.
                case UCrop.REQUEST_CROP:
                    if(data == null || UCrop.getOutput(data) == null) {
                        return;
                    }

                    uploadImage();
                    break;
                case 0:
                    if (imageFileUri != null) {
                        // Each crop gets a fresh time-named file in the cache directory, and any
                        // file already there under that name is deleted first.
                        String fileName = new Date().getTime() + ".jpeg";
                        cropFile = new File(getCacheDir(), fileName);
                        mDestinationUri = Uri.fromFile(cropFile);
                        if(cropFile.exists()) {
                            cropFile.delete();
                        }
                        // The camera photo is cropped in ImageCropActivity, and its result returns
                        // through the crop case above.
                        UCrop.of(imageFileUri, mDestinationUri)
                                .withTargetActivity(ImageCropActivity.class)
                                .start(this);
                    }
                    break;
                case 1:
                    // For a gallery pick the storage permission is checked first; without it the
                    // permission is requested with code 1 and no crop is started this time.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // 没有存储权限
                        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                1);
                    } else {
                        // The picked image's content URI becomes the crop source; a pick with no
                        // data URI is skipped.
                        Uri uri = data.getData();
                        if (uri != null) {
                            String fileName = new Date().getTime() + ".jpeg";
                            cropFile = new File(getCacheDir(), fileName);
                            mDestinationUri = Uri.fromFile(cropFile);
                            if(cropFile.exists()) {
                                cropFile.delete();
                            }
                            UCrop.of(uri, mDestinationUri)
                                    .withTargetActivity(ImageCropActivity.class)
                                    .start(this);
                        }
                    }
                    break;
            }

        }
    }
}
