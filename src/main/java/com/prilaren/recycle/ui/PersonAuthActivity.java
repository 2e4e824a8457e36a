/*
 * Collects a person's certification details (name, phone, SMS code, ID number, bank card, opening
 * bank) and front and back ID photos, then submits them. If the stored user's certification status
 * is not "0", it instead shows read-only data fetched from the server. A photo is taken through
 * showImageDialog, then the camera (request 0) or the gallery (request 1). onActivityResult stores
 * the local path in fontFiles or backFiles, chosen by the shared field type, and previews it. On
 * submit, startRequest validates the fields and chains front upload, back upload and
 * startAuthRequest, each stage keeping the returned file id; mHandler and max drive the resend
 * countdown.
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
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.UploadResulte;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.GetAuthCodeRequest;
import com.prilaren.recycle.request.PersonAuthRequest;
import com.prilaren.recycle.request.QueryPersonAuthRequest;
import com.prilaren.recycle.request.UploadImageRequest;
import com.prilaren.recycle.utils.SPUtils;
import com.prilaren.recycle.utils.Utils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonAuthActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mBackBtn;
    private LinearLayout mFrontBtn;
    private ImageView mBackIV;
    private FrameLayout mFrontLayout;
    private FrameLayout mBackLayout;
    private RelativeLayout mCodeLayout;
    private EditText mNameET;
    private EditText mPhoneET;
    private EditText mCodeET;
    private TextView mCodeBtn;
    private EditText mIdentityET;
    private TextView mAuthBtn;
    private ImageView mFrontIV;//正面
    private ImageView mBackgroundTV;//背面
    private UserInfo loginUser;
    /**
     * Selects which ID side the next picked image belongs to: 0 is front, anything else is back.
     * onClick sets it before opening the picker, and onActivityResult and addImageView read it, so
     * a result always lands on the side tapped last.
     */
    private int type = 0;
    /**
     * Target of the camera capture. startCameraActivity sets it before launching, because the
     * camera result carries no path and onActivityResult reads imageFile instead.
     */
    protected Uri imageFileUri = null;
    protected String imageFile = "";
    private EditText mCardET;
    private EditText mBankET;
    /**
     * Server file ids returned by the uploads and sent with PersonAuthRequest; they stay empty
     * strings when no photo of that side was uploaded.
     */
    protected String fontFileId = "";
    protected String backFileId = "";
    /**
     * Local paths still waiting for upload. A successful upload sets its path to null, so pressing
     * submit again skips a side that already has an id.
     */
    private String fontFiles;
    private String backFiles;
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Seconds left before another code may be requested; startCodeRequest resets it to 60 each
     * time.
     */
    private int max = 60;
    /**
     * Each what == 0 message lowers max by one and reposts itself 1000 ms later until max reaches
     * 0, which re-enables the button. From 60, the first tick after one second shows 59, and the
     * sixtieth tick restores the button.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                max--;
                if (max == 0) {
                    mCodeBtn.setEnabled(true);
                    mCodeBtn.setText("获取验证码");
                } else {
                    mCodeBtn.setText(max + "s后再次获取");
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };
    /**
     * Filled only by getInfoRequest's response; onClick reads its stored photo paths in read-only
     * mode.
     */
    private UserInfo userInfo;


    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_auth);
        // The logged-in user cached under the key "userInfo"; its certification status decides
        // between editable and read-only mode.
        loginUser = SPUtils.getObject(mContext, "userInfo", UserInfo.class);
        mCodeLayout = (RelativeLayout) findViewById(R.id.auth_code_layout);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mNameET = (EditText) findViewById(R.id.auth_name);
        mPhoneET = (EditText) findViewById(R.id.auth_phone);
        mCodeET = (EditText) findViewById(R.id.auth_code);
        mCodeBtn = (TextView) findViewById(R.id.auth_code_button);
        mCodeBtn.setOnClickListener(this);
        mIdentityET = (EditText) findViewById(R.id.auth_identity);
        mCardET = (EditText) findViewById(R.id.auth_card);
        mBankET = (EditText) findViewById(R.id.auth_bank);

        mAuthBtn = (TextView) findViewById(R.id.auth_button);
        mAuthBtn.setOnClickListener(this);

        mFrontLayout = (FrameLayout) findViewById(R.id.identity_front_layout);
        mFrontLayout.setOnClickListener(this);
        mBackLayout = (FrameLayout) findViewById(R.id.identity_back_layout);
        mBackLayout.setOnClickListener(this);
        mFrontIV = (ImageView) findViewById(R.id.identity_front_image);
        mFrontBtn = (LinearLayout) findViewById(R.id.identity_front_button);
        mBackgroundTV = (ImageView) findViewById(R.id.identity_back_image);
        mBackBtn = (LinearLayout) findViewById(R.id.identity_back_button);
        // Any status other than "0" switches to read-only: submit, the code row and the photo
        // prompts are hidden, the text fields are disabled, and the saved data is loaded from the
        // server.
        if (!"0".equals(loginUser.getCertificationStatus())) {
            mCodeBtn.setEnabled(false);
            mAuthBtn.setVisibility(View.GONE);
            mCodeLayout.setVisibility(View.GONE);
            mFrontBtn.setVisibility(View.GONE);
            mBackBtn.setVisibility(View.GONE);
            mNameET.setEnabled(false);
            mPhoneET.setEnabled(false);
            mIdentityET.setEnabled(false);
            mCardET.setEnabled(false);
            mBankET.setEnabled(false);
            getInfoRequest();
        }
    }

    @Override
    public void onClick(View view) {
        // The two photo areas change role by mode. When the status is "0" they open the picker for
        // their side; otherwise they open ImageActivity with the stored path as a one-element list
        // under "imageuri".
        switch (view.getId()) {
            case R.id.auth_button:
                startRequest();
                break;
            case R.id.auth_code_button:
                startCodeRequest();
                break;
            case R.id.back_button:
                finish();
                break;
            case R.id.identity_back_layout:
                if ("0".equals(loginUser.getCertificationStatus())) {
                    type = 1;
                    showImageDialog();
                } else {
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getIdentityCardReverse())) {
                        ArrayList<String> urls = new ArrayList<>();
                        urls.add(userInfo.getIdentityCardReverse());
                        Intent intent = new Intent(mContext, ImageActivity.class);
                        intent.putExtra("imageuri", urls);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.identity_front_layout:
                if ("0".equals(loginUser.getCertificationStatus())) {
                    type = 0;
                    showImageDialog();
                } else {
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getIdentityCardFront())) {
                        ArrayList<String> urls = new ArrayList<>();
                        urls.add(userInfo.getIdentityCardFront());
                        Intent intent = new Intent(mContext, ImageActivity.class);
                        intent.putExtra("imageuri", urls);
                        startActivity(intent);
                    }
                }

                break;

        }
    }

    /**
     * Loads the saved certification data into the disabled fields. Stored photo paths are
     * relative, so they are prefixed with a fixed server base URL before getGlide loads them into
     * the front and back views.
     */
    private void getInfoRequest() {
        QueryPersonAuthRequest request = new QueryPersonAuthRequest(new HttpOnNextListener<UserInfo>() {
            @Override
            public void onNext(UserInfo info) {
                if (info != null) {
                    userInfo = info;
                    mNameET.setText(info.getUserName());
                    mPhoneET.setText(info.getPhone());
                    mIdentityET.setText(info.getIdentityNo());
                    mCardET.setText(info.getBankCardNo());
                    mBankET.setText(info.getBankOfDeposit());
                    if (!TextUtils.isEmpty(info.getIdentityCardFront())) {
                        EplusyunAppState.getInstance().
                                getGlide(BuildConfig.FILE_DOWNLOAD_URL + info.getIdentityCardFront(), mFrontIV);
                    }
                    if (!TextUtils.isEmpty(info.getIdentityCardReverse())) {
                        EplusyunAppState.getInstance().
                                getGlide(BuildConfig.FILE_DOWNLOAD_URL + info.getIdentityCardReverse(), mBackgroundTV);
                    }
                }
            }
        }, mContext);
        httpManager.doHttpDeal(request);
    }

    /**
     * Shows a full-width bottom dialog offering gallery, camera or cancel. The chosen source's
     * result comes back through onActivityResult with request code 1 or 0.
     */
    protected void showImageDialog() {

        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_image, null);
        view.setFitsSystemWindows(true);
        TextView toPotoes = (TextView) view.findViewById(R.id.upload_potoes);
        TextView toTakePic = (TextView) view.findViewById(R.id.upload_picture);
        TextView cancel = (TextView) view.findViewById(R.id.upload_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        toPotoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // ACTION_PICK on external images; the result arrives with request code 1.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
            }
        });
        toTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // With camera permission the camera starts at once. Otherwise permission is
                // requested with code 0, and onRequestPermissionsResult starts the camera after a
                // grant.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startCameraActivity();
                } else {
                    ActivityCompat.requestPermissions(PersonAuthActivity.this,
                            new String[]{Manifest.permission.CAMERA}, 0);


                }
            }
        });


        // Back press and outside taps are ignored, so the dialog closes only through one of its
        // three options.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Acts only on code 0, the camera request from the dialog, and only when the first result
        // is a grant.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraActivity();
            }
        }
    }

    /**
     * Creates a timestamp-named .jpg target, for example 12345.jpg for a time value of 12345. On
     * Android Q and later it goes in the app's own Pictures directory; below Q it goes in a
     * "recycle" folder on external storage.
     */
    private void startCameraActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            String fileName = String.valueOf(new Date().getTime()) + ".jpg";
            File file = new File(storageDir, fileName);
            imageFile = file.getAbsolutePath();
            imageFileUri = FileProvider.getUriForFile(getApplicationContext(), "com.prilaren.recycle.fileprovider", file);
        } else {
            File file = new File(Environment.getExternalStorageDirectory(), "recycle");
            try {
                if (!file.exists()) {
                    file.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String fileName = String.valueOf(new Date().getTime()) + ".jpg";
            File imageF = new File(file, fileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageFile = imageF.getAbsolutePath();
                imageFileUri = FileProvider.getUriForFile(getApplicationContext(), "com.prilaren.recycle.fileprovider", imageF);
            } else {
                imageFile = imageF.getAbsolutePath();
                imageFileUri = Uri.fromFile(imageF);//获取文件的Uri
            }
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//跳转到相机Activity
        // EXTRA_OUTPUT makes the camera write the full image to imageFileUri, which is why
        // onActivityResult uses the saved imageFile path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Camera result: the path prepared in startCameraActivity is previewed and stored for the
        // side chosen by type.
        if (requestCode == 0) { // 拍照取得照片
            if (resultCode != RESULT_OK) {
                return;
            }
            addImageView(imageFile);
            if (type == 0) {
                fontFiles = imageFile;
            } else {
                backFiles = imageFile;
            }
        } else if (requestCode == 1) { // 从相册取得照片
            // A gallery pick with no data, such as a cancelled pick, leaves everything unchanged.
            if (data == null) {
                return;
            }
            // Without write-storage permission the pick is dropped and permission is requested
            // with code 1; the user has to pick again after granting.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                Uri uri = data.getData();
                // On Q and later the image is read through the content resolver, decoded, and
                // re-encoded as JPEG at quality 50 into the app's Pictures directory. That copy's
                // path becomes the pending upload instead of a path read from the DATA column.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        ParcelFileDescriptor parcelFileDescriptor =
                                getContentResolver().openFileDescriptor(uri, "r");
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                        parcelFileDescriptor.close();
                        if (image == null) {
                            EplusyunAppState.getInstance().showToast("图片读取失败");
                            return;
                        }
                        File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        String fileName = String.valueOf(new Date().getTime()) + ".jpg";
                        File file = new File(storageDir, fileName);
                        FileOutputStream fos = new FileOutputStream(file);//创建文件输出流
                        try {
                            image.compress(Bitmap.CompressFormat.JPEG, 50, fos);//压缩bitmap至文件
                        } finally {
                            fos.close();
                        }
                        if (type == 0) {
                            fontFiles = file.getAbsolutePath();
                        } else {
                            backFiles = file.getAbsolutePath();
                        }
                        addImageView(file.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        EplusyunAppState.getInstance().showToast("图片读取失败");
                    }

                } else {
                    // Below Q, the filesystem path is read from the DATA column. If the query
                    // returns no cursor, no row or no DATA column, the URI's own path is used
                    // instead.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                    if (cursor != null) {
                        boolean hasRow = cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String imagePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : uri.getPath();
                        cursor.close();
                        if (type == 0) {
                            fontFiles = imagePath;
                        } else {
                            backFiles = imagePath;
                        }
                        addImageView(imagePath);
                    } else {
                        String path = uri.getPath();
                        if (type == 0) {
                            fontFiles = path;
                        } else {
                            backFiles = path;
                        }
                        addImageView(path);
                    }
                }
            }
        }

    }

    /**
     * Previews the image in the front or back view according to type, passing getGlide a 0.1f
     * factor, and hides that side's "add photo" prompt so the image shows.
     */
    private void addImageView(String photoPath) {
        if (type == 0) {
            EplusyunAppState.getInstance().getGlide(photoPath, 0.1f, mFrontIV);
            mFrontBtn.setVisibility(View.GONE);
        } else {
            EplusyunAppState.getInstance().getGlide(photoPath, 0.1f, mBackgroundTV);
            mBackBtn.setVisibility(View.GONE);

        }
    }

    /**
     * Needs a non-empty phone number. max is reset to 60 before the request. The button is
     * disabled and the first countdown tick is posted only after a non-null response, so a failed
     * send leaves the button usable.
     */
    private void startCodeRequest() {
        String phone = mPhoneET.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            EplusyunAppState.getInstance().showToast("手机号不能为空");
            return;
        }
        max = 60;
        GetAuthCodeRequest request = new GetAuthCodeRequest(phone, new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {
                if (o != null) {
                    EplusyunAppState.getInstance().showToast("验证码发送成功");
                    mCodeBtn.setEnabled(false);
                    mCodeBtn.setText(max + "s后再次获取");
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }, this);
        httpManager.doHttpDeal(request);
    }

    /**
     * Checks the six text fields in order and stops at the first empty one with a toast. Photos
     * are optional: with no pending paths the data is submitted directly; otherwise the upload
     * chain starts and ends in startAuthRequest.
     */
    private void startRequest() {
        String name = mNameET.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            EplusyunAppState.getInstance().showToast("真实姓名不能为空");
            return;
        }
        String phone = mPhoneET.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            EplusyunAppState.getInstance().showToast("手机号不能为空");
            return;
        }
        String code = mCodeET.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            EplusyunAppState.getInstance().showToast("验证码不能为空");
            return;
        }
        String identity = mIdentityET.getText().toString().trim();
        if (TextUtils.isEmpty(identity)) {
            EplusyunAppState.getInstance().showToast("身份证号码不能为空");
            return;
        }
        String card = mCardET.getText().toString().trim();
        if (TextUtils.isEmpty(card)) {
            EplusyunAppState.getInstance().showToast("银行卡号不能为空");
            return;
        }
        String bank = mBankET.getText().toString().trim();
        if (TextUtils.isEmpty(bank)) {
            EplusyunAppState.getInstance().showToast("开户银行不能为空");
            return;
        }
        if (TextUtils.isEmpty(fontFiles) && TextUtils.isEmpty(backFiles)) {
            startAuthRequest();
        } else {
            startImageUpload();
        }
    }

    /**
     * The front is uploaded first, and its callback moves on to the back. The back starts here
     * only when there is no pending front path.
     */
    private void startImageUpload() {
        if (!TextUtils.isEmpty(fontFiles)) {
            startFontRequest();
        } else if (!TextUtils.isEmpty(backFiles)) {
            startBackRequest();
        }
    }

    /**
     * The compressed copy is named with a yyyyMMddHHmmssSSS stamp, "_" and the original name. The
     * stamp plus "_" is 18 characters, so an original name of 17 characters, such as
     * 1234567890123.jpg, gives 35 characters. That name is cut to its first 30 characters and the
     * extension is re-appended, giving 34. If the source file does not exist, nothing is uploaded
     * and no message appears.
     */
    private void startFontRequest() {
        // 压缩资源
        ArrayList<String> paths = new ArrayList<>();
        File file = new File(fontFiles);
        if (file.exists()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String filename = sdf.format(new Date()) + "_" + file.getName();
            if (filename.length() > 30) {
                String sub = filename.substring(filename.lastIndexOf("."));
                filename = filename.substring(0, 30) + sub;
            }
            Log.i("devlog", "filename:" + filename);
            // Utils.compressImage is given quality 50 and an output path. On Q and later the
            // output goes in the app's Pictures directory; below Q it goes in the "recycle"
            // folder, which is created if needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File outputFile = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                String path = outputFile.getAbsolutePath() + File.separator + filename;
                paths.add(Utils.compressImage(file.getAbsolutePath(), path, 50, "", mContext).getPath());
            } else {
                String path = Environment.getExternalStorageDirectory() + File.separator + "recycle";
                File outputFile = new File(path);
                if (!outputFile.exists()) {
                    outputFile.mkdirs();
                }
                path = path + File.separator + filename;
                paths.add(Utils.compressImage(file.getAbsolutePath(), path, 50, "", mContext).getPath());
            }
            // 调用接口
            UploadImageRequest request = new UploadImageRequest(paths, new HttpOnNextListener<List<UploadResulte>>() {
                @Override
                public void onNext(List<UploadResulte> uploadResulte) {
                    // Only the first result's file id is kept. The local path is then cleared, and
                    // the chain goes on to the back photo if one is pending, or straight to
                    // submission. A null or empty result shows an upload-failed toast and stops
                    // the chain.
                    if (uploadResulte != null && uploadResulte.size() > 0) {
                        fontFileId = uploadResulte.get(0).getFileId();
                        fontFiles = null;
                        if (!TextUtils.isEmpty(backFiles)) {
                            startBackRequest();
                        } else {
                            startAuthRequest();
                        }
                    } else EplusyunAppState.getInstance().showToast("图片上传失败");
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            }, this);
            httpManager.doHttpDeal(request);
        }
    }

    /**
     * Same naming, truncation and compression as the front upload. A successful back upload always
     * ends by submitting, because the front is either already uploaded or was never chosen.
     */
    private void startBackRequest() {
        // 压缩资源
        ArrayList<String> paths = new ArrayList<>();
        File file = new File(backFiles);
        if (file.exists()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String filename = sdf.format(new Date()) + "_" + file.getName();
            if (filename.length() > 30) {
                String sub = filename.substring(filename.lastIndexOf("."));
                filename = filename.substring(0, 30) + sub;
            }
            Log.i("devlog", "filename:" + filename);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File outputFile = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                String path = outputFile.getAbsolutePath() + File.separator + filename;
                paths.add(Utils.compressImage(file.getAbsolutePath(), path, 50, "", mContext).getPath());
            } else {
                String path = Environment.getExternalStorageDirectory() + File.separator + "recycle";
                File outputFile = new File(path);
                if (!outputFile.exists()) {
                    outputFile.mkdirs();
                }
                path = path + File.separator + filename;
                paths.add(Utils.compressImage(file.getAbsolutePath(), path, 50, "", mContext).getPath());
            }
            // 调用接口
            UploadImageRequest request = new UploadImageRequest(paths, new HttpOnNextListener<List<UploadResulte>>() {
                @Override
                public void onNext(List<UploadResulte> uploadResulte) {
                    // Stores the back id, clears the pending path and submits. A null or empty
                    // result shows the failure toast, and the earlier front id stays set for the
                    // next attempt.
                    if (uploadResulte != null && uploadResulte.size() > 0) {
                        backFileId = uploadResulte.get(0).getFileId();
                        backFiles = null;
                        startAuthRequest();
                    } else EplusyunAppState.getInstance().showToast("图片上传失败");
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            }, this);
            httpManager.doHttpDeal(request);
        }
    }

    /**
     * Re-reads and re-checks every field, because this runs after asynchronous uploads and the
     * inputs may have changed since startRequest validated them.
     */
    private void startAuthRequest() {
        String name = mNameET.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            EplusyunAppState.getInstance().showToast("真实姓名不能为空");
            return;
        }
        String phone = mPhoneET.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            EplusyunAppState.getInstance().showToast("手机号不能为空");
            return;
        }
        String code = mCodeET.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            EplusyunAppState.getInstance().showToast("验证码不能为空");
            return;
        }
        String identity = mIdentityET.getText().toString().trim();
        if (TextUtils.isEmpty(identity)) {
            EplusyunAppState.getInstance().showToast("身份证号码不能为空");
            return;
        }
        String card = mCardET.getText().toString().trim();
        if (TextUtils.isEmpty(card)) {
            EplusyunAppState.getInstance().showToast("银行卡号不能为空");
            return;
        }
        String bank = mBankET.getText().toString().trim();
        if (TextUtils.isEmpty(bank)) {
            EplusyunAppState.getInstance().showToast("开户银行不能为空");
            return;
        }
        // The verification code is passed last, after both file ids; either id may still be an
        // empty string when that side had no photo.
        PersonAuthRequest request = new PersonAuthRequest(name, phone, identity, card, bank, fontFileId,
                backFileId, code, new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {
                // Only a non-null response counts as success. It shows a success toast and closes
                // the screen; otherwise the form stays open with its data.
                if (o != null) {
                    EplusyunAppState.getInstance().showToast("实名认证通过");
                    finish();
                }
            }
        }, this);
        httpManager.doHttpDeal(request);
    }

}
