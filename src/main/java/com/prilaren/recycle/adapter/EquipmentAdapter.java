/*
 * Shows a list of equipment rows and their actions. onBindViewHolder sets each row's text, icon
 * and button visibility from the item's status and the adapter's fixed type. It also wires taps to
 * other screens or to in-file dialogs. The delete, unbind and status dialogs each send one request
 * through the shared HttpManager. On a non-null response they show a toast and call
 * OnSuccessListener. The adapter never edits its own list: new data arrives only through setList,
 * which rebinds every row.
 */
package com.prilaren.recycle.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.EquipmentBean;
import com.prilaren.recycle.net.HttpManager;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.DeleteEquipmentRequest;
import com.prilaren.recycle.request.UnBindQrCodeRequest;
import com.prilaren.recycle.request.UpdateEquipmentRequest;
import com.prilaren.recycle.ui.EquipmentAddActivity;
import com.prilaren.recycle.ui.EquipmentCodeActivity;
import com.prilaren.recycle.ui.EquipmentDetailActivity;
import com.prilaren.recycle.utils.Utils;

import java.util.List;

public class EquipmentAdapter extends RecyclerView.Adapter<EquipmentAdapter.ViewHolder> {

    /**
     * Used to inflate rows, build dialogs and popups, and start the edit, detail and QR screens.
     */
    private Context mContext;
    /**
     * Read by position in onBindViewHolder and sized in getItemCount. It may be null, in which
     * case no rows are shown. It is replaced as a whole by setList.
     */
    private List<EquipmentBean> mList;
    /**
     * One instance taken from HttpManager.getInstance() in the constructor. The delete, unbind and
     * status requests all go through its doHttpDeal.
     */
    private HttpManager httpManager;
    /**
     * Fixed for the adapter's lifetime and compared against "01" and "02" while binding. It is
     * also forwarded unchanged as the "type" extra to the add and detail screens.
     */
    private String type;

    /**
     * Called only after a delete, unbind or status request returns a non-null result, and after
     * its toast. The adapter does not change mList itself.
     */
    public interface OnSuccessListener {
        void onSuccess();
    }

    /**
     * May be null; each of the three request callbacks checks it before calling.
     */
    private OnSuccessListener listener;

    public EquipmentAdapter(Context context, List<EquipmentBean> list, OnSuccessListener listener, String type) {
        this.mContext = context;
        this.mList = list;
        this.listener = listener;
        httpManager = HttpManager.getInstance();
        this.type = type;
    }

    @NonNull
    @Override
    public EquipmentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_equipment_layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EquipmentAdapter.ViewHolder holder, final int position) {
        // For a null entry nothing below runs, so the holder keeps whatever it was last bound to.
        final EquipmentBean equipment = mList.get(position);
        if (equipment != null) {
            holder.mNameTV.setText(equipment.getEquName());
            // A null or empty model name shows the "暂无" placeholder after the model label.
            if (!TextUtils.isEmpty(equipment.getEquModelName())) {
                holder.mModelTV.setText("型号：" + equipment.getEquModelName());
            } else {
                holder.mModelTV.setText("型号：暂无");
            }
            holder.mNumberTV.setText("设备序列号：" + equipment.getEquNo());
            String status = equipment.getStatus();
            // Only status "01" counts as not activated: edit and delete are shown and the update
            // button reads "激活". Any other status, null included, counts as activated: edit and
            // delete turn INVISIBLE (keeping their space) and the button reads "停用".
            if ("01".equals(status)) {
                holder.mStatusTV.setText("未激活");
                holder.mStatusTV.setTextColor(0xFF4E7AD3);
                holder.mEditBtn.setVisibility(View.VISIBLE);
                holder.mDelBtn.setVisibility(View.VISIBLE);
                holder.mUpdateBtn.setText("激活");
            } else {
                holder.mStatusTV.setText("已激活");
                holder.mStatusTV.setTextColor(0xFF333333);
                holder.mEditBtn.setVisibility(View.INVISIBLE);
                holder.mDelBtn.setVisibility(View.INVISIBLE);
                holder.mUpdateBtn.setText("停用");
            }
            // These type rules run after the status block, so they can override the delete button
            // set there. For type "01", an item with isBindCode "1" and status "01" shows the more
            // icon and removes delete (GONE), since delete is then reached through the popup.
            // Otherwise delete again follows the status.
            if ("01".equals(type)) {
                holder.mQrcodeBtn.setVisibility(View.VISIBLE);
                holder.mIconIV.setImageResource(R.drawable.base_equipment_icon);
                if ("1".equals(equipment.getIsBindCode()) && "01".equals(status)) {
                    holder.mMoreIV.setVisibility(View.VISIBLE);
                    holder.mDelBtn.setVisibility(View.GONE);
                } else {
                    holder.mMoreIV.setVisibility(View.GONE);
                    if ("01".equals(status)) {
                        holder.mDelBtn.setVisibility(View.VISIBLE);
                    } else {
                        holder.mDelBtn.setVisibility(View.INVISIBLE);
                    }
                }
            } else if ("02".equals(type)) {
                holder.mQrcodeBtn.setVisibility(View.GONE);
                holder.mMoreIV.setVisibility(View.INVISIBLE);
                holder.mIconIV.setImageResource(R.drawable.equipment_video_icon);
            } else {
                holder.mQrcodeBtn.setVisibility(View.GONE);
                holder.mMoreIV.setVisibility(View.INVISIBLE);
                holder.mIconIV.setImageResource(R.drawable.equipment_print_icon);
            }
            // Listeners are set again on every bind, so a recycled holder always acts on the item
            // bound last; each closure captures that item.
            holder.mDelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDelDialog(equipment.getId(), equipment.getEquName());
                }
            });
            holder.mUpdateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the status as it was at bind time; showUpdateDialog works out the
                    // direction of the change from it.
                    showUpdateDialog(equipment.getEquNo(), equipment.getEquName(), equipment.getStatus());
                }
            });
            holder.mEditBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean travels as an extra, so EquipmentBean must be Serializable or
                    // Parcelable for putExtra to accept it.
                    Intent intent = new Intent(mContext, EquipmentAddActivity.class);
                    intent.putExtra("equipment", equipment);
                    intent.putExtra("type", type);
                    mContext.startActivity(intent);
                }
            });
            holder.mQrcodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, EquipmentCodeActivity.class);
                    // Only the stored QR file path is passed; the code screen receives whatever
                    // the item holds, null included.
                    intent.putExtra("qrcode", equipment.getQrCodeFilePath());
                    mContext.startActivity(intent);
                }
            });
            holder.mMoreIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is passed so showButtonDialog can move the popup for the last
                    // row.
                    showButtonDialog(v, equipment.getEquNo(), equipment.getEquName(), position, equipment.getId());
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row itself opens the detail screen with the same two extras as
                    // the edit button.
                    Intent intent = new Intent(mContext, EquipmentDetailActivity.class);
                    intent.putExtra("equipment", equipment);
                    intent.putExtra("type", type);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView mNameTV;
        TextView mModelTV;
        TextView mStatusTV;
        TextView mNumberTV;
        TextView mEditBtn;
        TextView mDelBtn;
        TextView mUpdateBtn;
        TextView mQrcodeBtn;
        ImageView mMoreIV;
        ImageView mIconIV;

        /**
         * Looks up every child view once, when the row is created; binding then only sets values
         * on these fields.
         */
        public ViewHolder(@NonNull View view) {
            super(view);
            mNameTV = view.findViewById(R.id.equipment_text);
            mModelTV = view.findViewById(R.id.equipment_model);
            mStatusTV = view.findViewById(R.id.equipment_status);
            mNumberTV = view.findViewById(R.id.equipment_number);
            mEditBtn = view.findViewById(R.id.edit_button);
            mDelBtn = view.findViewById(R.id.delete_button);
            mUpdateBtn = view.findViewById(R.id.update_button);
            mQrcodeBtn = view.findViewById(R.id.qrcode_button);
            mMoreIV = view.findViewById(R.id.more_button);
            mIconIV = view.findViewById(R.id.equipment_icon);
        }
    }

    /**
     * Builds a new popup on each call, holding an unbind entry, a divider and a delete entry,
     * anchored to the tapped more icon. Each entry first opens its confirmation dialog and then
     * dismisses the popup.
     */
    private void showButtonDialog(View view, final String equNo, final String name, int position, final int id) {
        final PopupWindow mPopWindow = new PopupWindow();
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_area, null);
        contentView.setBackgroundColor(0xFFF5F5F5);
        // Entries go into a freshly inflated layout, so they do not pile up across calls.
        LinearLayout layout = contentView.findViewById(R.id.area_layout);

        final TextView unbindText = new TextView(mContext);
        unbindText.setText("解绑二维码");
        unbindText.setTextSize(12);
        unbindText.setTextColor(0xFF191919);
        unbindText.setPadding(20, 20, 20, 20);
        unbindText.setGravity(Gravity.CENTER);
        unbindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnbindDialog(equNo, name);
                mPopWindow.dismiss();
            }
        });
        layout.addView(unbindText);

        View line = new View(mContext);
        line.setBackgroundColor(0xFFD2D2D2);
        // The divider is 80dp wide, converted to pixels by dp2px, and exactly 1 pixel tall.
        LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(Utils.dp2px(mContext, 80), 1);
        line.setLayoutParams(layoutParam1);
        layout.addView(line);

        TextView deleteText = new TextView(mContext);
        deleteText.setText("删除");
        deleteText.setTextSize(12);
        deleteText.setTextColor(0xFF191919);
        deleteText.setPadding(20, 20, 20, 20);
        deleteText.setGravity(Gravity.CENTER);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelDialog(id, name);
                mPopWindow.dismiss();
            }
        });
        layout.addView(deleteText);

        mPopWindow.setContentView(contentView);
        mPopWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Being focusable and touchable outside, with a transparent background set, lets a tap
        // outside the popup close it.
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setFocusable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        // For the last row the popup is shown 200 pixels above the normal drop-down spot; every
        // other row opens directly under the icon.
        if (position == mList.size() - 1) {
            mPopWindow.showAsDropDown(view, 0, -200);
        } else {
            mPopWindow.showAsDropDown(view, 0, 0);
        }
    }

    /**
     * Keeps the given reference without copying it, then rebinds all rows; null empties the list
     * view.
     */
    public void setList(List<EquipmentBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * The dialog closes before the request is sent. On a non-null response the unbind shows a
     * toast and notifies the listener; a null response gives no feedback.
     */
    private void showUnbindDialog(final String equNo, String name) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView messageText = view.findViewById(R.id.dialog_message_text);
        messageText.setText("您确定要解绑设备" + name + "的二维码吗？");
        TextView cancelText = view.findViewById(R.id.dialog_cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okText = view.findViewById(R.id.dialog_ok_text);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The unbind is keyed by the serial number (equNo), not the numeric id used for
                // delete.
                UnBindQrCodeRequest unBindQrCodeRequest = new UnBindQrCodeRequest(equNo, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        if (o != null) {
                            EplusyunAppState.getInstance().showToast("解绑成功");
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(unBindQrCodeRequest);
            }
        });
        dialog.setContentView(view);
        // Back presses and outside taps are both turned off, so only cancel or OK closes the
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Same dialog flow as showUnbindDialog, but it removes the equipment by its numeric id.
     */
    private void showDelDialog(final int id, String name) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView messageText = view.findViewById(R.id.dialog_message_text);
        messageText.setText("您确定要删除设备" + name + "吗？");
        TextView cancelText = view.findViewById(R.id.dialog_cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okText = view.findViewById(R.id.dialog_ok_text);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DeleteEquipmentRequest deleteEquipmentRequest = new DeleteEquipmentRequest(id,
                        new HttpOnNextListener() {
                            @Override
                            public void onNext(Object o) {
                                if (o != null) {
                                    EplusyunAppState.getInstance().showToast("删除成功");
                                    if (listener != null) {
                                        listener.onSuccess();
                                    }
                                }
                            }
                        }, mContext);
                httpManager.doHttpDeal(deleteEquipmentRequest);
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Confirms a status change for the given serial number. Both the wording and the target status
     * are chosen from the status captured at bind time.
     */
    private void showUpdateDialog(final String number, String name, final String status) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView messageText = view.findViewById(R.id.dialog_message_text);
        // Status "02" asks to deactivate. Every other value, including "01" and null, asks to
        // activate.
        if ("02".equals(status)) {
            messageText.setText("您确定要停用设备" + name + "吗？");
        } else {
            messageText.setText("您确定要激活设备" + name + "吗？");
        }
        TextView cancelText = view.findViewById(R.id.dialog_cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okText = view.findViewById(R.id.dialog_ok_text);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String orderStatus;
                // The target status is the opposite of the current one: "02" sends "01", and
                // anything else sends "02". For example, an item with status "01" sends "02".
                if ("02".equals(status)) {
                    orderStatus = "01";
                } else {
                    orderStatus = "02";
                }
                UpdateEquipmentRequest updateEquipmentRequest = new UpdateEquipmentRequest(number,
                        orderStatus, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        if (o != null) {
                            // The toast also uses the captured status, so it matches the question
                            // the user answered.
                            if ("02".equals(status)) {
                                EplusyunAppState.getInstance().showToast("设备停用成功");
                            } else {
                                EplusyunAppState.getInstance().showToast("设备激活成功");
                            }
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(updateEquipmentRequest);
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so setList(null) is allowed.
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }
}
