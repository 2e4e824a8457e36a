/*
 * Binds a list of PurchaseOrder items into RecyclerView rows and opens the order detail screen
 * when a row is tapped. Each row shows a party name, avatar, order number, date, goods, amount and
 * payment status. RecyclerView calls onCreateViewHolder to inflate item_purchase_order and cache
 * its views in SellOrderViewHolder, then calls onBindViewHolder for each position to fill those
 * views. The type passed to the constructor decides which party name every row shows. setList
 * swaps the backing list and redraws every row.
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

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.ui.PurchaseOrderDetailActivity;
import com.prilaren.recycle.utils.Utils;

import java.util.List;

public class SellOrderAdapter extends RecyclerView.Adapter<SellOrderAdapter.SellOrderViewHolder> {

    private Context mContext;
    private List<PurchaseOrder> mList;
    /**
     * Chooses the name column: 0 shows the supplier name, and any other value shows the demand
     * name.
     */
    private int type = 0;

    public SellOrderAdapter(Context context, List<PurchaseOrder> list, int type) {
        this.mContext = context;
        this.mList = list;
        this.type = type;
    }

    @NonNull
    @Override
    public SellOrderAdapter.SellOrderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_purchase_order, null);
        return new SellOrderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SellOrderViewHolder holder, int i) {
        // A null entry is allowed and leaves the row's views untouched, because nothing below runs
        // for it.
        final PurchaseOrder order = mList.get(i);
        if (order != null){

            if (type == 0) {
                holder.mSupplierTV.setText(order.getSupplierName());
            } else {
                holder.mSupplierTV.setText(order.getDemandName());
            }

            //显示图像
            if (!TextUtils.isEmpty(order.getAppImg())) {
                // The app image value is appended to BuildConfig.FILE_DOWNLOAD_URL and wins over
                // the Wx image when both are set; the Wx image value is passed unchanged.
                EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL + order.getAppImg(), 0.9f, holder.mUserIV, R.drawable.base_person_icon);
            } else if (!TextUtils.isEmpty(order.getWxImg())) {
                EplusyunAppState.getInstance().getGlide(order.getWxImg(), 0.9f, holder.mUserIV, R.drawable.base_person_icon);
            } else {
                // Setting the placeholder explicitly replaces any picture left from the row's
                // previous binding.
                holder.mUserIV.setImageResource(R.drawable.base_person_icon);
            }

            holder.mNumberTV.setText("订单编号：" + order.getOrderNo());
            holder.mTimeTV.setText(order.getCreateDate());
            holder.mGoodsTV.setText("货品：" + order.getAllCargoName());
            // The amount goes through Utils.fen2yuanScale0 and is shown after the yuan sign.
            holder.mMoneyTV.setText("¥" + Utils.fen2yuanScale0(order.getAmount()));

            // Only statuses "2", "7" and "3" set text. Any other status clears the text of a
            // recycled row, and a null status throws in the string switch.
            switch (order.getOrderStatus()){
                case "2":
                case "7":
                    holder.mStatusTV.setText("未到账");
                    break;
                case "3":
                    holder.mStatusTV.setText("已到账");
                    break;
                default:
                    holder.mStatusTV.setText("");
                    break;
            }

            // The listener is set again on every bind, so a recycled row opens the order it now
            // shows; the detail screen receives only the order number, under the key "order".
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PurchaseOrderDetailActivity.class);
                    intent.putExtra("order", order.getOrderNo());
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
     * Stores the given list reference as is, without copying, and redraws all rows; passing null
     * shows no rows, because getItemCount then returns 0.
     */
    public void setList(List<PurchaseOrder> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once when the row is created, so binding only sets their content.
     */
    class SellOrderViewHolder extends RecyclerView.ViewHolder {

        TextView mSupplierTV, mStatusTV, mTimeTV, mGoodsTV, mNumberTV, mMoneyTV;
        ImageView mUserIV;

        public SellOrderViewHolder(@NonNull View itemView) {
            super(itemView);

            mSupplierTV = itemView.findViewById(R.id.supplier_text);
            mStatusTV = itemView.findViewById(R.id.order_status);
            mTimeTV = itemView.findViewById(R.id.order_time);
            mGoodsTV = itemView.findViewById(R.id.supplier_goods);
            mNumberTV = itemView.findViewById(R.id.order_number);
            mMoneyTV = itemView.findViewById(R.id.order_money);
            mUserIV = itemView.findViewById(R.id.supplier_icon);
        }
    }
}
