/*
 * Lists download records from the local database, optionally bounded by a start date and an end
 * date picked in a DatePickerDialog. Each chosen date is formatted into startTime or endTime and
 * triggers queryList, which rebuilds the adapter from DownloadDbUtil. The adapter's onSuccess
 * callback reruns the same query, so the list reflects the adapter's changes.
 */
package com.prilaren.recycle.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.DownloadAdapter;
import com.prilaren.recycle.adapter.OnSuccessListener;
import com.prilaren.recycle.db.DownloadBean;
import com.prilaren.recycle.db.DownloadDbUtil;
import com.prilaren.recycle.views.DatePickerDialog;
import com.prilaren.recycle.views.FullyLinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener, OnSuccessListener {
    private ImageView mBackIV;
    private RecyclerView mRecyclerView;
    private TextView mSelectBtn;
    private TextView mEndBtn;
    /**
     * This pattern fixes the string form of both bounds passed to queryDownloadList.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private Calendar calendar;
    private DatePickerDialog timePickerDialog;
    /**
     * Null until the user picks a date; queryList passes any bound that is still null straight to
     * the database query.
     */
    private String startTime;
    private String endTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mSelectBtn = (TextView) findViewById(R.id.select_time_button);
        mSelectBtn.setOnClickListener(this);
        mEndBtn = (TextView) findViewById(R.id.select_end_button);
        mEndBtn.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        // Captured once, so every picker opens at the time this activity was created, not at the
        // last selection.
        calendar = Calendar.getInstance();
        queryList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.select_end_button:
                showTimeDialog(1);
                break;
            case R.id.select_time_button:
                showTimeDialog(0);
                break;
        }
    }

    /**
     * Creates a new adapter on each call instead of updating the old one, so any adapter state is
     * reset with every query.
     */
    private void queryList() {
        List<DownloadBean> downloadBeen = DownloadDbUtil.getInstance().queryDownloadList(startTime, endTime);
        DownloadAdapter adapter = new DownloadAdapter(mContext, downloadBeen, this);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * selectType 0 sets the start date and any other value sets the end date; a picker that is
     * still open is dismissed first, so only one is live.
     */
    private void showTimeDialog(final int selectType) {
        if(timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }
        timePickerDialog = new DatePickerDialog(mContext);
        timePickerDialog.setDefaultTime(calendar.getTimeInMillis());
        timePickerDialog.setOnTimeSelectedListener(new DatePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onSelected(DatePickerDialog dialog, Calendar calendarSelected, int selectedIndex) {
                if(selectType == 0){
                    startTime = sdf.format(calendarSelected.getTime());
                    mSelectBtn.setText(startTime);
                    mSelectBtn.setTextColor(0xFF0F1115);
                }else{
                    endTime = sdf.format(calendarSelected.getTime());
                    mEndBtn.setText(endTime);
                    mEndBtn.setTextColor(0xFF0F1115);
                }
                // Queries again after either bound changes, even when only one bound has been set.
                queryList();

            }
            @Override
            public void onCancle(){

            }
        });
        timePickerDialog.show();
    }

    @Override
    public void onSuccess() {
        queryList();
    }
}
