/*
 * Displays a list of image paths in a full-screen pager, keeping a position text and a dot
 * indicator in step with every page change, and lets the user download the current image. The list
 * and starting index come from the launching intent under imageuri and current, and an empty or
 * missing list closes the screen. Saving enqueues a DownloadManager request for a timestamped file
 * name stored in fileName. The receiver later rebuilds the path from that same name, adds the
 * finished file to the media store and deletes it. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.prilaren.recycle.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.ImageDetailAdapter;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.Xcircleindicator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageActivity extends BaseActivity{

    private ViewPager imageView;
    private TextView textView;
    private ImageView saveTV;
    private Xcircleindicator mIndicator;
    private ImageDetailAdapter adapter;
    /**
     * Zero-based starting page, shown to the user as current + 1.
     */
    private int current = 0;

    private ArrayList<String> urls;
    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetector mGestureDetector;
    private boolean mOnScale = false;
    private boolean mOnPagerScoll = false;

    /**
     * Name used by the latest save; the receiver looks up each download's own name by its id.
     */
    private String fileName = "";

    private HashMap<Long, String> pendingDownloads = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        // The fullscreen flag is set before super.onCreate so the window is configured before any
        // content is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_image);

        imageView = (ViewPager) findViewById(R.id.image);
        textView = (TextView) findViewById(R.id.image_text);
        saveTV = (ImageView) findViewById(R.id.save_text);
        mIndicator = (Xcircleindicator) findViewById(R.id.image_detail_indicator);

        urls = (ArrayList<String>) getIntent().getSerializableExtra("imageuri");
        current = getIntent().getIntExtra("current", 0);
        if (urls != null && urls.size() > 0) {
            //如果是file开头的表示本地文件
            if(urls.get(0).startsWith(File.separator) || urls.get(0).startsWith("file")){
                saveTV.setVisibility(View.GONE);
            }
            adapter = new ImageDetailAdapter(urls, this);

            imageView.setAdapter(adapter);
            // Example: current 0 with three urls shows 1/3.
            textView.setText(current + 1 + "/" + urls.size());
            imageView.setCurrentItem(current);


            mIndicator.setPageTotalCount(urls.size());
            mIndicator.setCurrentPage(current);
            // Keeps every page alive offscreen, so swiping back does not reload images, at the
            // cost of holding all pages at once.
            imageView.setOffscreenPageLimit(urls.size());

            imageView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    textView.setText(position + 1 + "/" + urls.size());
                    mIndicator.setCurrentPage(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {


                }
            });
        } else {
            finish();
        }
        saveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int curr = imageView.getCurrentItem();
                // Full http URLs are downloaded as they are; any other path is taken as relative
                // and prefixed with a fixed server base.
                if(urls.get(curr).startsWith("http")){
                    saveImage(urls.get(curr));
                } else {
                    saveImage(BuildConfig.FILE_DOWNLOAD_URL + urls.get(curr));
                }
            }
        });

        // The receiver stays registered for the whole life of the activity, until onDestroy
        // unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETED");
        registerReceiver(receiver,intentFilter);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void saveImage(String path){
        EplusyunAppState.getInstance().showToast("正在下载");
        // A millisecond timestamp keeps names distinct between saves; the receiver looks for
        // exactly this name.
        fileName = System.currentTimeMillis()+".png";

        File downloadDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadDir != null && !downloadDir.exists()) {
            downloadDir.mkdirs();
        }

        File file;
        // From Q on, the target is the app-specific downloads directory, passed to DownloadManager
        // as a file URI. Before Q it is the public downloads directory, passed by folder and name.
        // This path mirrors the one DownloadManager will write to, so an older file with the same
        // name is removed first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (downloadDir == null) {
                return;
            }
            file = new File(downloadDir.getAbsolutePath() + "/"+ fileName);
        }else{
            file = new File(Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DOWNLOADS+"/"+fileName);
        }
        if (file.exists()) {
            Log.i("devlog", "delete file:"+file.getAbsolutePath());
            file.delete();
        }

        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
        request.setMimeType("image/png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = Uri.fromFile(file);
            Log.i("devlog", "download destination file:" + uri);
            request.setDestinationUri(uri);
        } else {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);;

        }
        long downloadId = downloadManager.enqueue(request);
        pendingDownloads.put(downloadId, fileName);

    }

    /**
     * Rebuilds the path from the download's own file name the same way saveImage does. If the
     * download succeeded and the file exists, it inserts
     * the image into the media store, asks the system to index it and then deletes the downloaded
     * file. insertImage stores its own copy of the image, so deleting the download afterwards
     * keeps only that copy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String name = pendingDownloads.remove(id);
            if (name == null) {
                return;
            }
            if (!Utils.isDownloadSuccessful(context, id)) {
                return;
            }
            EplusyunAppState.getInstance().showToast("下载成功");


            File file;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/"
                                        + name);
            }else{
                file = new File(Environment.getExternalStorageDirectory() + "/"
                                        +Environment.DIRECTORY_DOWNLOADS+"/" + name);
            }

            if(file.exists()){
                try {
                    MediaStore.Images.Media.insertImage(mContext.getContentResolver(),file.getAbsolutePath(),name,null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // From KitKat on, a single-file scan request is broadcast; older versions get a
                // media-mounted broadcast for the whole external storage root instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent1.setData(uri);
                    sendBroadcast(intent1);
                } else {
                    sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED, Uri
                        .parse("file://" + Environment.getExternalStorageDirectory())));
                }
                file.delete();
            }

        }
    };


}
