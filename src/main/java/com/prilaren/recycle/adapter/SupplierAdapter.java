/*
 * Lists suppliers in RecyclerView rows for picking one, with a tick on the selected row. The
 * selection is kept as a merchant id in selected, which onBindViewHolder compares against every
 * row, while selectSupplier holds the matching Supplier object for getSelected. Tapping a row
 * updates both fields and rebinds all rows so only the new choice is ticked, then returns to the
 * caller when the host is SelectSupplierActivity. The call button opens a confirmation dialog
 * before starting a phone call through EplusyunAppState.
 */
package com.prilaren.recycle.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.Supplier;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.ui.SelectSupplierActivity;
import com.prilaren.recycle.utils.SPUtils;

import java.util.List;

public class SupplierAdapter extends RecyclerView.Adapter<SupplierAdapter.SupplierViewHolder> {

    private Context mContext;
    private List<Supplier> mList;
    /**
     * Read from SPUtils under the key "userInfo" when the adapter is built.
     */
    private UserInfo loginUser;
    /**
     * Merchant id of the chosen supplier; rows whose getMerchantId equals it are drawn as
     * selected.
     */
    private String selected = "";
    /**
     * Set on click and whenever a row matching selected is bound. After construction it stays null
     * until the chosen supplier's row has been shown or a row is tapped.
     */
    private Supplier selectSupplier = null;

    public SupplierAdapter(Context context, List<Supplier> list, String selectID) {
        this.mContext = context;
        this.mList = list;
        loginUser = SPUtils.getObject(mContext, "userInfo", UserInfo.class);

        // A null selectID leaves the initial value in place, so selected.equals in
        // onBindViewHolder has a receiver from the start.
        if (selectID != null)
            this.selected = selectID;
    }

    @NonNull
    @Override
    public SupplierViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_supplier, null);
        return new SupplierViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final SupplierViewHolder holder, int i) {
        final Supplier supplier = mList.get(i);
        if (supplier != null){

            if (!TextUtils.isEmpty(supplier.getNickName())){
                // With a nickname, the merchant name follows in full-width brackets: nickname A
                // and merchant B give "A（B）".
                holder.mNameTV.setText(supplier.getNickName() + "（" + supplier.getMerchantName() + "）");
            } else {
                holder.mNameTV.setText(supplier.getMerchantName());
            }

            //显示图像
            if (!TextUtils.isEmpty(supplier.getAppImg())) {
                EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL + supplier.getAppImg(), 0.9f, holder.mUserIV, R.drawable.base_person_icon);
            } else if (!TextUtils.isEmpty(supplier.getWxImg())) {
                EplusyunAppState.getInstance().getGlide(supplier.getWxImg(), 0.9f, holder.mUserIV, R.drawable.base_person_icon);
            } else {
                holder.mUserIV.setImageResource(R.drawable.base_person_icon);
            }

            // With no number the call button hides and the phone text is cleared.
            if (!TextUtils.isEmpty(supplier.getContactNumber())){
                holder.mPhoneTV.setText("联系方式:" + supplier.getContactNumber());
                holder.mCallTV.setVisibility(View.VISIBLE);
            } else {
                holder.mPhoneTV.setText("");
                holder.mCallTV.setVisibility(View.GONE);
            }

            String type = supplier.getMerchantType();
            // Merchant types 1, 2 and 3 map to the processing-enterprise, packing-plant and
            // recycling-station labels. Any other value, including null, clears the label, because
            // the constant is the receiver of equals.
            if ("1".equals(type)){
                holder.mTypeTV.setText("供货类型：处理企业");
            } else if ("2".equals(type)) {
                holder.mTypeTV.setText("供货类型：打包厂");
            } else if ("3".equals(type)) {
                holder.mTypeTV.setText("供货类型：回收站");
            } else {
                holder.mTypeTV.setText("");
            }

            if (supplier.isAffinity()){
                // The icon is hidden explicitly in the else branch, so a recycled row does not
                // carry it over from a previous supplier.
                holder.mAffinifyIV.setVisibility(View.VISIBLE);
            } else {
                holder.mAffinifyIV.setVisibility(View.GONE);
            }

            // Binding is where selectSupplier is refreshed from the id, which is how an id given
            // to the constructor becomes a Supplier object.
            if (selected.equals(supplier.getMerchantId())){
                holder.mSelectIV.setImageResource(R.drawable.base_select_press);
                selectSupplier = supplier;
            } else {
                holder.mSelectIV.setImageResource(R.drawable.base_select_noraml);
            }

            holder.mCallTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The number is read at click time from the captured supplier; the button is
                    // visible only when that number is non-empty.
                    showCallDialog(supplier.getContactNumber(), supplier.getMerchantName());
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon is toggled at once, but notifyDataSetChanged then rebinds every row
                    // from selected. So tapping the already ticked row leaves it ticked, and any
                    // previously ticked row is cleared.
                    if (!selected.equals(supplier.getMerchantId())){
                        holder.mSelectIV.setImageResource(R.drawable.base_select_press);
                    } else {
                        holder.mSelectIV.setImageResource(R.drawable.base_select_noraml);
                    }
                    selected = supplier.getMerchantId();
                    selectSupplier = supplier;
                    notifyDataSetChanged();

                    // Only SelectSupplierActivity gets goback; in any other context a tap just
                    // changes the selection.
                    if (mContext instanceof SelectSupplierActivity)
                        ((SelectSupplierActivity) mContext).goback();
                }
            });
        }
    }

    /**
     * Shows a centred, wrap-sized confirmation dialog that closes only through its two buttons,
     * because back presses and outside touches are disabled. Confirming dismisses it and passes
     * phone to EplusyunAppState.startPhoneActivity.
     */
    private void showCallDialog(final String phone, String merchantName){

        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView message = view.findViewById(R.id.dialog_message_text);
        message.setText("您确定要呼叫商户:" + merchantName + "吗？");

        TextView cancel = view.findViewById(R.id.dialog_cancel_text);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView ok = view.findViewById(R.id.dialog_ok_text);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EplusyunAppState.getInstance().startPhoneActivity(phone);
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Returns the supplier last matched during binding or last tapped, or null if neither has
     * happened; setList does not reset it.
     */
    public Supplier getSelected() {
        return selectSupplier;
    }

    /**
     * Replaces the list and redraws; selected is kept, so the same merchant id stays ticked if it
     * appears in the new list.
     */
    public void setList(List<Supplier> list){
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (mList != null)
            return mList.size();
        return 0;
    }

    class SupplierViewHolder extends RecyclerView.ViewHolder {

        TextView mNameTV, mTypeTV, mPhoneTV, mCallTV;
        ImageView mSelectIV, mAffinifyIV, mUserIV;

        public SupplierViewHolder(@NonNull View itemView) {
            super(itemView);
            mNameTV = itemView.findViewById(R.id.supplier_text);
            mTypeTV = itemView.findViewById(R.id.supplier_type);
            mPhoneTV = itemView.findViewById(R.id.supplier_phone);
            mCallTV = itemView.findViewById(R.id.supplier_call);
            mSelectIV = itemView.findViewById(R.id.supplier_selected);
            mAffinifyIV = itemView.findViewById(R.id.supplier_affinify);
            mUserIV = itemView.findViewById(R.id.supplier_icon);
        }
    }
}
