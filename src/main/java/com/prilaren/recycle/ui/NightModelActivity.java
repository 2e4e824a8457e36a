/*
 * Lists an equipment's night-mode periods, passed in the "models" extra, and edits them through
 * NightModelAddActivity: "添加" adds a period, tapping a row views it and lets it be disabled,
 * enabled or deleted. A newly added period is enabled. Only one period is in use at a time, so
 * enabling one disables the others. After every change the whole list is set as the result under
 * "modelList" with RESULT_OK, so leaving by back returns it; without a change the caller gets
 * RESULT_CANCELED and keeps its own list.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.NightModel;

import java.util.ArrayList;

/**
 * 夜间模式列表页面
 */
public class NightModelActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIV;
    private TextView mAddBtn;
    private LinearLayout mModelLayout;

    private ArrayList<NightModel> models;
    /**
     * Row of the period opened for viewing; the view screen's result applies to it.
     */
    private int index = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_night_model);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mAddBtn = (TextView) findViewById(R.id.add_button);
        mAddBtn.setOnClickListener(this);
        mModelLayout = (LinearLayout) findViewById(R.id.model_layout);

        models = (ArrayList<NightModel>) getIntent().getSerializableExtra("models");
        if (models == null) {
            models = new ArrayList<>();
        }
        showList();
    }

    /**
     * Rebuilds one row per period, e.g. "22:00-次日6:00  已启用".
     */
    private void showList() {
        mModelLayout.removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            NightModel model = models.get(i);
            TextView row = new TextView(mContext);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            String time;
            if (Integer.parseInt(model.getEndHour()) <= Integer.parseInt(model.getStartHour())) {
                time = model.getStartHour() + ":00-次日" + model.getEndHour() + ":00";
            } else {
                time = model.getStartHour() + ":00-" + model.getEndHour() + ":00";
            }
            row.setText(time + "  " + ("1".equals(model.getInUse()) ? "已启用" : "未启用"));
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    index = position;
                    Intent intent = new Intent(mContext, NightModelAddActivity.class);
                    intent.putExtra("model", models.get(position));
                    startActivityForResult(intent, 1);
                }
            });
            mModelLayout.addView(row);
        }
    }

    /**
     * Marks the period at position as the one in use and every other as not in use.
     */
    private void enable(int position) {
        for (int i = 0; i < models.size(); i++) {
            models.get(i).setInUse(i == position ? "1" : "0");
        }
    }

    /**
     * Shows the changed list and hands it back to the caller.
     */
    private void changed() {
        showList();
        Intent intent = new Intent();
        intent.putExtra("modelList", models);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 0) {
            NightModel model = (NightModel) data.getSerializableExtra("model");
            if (model != null) {
                models.add(model);
                enable(models.size() - 1);
                changed();
            }
        } else if (requestCode == 1 && index >= 0 && index < models.size()) {
            // type 0 disable, 1 enable with the (possibly edited) hours, 2 delete
            int type = data.getIntExtra("type", -1);
            if (type == 0) {
                models.get(index).setInUse("0");
                changed();
            } else if (type == 1) {
                NightModel model = models.get(index);
                model.setStartHour(data.getStringExtra("start"));
                model.setEndHour(data.getStringExtra("end"));
                enable(index);
                changed();
            } else if (type == 2) {
                models.remove(index);
                changed();
            }
            index = -1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.add_button:
                startActivityForResult(new Intent(mContext, NightModelAddActivity.class), 0);
                break;
        }
    }
}
