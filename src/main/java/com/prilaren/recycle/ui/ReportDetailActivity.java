/*
 * Shows a purchase or sales report for a date range and lets the user export it as a file.
 * onCreate reads the "type" extra (0 is purchase, any other value is sales), sets both dates to
 * today, queries once, and registers the download receiver that onDestroy removes. Picking a date
 * updates the matching Date and string pair and re-queries. Confirming the export dialog sends
 * ReportExportRequest; the returned path is appended to BuildConfig.FILE_DOWNLOAD_URL and passed
 * to saveFile. saveFile enqueues a DownloadManager job and keeps downloadId and fileName so the
 * receiver can match the completion broadcast and record the file.
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.ReportPage;
import com.prilaren.recycle.db.DownloadDbUtil;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryReportDetailRequest;
import com.prilaren.recycle.request.ReportExportRequest;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.DatePickerDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReportDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView mStartTV;
    private TextView mEndTV;
    private ImageView mBackIV;
    private TextView mTitleTV;
    private LinearLayout mReportLayout;
    private TextView mWeightTV;
    private TextView mAmountTV;
    private TextView mSaveBtn;
    private TextView mPriceTV;
    /**
     * startDate and endDate hold the yyyy-MM-dd strings sent to the server, while start and end
     * hold the matching Date objects used for the ordering check. Each pair is updated together.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * 0 sends the next picked date to the start fields and 1 to the end fields. onClick sets it,
     * together with mCurrentTV, just before opening the picker.
     */
    private int dateType = 0;
    /**
     * Report kind taken from the launching intent. It is passed unchanged to both the query
     * request and the export request.
     */
    private int type = 0;
    private DatePickerDialog timePickerDialog;
    private TextView mCurrentTV;
    /**
     * Captured once in onCreate. It supplies both initial bounds and the picker's default time.
     */
    private Calendar calendar;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private Date start;
    private Date end;
    /**
     * Name taken from the latest saveFile call. The receiver rebuilds the destination path from
     * it, so a second export replaces it.
     */
    private String fileName = "";
    /**
     * Stays at -1 until a download is enqueued. The receiver ignores broadcasts for any other id.
     */
    private long downloadId = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        mBackIV = findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mStartTV = findViewById(R.id.start_date_text);
        mStartTV.setOnClickListener(this);
        mEndTV = findViewById(R.id.end_date_text);
        mEndTV.setOnClickListener(this);
        mTitleTV = findViewById(R.id.title_text);
        mReportLayout = findViewById(R.id.report_list_layout);
        mWeightTV = findViewById(R.id.total_weight_text);
        mAmountTV = findViewById(R.id.total_amount_text);
        mPriceTV = findViewById(R.id.report_price);
        mSaveBtn = findViewById(R.id.save_button);
        mSaveBtn.setOnClickListener(this);

        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            mTitleTV.setText("采购报表");
            mPriceTV.setText("采购均价\n(kg/元)");
        } else {
            mTitleTV.setText("销售报表");
            mPriceTV.setText("销售均价\n(kg/元)");
        }

        calendar = Calendar.getInstance();
        mAmountTV.setText("¥0");
        mWeightTV.setText("合计重量:0kg");

        // Both bounds come from the same instant, so the first query covers today only and passes
        // the ordering check.
        start = calendar.getTime();
        startDate = sdf.format(start);
        mStartTV.setText(startDate);

        end = calendar.getTime();
        endDate = sdf.format(end);
        mEndTV.setText(endDate);
        startRequest();

        // Listens for the system download-complete action plus a second literal action. The
        // receiver filters by downloadId.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETED");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void startRequest() {
        // Returns silently when either date string is empty. When start is later than end, it
        // shows a toast and does not query. Equal instants are allowed, for example when both
        // bounds are set to today.
        if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) return;
        if (start.getTime() > end.getTime()) {
            EplusyunAppState.getInstance().showToast("开始日期必须小于结束日期");
            return;
        }
        QueryReportDetailRequest detailRequest = new QueryReportDetailRequest(type, startDate, endDate, new HttpOnNextListener<ReportPage>() {
            @Override
            public void onNext(ReportPage page) {
                // A null page resets the totals to zero and clears the list. A page with a null
                // order list keeps its totals but clears the rows. Rows are rebuilt from scratch
                // each time, so rows from an earlier range do not remain.
                if (page != null) {
                    mAmountTV.setText("¥" + Utils.fen2yuanScale0(page.getTotalAmount()));
                    mWeightTV.setText("合计重量:" + Utils.g2kg(page.getTotalWeight()) + "kg");
                    List<PurchaseOrder> list = page.getOrderList();
                    if (list != null) {
                        mReportLayout.removeAllViews();
                        for (PurchaseOrder order : list) {
                            // Each order becomes one inflated row: name, weight through
                            // Utils.g2kg, the server's average as given, and the amount through
                            // Utils.fen2yuanScale0.
                            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_report_detail, null);
                            TextView nameTV = itemView.findViewById(R.id.goods_name);
                            nameTV.setText(order.getCargoName());
                            TextView weightTV = itemView.findViewById(R.id.goods_weight);
                            weightTV.setText(Utils.g2kg(order.getWeight()));
                            TextView priceTV = itemView.findViewById(R.id.goods_price);
                            priceTV.setText(order.getAverage());
                            TextView amountTV = itemView.findViewById(R.id.goods_amount);
                            amountTV.setText(Utils.fen2yuanScale0(order.getAmount()));
                            mReportLayout.addView(itemView);
                        }
                    } else {
                        mReportLayout.removeAllViews();
                    }
                } else {
                    mAmountTV.setText("¥0");
                    mWeightTV.setText("合计重量:0kg");
                    mReportLayout.removeAllViews();
                }
            }
        }, mContext);
        httpManager.doHttpDeal(detailRequest);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.save_button:
                showReportDialog();
                break;
            // Records which bound and which text view the shared picker callback should write to,
            // because the picker itself does not know which field opened it.
            case R.id.start_date_text:
                dateType = 0;
                mCurrentTV = mStartTV;
                showTimeDialog();
                break;
            case R.id.end_date_text:
                dateType = 1;
                mCurrentTV = mEndTV;
                showTimeDialog();
                break;
        }
    }

    private void showTimeDialog() {
        // Any previous picker is dismissed and dropped, so at most one is shown at a time.
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }
        timePickerDialog = new DatePickerDialog(mContext);
        // The default is the activity's calendar, which is today at creation time, not the date
        // currently shown in the field.
        timePickerDialog.setDefaultTime(calendar.getTimeInMillis());
        timePickerDialog.setOnTimeSelectedListener(new DatePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onSelected(DatePickerDialog picker, Calendar calendar, int timeType) {
                String time = sdf.format(calendar.getTime());
                if (dateType == 0) {
                    start = calendar.getTime();
                    startDate = time;
                } else {
                    end = calendar.getTime();
                    endDate = time;
                }
                mCurrentTV.setText(time);
                startRequest();
            }

            @Override
            public void onCancle() {
            }
        });
        timePickerDialog.show();
    }

    private void showReportDialog() {
        Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View mMessageView = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null); //得到布局
        TextView messagetv = mMessageView.findViewById(R.id.dialog_message_text);
        messagetv.setText("您确定要导出此报表吗？");
        TextView cancleText = mMessageView.findViewById(R.id.dialog_cancel_text);
        cancleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView sureTV = mMessageView.findViewById(R.id.dialog_ok_text);
        sureTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the export request is sent. A null path from the server
                // ends the flow with no download.
                dialog.dismiss();
                ReportExportRequest exportRequest = new ReportExportRequest(type, startDate, endDate, new HttpOnNextListener<String>() {

                    @Override
                    public void onNext(String uri) {
                        if (uri != null) {
                            saveFile(BuildConfig.FILE_DOWNLOAD_URL + uri);
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(exportRequest);
            }
        });
        dialog.setContentView(mMessageView);
        //将布局设置给Dialog
        dialog.setCancelable(false);//点击外部不可dismiss
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); //获取对话框当前的参数值
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT; //宽高可设置具体大小
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(lp.width, lp.height);
        dialog.show();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //下载监听
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Matches only the download this screen enqueued. A broadcast without an id yields -1
            // and is ignored.
            if (id == -1 || id != downloadId) return;
            if (!Utils.isDownloadSuccessful(context, id)) {
                EplusyunAppState.getInstance().showToast("下载失败");
                return;
            }
            // The path is rebuilt with the same Q-or-later split as saveFile, then the name and
            // path are recorded through DownloadDbUtil.
            File file;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + fileName);
            } else {
                file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileName);
            }
            EplusyunAppState.getInstance().showToast("下载成功:" + file.getAbsolutePath());
            DownloadDbUtil.getInstance().save(fileName, file.getAbsolutePath());
        }
    };

    private void saveFile(String path) {
        EplusyunAppState.getInstance().showToast("正在下载");
        // The last path segment becomes the file name; for example, a path ending in
        // /exports/r.xls gives r.xls. A path with no slash yields the whole string.
        String name = path.substring(path.lastIndexOf("/") + 1, path.length());
        fileName = name;
        // A null app-specific downloads directory, which happens when external storage is
        // unavailable, ends the export with a failure toast before anything is enqueued.
        if (getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) == null) {
            EplusyunAppState.getInstance().showToast("下载失败");
            return;
        }
        if (!getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).exists()) {
            getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        }
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + name);
        } else {
            file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);
        }
        // A file that already exists at the target path is deleted before enqueueing.
        if (file.exists()) {
            Log.i("devlog", "delete file:" + file.getAbsolutePath());
            file.delete();
        }
        DownloadManager dowanloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
        // The MIME type is looked up from the URL's extension. An unknown extension gives null.
        request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path)));
        // From Q on, the job writes into the app-specific downloads directory through a file URI.
        // Earlier versions write to the public Downloads directory under the same name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri fileUri = Uri.fromFile(file);
            Log.i("devlog", "download destination file:" + fileUri);
            request.setDestinationUri(fileUri);
        } else {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        }
        // Stored after enqueue so the receiver can recognise this job's completion. A later export
        // overwrites it.
        downloadId = dowanloadmanager.enqueue(request);
    }
}
