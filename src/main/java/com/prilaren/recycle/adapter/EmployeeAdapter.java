/*
 * Lists employees in a RecyclerView with avatar, name, phone, duties and a status label, plus
 * per-row buttons whose visibility follows the employee's state. Departed employees show no
 * actions. Other employees can be marked as leaving, edited, enabled or disabled, or have their
 * password reset. The leave, edit and row taps open other screens with the bean as an extra.
 * Enable/disable and reset first ask for confirmation in a dialog, then send a request through the
 * shared HttpManager. Only a successful enable/disable calls the OnSuccessListener, which the
 * owner can use to reload and pass new data to setList.
 */
package com.prilaren.recycle.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.EmployeeBean;
import com.prilaren.recycle.net.HttpManager;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.ResetEmployeeRequest;
import com.prilaren.recycle.request.UpdateEmployeeRequest;
import com.prilaren.recycle.ui.EmployeeAddActivity;
import com.prilaren.recycle.ui.EmployeeDetailActivity;
import com.prilaren.recycle.utils.Utils;

import java.util.List;

public class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.ViewHolder> {

    /**
     * Replaced as a whole by setList. Null is allowed and counts as an empty list.
     */
    private List<EmployeeBean> mList;
    private Context mContext;
    private HttpManager httpManager;
    /**
     * Called after an enable/disable request returns a non-null result. May be null, in which case
     * nothing is notified.
     */
    private OnSuccessListener listener;

    public EmployeeAdapter(Context context, List<EmployeeBean> mList, OnSuccessListener listener) {
        this.mContext = context;
        this.mList = mList;
        this.listener = listener;
        this.httpManager = HttpManager.getInstance();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_employee_layout,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final EmployeeBean employeeBean = mList.get(position);
        if (employeeBean != null) {
            // The avatar source is chosen in this order: getAppImg, a relative path joined to
            // FILE_DOWNLOAD_URL; then getWxImg, used as a full URL; otherwise the placeholder. The
            // last branch also replaces the old image on a recycled view.
            if (!TextUtils.isEmpty(employeeBean.getAppImg())) {
                EplusyunAppState.getInstance().getGlide(
                        BuildConfig.FILE_DOWNLOAD_URL + employeeBean.getAppImg(), 0.9f, holder.mUserIV, R.drawable.employee_icon);
            } else if (!TextUtils.isEmpty(employeeBean.getWxImg())) {
                EplusyunAppState.getInstance().getGlide(
                        employeeBean.getWxImg(), 0.9f, holder.mUserIV, R.drawable.employee_icon);
            } else {
                holder.mUserIV.setImageResource(R.drawable.employee_icon);
            }

            holder.mNameTV.setText(employeeBean.getUserName());
            holder.mPhoneTV.setText(employeeBean.getPhone());

            holder.mFunctionTV.setText(Utils.getEmployeeFunction(mContext, employeeBean.getResponsibilities()));

            String disableCode = employeeBean.getUserState();
            // Each branch sets the status text, its color and the visibility of all four buttons,
            // so a recycled holder never keeps the previous row's state. A leaveOffice value of
            // "1" means departed, and every action is hidden.
            if ("1".equals(employeeBean.getLeaveOffice())) {
                holder.mStatusTV.setText("已离职");
                holder.mStatusTV.setTextColor(0xff333333);
                holder.mEditBtn.setVisibility(View.GONE);
                holder.mLeaveBtn.setVisibility(View.GONE);
                holder.mUpdateBtn.setVisibility(View.GONE);
                holder.mResetBtn.setVisibility(View.GONE);
            } else {
                holder.mLeaveBtn.setVisibility(View.VISIBLE);
                // A userState of "1" means enabled, so the toggle offers 禁用. Any other value, null
                // included, is shown as disabled, and the toggle offers 启用.
                if ("1".equals(disableCode)) {
                    holder.mStatusTV.setText("已启用");
                    holder.mStatusTV.setTextColor(0xff4e7ad3);
                    holder.mEditBtn.setVisibility(View.VISIBLE);
                    holder.mResetBtn.setVisibility(View.VISIBLE);
                    holder.mUpdateBtn.setVisibility(View.VISIBLE);
                    holder.mUpdateBtn.setText("禁用");
                } else {
                    holder.mStatusTV.setText("已禁用");
                    holder.mStatusTV.setTextColor(0xfff65567);
                    holder.mEditBtn.setVisibility(View.VISIBLE);
                    holder.mResetBtn.setVisibility(View.VISIBLE);
                    holder.mUpdateBtn.setVisibility(View.VISIBLE);
                    holder.mUpdateBtn.setText("启用");
                }
            }

            // Leave and edit both open EmployeeAddActivity with the bean and differ only by the
            // "leave" extra. putExtra accepts the bean only because its type is Serializable or
            // Parcelable.
            holder.mLeaveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,EmployeeAddActivity.class);
                    intent.putExtra("employee",employeeBean);
                    intent.putExtra("leave",true);
                    mContext.startActivity(intent);
                }
            });

            holder.mUpdateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the state as it was when the row was bound. The dialog works out the
                    // target state from it.
                    showUpdateDialog(employeeBean.getUserId(),employeeBean.getUserName(),employeeBean.getUserState());
                }
            });

            holder.mEditBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,EmployeeAddActivity.class);
                    intent.putExtra("employee",employeeBean);
                    mContext.startActivity(intent);
                }
            });

            holder.mResetBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showResetDialog(employeeBean.getUserId(),employeeBean.getUserName());
                }
            });

            // Tapping the row itself opens the detail screen for the same bean.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,EmployeeDetailActivity.class);
                    intent.putExtra("employee",employeeBean);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Swaps in the new list and redraws every row. Nothing is compared with the old list.
     */
    public void setList(List<EmployeeBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    /**
     * Confirms a password reset. Because the dialog cannot be cancelled and ignores touches
     * outside it, only its two buttons close it.
     */
    private void showResetDialog(final String id, String userName) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView updateText = (TextView) view.findViewById(R.id.dialog_message_text);
        updateText.setText("您确定要重置员工" + userName + "的密码吗？");
        TextView cancelText = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okText = (TextView) view.findViewById(R.id.dialog_ok_text);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent. The request carries mContext, and
                // its result arrives in onNext.
                dialog.dismiss();
                //发起重置请求
                ResetEmployeeRequest request = new ResetEmployeeRequest(id, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        // A null result shows nothing. A reset never calls the listener, so the
                        // list is not reloaded after it.
                        if (o != null) {
                            EplusyunAppState.getInstance().showToast("密码已重置为手机号后六位");
                        }
                    }
                },mContext);
                httpManager.doHttpDeal(request);
            }
        });
        //将布局设置给Dialog
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        //设置窗口高度为包裹内容
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();//显示对话框
    }

    /**
     * status is the state from bind time, and only "0" counts as disabled here. So "0" prompts to
     * enable, and any other value, null included, prompts to disable.
     */
    private void showUpdateDialog(final String id, String userName, final String status) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView updateText = (TextView) view.findViewById(R.id.dialog_message_text);
        if ("0".equals(status)) {
            updateText.setText("您确定要启用员工" + userName + "吗？");
        } else {
            updateText.setText("您确定要禁用员工" + userName + "吗？");
        }

        TextView cancelText = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okText = (TextView) view.findViewById(R.id.dialog_ok_text);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Flips the state: "0" sends "1", and any other value sends "0". For example, a
                // bound status of "1" sends "0", and a success shows the disable toast.
                String disableCode = "0".equals(status)?"1" : "0";
                //发起启用禁用请求
                UpdateEmployeeRequest request = new UpdateEmployeeRequest(id, disableCode, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        // The toast and listener fire only for a non-null result. The adapter
                        // never changes the bean itself, so the row's label updates only when the
                        // owner rebinds with new data.
                        if (o != null) {
                            if ("0".equals(status)) {
                                EplusyunAppState.getInstance().showToast("员工启用成功");
                            } else {
                                EplusyunAppState.getInstance().showToast("员工禁用成功");
                            }
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    }
                },mContext);
                httpManager.doHttpDeal(request);
            }
        });
        //将布局设置给Dialog
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        //设置窗口高度为包裹内容
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();//显示对话框
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    /**
     * Finds all nine views once per inflated row. Binding only changes their content, visibility
     * and listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView mNameTV;
        TextView mPhoneTV;
        TextView mStatusTV;
        TextView mFunctionTV;
        TextView mEditBtn;
        TextView mLeaveBtn;
        TextView mUpdateBtn;
        TextView mResetBtn;

        ImageView mUserIV;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mNameTV = (TextView) itemView.findViewById(R.id.employee_name);
            mPhoneTV = (TextView) itemView.findViewById(R.id.employee_phone);
            mStatusTV = (TextView) itemView.findViewById(R.id.employee_status);
            mFunctionTV = (TextView) itemView.findViewById(R.id.employee_function);
            mEditBtn = (TextView) itemView.findViewById(R.id.edit_button);
            mLeaveBtn = (TextView) itemView.findViewById(R.id.leave_button);
            mUpdateBtn = (TextView) itemView.findViewById(R.id.update_button);
            mResetBtn = (TextView) itemView.findViewById(R.id.reset_button);
            mUserIV = (ImageView) itemView.findViewById(R.id.employee_icon);
        }
    }

    /**
     * Implemented by the owner to learn that an enable/disable request returned a result,
     * typically so it can reload the list.
     */
    public interface OnSuccessListener{
        void onSuccess();
    }
}
