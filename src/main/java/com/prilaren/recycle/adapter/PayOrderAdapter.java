/*
 * Lists payment orders, showing for each the number of orders it contains, its pay number, date,
 * amount and review status. Tapping a row opens PayOrderDetailActivity with that pay number. The
 * list can be replaced later through setList, which redraws every row.
 */
package com.prilaren.recycle.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.PayOrder;
import com.prilaren.recycle.ui.PayOrderDetailActivity;
import com.prilaren.recycle.utils.Utils;

import java.util.List;

public class PayOrderAdapter extends RecyclerView.Adapter<PayOrderAdapter.PayOrderViewHolder> {

    /**
     * Rows held by reference; a null list counts as empty.
     */
    private List<PayOrder> mList;
    private Context mContext;

    public PayOrderAdapter(Context context, List<PayOrder> list) {
        this.mContext = context;
        this.mList = list;
    }

    @NonNull
    @Override
    public PayOrderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_purchase_pay, null);
        PayOrderViewHolder payOrderViewHolder = new PayOrderViewHolder(view);
        return payOrderViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PayOrderViewHolder holder, int position) {
        final PayOrder order = mList.get(position);
        if (order != null) {
            // The supplier text view is used here for the number of orders inside this payment.
            holder.mSupplierTV.setText("内含订单数 " + order.getOrderNum());
            holder.mNumberTV.setText("订单编号：" + order.getPayNo());
            holder.mTimeTV.setText(order.getPayDate());
            // The amount passes through Utils.fen2yuanScale0 before the ¥ sign is prepended.
            holder.mMoneyTV.setText("¥" + Utils.fen2yuanScale0(order.getPayAmount()));
            // Only payStatus "1" reads as under review; every other value, including null, shows
            // as review finished.
            if ("1".equals(order.getPayStatus())) holder.mStatusTV.setText("审核中");
            else holder.mStatusTV.setText("审核完成");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PayOrderDetailActivity.class);
                    // The detail screen receives only the pay number under the "orderno" key.
                    intent.putExtra("orderno", order.getPayNo());
                    mContext.startActivity(intent);
                }
            });
            // The pay action is hidden on every row.
            holder.mPayTV.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (mList != null) return mList.size();
        else return 0;
    }

    /**
     * Replaces the list reference and rebinds all rows; passing null shows an empty list.
     */
    public void setList(List<PayOrder> list){
        this.mList=list;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row views once per holder so binding does not search the layout again.
     */
    class PayOrderViewHolder extends RecyclerView.ViewHolder {

        TextView mSupplierTV;
        TextView mStatusTV;
        TextView mTimeTV;
        TextView mGoodsTV;
        TextView mNumberTV;
        TextView mMoneyTV;
        TextView mPayTV;
        ImageView mSelectIV;

        public PayOrderViewHolder(@NonNull View itemView) {
            super(itemView);
            mSupplierTV = itemView.findViewById(R.id.supplier_text);
            mStatusTV = itemView.findViewById(R.id.order_status);
            mTimeTV = itemView.findViewById(R.id.order_time);
            mGoodsTV = itemView.findViewById(R.id.supplier_goods);
            mNumberTV = itemView.findViewById(R.id.order_number);
            mMoneyTV = itemView.findViewById(R.id.order_money);
            mPayTV = itemView.findViewById(R.id.order_pay);
            mSelectIV = itemView.findViewById(R.id.supplier_icon);
        }

    }
}
