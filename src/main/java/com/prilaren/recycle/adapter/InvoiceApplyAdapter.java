/*
 * Shows purchase orders in a RecyclerView where a row tap either opens the order's detail screen
 * or, in a selection mode, toggles that order's number in a shared selection list.
 * onBindViewHolder fills each row from the PurchaseOrder at its position and reads selects to
 * choose the check icon. Row clicks in selection mode edit selects and then notify the
 * OnSelectedListener. setSelectMode resets selects and rebinds every row, and getSelects gives
 * callers the same live list the adapter edits.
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
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.ui.PurchaseOrderDetailActivity;
import com.prilaren.recycle.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class InvoiceApplyAdapter extends RecyclerView.Adapter<InvoiceApplyAdapter.PurchaseOrderViewHolder> {

    private Context mContext;
    /**
     * Held by reference, so the caller's list is the backing data; it may be null, in which case
     * getItemCount reports zero rows and setSelectMode adds nothing.
     */
    private List<PurchaseOrder> mList;
    private OnSelectedListener onSelectedListener;

    /**
     * setSelectMode clears selects on every change. Mode 2 selects every loaded order, and any
     * non-zero mode lets clicks toggle rows.
     */
    private int selectMode = 0;//0普通状态，1批量模式，2选中状态

    /**
     * Stores order numbers rather than positions, and add, remove and contains match them by
     * equals. Two rows with the same number therefore share one selected state.
     */
    private List<String> selects = new ArrayList<>();

    public InvoiceApplyAdapter(Context context, List<PurchaseOrder> list, OnSelectedListener listener){
        this.mContext = context;
        this.mList = list;
        this.onSelectedListener = listener;
    }

    @NonNull
    @Override
    public PurchaseOrderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_purchase_pay, null);
        return new PurchaseOrderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final PurchaseOrderViewHolder viewHolder, int i) {
        // A null entry is skipped, so the holder's views and click listeners keep whatever its
        // previous binding set.
        final PurchaseOrder order = mList.get(i);
        if(order != null){
            viewHolder.mSupplierTV.setText(order.getSupplierName());
            viewHolder.mNumberTV.setText("订单编号："+order.getOrderNo());
            viewHolder.mTimeTV.setText(order.getCreateDate());
            viewHolder.mGoodsTV.setText("货品："+order.getCargoName());
            viewHolder.mMoneyTV.setText("¥"+Utils.fen2yuanScale0(order.getAmount()));
            order.getOrderStatus();

            // Outside mode 2 the pay view is hidden. In mode 2 it keeps the visibility it had from
            // the layout or an earlier binding.
            if(selectMode != 2){
                viewHolder.mPayTV.setVisibility(View.GONE);
            }
            // In every mode the icon comes from selects rather than the holder, so a recycled
            // holder doesn't keep the previous row's icon. In mode 2 setSelectMode has put every
            // loaded order in selects, and a row deselected by a tap stays deselected when bound
            // again.
            if(selects.contains(order.getOrderNo())){
                viewHolder.mSelectIV.setImageResource(R.drawable.base_select_press);
            }else{
                viewHolder.mSelectIV.setImageResource(R.drawable.base_select_noraml);
            }
            // A new listener is set on every bind, so a recycled holder acts on the order now at
            // its position. It reads selectMode when clicked, not when bound.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Modes 1 and 2 both toggle. The icon is changed on the holder directly, so no
                    // rebind is needed, and the listener runs only after selects has been updated,
                    // so getSelects already reflects the tap.
                    if(selectMode != 0){
                        if(selects.contains(order.getOrderNo())){
                            viewHolder.mSelectIV.setImageResource(R.drawable.base_select_noraml);
                            selects.remove(order.getOrderNo());
                        }else{
                            viewHolder.mSelectIV.setImageResource(R.drawable.base_select_press);
                            selects.add(order.getOrderNo());
                        }
                        if(onSelectedListener != null){
                            onSelectedListener.changeSelected();
                        }
                    }else{
                        Intent intent = new Intent(mContext, PurchaseOrderDetailActivity.class);
                        // The detail screen receives only the order number, under the extra key
                        // "order".
                        intent.putExtra("order",order.getOrderNo());
                        mContext.startActivity(intent);
                    }
                }
            });
            viewHolder.mPayTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * Always clears the selection and redraws all rows, even when the mode is unchanged. Mode 2
     * then selects every loaded order, bound or not.
     */
    public void setSelectMode(int selectMode){
        // The mode is stored before the redraw, so every rebind reads the new mode. Even calling
        // with the current mode wipes any manual toggles.
        this.selectMode = selectMode;
        selects.clear();
        if(selectMode == 2 && mList != null){
            for(PurchaseOrder order : mList){
                selects.add(order.getOrderNo());
            }
        }
        // This has to run after selects is refilled; otherwise the rows would be bound against the
        // old selection.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(mList != null){
            return mList.size();
        }
        return 0;
    }

    /**
     * Looks up each child view once when a row is inflated, so binding does not search the view
     * tree again.
     */
    class PurchaseOrderViewHolder extends RecyclerView.ViewHolder {

        TextView mSupplierTV;
        TextView mStatusTV;
        TextView mTimeTV;
        TextView mGoodsTV;
        TextView mNumberTV;
        TextView mMoneyTV;
        TextView mPayTV;
        ImageView mSelectIV;

        public PurchaseOrderViewHolder(@NonNull View itemView) {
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

    /**
     * The selection is left untouched here. Numbers chosen from the old list stay in getSelects
     * until setSelectMode is called.
     */
    public void setList(List<PurchaseOrder> list){
        this.mList = list;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy. Later taps change what the caller holds, and the caller's
     * edits show up in the icons on the next bind.
     */
    public List<String> getSelects(){
        return selects;
    }

}
