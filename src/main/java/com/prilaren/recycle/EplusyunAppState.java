/*
 * Extends Application so one process-wide object holds shared helpers, reachable through
 * getInstance once onCreate has run. It shows toasts from any thread, loads images with Glide, and
 * caches Serializable objects as files in the app's private files directory. It also supplies a
 * device id, checks whether MqttService is running, speaks text, copies to the clipboard, opens
 * the dialer, names the network type and opens spreadsheet files. saveObject, readObject and
 * isCacheDataFailure use the key as the file name, and the file's modification time serves as the
 * cache age. The shared state is a main-thread Handler made in onCreate, a speech synthesizer made
 * on first use and a device id kept after the first lookup.
 */
package com.prilaren.recycle;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.prilaren.recycle.service.MqttService;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class EplusyunAppState extends Application {

    private static final String TAG = "EplusyunAppState";
    /**
     * Must equal the authority of a FileProvider registered for this app;
     * FileProvider.getUriForFile throws IllegalArgumentException for an unknown authority or for a
     * file outside the provider's configured paths.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.prilaren.recycle.fileprovider";

    /**
     * Set once in onCreate, so getInstance returns null before that point.
     */
    private static EplusyunAppState instance;

    /**
     * Runs toast work on the main thread for callers on other threads; null until onCreate has
     * run.
     */
    private Handler mHandler;
    /**
     * Created by the first startTts call and reused by every later one.
     */
    private SpeechSynthesizer mTts;
    /**
     * Holds the id from getIMEI after the first call for the rest of the process's life.
     */
    private String mDeviceId;

    public static EplusyunAppState getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 显示Toast，可在任意线程调用
     */
    public void showToast(final String msg) {
        // Null and empty text both return here without showing anything.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // On the main thread the toast is shown at once; on any other thread it is posted to
        // mHandler, because a Toast needs a Looper on the thread that creates it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EplusyunAppState.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 加载图片
     */
    public void getGlide(String url, ImageView imageView) {
        // DiskCacheStrategy.ALL keeps both the downloaded original and the resized result in
        // Glide's disk cache, so loading the same url again can skip the network.
        Glide.with(this).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * 加载图片，先显示按比例缩小的缩略图
     */
    public void getGlide(String url, float thumbnail, ImageView imageView) {
        // thumbnail is a size multiplier: with 0.25 Glide first shows a load at a quarter of the
        // target size, then swaps in the full image.
        Glide.with(this).load(url)
                .thumbnail(thumbnail)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * 加载图片，加载中和失败时显示defaultRes
     */
    public void getGlide(String url, float thumbnail, ImageView imageView, int defaultRes) {
        Glide.with(this).load(url)
                .thumbnail(thumbnail)
                .placeholder(defaultRes)
                .error(defaultRes)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Same as the url overload with a thumbnail, but for a Uri such as a content or file Uri; no
     * placeholder or error image is set.
     */
    public void getGlide(Uri uri, float thumbnail, ImageView imageView) {
        Glide.with(this).load(uri)
                .thumbnail(thumbnail)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * 保存对象到应用的files目录，文件名为key
     */
    public boolean saveObject(Serializable ser, String key) {
        // Declared outside the try so the finally block can close it even when opening or writing
        // fails.
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any earlier file with the same key, which also resets the
            // modification time that isCacheDataFailure reads; a key containing a path separator
            // makes openFileOutput throw, and that ends in the catch.
            oos = new ObjectOutputStream(openFileOutput(key, MODE_PRIVATE));
            oos.writeObject(ser);
            oos.flush();
            return true;
        } catch (Exception e) {
            // Any failure, including an object graph that holds a non-serializable field, is
            // logged and reported as false rather than thrown.
            Log.e(TAG, "saveObject " + key, e);
            return false;
        } finally {
            close(oos);
        }
    }

    /**
     * 读取缓存对象，不存在或读取失败返回null
     */
    public Serializable readObject(String key) {
        // Resolves to the same file that openFileOutput wrote in saveObject, so the key must match
        // exactly.
        File file = getFileStreamPath(key);
        // A missing file returns null without logging, the same result a failed read gives.
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            // The caller still has to cast the result to the concrete type it saved.
            return (Serializable) ois.readObject();
        } catch (Exception e) {
            Log.e(TAG, "readObject " + key, e);
            // 文件损坏时删除
            file.delete();
            return null;
        } finally {
            // Closing ois also closes fis; fis still needs its own close for the case where the
            // ObjectInputStream constructor threw and ois stayed null.
            close(ois);
            close(fis);
        }
    }

    /**
     * 缓存是否失效：不存在或保存时间超过time毫秒
     */
    public boolean isCacheDataFailure(String key, long time) {
        File file = getFileStreamPath(key);
        if (!file.exists()) {
            return true;
        }
        // Age is counted from the last write of the file by saveObject. Example: a file saved
        // 600000 ms ago with time 300000 gives 600000 > 300000, so true; at exactly time ms it
        // still counts as valid.
        return System.currentTimeMillis() - file.lastModified() > time;
    }

    /**
     * 设备标识：ANDROID_ID，取不到时使用保存在本地的UUID
     */
    public String getIMEI() {
        // After the first call the cached id is returned, skipping the settings and preference
        // lookups.
        if (!TextUtils.isEmpty(mDeviceId)) {
            return mDeviceId;
        }
        // The stored fallback below is used only when ANDROID_ID comes back null or empty.
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = getSharedPreferences("device", MODE_PRIVATE);
            id = sp.getString("uuid", null);
            // A random UUID is made once and saved under "uuid" in the "device" preferences, so
            // later calls and later processes return the same value until app data is cleared;
            // removing the hyphens turns the 36-character UUID text into 32 hex characters.
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("uuid", id).apply();
            }
        }
        mDeviceId = id;
        return mDeviceId;
    }

    /**
     * MqttService是否在运行
     */
    public boolean isMqttServiceRun() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running-service entry the system is willing to report.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // A service matches when its class name equals the fully qualified name of
            // MqttService; info.service is checked for null first.
            if (info.service != null && MqttService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 语音播报
     */
    public void startTts(String text, SynthesizerListener listener) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Created on first use with no init listener; later calls reuse it.
        if (mTts == null) {
            mTts = SpeechSynthesizer.createSynthesizer(this, null);
        }
        // Each call passes its own listener, which receives the events for this text only.
        mTts.startSpeaking(text, listener);
    }

    /**
     * 复制到剪贴板
     */
    public void copyValue(String value) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        // The label "text" describes the clip and is not copied; value is placed on the clipboard
        // as plain text.
        cm.setPrimaryClip(ClipData.newPlainText("text", value));
        showToast("复制成功");
    }

    /**
     * 打开拨号界面
     */
    public void startPhoneActivity(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission; the
        // user still starts the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // This is an Application context rather than an Activity, and starting an activity from it
        // without NEW_TASK throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A device with no dialer ends here with a toast instead of a crash.
            showToast("无法拨打电话");
        }
    }

    /**
     * 当前网络类型：WIFI、2G、3G、4G、5G、MOBILE，无网络时为NONE
     */
    public String getNetWorkType() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager and no active network both lead to "NONE".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected, for example one still connecting, also
        // reports "NONE".
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Types other than Wi-Fi and mobile, such as Ethernet, return the type name the system
        // gives them.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName();
        }
        // Mobile subtypes are grouped by generation; for example HSPAP gives "3G", LTE gives "4G",
        // and a subtype not listed, such as UNKNOWN, falls through to "MOBILE".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE and reported as "4G".
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    /**
     * 用其他应用打开下载的Excel文件
     */
    public void openExcelFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            showToast("文件不存在");
            return;
        }
        // Lower-casing lets "Report.XLSX" match ".xlsx"; any other name, including ".xls" or no
        // extension, gets the older Excel type.
        String type = path.toLowerCase().endsWith(".xlsx")
                ? "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                : "application/vnd.ms-excel";
        // Wraps the file in a content Uri so another app can read it without access to this app's
        // storage.
        Uri uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        // NEW_TASK is needed to start from the Application context, and READ_URI_PERMISSION lets
        // the chosen viewer read the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app accepts this MIME type.
            showToast("没有可以打开Excel文件的应用");
        }
    }

    /**
     * Swallows any close failure, so an error inside a finally block cannot replace a method's
     * return value or its first exception; null is skipped for streams that were never opened.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
