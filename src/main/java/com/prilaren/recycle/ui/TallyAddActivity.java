/*
 * Collects the fields of one tally record, its cost category, name, amount, operator, remark, time
 * and up to four photos, and submits it to the server as a new record or as an edit of an existing
 * one. When the intent carries a "tally" extra, onCreate fills the form from it and shows its
 * server images; otherwise the form starts empty. Category and name pickers, the camera and the
 * gallery all report back through onActivityResult, which updates the selection fields and the
 * photo lists. The confirm button validates the fields, asks for confirmation, then either uploads
 * photos before sending an add request or sends one edit request. On success it posts a
 * MessageEvent with id 9 and finishes.
 */
package com.prilaren.recycle.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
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
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.TallyBean;
import com.prilaren.recycle.bean.TallyNameBean;
import com.prilaren.recycle.bean.UploadResulte;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.AddTallyRecordRequest;
import com.prilaren.recycle.request.EditTallyRecordRequest;
import com.prilaren.recycle.request.UploadImageRequest;
import com.prilaren.recycle.utils.ChineseCharFilter;
import com.prilaren.recycle.utils.DigitsValueFilter;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.AutoNewLineLayout;
import com.prilaren.recycle.views.TimePickerDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles every clickable view itself through onClick, and keeps the photo state in two forms that
 * must stay in step: the child views of mImageLayout, and the path lists files, addFiles and
 * deleteFiles.
 */
public class TallyAddActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIV;
    private TextView mDeleteBtn;
    private TextView mConfirmBtn;
    private TextView mTitleTV;
    private RelativeLayout mCategoryLayout;
    private TextView mCategoryTV;
    private RelativeLayout mNameLayout;
    private TextView mNameTV;
    private ImageView mUploadIV;
    private RelativeLayout mTimeLayout;
    private ImageView mCategoryIV;
    private ImageView mNameIV;
    private AutoNewLineLayout mImageLayout;
    private EditText mPriceET;
    private EditText mUserET;
    private EditText mRemarkET;
    private TextView mTimeTV;
    private TextView mUploadTV;

    /**
     * Category index returned by TallyCategoryActivity; an empty string means none is chosen yet,
     * which blocks both the name picker and submission.
     */
    private String category = "";
    /**
     * Id of the chosen name. It is cleared whenever the category changes, so a name always belongs
     * to the current category.
     */
    private String typeId;
    private String typeName;
    private String time = "";

    /**
     * File id sent with the add or edit request: taken from the existing record in edit mode, or
     * from the first upload result in add mode.
     */
    protected String filid;
    /**
     * Every image shown, in display order, handed to ImageActivity as the gallery list. Server
     * images are stored with the full server prefix and local ones as absolute file paths.
     */
    private ArrayList<String> files = new ArrayList<>();

    /**
     * Non-null only when an existing record was passed in. It switches the screen into view/edit
     * mode and picks the edit request over the add request on submit.
     */
    private TallyBean tallyBean;
    /**
     * Local image paths added during this session; in edit mode they are sent with the edit
     * request and decide its add flag.
     */
    private ArrayList<String> addFiles = new ArrayList<>();
    /**
     * Relative server paths of existing images the user removed, serialized to JSON for the edit
     * request.
     */
    private ArrayList<String> deleteFiles = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tally_add);

        mTitleTV = findViewById(R.id.title_text);
        mBackIV = findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mDeleteBtn = findViewById(R.id.delete_button);
        mDeleteBtn.setOnClickListener(this);
        mConfirmBtn = findViewById(R.id.confirm_button);
        mConfirmBtn.setOnClickListener(this);
        mCategoryLayout = findViewById(R.id.tally_category_layout);
        mCategoryLayout.setOnClickListener(this);
        mCategoryTV = findViewById(R.id.tally_category_text);
        mNameLayout = findViewById(R.id.tally_name_layout);
        mNameLayout.setOnClickListener(this);
        mNameTV = findViewById(R.id.tally_name_text);
        mUploadIV = findViewById(R.id.add_image_button);
        mUploadIV.setOnClickListener(this);
        mTimeLayout = findViewById(R.id.tally_time_layout);
        mTimeLayout.setOnClickListener(this);
        mImageLayout = findViewById(R.id.image_layout);
        mPriceET = findViewById(R.id.tally_money_text);
        mUserET = findViewById(R.id.tally_user_text);
        mRemarkET = findViewById(R.id.tally_remark_text);
        mTimeTV = findViewById(R.id.tally_time_text);
        mUploadTV = findViewById(R.id.upload_text);
        mCategoryIV = findViewById(R.id.tally_category_image);
        mNameIV = findViewById(R.id.tally_name_icon);
        // The amount field takes DigitsValueFilter set to 2 and at most 8 characters in total.
        mPriceET.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(2), new InputFilter.LengthFilter(8)});
        // The operator field runs through ChineseCharFilter and is capped at 15 characters.
        mUserET.setFilters(new InputFilter[]{new ChineseCharFilter(), new InputFilter.LengthFilter(15)});

        // The record arrives as a Serializable extra; a null result means add mode.
        tallyBean = (TallyBean) getIntent().getSerializableExtra("tally");

        // In edit mode every selection field is prefilled and drawn in the darker "chosen" color,
        // so submitRequest's checks pass without the user picking again.
        if (tallyBean != null) {
            mTitleTV.setText("查看");
            mUploadTV.setText("单据照片");
            category = tallyBean.getCostCategory();
            mCategoryTV.setText(tallyBean.getCategoryName());
            mCategoryTV.setTextColor(0xFF151515);
            typeId = tallyBean.getTypeId();
            typeName = tallyBean.getTypeName();
            mNameTV.setText(tallyBean.getTypeName());
            mNameTV.setTextColor(0xFF151515);
            time = tallyBean.getDate();
            mTimeTV.setText(time);
            mTimeTV.setTextColor(0xFF151515);
            mRemarkET.setText(tallyBean.getRemark());
            mUserET.setText(tallyBean.getOpratorName());
            // The stored amount goes through Utils.fen2yuanOther before it is shown in the
            // editable amount field.
            mPriceET.setText(Utils.fen2yuanOther(tallyBean.getAmount()));
            filid = tallyBean.getFileId();
            // For cost categories "3" and "4" the picker arrow icons are hidden, and onClick
            // refuses to open the category and name pickers for them too.
            if ("3".equals(tallyBean.getCostCategory()) || "4".equals(tallyBean.getCostCategory())) {
                mCategoryIV.setVisibility(View.INVISIBLE);
                mNameIV.setVisibility(View.INVISIBLE);
            }
            String fileServerPath = tallyBean.getFileServerPath();
            if (!TextUtils.isEmpty(fileServerPath)) {
                // The record holds its server paths as one comma-separated string. For "a,b", both
                // get the server prefix in files, two image views are inflated, and since 2 < 4
                // the add button is appended after them.
                if (fileServerPath.contains(",")) {
                    String[] paths = fileServerPath.split(",");
                    mImageLayout.removeAllViews();
                    for(String path: paths) {
                        // The prefixed form is stored so setImageView's click handler can find
                        // this entry again with files.indexOf on the same prefixed string.
                        files.add(BuildConfig.FILE_DOWNLOAD_URL + path);
                        setImageView(path);
                    }
                    // With four paths the layout is already full, so the add button is left out.
                    if (paths.length < 4)
                        mImageLayout.addView(mUploadIV);
                } else {
                    mImageLayout.removeAllViews();
                    files.add(BuildConfig.FILE_DOWNLOAD_URL + fileServerPath);
                    setImageView(fileServerPath);
                    // A single path gives one image plus the add button, two children in all.
                    mImageLayout.addView(mUploadIV);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 0 is the category picker. A new category clears the chosen name and puts
        // the name text back in the light placeholder color.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null) {
                category = data.getStringExtra("index");
                String categoryName = data.getStringExtra("category");
                mCategoryTV.setText(categoryName);
                mCategoryTV.setTextColor(0xFF151515);
                mNameTV.setText("请选择名称");
                typeId = "";
                typeName = "";
                mNameTV.setTextColor(0xFFCCCCCC);
            }
        }
        // Request code 1 is the name picker, returning a TallyNameBean; a null bean leaves the
        // current name in place.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                TallyNameBean name = (TallyNameBean) data.getSerializableExtra("name");
                if (name != null) {
                    mNameTV.setText(name.getName());
                    typeId = name.getId();
                    typeName = name.getName();
                    mNameTV.setTextColor(0xFF151515);
                }
            }
        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            // The camera returns no data here. The photo was written to imageFileUri, which
            // startCameraActivity set before launching, so the stored path and uri are used
            // instead.
            addImageView(imageFileUri, imageFile);

            files.add(imageFile);
            addFiles.add(imageFile);
        } else if (requestCode == REQUEST_CODE_PHOTOES && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                // From Android Q on, the picked image is read through a file descriptor and
                // recompressed into the app's own pictures directory. The resulting local file
                // path is then used like a camera photo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        ContentResolver contentResolver = getContentResolver();
                        ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                        parcelFileDescriptor.close();
                        if (bitmap == null) {
                            EplusyunAppState.getInstance().showToast("图片读取失败");
                            return;
                        }
                        // The copy is named after the current millisecond time plus ".jpg" and
                        // written as JPEG at quality 50.
                        File appDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        String fileName = String.valueOf(new Date().getTime()) + ".jpg";
                        File file = new File(appDir, fileName);
                        FileOutputStream outputStream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                        outputStream.close();

                        files.add(file.getAbsolutePath());
                        addFiles.add(file.getAbsolutePath());
                        addImageView(file.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Before Q, the file path is read from the MediaStore DATA column of the
                    // picked uri's first row; with no row or no such column, the uri's own path
                    // is used.
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                    if (cursor != null) {
                        boolean hasRow = cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String filePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : uri.getPath();
                        cursor.close();

                        files.add(filePath);
                        addFiles.add(filePath);
                        addImageView(filePath);
                    } else {
                        // When the query returns no cursor, the uri's own path is used as the file
                        // path.
                        String filePath = uri.getPath();

                        files.add(filePath);
                        addFiles.add(filePath);
                        addImageView(filePath);
                    }
                }
            }
        }
    }

    /**
     * Request codes for the camera and gallery results; they differ from 0 and 1, which the two
     * pickers use.
     */
    protected static final int REQUEST_CODE_CAMERA = 100;
    protected static final int REQUEST_CODE_PHOTOES = 200;
    /**
     * Set by startCameraActivity right before the camera starts and read back in onActivityResult
     * once the photo is taken, so the two calls must happen in that order.
     */
    protected Uri imageFileUri = null;
    protected String imageFile = "";
    /**
     * Opens a bottom sheet offering gallery, camera or cancel. Each option dismisses the sheet
     * first, and the sheet cannot be dismissed any other way because it is neither cancelable nor
     * cancelable on outside touch.
     */
    protected void showImageDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_image, null);
        view.setFitsSystemWindows(true);
        TextView potoesText = view.findViewById(R.id.upload_potoes);
        TextView pictureText = view.findViewById(R.id.upload_picture);
        TextView cancelText = view.findViewById(R.id.upload_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The gallery option picks any image type from external MediaStore images; the result
        // arrives under REQUEST_CODE_PHOTOES.
        potoesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_CODE_PHOTOES);
            }
        });
        // The camera option starts only once CAMERA permission is granted. Otherwise it asks for
        // it with request code 0, and onRequestPermissionsResult starts the camera after a grant.
        pictureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    //有调取相机权限
                    startCameraActivity();
                } else {
                    //没有权限，申请权限。
                    ActivityCompat.requestPermissions(TallyAddActivity.this, new String[]{Manifest.permission.CAMERA}, 0);

                }
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, since exactly one permission is requested; a
        // denial does nothing.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCameraActivity();
        }
    }

    /**
     * Chooses where the camera writes its photo, records that path and uri in imageFile and
     * imageFileUri, then starts the capture activity.
     */
    private void startCameraActivity() {
        File appDir, file;
        String fileName;
        // From Q on, the photo goes into the app's external pictures directory and is shared
        // through the app's FileProvider authority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            fileName = String.valueOf(new Date().getTime()) + ".jpg";
            file = new File(appDir, fileName);
            imageFile = file.getAbsolutePath();
            imageFileUri = FileProvider.getUriForFile(getApplicationContext(), "com.prilaren.recycle.fileprovider", file);
        } else {
            // Before Q, a "recycle" folder under external storage is created if it is missing; a
            // failure there is only logged.
            appDir = new File(Environment.getExternalStorageDirectory(), "recycle");
            try {
                if (!appDir.exists())
                    appDir.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }

            fileName = String.valueOf(new Date().getTime()) + ".jpg";
            file = new File(appDir, fileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageFile = file.getAbsolutePath();
                imageFileUri = FileProvider.getUriForFile(getApplicationContext(), "com.prilaren.recycle.fileprovider", file);
            } else {
                imageFile = file.getAbsolutePath();
                imageFileUri = Uri.fromFile(file);
            }
        }
        // EXTRA_OUTPUT makes the camera write the full image to imageFileUri instead of returning
        // a thumbnail.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * Tracks whether the addImageView methods have put the add button back into mImageLayout; each
     * call clears it before re-adding the button.
     */
    private boolean isAddImage = false;
    /**
     * Adds the view for an existing server image, given its relative path; Glide loads it with the
     * server prefix and a 0.1 thumbnail factor.
     */
    private void setImageView(final String url) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_image, null);
        ImageView imageView = view.findViewById(R.id.main_image);
        EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL + url, 0.1f, imageView);
        if (url != null) {
            imageView.setTag(url);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImageActivity.class);
                intent.putExtra("imageuri", files);
                // The viewer starts at the position of this image's prefixed path in files.
                intent.putExtra("current", files.indexOf(BuildConfig.FILE_DOWNLOAD_URL + url));
                startActivity(intent);
            }
        });
        ImageView imageView1 = view.findViewById(R.id.delete_image);
        imageView1.setVisibility(View.VISIBLE);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a removal, the add button comes back only when fewer than four children
                // remain and it is not already present.
                mImageLayout.removeView(view);
                if (mImageLayout.getChildCount() < 4 && mImageLayout.indexOfChild(mUploadIV) < 0)
                    mImageLayout.addView(mUploadIV);
                // The relative path is kept in deleteFiles so the edit request can ask the server
                // to drop it.
                deleteFiles.add(url);
                files.remove(BuildConfig.FILE_DOWNLOAD_URL + url);
            }
        });
        mImageLayout.addView(view);
    }

    /**
     * Adds the camera photo's view, loaded from its uri, and removes the add button first so the
     * new image goes in before it.
     */
    private void addImageView(Uri uri, final String imagePath) {
        mImageLayout.removeView(mUploadIV);
        isAddImage = false;
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_image, null);
        ImageView imageView = view.findViewById(R.id.main_image);
        EplusyunAppState.getInstance().getGlide(uri, 0.1f, imageView);
        if (uri != null) {
            imageView.setTag(uri.toString());
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImageActivity.class);
                intent.putExtra("imageuri", files);
                // The viewer position is this view's child index in mImageLayout, so that index
                // has to line up with the position of the same image in files.
                intent.putExtra("current", mImageLayout.indexOfChild(view));
                startActivity(intent);
            }
        });
        ImageView imageView1 = view.findViewById(R.id.delete_image);
        imageView1.setVisibility(View.VISIBLE);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageLayout.removeView(view);

                int count = mImageLayout.getChildCount();
                // Removing a view leaves count children. When count is 4 the button is still
                // present, so only the flag is set; below 4 the button is added if it is missing.
                if (count == 4 && !isAddImage)
                    isAddImage = true;
                if (count < 4 && mImageLayout.indexOfChild(mUploadIV) < 0)
                    mImageLayout.addView(mUploadIV);

                // Both lists drop the local path, so a deleted new photo is neither shown in the
                // viewer nor sent.
                files.remove(imagePath);
                if (addFiles.contains(imagePath))
                    addFiles.remove(imagePath);
            }
        });
        // Example: three images plus the button make four children. Adding a fourth image first
        // removes the button (3), then adds the image (4), and since 4 is not below 4 the button
        // stays off.
        mImageLayout.addView(view);

        // at most four images; keep the add button while there is room
        if (mImageLayout.getChildCount() < 4 && !isAddImage) {
            mImageLayout.addView(mUploadIV);
            isAddImage = true;
        }
    }

    /**
     * Same as the uri version but loads and tags by file path; used for gallery picks, whose path
     * is already known.
     */
    private void addImageView(String filePath) {
        mImageLayout.removeView(mUploadIV);
        isAddImage = false;
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_image, null);
        ImageView imageView = view.findViewById(R.id.main_image);
        EplusyunAppState.getInstance().getGlide(filePath, 0.1f, imageView);
        imageView.setTag(filePath);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImageActivity.class);
                intent.putExtra("imageuri", files);
                intent.putExtra("current", mImageLayout.indexOfChild(view));
                startActivity(intent);
            }
        });
        ImageView imageView1 = view.findViewById(R.id.delete_image);
        imageView1.setVisibility(View.VISIBLE);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageLayout.removeView(view);

                int count = mImageLayout.getChildCount();
                if (count == 4 && !isAddImage)
                    isAddImage = true;
                if (count < 4 && mImageLayout.indexOfChild(mUploadIV) < 0)
                    mImageLayout.addView(mUploadIV);

                files.remove(filePath);
                if (addFiles.contains(filePath))
                    addFiles.remove(filePath);
            }
        });
        mImageLayout.addView(view);

        if (mImageLayout.getChildCount() < 4 && !isAddImage) {
            mImageLayout.addView(mUploadIV);
            isAddImage = true;
        }
    }

    /**
     * Checks in turn category, name, amount and time, shows a toast and stops at the first empty
     * one, then opens the confirm dialog. Operator and remark may be empty.
     */
    private void submitRequest() {
        if (TextUtils.isEmpty(category)) {
            EplusyunAppState.getInstance().showToast("请选择费用类别");
            return ;
        }
        if (TextUtils.isEmpty(typeId)) {
            EplusyunAppState.getInstance().showToast("请选择名称");
            return ;
        }
        String price = mPriceET.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            EplusyunAppState.getInstance().showToast("请输入金额");
            return ;
        }
        if (TextUtils.isEmpty(time)) {
            EplusyunAppState.getInstance().showToast("请选择时间");
            return ;
        }
        String user = mUserET.getText().toString().trim();
        String remark = mRemarkET.getText().toString().trim();

        showConfirmDialog(price, user, remark);
    }

    /**
     * Asks for confirmation and only sends on OK. Amount, operator and remark are captured as
     * final values from submitRequest, while category, typeId, time and the photo lists are read
     * from fields when OK is pressed.
     */
    private void showConfirmDialog(final String amount, final String user, final String remark) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView msgText = view.findViewById(R.id.dialog_message_text);
        msgText.setText("您确定要提交吗？");
        TextView cancelText = view.findViewById(R.id.dialog_cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okText = view.findViewById(R.id.dialog_ok_text);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Add mode: if there are photos, all of files is uploaded first and the record is
                // added only from the upload callback, because it needs the returned file id.
                if (tallyBean == null) {
                    if (files != null && files.size() > 0) {
                        UploadImageRequest uploadImageRequest = new UploadImageRequest(files, new HttpOnNextListener<List<UploadResulte>>() {
                            @Override
                            public void onNext(List<UploadResulte> imageBeanList) {
                                if (imageBeanList != null) {
                                    // Only the first upload result's file id is used; a null list
                                    // means no add request is sent.
                                    filid = imageBeanList.get(0).getFileId();
                                    addRequest(amount, user, remark);
                                }
                            }
                        }, TallyAddActivity.this);
                        httpManager.doHttpDeal(uploadImageRequest);
                    } else {
                        addRequest(amount, user, remark);
                    }
                } else {
                    // Edit mode sends one request: removed server images as a JSON array (for
                    // example ["dir/a.jpg"]), or an empty string when none were removed.
                    String deleteJson = "";
                    if (deleteFiles.size() > 0) {
                        Gson gson = new Gson();
                        deleteJson = gson.toJson(deleteFiles);
                    }
                    // The add flag is "1" when this session added any local image, otherwise "0".
                    String addFlag = "0";
                    if (addFiles != null && addFiles.size() > 0)
                        addFlag = "1";
                    EditTallyRecordRequest editTallyRecordRequest = new EditTallyRecordRequest(category, typeId, amount,
                            user, remark, time, tallyBean.getId(), typeName, filid, deleteJson, addFiles, addFlag,
                            new HttpOnNextListener() {
                        @Override
                        public void onNext(Object o) {
                            if (o != null) {
                                EplusyunAppState.getInstance().showToast("修改成功");
                                MessageEvent event = new MessageEvent();
                                // Event id 9 is posted on success for other screens to react to,
                                // for both add and edit, before this screen closes.
                                event.setEventId(9);
                                EventBus.getDefault().post(event);
                                finish();
                            }
                        }
                    }, mContext);
                    httpManager.doHttpDeal(editTallyRecordRequest);
                }
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Sends the new record using the current field values and filid, which in add mode is null
     * unless the upload callback set it. A null response gives no toast and keeps the screen open.
     */
    private void addRequest(String amount, String user, String remark) {
        AddTallyRecordRequest addTallyRecordRequest = new AddTallyRecordRequest(category, typeId, amount,
                user, remark, time, filid, typeName, new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {
                if (o != null) {
                    EplusyunAppState.getInstance().showToast("添加成功");
                    MessageEvent event = new MessageEvent();
                    event.setEventId(9);
                    EventBus.getDefault().post(event);
                    finish();
                }
            }
        }, mContext);
        httpManager.doHttpDeal(addTallyRecordRequest);
    }

    /**
     * Builds a centred confirmation dialog like showConfirmDialog's, with its own message text.
     */
    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView msgText = view.findViewById(R.id.dialog_message_text);
        msgText.setText("您确定要删除此记录吗？");
        TextView cancelText = view.findViewById(R.id.dialog_cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okText = view.findViewById(R.id.dialog_ok_text);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id for every view registered in onCreate.
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.delete_button:
                showDeleteDialog();
                break;
            case R.id.confirm_button:
                submitRequest();
                break;
            case R.id.tally_category_layout:
                // The category and name pickers stay closed for existing records whose category is
                // "3" or "4", the same case in which onCreate hides their icons.
                if (tallyBean != null && ("3".equals(tallyBean.getCostCategory()) ||
                        "4".equals(tallyBean.getCostCategory())))
                    break;
                Intent categoryIntent = new Intent(mContext, TallyCategoryActivity.class);
                startActivityForResult(categoryIntent, 0);
                break;
            case R.id.tally_name_layout:
                if (tallyBean != null && ("3".equals(tallyBean.getCostCategory()) ||
                        "4".equals(tallyBean.getCostCategory())))
                    break;
                // The name list depends on the category, which is passed as the "category" extra,
                // so a category must be chosen first.
                if (TextUtils.isEmpty(category)) {
                    EplusyunAppState.getInstance().showToast("请先选择费用类别");
                    break;
                }
                Intent intent = new Intent(mContext, TallyNameSettingsActivity.class);
                intent.putExtra("category", category);
                startActivityForResult(intent, 1);
                break;
            case R.id.add_image_button:
                showImageDialog();
                break;
            case R.id.tally_time_layout:
                TimePickerDialog dialog = new TimePickerDialog(mContext);
                dialog.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
                    @Override
                    public void onSelected(TimePickerDialog dialog, Calendar selectedTime, int durationInMinutes) {
                        // The time is stored as text in yyyy-MM-dd HH:mm form, the same string
                        // that is displayed and submitted; the picker's duration argument is not
                        // used.
                        time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(selectedTime.getTime());
                        mTimeTV.setText(time);
                        mTimeTV.setTextColor(0xFF151515);
                    }

                    @Override
                    public void onCancle() {

                    }
                });
                dialog.show();
                break;
        }
    }
}
