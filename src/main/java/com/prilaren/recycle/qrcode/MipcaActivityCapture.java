/*
 * Ties the camera to the activity and surface lifecycles and passes frames between the main thread
 * and a decode thread. The camera opens only once the preview surface exists and permission is
 * granted, from surfaceCreated, onResume or the permission result. It closes in onPause, in
 * surfaceDestroyed or after a hit. Each frame arrives through a one-shot preview callback and is
 * decoded on the HandlerThread. The outcome comes back to the main thread, which either finishes
 * with the text or re-arms the callback for one more frame.
 */
package com.prilaren.recycle.qrcode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * QR code scanner. Shows the back camera's preview and decodes preview frames one at a time with
 * zxing on a background thread. The first code read is returned with RESULT_OK and its text
 * under the extra "result". Without a camera (or its permission) the screen stays open with a
 * message and back leaves it.
 */
public class MipcaActivityCapture extends AppCompatActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    private static final String TAG = "MipcaActivityCapture";
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * Milliseconds between focus attempts when the camera offers only FOCUS_MODE_AUTO.
     */
    private static final long AUTO_FOCUS_INTERVAL = 2000;

    private SurfaceView surfaceView;
    private TextView hintText;
    /**
     * True between surfaceCreated and surfaceDestroyed; the open paths check it because
     * setPreviewDisplay needs a live surface.
     */
    private boolean hasSurface = false;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    private boolean autoFocusLoop = false;
    /**
     * Set once by onDecoded and never cleared, so after a hit the camera is not reopened and late
     * frames are ignored.
     */
    private boolean decoded = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Used only from the decode thread, one frame at a time, after onCreate has set its hints.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only QR codes are tried, text is read as UTF-8, and TRY_HARDER spends more time per
        // frame for more hits.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);

        // Views are stacked in the order they are added: the preview at the bottom, the viewfinder
        // overlay over it and the hint text on top, 80 dp above the bottom edge.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(new ViewfinderView(this), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        hintText = new TextView(this);
        hintText.setText("将二维码放入框内，即可自动扫描");
        hintText.setTextColor(Color.WHITE);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hintText.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        hintParams.bottomMargin = dp(80);
        root.addView(hintText, hintParams);
        setContentView(root);

        // Registered before the view is shown, so surfaceCreated will arrive and open the camera.
        surfaceView.getHolder().addCallback(this);
        decodeThread = new HandlerThread("qrcode-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());

        // The request is only made here. The result callback retries the open, and openCamera
        // shows the no-permission hint if permission is still missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause the surface can survive, so surfaceCreated does not come again and the
        // camera is reopened here. On the first resume hasSurface is still false, and
        // surfaceCreated does the opening.
        if (hasSurface) {
            openCamera(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (decodeThread != null) {
            // Quitting drops decode tasks that have not started yet.
            decodeThread.quit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs whether or not permission was granted; openCamera checks again and shows the hint
        // when it was denied.
        if (requestCode == REQUEST_CAMERA_PERMISSION && hasSurface) {
            openCamera(surfaceView.getHolder());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        // Blocks a second open while a camera is held and any open after a code was read.
        if (camera != null || decoded) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            hintText.setText("没有相机权限，无法扫描");
            return;
        }
        try {
            // Camera.open() returns null when the device has no back-facing camera.
            camera = Camera.open();
            if (camera == null) {
                hintText.setText("当前相机不可用");
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            autoFocusLoop = false;
            // Continuous picture focus needs no help. With only auto focus, autoFocusTask must
            // trigger focusing on a timer. With neither, the default mode is kept.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                autoFocusLoop = true;
            }
            camera.setParameters(parameters);
            // Read back after setParameters, because decode must use the size the camera actually
            // delivers.
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
            camera.setDisplayOrientation(displayOrientation());
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // One-shot means only the next frame is delivered, so at most one frame is being
            // decoded at a time.
            camera.setOneShotPreviewCallback(this);
            if (autoFocusLoop) {
                mainHandler.postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL);
            }
        } catch (Exception e) {
            Log.w(TAG, "camera open failed", e);
            // Releases a camera that opened but failed later in setup, so a later open can try
            // again.
            closeCamera();
            hintText.setText("当前相机不可用");
            Toast.makeText(this, "当前相机不可用，请稍候重试！", Toast.LENGTH_SHORT).show();
        }
    }

    private void closeCamera() {
        // Removes a queued focus run; a focus callback still pending sees camera as null and does
        // not post again.
        mainHandler.removeCallbacks(autoFocusTask);
        if (camera != null) {
            try {
                // Cleared before stopPreview so no further frame reaches this activity.
                camera.setOneShotPreviewCallback(null);
                camera.stopPreview();
            } catch (Exception e) {
                Log.w(TAG, "camera stop failed", e);
            }
            // Released even when stopping threw, then set to null so every guard sees the camera
            // as closed.
            camera.release();
            camera = null;
        }
    }

    //非连续对焦的相机定时自动对焦
    private final Runnable autoFocusTask = new Runnable() {
        @Override
        public void run() {
            if (camera == null) {
                return;
            }
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera cam) {
                        if (camera != null) {
                            mainHandler.postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL);
                        }
                    }
                });
            } catch (RuntimeException e) {
                Log.w(TAG, "auto focus failed", e);
            }
        }
    };

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (data == null || decoded || camera == null) {
            return;
        }
        // Copied on the main thread, so the task decodes with the size this frame was taken at
        // even if the camera is reopened meanwhile.
        final int width = previewWidth;
        final int height = previewHeight;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                // The outcome goes back to the main thread because camera and decoded are handled
                // there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            onDecoded(text);
                        } else if (camera != null && !decoded) {
                            camera.setOneShotPreviewCallback(MipcaActivityCapture.this);
                        }
                    }
                });
            }
        });
    }

    private String decode(byte[] data, int width, int height) {
        // The default NV21 preview puts the width*height luminance bytes first, and only those are
        // read. For 640x480 at least 307200 bytes are needed, so a short or sizeless frame counts
        // as a miss.
        if (width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        try {
            // The whole frame is searched, not just the square the overlay draws, and the image is
            // not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset after every frame, hit or miss, so no state carries into the next decode.
            reader.reset();
        }
    }

    private void onDecoded(String text) {
        if (decoded) {
            return;
        }
        // Set before closeCamera so results still pending see it and do not re-arm the callback.
        decoded = true;
        closeCamera();
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    //预览尺寸: 宽高比最接近屏幕(横向), 面积不超过 1920x1080 时取最大
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int screenW = getResources().getDisplayMetrics().widthPixels;
        int screenH = getResources().getDisplayMetrics().heightPixels;
        // Ratios are long side over short side, so a portrait screen and camera sizes compare
        // alike; Math.max(1, ...) keeps a zero side from dividing by zero.
        float targetRatio = Math.max(screenW, screenH) / (float) Math.max(1, Math.min(screenW, screenH));
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size s : sizes) {
            if (s.width * s.height > 1920 * 1080) {
                continue;
            }
            float ratio = Math.max(s.width, s.height) / (float) Math.max(1, Math.min(s.width, s.height));
            float diff = Math.abs(ratio - targetRatio);
            // A size wins if its ratio is closer by more than 0.01, or if it is within 0.01 of the
            // best and larger. For a 1080x2340 screen (ratio 2.17), 2340x1080 is over the pixel
            // limit and skipped, and between 1280x720 and 1920x1080 (both 1.78) the larger
            // 1920x1080 wins.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && s.width * s.height > best.width * best.height)) {
                best = s;
                bestDiff = diff;
            }
        }
        // If every size is over the limit, the first listed size is used.
        return best != null ? best : sizes.get(0);
    }

    private int displayOrientation() {
        // Camera.open() opens the first back-facing camera
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            // The loop stops with info holding the first back-facing camera; if there is none,
            // info holds the last camera read.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    break;
                }
            }
        } catch (RuntimeException e) {
            // Falls back to 90 degrees if the camera info cannot be read.
            return 90;
        }
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Back-camera formula: sensor orientation minus screen rotation. A sensor mounted at 90
        // gives 90 at rotation 0 and 0 at ROTATION_90.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Converts dp to pixels, truncating; 80 dp at density 3 gives 240 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Dims the preview around a centred square frame with corner marks.
     */
    private static class ViewfinderView extends View {
        private final Paint maskPaint = new Paint();
        private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect frame = new Rect();

        ViewfinderView(Context context) {
            super(context);
            maskPaint.setColor(0x60000000);
            cornerPaint.setColor(0xff4e7ad3);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            // The square is two thirds of the shorter side, centred: on 1080x1920 it is 720 wide
            // at left 180, top 600.
            int side = Math.min(w, h) * 2 / 3;
            int left = (w - side) / 2;
            int top = (h - side) / 2;
            frame.set(left, top, left + side, top + side);
            // Four mask bands around the square, full width above and below and side strips level
            // with it, leave its inside undimmed.
            canvas.drawRect(0, 0, w, frame.top, maskPaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
            canvas.drawRect(frame.right, frame.top, w, frame.bottom, maskPaint);
            canvas.drawRect(0, frame.bottom, w, h, maskPaint);
            // Each corner is an L of two bars, len long and thick wide; with a side of 720 that is
            // 72 by 9 px.
            int len = side / 10;
            int thick = Math.max(4, side / 80);
            canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, cornerPaint);
            canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, cornerPaint);
            canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, cornerPaint);
            canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, cornerPaint);
            canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, cornerPaint);
            canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, cornerPaint);
            canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, cornerPaint);
            canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, cornerPaint);
        }
    }
}
