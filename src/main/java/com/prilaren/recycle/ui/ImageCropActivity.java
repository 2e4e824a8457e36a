/*
 * Crop screen started through UCrop. It decodes the image at EXTRA_INPUT_URI, cuts the centred
 * square out of it and shows that square. Confirm writes it as a JPEG to EXTRA_OUTPUT_URI and
 * returns RESULT_OK with the output Uri under EXTRA_OUTPUT_URI; cancel, the back button and the
 * back key return RESULT_CANCELED.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.views.crop.UCrop;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片裁剪页面
 */
public class ImageCropActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Longest side the source is decoded at; larger photos are subsampled by powers of two.
     */
    private static final int MAX_SIZE = 2048;

    private ImageView mBackIV;
    private ImageView mCropIV;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;

    private Uri outputUri;
    /**
     * The centred square of the input image; null when the input could not be read.
     */
    private Bitmap cropBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mCropIV = (ImageView) findViewById(R.id.crop_image);
        mCancelBtn = (TextView) findViewById(R.id.cancel_button);
        mCancelBtn.setOnClickListener(this);
        mConfirmBtn = (TextView) findViewById(R.id.confirm_button);
        mConfirmBtn.setOnClickListener(this);

        Uri inputUri = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        outputUri = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        if (inputUri == null || outputUri == null) {
            cancel();
            return;
        }
        Bitmap source = decodeImage(inputUri);
        if (source == null) {
            EplusyunAppState.getInstance().showToast("图片读取失败");
            cancel();
            return;
        }
        // The square's side is the shorter side of the image, e.g. 800 x 600 keeps x 100..700.
        int side = Math.min(source.getWidth(), source.getHeight());
        cropBitmap = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        mCropIV.setImageBitmap(cropBitmap);
    }

    /**
     * Reads the bounds first to choose the subsample, then decodes; null when it cannot be read.
     */
    private Bitmap decodeImage(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e("ImageCropActivity", "decode " + uri, e);
            return null;
        }
    }

    /**
     * Writes the square to the output Uri as a JPEG; false when it cannot be written.
     */
    private boolean saveImage() {
        try {
            OutputStream out = getContentResolver().openOutputStream(outputUri);
            if (out == null) {
                return false;
            }
            try {
                return cropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("ImageCropActivity", "save " + outputUri, e);
            return false;
        }
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
            case R.id.cancel_button:
                cancel();
                break;
            case R.id.confirm_button:
                if (cropBitmap == null || !saveImage()) {
                    EplusyunAppState.getInstance().showToast("图片保存失败");
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, outputUri));
                finish();
                break;
        }
    }
}
