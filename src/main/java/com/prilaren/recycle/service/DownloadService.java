/*
 * Downloads a package archive through the system DownloadManager, then opens it with an
 * ACTION_VIEW intent and stops the service once a completion broadcast arrives. onStartCommand
 * registers a fresh completion receiver, stores the target file name from the start intent and
 * then calls startDownload, so the receiver is in place before the download is enqueued.
 * startDownload and the receiver each rebuild the same path from the name field: the app-specific
 * downloads directory on Android 10 and above, the public Downloads directory below that. Both
 * give up and stop the service when isInDirectory places that path outside the directory.
 */
package com.prilaren.recycle.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.prilaren.recycle.EplusyunAppState;

import java.io.File;
import java.io.IOException;

public class DownloadService extends Service {
    private DownloadManager dm;
    private long enqueue;
    /**
     * File name from the start intent's "name" extra; startDownload and the receiver both append
     * it to the downloads directory, so they must see the same value.
     */
    private String name;
    /**
     * At most one receiver is registered at a time: each start command replaces it and onDestroy
     * unregisters the last one.
     */
    private BroadcastReceiver receiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Drop the receiver from an earlier start command, otherwise each start would leave one
        // more receiver that opens the file on completion.
        if (this.receiver != null) {
            this.unregisterReceiver(this.receiver);
        }
        this.receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent received) {
                EplusyunAppState.getInstance().showToast("下载成功");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Android 10+ keeps the download in the app-specific directory
                File file = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new File(DownloadService.this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + DownloadService.this.name) : new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + DownloadService.this.name);
                File dir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? DownloadService.this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS);
                // Stop without opening anything if the file is missing or its name leads out of
                // the directory; a name of "../x.apk", for example, resolves to the parent of
                // Downloads and fails isInDirectory.
                if (!file.exists() || !isInDirectory(dir, file)) {
                    DownloadService.this.stopSelf();
                    return;
                }

                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Log.i("devuser", "download file:" + file.getAbsolutePath());
                    uri = FileProvider.getUriForFile(DownloadService.this.getApplicationContext(), "com.prilaren.recycle.fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(DownloadService.this.getApplicationContext(), "com.prilaren.recycle.fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }

                DownloadService.this.startActivity(intent);
                // Stopping leads to onDestroy, which unregisters this receiver.
                DownloadService.this.stopSelf();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction("android.intent.action.DOWNLOAD_COMPLETED");
        // Registered before startDownload enqueues the request, so an early completion broadcast
        // is not missed.
        this.registerReceiver(this.receiver, filter);
        // A sticky restart delivers a null intent; the receiver is registered again but no
        // download is started.
        if (intent != null) {
            String url = intent.getStringExtra("uri");
            this.name = intent.getStringExtra("name");
            this.startDownload(url);
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        this.unregisterReceiver(this.receiver);
        super.onDestroy();
    }

    private void startDownload(String url) {
        EplusyunAppState.getInstance().showToast("开始下载");
        // On Android 10 and above DownloadManager writes into this directory, so it is created
        // first when absent.
        if (this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null && !this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).exists()) {
            this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        }

        File file = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + this.name) : new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + this.name);
        File dir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS);
        // Reject names that resolve outside the downloads directory before deleting or writing
        // anything.
        if (!isInDirectory(dir, file)) {
            this.stopSelf();
            return;
        }

        // Remove an earlier copy so the new download can take the exact name the receiver later
        // looks for.
        if (file.exists()) {
            Log.i("devuser", "delete file:" + file.getAbsolutePath());
            file.delete();
        }

        this.dm = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType("application/vnd.android.package-archive");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = Uri.fromFile(file);
            Log.i("devuser", "download destination file:" + uri);
            request.setDestinationUri(uri);
        } else {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, this.name);
        }

        // The returned id is kept in enqueue; the transfer itself runs in the system download
        // service.
        this.enqueue = this.dm.enqueue(request);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The appended separator
     * keeps a sibling such as "/sdcard/Download2/a.apk" from matching the base "/sdcard/Download".
     * An IOException counts as outside.
     */
    private static boolean isInDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
