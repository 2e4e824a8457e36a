/*
 * Collects a bank card number, cardholder name and amount, plus optional transfer-proof photos,
 * and submits them as a recharge order. Tapping either image slot opens a bottom dialog that
 * starts a gallery pick (request code 1) or a camera capture (request code 0). onActivityResult
 * turns the result into a local file path, adds it to the shared files list and shows it in the
 * slot chosen last. On submit, any listed images are compressed and uploaded first. The returned
 * file id is then sent with the form fields in the order request, and a non-null reply closes the
 * screen.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.UploadResulte;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.RechargeOrderRequest;
import com.prilaren.recycle.request.UploadImageRequest;
import com.prilaren.recycle.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIV, mAddIV1, mAddIV2;
    private TextView mRechargeBtn;
    private EditText mCardTV, mUserTV, mMoneyTV;

    /**
     * Set by startCameraActivity before the capture intent starts and read back in
     * onActivityResult, so the path has to stay in these fields while the camera app is in front.
     */
    protected Uri imageFileUri = null;
    protected String imageFile = "";
    /**
     * Local paths waiting to be uploaded; both image slots add to this one list, each replacing its
     * own earlier entry. It is cleared only after a successful upload or just before a plain submit.
     */
    private ArrayList<String> files = new ArrayList<>();
    private String mSlotPath1, mSlotPath2;
    /**
     * Slot that receives the next picked image. onClick sets it before the dialog opens, and
     * addImageView draws into it.
     */
    private ImageView mCurrentIV;
    /**
     * Stays empty until an upload succeeds; only the first upload result's id is kept and sent
     * with the order.
     */
    private String fileId = "";
    /**
     * Captured from the edit texts in onClick so that startRequest, which can run later from the
     * upload callback, sends the validated values.
     */
    private String transferAccount = "", transferUser = "", transferAmount = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mRechargeBtn = (TextView) findViewById(R.id.recharge_button);
        mRechargeBtn.setOnClickListener(this);
        mCardTV = (EditText) findViewById(R.id.recharge_card);
        mUserTV = (EditText) findViewById(R.id.recharge_user);
        mMoneyTV = (EditText) findViewById(R.id.recharge_text);
        mAddIV1 = (ImageView) findViewById(R.id.transfer_image1);
        mAddIV1.setOnClickListener(this);
        mAddIV2 = (ImageView) findViewById(R.id.transfer_image2);
        mAddIV2.setOnClickListener(this);
    }

    /**
     * 选择显示
     */
    protected void showImageDialog() {
        // Builds a full-width bottom sheet each time it is called; the three buttons each dismiss
        // it before acting.
        final Dialog mCameraDialog = new Dialog(mContext,
                R.style.dialog_bottom_full);
        View dialogView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_add_image, null);
        dialogView.setFitsSystemWindows(true);
        TextView mCameraTV = (TextView) dialogView
                .findViewById(R.id.upload_potoes);
        TextView mPhotoTV = (TextView) dialogView
                .findViewById(R.id.upload_picture);
        TextView mCancleTV = (TextView) dialogView
                .findViewById(R.id.upload_cancel);
        mCancleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraDialog.dismiss();
            }
        });
        // This button starts a gallery pick with request code 1, which onActivityResult handles.
        mCameraTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, 1);
            }
        });
        // This button starts the camera. Without CAMERA permission it asks first with request code
        // 0, and onRequestPermissionsResult then starts the camera once access is granted.
        mPhotoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraDialog.dismiss();
                // 申请相机权限
                if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // 进行权限请求
                    ActivityCompat.requestPermissions(RechargeActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            0);
                } else {
                    // 摄像头权限已打开
                    startCameraActivity();
                }
            }
        });
        // With both flags off, the sheet closes only through one of its three buttons.
        mCameraDialog.setCancelable(false);// 使得点击对话框外部不消失对话框
        mCameraDialog.setCanceledOnTouchOutside(false);
        mCameraDialog.setContentView(dialogView);
        mCameraDialog.getWindow().setGravity(Gravity.BOTTOM);
        mCameraDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mCameraDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0, the camera permission, is handled; the storage request made with
        // code 1 in onActivityResult gets no follow-up here.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 摄像头权限已打开
                startCameraActivity();
            }
        }
    }

    private void startCameraActivity() {
        // On API 29 and up the photo goes into the app-specific pictures folder. The millisecond
        // timestamp name, for example 13 digits plus ".jpg", keeps each capture in its own file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File outDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            String filename = new Date().getTime() + ".jpg";
            File outFile = new File(outDir, filename);
            imageFile = outFile.getAbsolutePath();
            // getUriForFile needs the authority string to match a FileProvider declared for the
            // app, and the file has to lie in one of that provider's configured paths.
            imageFileUri = FileProvider.getUriForFile(getApplicationContext(),
                    "com.prilaren.recycle.fileprovider",
                    outFile);
        } else {
            // Below API 29 the photo goes into a "recycle" folder on shared external storage; a
            // failure to create it is only printed.
            File out = new File(Environment.getExternalStorageDirectory(), "recycle");
            try {
                if (!out.exists()) {
                    out.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            String filename = new Date().getTime() + ".jpg";
            File outfile = new File(out, filename);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageFile = outfile.getAbsolutePath();
                imageFileUri = FileProvider.getUriForFile(getApplicationContext(),
                        "com.prilaren.recycle.fileprovider",
                        outfile);
            } else {
                imageFile = outfile.getAbsolutePath();
                imageFileUri = Uri.fromFile(outfile);
            }
        }
        // EXTRA_OUTPUT makes the camera write the full image to imageFileUri, so the result intent
        // is never read and imageFile already names the saved file.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        startActivityForResult(openCameraIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A successful camera result is recorded; the path is added to files and shown in the
        // current slot.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            addImageView(imageFile);
            addSlotFile(imageFile);
        } else if (requestCode == 1) {
            // A null intent means nothing was picked, so the list and the slots stay unchanged.
            if (data == null) {
                return;
            }
            // 访问SDCard权限
            if (ContextCompat.checkSelfPermission(RechargeActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Without storage permission the picked image is not used; this only requests it
                // under code 1 and returns.
                ActivityCompat.requestPermissions(RechargeActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                String fileString = "";
                Uri uri = data.getData();
                // On API 29 and up the picked image is read through a file descriptor, then
                // re-encoded as JPEG at quality 50 into the app pictures folder, so files receives
                // a path this app can open later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
                        Bitmap originalBitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                        pfd.close();
                        if (originalBitmap == null) {
                            EplusyunAppState.getInstance().showToast("图片读取失败");
                            return;
                        }
                        File outDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        String filename = new Date().getTime() + ".jpg";
                        File outFile = new File(outDir, filename);
                        FileOutputStream out = new FileOutputStream(outFile);
                        originalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                        out.close();
                        addSlotFile(outFile.getAbsolutePath());
                        addImageView(outFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Below API 29 the MediaStore DATA column gives the file path of the picked
                    // image. If the query returns no cursor, no row or no DATA column, the URI's
                    // own path is used instead.
                    String[] proj = {MediaStore.Images.Media.DATA};

                    // 查询所选图片在媒体库中的路径
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                    if (cursor != null) {
                        int column_index = cursor.getColumnIndex(proj[0]);
                        // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                        boolean hasRow = cursor.moveToFirst();
                        // 最后根据索引值获取图片路径
                        fileString = hasRow && column_index >= 0 ? cursor.getString(column_index) : uri.getPath();
                        cursor.close();
                        addSlotFile(fileString);
                        addImageView(fileString);
                    } else {
                        fileString = uri.getPath();
                        addSlotFile(fileString);
                        addImageView(fileString);
                    }
                }
            }
        }
    }

    private void addSlotFile(String path) {
        if (mCurrentIV == mAddIV1) {
            files.remove(mSlotPath1);
            mSlotPath1 = path;
        } else {
            files.remove(mSlotPath2);
            mSlotPath2 = path;
        }
        files.add(path);
    }

    /**
     * 添加图片到页面
     */
    private void addImageView(String path) {
        // Passes the path, the factor 0.1f and the slot chosen last to the app-state image loader;
        // the method does not touch the files list.
        EplusyunAppState.getInstance().getGlide(path, 0.1f, mCurrentIV);
    }

    /**
     * 图片上传
     */
    private void startImageUpload() {
        // For each listed path that still exists, it writes a compressed copy and collects that
        // copy's path; paths that no longer exist are skipped. The copies are then uploaded in one
        // request.
        if (files != null && files.size() > 0) {
            ArrayList<String> newList = new ArrayList<>();
            for (String path : files) {
                File temp = new File(path);
                if (temp.exists()) {
                    // Names the copy as timestamp_originalName, capped near 30 characters. For
                    // example, 17 timestamp digits plus "_" plus a 17-character camera name gives
                    // 35 characters, so the first 30 are kept and ".jpg" is added, giving 34.
                    SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                    String temp1 = df1.format(new Date()) + "_" + temp.getName();
                    if (temp1.length() > 30) {
                        String temp2 = temp1.substring(temp1.lastIndexOf("."));
                        temp1 = temp1.substring(0, 30) + temp2;
                    }
                    Log.i("jdoe", "filename:" + temp1);
                    // Copies are compressed at quality 50 into the app pictures folder on API 29
                    // and up, or into the shared "recycle" folder, which is created if missing, on
                    // older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        File outDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        String fileOut = outDir.getAbsolutePath() + File.separator + temp1;
                        newList.add(Utils.compressImage(temp.getAbsolutePath(),
                                fileOut,
                                50, "", mContext).getPath());
                    } else {
                        String saveDir = Environment.getExternalStorageDirectory() + File.separator + "recycle";
                        File dir = new File(saveDir);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        String fileOut = saveDir + File.separator + temp1;
                        newList.add(Utils.compressImage(temp.getAbsolutePath(),
                                fileOut,
                                50, "", mContext).getPath());
                    }
                }
            }
            // On a non-empty result it stores the first file id, clears files and submits the
            // order. On an empty result it only shows a toast and leaves files as they are, so a
            // later tap uploads them again.
            UploadImageRequest request = new UploadImageRequest(newList, new HttpOnNextListener<List<UploadResulte>>() {
                @Override
                public void onNext(List<UploadResulte> results) {
                    if (results != null && results.size() > 0) {
                        fileId = results.get(0).getFileId();
                        files.clear();
                        startRequest();
                    } else {
                        EplusyunAppState.getInstance().showToast("图片上传失败");
                    }
                }

                @Override
                public void onError(Throwable b) {
                    super.onError(b);
                }
            }, RechargeActivity.this);
            httpManager.doHttpDeal(request);
        } else {
            // onClick calls this method only when files is non-empty, so this branch runs only if
            // the list is empty on entry.
            files.clear();
            startRequest();
        }
    }

    /**
     * 充值订单提交
     */
    private void startRequest() {
        // fileId is still empty when no image was uploaded, so an order can go out without proof.
        RechargeOrderRequest request = new RechargeOrderRequest(transferAccount,
                transferUser, transferAmount,
                fileId, new HttpOnNextListener() {
            @Override
            public void onNext(Object data) {
                // A null reply leaves the screen open so the user can submit again.
                if (data != null) {
                    EplusyunAppState.getInstance().showToast("充值提交成功，请耐心等待财务审核");
                    RechargeActivity.this.finish();
                }
            }
        }, RechargeActivity.this);
        httpManager.doHttpDeal(request);
    }

    @Override
    public void onClick(View v) {
        // The two image slots only record which view to fill and open the picker dialog; all
        // loading happens later in onActivityResult.
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.recharge_button:
                // Fields are checked in the order card, holder, amount; the first empty one shows
                // a toast and stops the submit. Each trimmed value is stored in the matching
                // field.
                transferAccount = mCardTV.getText().toString().trim();
                if (TextUtils.isEmpty(transferAccount)) {
                    EplusyunAppState.getInstance().showToast("银行卡号不能为空");
                    return;
                }
                transferUser = mUserTV.getText().toString().trim();
                if (TextUtils.isEmpty(transferUser)) {
                    EplusyunAppState.getInstance().showToast("持卡人不能为空");
                    return;
                }
                transferAmount = mMoneyTV.getText().toString().trim();
                if (TextUtils.isEmpty(transferAmount)) {
                    EplusyunAppState.getInstance().showToast("充值金额不能为空");
                    return;
                }
                // With images pending, startImageUpload runs first and calls startRequest from its
                // callback; otherwise the order goes out at once.
                if (files.size() > 0) {
                    startImageUpload();
                } else {
                    startRequest();
                }
                break;
            case R.id.transfer_image1:
                mCurrentIV = mAddIV1;
                showImageDialog();
                break;
            case R.id.transfer_image2:
                mCurrentIV = mAddIV2;
                showImageDialog();
                break;
        }
    }
}
