/*
 * Launch screen that waits one second, makes sure the runtime permissions are granted, and then
 * opens MainActivity or LoginActivity depending on whether the inherited loginUser is set. If
 * every checked permission is already granted, the next screen opens directly. Otherwise the
 * system dialog is shown, and onRequestPermissionsResult moves on to the next screen whatever the
 * answer. No content view is set, so only the window theme is visible during the wait.
 */
package com.prilaren.recycle.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.prilaren.recycle.EplusyunAppState;

public class WelcomeActivity extends BaseActivity {

    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Despite its name, requestPermission only schedules the check; nothing happens until the
        // delay elapses.
        requestPermission();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * 请求权限
     */
    private void requestPermission() {
        // 启动 handler 延迟加载
        handler = new Handler();
        // The Handler is created on the thread running onCreate, so the check runs on that thread
        // after 1000 ms.
        handler.postDelayed(new Runnable() { // 使用 handler 的 postDelayed 实现延时跳转
            public void run() {
                // Seven permissions are checked, and all of them must be granted to skip the
                // request.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    // 权限跳转页面
                    startMainActivity();

                } else {
                    // The request list holds eight permissions, adding CALL_PHONE to the seven
                    // checked above, so a missing CALL_PHONE grant on its own never leads here.
                    // Request code 0 is what onRequestPermissionsResult matches.
                    ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                }
            }
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first result is inspected; it belongs to READ_PHONE_STATE, the first permission
        // requested. A denial there shows a toast, other denials are not reported, and the app
        // continues to the next screen in every case.
        if (requestCode == 0 && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                EplusyunAppState.getInstance().showToast("未授权");
            }
        }
        // 权限跳转页面
        startMainActivity();
    }

    private void startMainActivity() {
        // Both paths finish this screen after launching the next one, so pressing back does not
        // return here.
        if (loginUser != null) {
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
