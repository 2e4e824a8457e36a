/*
 * Shows saved download records in a RecyclerView. Each row lists a file's name, path and creation
 * date, opens the file when tapped, and has a delete button. Deleting goes through a confirmation
 * dialog. On confirm, the record is removed from DownloadDbUtil by id and the listener's onSuccess
 * is called. The adapter itself never edits mList, so the owner must reload the data for the row
 * to disappear.
 */
package com.prilaren.recycle.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.db.DownloadBean;
import com.prilaren.recycle.db.DownloadDbUtil;
import com.prilaren.recycle.utils.SPUtils;

import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

    private List<DownloadBean> mList;
    private Context mContext;
    private OnSuccessListener onSuccessListener;
    private UserInfo loginUser;

    public DownloadAdapter(Context context, List<DownloadBean> mList,OnSuccessListener onSuccessListener) {
        this.mContext = context;
        this.mList = mList;
        this.onSuccessListener = onSuccessListener;
        loginUser = SPUtils.getObject(mContext, "userInfo", UserInfo.class);
    }

    @NonNull
    @Override
    public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_download,null);
        return new DownloadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadViewHolder holder, int position) {
        final DownloadBean downloadBean = mList.get(position);
        // Click listeners are set on every bind so that they capture this row's bean, not the bean
        // a recycled holder last showed.
        if (downloadBean != null) {
            holder.mNameTV.setText(downloadBean.getFileName());
            holder.mPathTV.setText(downloadBean.getFilePath());
            holder.mTimeTV.setText(downloadBean.getCreateDate());

            holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the record id is captured, so the delete works by database id, not by
                    // list position.
                    showDeleteDialog(downloadBean.getId());
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file is opened by its stored path through the app-wide state object.
                    EplusyunAppState.getInstance().openExcelFile(downloadBean.getFilePath());
                }
            });
        }
    }

    /**
     * Builds a new dialog for each delete request. Because the dialog cannot be cancelled and
     * ignores touches outside it, only the two buttons can close it.
     */
    private void showDeleteDialog(final long id) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView updateText = (TextView) view.findViewById(R.id.dialog_message_text);
        updateText.setText("您确定要删除此记录吗？");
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
                // The dialog closes first, then the record is deleted. If no listener was
                // supplied, the delete still happens but nothing asks the owner to refresh the
                // list.
                dialog.dismiss();
                DownloadDbUtil.getInstance().deleteById(id);
                if (onSuccessListener!=null) {
                    onSuccessListener.onSuccess();
                }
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
        // A null list gives zero rows, so no bind is attempted.
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    /**
     * Looks up its four views once per inflated row. Binding then only sets text and listeners on
     * them.
     */
    class DownloadViewHolder extends RecyclerView.ViewHolder {

        TextView mNameTV;
        TextView mTimeTV;
        TextView mPathTV;
        TextView mDeleteBtn;

        public DownloadViewHolder(@NonNull View itemView) {
            super(itemView);
            mNameTV = (TextView) itemView.findViewById(R.id.download_title);
            mTimeTV = (TextView) itemView.findViewById(R.id.download_time);
            mPathTV = (TextView) itemView.findViewById(R.id.download_path);
            mDeleteBtn = (TextView) itemView.findViewById(R.id.delete_button);
        }
    }
}
