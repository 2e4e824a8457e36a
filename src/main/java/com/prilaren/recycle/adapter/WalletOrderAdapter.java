/*
 * Renders wallet transactions (WalletOrder) in RecyclerView rows showing the business name, a
 * date, a signed trade amount and the balance. Tapping a row opens WalletOrderActivity with the
 * order number. Views are cached by WalletOrderViewHolder and filled in onBindViewHolder; setList
 * swaps the data and redraws.
 */
package com.prilaren.recycle.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.WalletOrder;
import com.prilaren.recycle.ui.WalletOrderActivity;
import com.prilaren.recycle.utils.Utils;

import java.util.List;

public class WalletOrderAdapter extends RecyclerView.Adapter<WalletOrderAdapter.WalletOrderViewHolder> {

    private Context mContext;
    private List<WalletOrder> mList;

    public WalletOrderAdapter(Context context, List<WalletOrder> list) {
        this.mContext = context;
        this.mList = list;
    }

    @NonNull
    @Override
    public WalletOrderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_order, null);
        return new WalletOrderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull WalletOrderViewHolder holder, int i) {
        final WalletOrder order = mList.get(i);
        holder.mNameTV.setText(order.getBusinessName());

        // Business type "3" shows the arrival time; every other type, null included, shows the
        // creation date.
        if ("3".equals(order.getBusinessType())){
            holder.mTimeTV.setText(order.getArrivalAccountTime());
        } else {
            holder.mTimeTV.setText(order.getCreateDate());
        }

        // Only expenditure status "0" gets a plus sign; any other value, null included, is shown
        // with a minus.
        if ("0".equals(order.getExpenditureStatus())){
            holder.mAmountTV.setText("+" + Utils.fen2yuanScale2(order.getTradeMoney()));
        } else {
            holder.mAmountTV.setText("-" + Utils.fen2yuanScale2(order.getTradeMoney()));
        }
        // The balance goes through Utils.fen2yuan rather than the fen2yuanScale2 used for the
        // trade amount above.
        holder.mBalanceTV.setText("余额：¥" + Utils.fen2yuan(order.getBalance()));

        // The detail screen gets only the order number, under the key "order", and a fresh
        // listener is set on each bind so recycled rows open their current order.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WalletOrderActivity.class);
                intent.putExtra("order", order.getOrderNo());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mList != null)
            return mList.size();
        return 0;
    }

    /**
     * Replaces the list and redraws every row; null yields no rows through getItemCount.
     */
    public void setList(List<WalletOrder> list){
        this.mList = list;
        notifyDataSetChanged();
    }

    class WalletOrderViewHolder extends RecyclerView.ViewHolder {

        TextView mNameTV, mTimeTV, mAmountTV, mBalanceTV;

        public WalletOrderViewHolder(@NonNull View itemView) {
            super(itemView);
            mNameTV = itemView.findViewById(R.id.order_name);
            mTimeTV = itemView.findViewById(R.id.order_time);
            mAmountTV = itemView.findViewById(R.id.order_amount);
            mBalanceTV = itemView.findViewById(R.id.order_balance);
        }
    }
}
