/*
 * Shows bookkeeping entries (TallyBean) as RecyclerView rows, marking each as income or expense by
 * its cost category. A row shows an icon, a signed and coloured amount, a category label, remark,
 * handler, name and date. onBindViewHolder fills the views cached by TallyViewHolder, and tapping
 * a row opens TallyAddActivity with the whole entry. setList swaps the list and redraws all rows.
 */
package com.prilaren.recycle.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.TallyBean;
import com.prilaren.recycle.ui.TallyAddActivity;
import com.prilaren.recycle.utils.Utils;

import java.util.List;

public class TallyRecordAdapter extends RecyclerView.Adapter<TallyRecordAdapter.TallyViewHolder> {

    private Context mContext;
    private List<TallyBean> mList;

    public TallyRecordAdapter(Context context, List<TallyBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @NonNull
    @Override
    public TallyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_tally_record, null);
        return new TallyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TallyViewHolder holder, int i) {
        final TallyBean order = mList.get(i);
        if (order != null){

            String status = order.getCostCategory();
            // Categories 1 and 3 count as income and get a plus sign; every other value, null
            // included, takes the expense branch. For example, category "4" shows the expense icon
            // and "-" before Utils.fen2yuanScale2 of the amount.
            if ("1".equals(status) || "3".equals(status)){
                holder.mTypeIV.setImageResource(R.drawable.tally_income_icon);
                holder.mMoneyTV.setText("+" + Utils.fen2yuanScale2(order.getAmount()));
                // The colour is set in both branches, so a recycled row never keeps the colour of
                // the other sign.
                holder.mMoneyTV.setTextColor(0xff259d5b);
            } else {
                holder.mTypeIV.setImageResource(R.drawable.tally_expend_icon);
                holder.mMoneyTV.setText("-" + Utils.fen2yuanScale2(order.getAmount()));
                holder.mMoneyTV.setTextColor(0xffe30000);
            }

            // Only categories 1 to 4 set a label; any other value, including null, clears it.
            switch (status == null ? "" : status){
                case "1":
                    holder.mTypeTV.setText("营业外收入");
                    break;
                case "2":
                    holder.mTypeTV.setText("营业外支出");
                    break;
                case "3":
                    holder.mTypeTV.setText("营业收入");
                    break;
                case "4":
                    holder.mTypeTV.setText("营业支出");
                    break;
                default:
                    holder.mTypeTV.setText("");
                    break;
            }
            holder.mRemark.setText("备注：" + order.getRemark());
            // An empty handler name still writes the bare prefix, replacing any name left from a
            // previous binding.
            if (!TextUtils.isEmpty(order.getOpratorName())){
                holder.mUserTV.setText("经手人：" + order.getOpratorName());
            } else {
                holder.mUserTV.setText("经手人：");
            }
            holder.mNameTV.setText("名称：" + order.getTypeName());
            holder.mTimeTV.setText(order.getDate());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, TallyAddActivity.class);
                    // The whole bean is stored under the key "tally"; this putExtra overload needs
                    // TallyBean to be Serializable or Parcelable.
                    intent.putExtra("tally", order);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (mList != null)
            return mList.size();
        return 0;
    }

    /**
     * Replaces the list and redraws all rows; a null list gives zero rows.
     */
    public void setList(List<TallyBean> list){
        this.mList = list;
        notifyDataSetChanged();
    }

    class TallyViewHolder extends RecyclerView.ViewHolder {

        TextView mTypeTV, mTimeTV, mNameTV, mUserTV, mMoneyTV, mRemark;
        ImageView mTypeIV;

        public TallyViewHolder(@NonNull View itemView) {
            super(itemView);

            mTypeIV = itemView.findViewById(R.id.tally_type_icon);
            mTypeTV = itemView.findViewById(R.id.tally_type_text);
            mTimeTV = itemView.findViewById(R.id.tally_time_text);
            mNameTV = itemView.findViewById(R.id.tally_name_text);
            mUserTV = itemView.findViewById(R.id.tally_user_text);
            mMoneyTV = itemView.findViewById(R.id.tally_amount_text);
            mRemark = itemView.findViewById(R.id.tally_remark_text);
        }
    }
}
