/*
 * Shows a screen for adding or viewing one night-mode time window, and reports the user's decision
 * to the screen that opened it. A NightModel in the "model" extra switches the screen from add
 * mode to view mode; in view mode the buttons change label depending on whether the model is in
 * use. The start and end hours are picked from a 0–23 wheel dialog that writes into whichever
 * field `type` points at. Every outcome ends the activity with RESULT_OK: add mode returns a new
 * NightModel, and view mode returns an int "type" extra meaning disable (0), enable (1, with start
 * and end) or delete (2).
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.NightModel;
import com.prilaren.recycle.views.WheelView;

import java.util.ArrayList;

/**
 * 夜间模式添加页面
 *
 */
public class NightModelAddActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleTV;
    private ImageView mBackIV;
    private TextView mCancelTV;
    private TextView mConfirmTV;

    private RelativeLayout mStartLayout;
    private TextView mStartTV;
    private RelativeLayout mEndLayout;
    private TextView mEndTV;

    /**
     * Null means add mode and non-null means view mode; onClick branches on this for the cancel,
     * confirm and hour-picker buttons.
     */
    private NightModel nightModel;

    /**
     * Set by onClick just before showHourWheel, so the wheel's OK handler knows whether to write
     * start or end.
     */
    private int type = 0;//0 - 开始时间 1 - 结束时间
    /**
     * Hours are held as bare strings such as "7"; the ":00" suffix is only added for display, so
     * the value returned to the caller never carries it.
     */
    private String start;
    private String end;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_night_model_add);
        mTitleTV = (TextView) findViewById(R.id.title_text);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mCancelTV = (TextView) findViewById(R.id.cancel_button);
        mCancelTV.setOnClickListener(this);
        mConfirmTV = (TextView) findViewById(R.id.confirm_button);
        mConfirmTV.setOnClickListener(this);
        mStartLayout = (RelativeLayout) findViewById(R.id.start_hour_layout);
        mStartLayout.setOnClickListener(this);
        mStartTV = (TextView) findViewById(R.id.start_hour_text);
        mEndLayout = (RelativeLayout) findViewById(R.id.end_hour_layout);
        mEndLayout.setOnClickListener(this);
        mEndTV = (TextView) findViewById(R.id.end_hour_text);
        //处理夜间模式信息
        nightModel = (NightModel) getIntent().getSerializableExtra("model");
        if (nightModel != null) {//查看夜间模式信息,包含启用状态
            mTitleTV.setText("查看");
            // Seeding start and end from the model means the enable path can return them unchanged
            // if the user never opens the wheel.
            start = nightModel.getStartHour();
            mStartTV.setText(start + ":00");
            end = nightModel.getEndHour();
            mEndTV.setText(end + ":00");
            if ("1".equals(nightModel.getInUse())) {//开启夜间模式
                // An in-use model cannot be deleted from here, so only the disable action is
                // offered.
                mCancelTV.setVisibility(View.GONE);
                mConfirmTV.setText("禁用");
            } else {//未开启夜间模式
                mCancelTV.setVisibility(View.VISIBLE);
                mCancelTV.setText("删除");
                mConfirmTV.setText("启用");
            }
        }
    }

    /**
     * 显示小时滚轮选择器
     */
    private void showHourWheel() {
        // Index i holds the string of i, so the wheel's selected index maps directly to an hour,
        // e.g. index 7 gives "7".
        final ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            data.add(i + "");
        }
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_wheelview, null);
        TextView cancelBtn = (TextView) view.findViewById(R.id.cancel_text);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        final WheelView wheelView = (WheelView) view.findViewById(R.id.wheelView);
        wheelView.setData(data);
        // Both callbacks are empty; the selection is read only when OK is pressed, through
        // getSelected.
        wheelView.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(WheelView wheelView, int i, String s) {

            }

            @Override
            public void selecting(WheelView wheelView, int i, String s) {

            }
        });
        TextView okBtn = (TextView) view.findViewById(R.id.ok_text);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The dialog is dismissed first, but wheelView stays reachable through the
                // closure, so reading the selection afterwards still works.
                int id = wheelView.getSelected();
                // A negative index means nothing was selected, and then neither field nor label
                // changes.
                if (id >= 0) {
                    if (type == 0) {
                        // For example, index 22 stores "22" in start and shows "22:00".
                        start = data.get(id);
                        mStartTV.setText(start + ":00");
                    } else {
                        end = data.get(id);
                        mEndTV.setText(end + ":00");
                    }
                }
            }
        });
        view.setFitsSystemWindows(true);
        // The back key and outside touches cannot close the picker, so it closes only through its
        // own cancel or OK buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width and content height, anchored to the bottom by the gravity above, so the
        // picker appears as a bottom sheet.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * 显示是否禁用对话框
     */
    private void showCansleDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView messageText = (TextView) view.findViewById(R.id.dialog_message_text);
        messageText.setText("您确定要禁用此模式吗？");
        TextView cancelBtn = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView okBtn = (TextView) view.findViewById(R.id.dialog_ok_text);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent();
                // Type 0 tells the caller to disable; no hours are sent because the existing model
                // already holds them.
                intent.putExtra("type", 0);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // The confirmation dialogs are centred and sized to their content, unlike the
        // bottom-anchored hour picker.
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * 显示是否启用对话框
     */
    private void showConfirmDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView messageText = (TextView) view.findViewById(R.id.dialog_message_text);
        messageText.setText("您确定要启用此模式吗？");
        TextView cancelBtn = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView okBtn = (TextView) view.findViewById(R.id.dialog_ok_text);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent();
                // Type 1 tells the caller to enable and carries the hours, which may have been
                // edited on the wheel while the model was not in use.
                intent.putExtra("type", 1);
                intent.putExtra("start", start);
                intent.putExtra("end", end);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * 显示是否删除对话框
     */
    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView messageText = (TextView) view.findViewById(R.id.dialog_message_text);
        messageText.setText("您确定要删除此模式吗？");
        TextView cancelBtn = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView okBtn = (TextView) view.findViewById(R.id.dialog_ok_text);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent();
                // Type 2 tells the caller to delete; like disable, it sends no model data.
                intent.putExtra("type", 2);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button://返回
                finish();
                break;
            case R.id.cancel_button://删除
                // In add mode there is nothing to delete, so this button simply leaves without
                // setting a result.
                if (nightModel == null) {
                    finish();
                    return;
                }
                showDeleteDialog();
                break;
            case R.id.confirm_button://确定/启用
                if (nightModel == null) {//添加时启用夜间模式，把添加的启用的夜间模式返回夜间模式列表
                    // Both hours must be chosen before a new model can be returned; the first one
                    // missing shows a toast and the screen stays open.
                    if (TextUtils.isEmpty(start)) {
                        EplusyunAppState.getInstance().showToast("请选择夜间模式开始时间");
                        return;
                    }
                    if (TextUtils.isEmpty(end)) {
                        EplusyunAppState.getInstance().showToast("请选择夜间模式结束时间");
                        return;
                    }
                    NightModel night = new NightModel();
                    night.setStartHour(start);
                    night.setEndHour(end);
                    Intent intent = new Intent();
                    // Add mode returns the whole NightModel under "model" and no "type" extra,
                    // which lets the caller tell an add apart from view-mode actions.
                    intent.putExtra("model", night);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {//查看时启用禁用夜间模式
                    if ("1".equals(nightModel.getInUse())) {//禁用
                        // The confirm button toggles, so an in-use model is offered disable and
                        // any other inUse value is offered enable.
                        showCansleDialog();
                    } else {//启用
                        showConfirmDialog();
                    }
                }
                break;
            case R.id.start_hour_layout://选择夜间模式开始时间
                // While the model is in use, its hours are locked and tapping either time row does
                // nothing.
                if (nightModel != null && "1".equals(nightModel.getInUse())) {
                    return;
                }
                type = 0;
                showHourWheel();
                break;
            case R.id.end_hour_layout://选择夜间模式结束时间
                // Same lock as for the start hour; type is left unchanged because the wheel is
                // never shown.
                if (nightModel != null && "1".equals(nightModel.getInUse())) {
                    return;
                }
                type = 1;
                showHourWheel();
                break;
        }
    }

}
