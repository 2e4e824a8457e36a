/*
 * Shows a ranked list of suppliers for a date range, sorted by whichever of three column headers
 * was tapped last. onCreate sets both dates to today and sends the first query. Tapping a date
 * opens a picker whose choice updates that end of the range and queries again; tapping a header
 * changes the sort type and queries again. Every query goes through startRequest, which checks the
 * range and then rebuilds the totals and rows from the response. start/startDate and end/endDate
 * must stay in step, because the check uses the Date objects while the request sends the strings.
 */
package com.prilaren.recycle.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.SupplierRank;
import com.prilaren.recycle.bean.SupplierRankList;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QuerySupplierRankRequest;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Description:供应商排行
 *
 */
public class ReportRankActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Sort codes sent to the server; the current value of type is passed unchanged into
     * QuerySupplierRankRequest.
     */
    private static final String TYPE_AMOUNT="1";
    private static final String TYPE_WEIGHT="2";
    private static final String TYPE_PRICE="3";

    private TextView mPriceTV;
    private TextView mWeightTV;
    private TextView mAmountTV;
    private TextView mStartTV;
    private TextView mEndTV;
    /**
     * Points at whichever date label opened the picker, so the picker's callback knows which text
     * to update; onClick sets it before calling showTimeDialog.
     */
    private TextView mCurrentTV;
    private LinearLayout mReportLayout;
    private TextView mTotalPriceTV;
    private TextView mTotalAmountTV;
    private ImageView mBackIV;

    /**
     * At most one picker exists at a time, because showTimeDialog dismisses any earlier instance
     * before creating a new one.
     */
    private DatePickerDialog timePickerDialog;
    private String startDate="";
    private String endDate="";
    /**
     * Defaults to weight, so the first query from onCreate ranks by weight until a header is
     * tapped.
     */
    private String type = TYPE_WEIGHT;
    /**
     * Captured once in onCreate and never changed afterwards; its time is the date every picker
     * opens on, whatever dates have been picked since.
     */
    private Calendar calendar;

    private Date start;
    private Date end;
    /**
     * 0 means the picker edits the start date; any other value means the end date.
     */
    private int dateType =0;
    /**
     * Day-only pattern, so the date strings sent with the request carry no time of day.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_rank);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mStartTV = (TextView) findViewById(R.id.start_date_text);
        mStartTV.setOnClickListener(this);
        mEndTV = (TextView) findViewById(R.id.end_date_text);
        mEndTV.setOnClickListener(this);
        mReportLayout = (LinearLayout) findViewById(R.id.report_list_layout);
        mTotalPriceTV = (TextView) findViewById(R.id.total_price_text);
        mTotalAmountTV = (TextView) findViewById(R.id.total_amount_text);

        mPriceTV = (TextView) findViewById(R.id.report_price);
        mPriceTV.setOnClickListener(this);
        mWeightTV = (TextView) findViewById(R.id.report_weight);
        mWeightTV.setOnClickListener(this);
        mAmountTV = (TextView) findViewById(R.id.report_amount);
        mAmountTV.setOnClickListener(this);

        calendar = Calendar.getInstance();
        // Placeholder totals that stay on screen until a response with a condition arrives.
        mTotalPriceTV.setText("均价："+"\u00A5"+"0");
        mTotalAmountTV.setText("\u00A5"+"0");
        // start and end are read from the same Calendar moment, so the first range is a single day
        // and passes the start > end check.
        start = calendar.getTime();
        startDate = sdf.format(start);
        mStartTV.setText(startDate);

        end = calendar.getTime();
        endDate = sdf.format(end);
        mEndTV.setText(endDate);
        startRequest();
    }

    private void startRequest(){
        if (TextUtils.isEmpty(startDate)||TextUtils.isEmpty(endDate)){
            return;
        }
        // Compares millisecond timestamps, so equal start and end dates are accepted. Only a
        // strictly later start shows the toast, and no request is sent.
        if (start.getTime()>end.getTime()){
            EplusyunAppState.getInstance().showToast("开始日期必须小于结束日期");
            return;
        }
        QuerySupplierRankRequest request = new QuerySupplierRankRequest(type, startDate, endDate,  new HttpOnNextListener<SupplierRankList>() {
            @Override
            public void onNext(SupplierRankList bean) {
                // A null body takes the else branch, which resets both totals to zero and clears
                // the rows so earlier results are not left on screen.
                if (bean!=null){
                    // condition holds the totals. If it is missing, the previous totals stay while
                    // the rows are still replaced below.
                    if (bean.getCondition()!=null){
                        mTotalPriceTV.setText("均价："+"\u00A5"+ Utils.formatPrice(bean.getCondition().getAveragePrice()));
                        mTotalAmountTV.setText("\u00A5"+Utils.fen2yuanScale2(bean.getCondition().getTotalAmount()));
                    }
                    List<SupplierRank> list = bean.getRecords();
                    // Old rows are removed before new ones are added, even when records is null,
                    // so a response with no records leaves the list empty.
                    mReportLayout.removeAllViews();
                    if (list!=null){
                        // Rows are added in the order the server returns them, and the rank column
                        // shows i+1. For example, the third record is labelled 3.
                        for (int i = 0; i < list.size(); i++) {
                            SupplierRank item = list.get(i);
                            View view = LayoutInflater.from(mContext).inflate(R.layout.item_supplier_rank,null);
                            ImageView imageView = (ImageView) view.findViewById(R.id.supplier_icon);
                            // Avatar priority: the app image path joined to a fixed server prefix,
                            // then the full wx image URL, then the default drawable. Every row
                            // therefore ends up with some image set.
                            if (!TextUtils.isEmpty(item.getAppImg())){
                                EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL+item.getAppImg(),0.9f,imageView,R.drawable.base_person_icon);
                            }else {
                                if (!TextUtils.isEmpty(item.getWxImg())){
                                    EplusyunAppState.getInstance().getGlide(item.getWxImg(),0.9f,imageView,R.drawable.base_person_icon);
                                }else {
                                    imageView.setImageResource(R.drawable.base_person_icon);
                                }
                            }
                            ((TextView)view.findViewById(R.id.report_rank)).setText(""+(i+1));
                            ((TextView)view.findViewById(R.id.report_supplier)).setText(item.getMerchantName());
                            ((TextView)view.findViewById(R.id.report_weight)).setText(Utils.g2kg(item.getWeight()));
                            ((TextView)view.findViewById(R.id.report_amount)).setText(Utils.fen2yuanScale2(item.getAmount()));
                            ((TextView)view.findViewById(R.id.report_price)).setText(Utils.formatPrice(item.getAveragePrice()));
                            // Each record gets its own newly inflated row, so no view is reused
                            // between responses.
                            mReportLayout.addView(view);
                        }
                    }
                }else {
                    mTotalPriceTV.setText("均价："+"\u00A5"+"0");
                    mTotalAmountTV.setText("\u00A5"+"0");
                    mReportLayout.removeAllViews();
                }
            }
        },mContext);
        // Hands the request to httpManager, which delivers the parsed SupplierRankList to onNext
        // above.
        httpManager.doHttpDeal(request);
    }

    /**
     * Builds a new dialog each time, so the listener below always captures the current dateType
     * and mCurrentTV through the enclosing activity.
     */
    private void showTimeDialog(){
        if (timePickerDialog!=null){
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }
        timePickerDialog = new DatePickerDialog(mContext);
        timePickerDialog.setDefaultTime(calendar.getTimeInMillis());
        timePickerDialog.setOnTimeSelectedListener(new DatePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onSelected(DatePickerDialog dialog, Calendar day, int dayOfWeekInMonth) {
                // Stores both the Date and its formatted string, so the pair read by startRequest
                // always matches.
                String date = sdf.format(day.getTime());
                if (dateType==0){
                    start = day.getTime();
                    startDate = date;
                }else {
                    end = day.getTime();
                    endDate = date;
                }
                // onClick has already set mCurrentTV to the label of the end being edited.
                mCurrentTV.setText(date);
                // Every confirmed pick queries again at once; onCancle is empty, so cancelling
                // keeps the old range and sends nothing.
                startRequest();
            }
            @Override
            public void onCancle() {
            }
        });
        timePickerDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_button :
                finish();
                break;
            case R.id.start_date_text :
                // dateType and mCurrentTV must both be set before showTimeDialog, because the
                // selection callback reads them.
                dateType = 0;
                mCurrentTV = mStartTV;
                showTimeDialog();
                break;
            case R.id.end_date_text :
                dateType = 1;
                mCurrentTV = mEndTV;
                showTimeDialog();
                break;
            // Each sort header gives itself one text color, gives the other two a shared plain
            // color, and queries again using the current date range.
            case R.id.report_amount:
                type = TYPE_AMOUNT;
                mAmountTV.setTextColor(0xFF4978D7);
                mWeightTV.setTextColor(0xFF333333);
                mPriceTV.setTextColor(0xFF333333);
                startRequest();
                break;
            case R.id.report_price:
                type = TYPE_PRICE;
                mPriceTV.setTextColor(0xFF4978D7);
                mAmountTV.setTextColor(0xFF333333);
                mWeightTV.setTextColor(0xFF333333);
                startRequest();
                break;
            case R.id.report_weight:
                type = TYPE_WEIGHT;
                mWeightTV.setTextColor(0xFF4978D7);
                mAmountTV.setTextColor(0xFF333333);
                mPriceTV.setTextColor(0xFF333333);
                startRequest();
                break;

        }
    }
}
