/*
 * Lists purchase orders with the supplier, number, time, goods, amount, status and avatar of each,
 * and lets the user pay for one order or pick several. selectMode switches each row between a pay
 * button (mode 0) and a selection icon (modes 1 and 2). Tapping a row in a selection mode toggles
 * its order number in selects, then calls onSelectedListener.changeSelected() so the caller can
 * read getSelects(). In mode 0 a tap opens the order detail instead. setSelectMode empties selects
 * before redrawing.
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
import com.prilaren.recycle.ui.PayOrderActivity;
import com.prilaren.recycle.ui.PurchaseOrderDetailActivity;
import com.prilaren.recycle.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PurchasePayAdapter extends RecyclerView.Adapter<PurchasePayAdapter.PurchaseOrderViewHolder> {
    private List<PurchaseOrder> mList;
    private Context mContext;
    private int selectMode = 0; // 0:不是批量付钱， 1:批量付钱， 2:全选
    /**
     * Holds order numbers, not orders, and each add is guarded by a contains check, so no number
     * appears twice. getSelects returns this same list object, so changes the caller makes show up
     * here.
     */
    private List<String> selects = new ArrayList<>(); // 批量付钱列表
    /**
     * May be null. Clicks then still toggle the selection but tell no one.
     */
    private OnSelectedListener onSelectedListener;

    public PurchasePayAdapter(Context mContext, List<PurchaseOrder> mList, OnSelectedListener onSelectedListener) {
        this.mContext = mContext;
        this.mList = mList;
        this.onSelectedListener = onSelectedListener;
    }

    @NonNull
    @Override
    public PurchaseOrderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_purchase_pay, null);
        return new PurchaseOrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PurchaseOrderViewHolder viewHolder, int i) {
        PurchaseOrder order = mList.get(i);
        if (order != null){
            viewHolder.mSupplierTV.setText(order.getSupplierName());
            viewHolder.mNumberTV.setText("订单编号：" + order.getOrderNo());
            viewHolder.mTimeTV.setText(order.getCreateDate());
            viewHolder.mGoodsTV.setText("货品：" + order.getAllCargoName());
            viewHolder.mMoneyTV.setText("¥" + Utils.fen2yuanScale0(order.getAmount()));
            String orderStatus = order.getOrderStatus();
            // A null status or one outside 1 to 6 clears the text from the recycled row.
            switch (String.valueOf(orderStatus)) {
                case "1":
                    viewHolder.mStatusTV.setText("待确认");
                    break;
                case "2":
                    viewHolder.mStatusTV.setText("待结算");
                    break;
                case "3":
                    viewHolder.mStatusTV.setText("已结算");
                    break;
                case "4":
                    viewHolder.mStatusTV.setText("已退回");
                    break;
                case "5":
                    viewHolder.mStatusTV.setText("已撤回");
                    break;
                case "6":
                    viewHolder.mStatusTV.setText("已关闭");
                    break;
                default:
                    viewHolder.mStatusTV.setText("");
                    break;
            }
            // An app image path is joined to BuildConfig.FILE_DOWNLOAD_URL, while wxImg is used as
            // the URL as given. When both are empty the placeholder is set, so a recycled row
            // never keeps the previous supplier's picture.
            if (!TextUtils.isEmpty(order.getAppImg())) {
                String url = BuildConfig.FILE_DOWNLOAD_URL + order.getAppImg();
                EplusyunAppState.getInstance().getGlide(url, 0.9f, viewHolder.mSupplierIV, R.drawable.base_person_icon);
            } else if (!TextUtils.isEmpty(order.getWxImg())) {
                EplusyunAppState.getInstance().getGlide(order.getWxImg(), 0.9f, viewHolder.mSupplierIV, R.drawable.base_person_icon);
            }else {
                viewHolder.mSupplierIV.setImageResource(R.drawable.base_person_icon);
            }

            // Mode 0 shows the pay button and hides the icon, and modes 1 and 2 do the reverse. A
            // single order can therefore be paid only outside selection.
            if (selectMode == 0){
                viewHolder.mSelectIV.setVisibility(View.GONE);
                viewHolder.mPayTV.setVisibility(View.VISIBLE);
            }else {
                viewHolder.mSelectIV.setVisibility(View.VISIBLE);
                viewHolder.mPayTV.setVisibility(View.GONE);
                // In mode 2, binding both draws the pressed icon and adds the number. selects
                // therefore fills as rows are bound, not all at once. Mode 1 only shows what
                // selects already holds.
                if (selectMode == 2){
                    // 全选
                    viewHolder.mSelectIV.setImageResource(R.drawable.base_select_press);
                    if (!selects.contains(order.getOrderNo()))
                        selects.add(order.getOrderNo());
                }else {
                    if (selects.contains(order.getOrderNo())) {
                        viewHolder.mSelectIV.setImageResource(R.drawable.base_select_press);
                    }else {
                        viewHolder.mSelectIV.setImageResource(R.drawable.base_select_noraml);
                    }
                }
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon is changed directly on this holder rather than through
                    // notifyItemChanged. The listener runs after selects has changed, so it sees
                    // the new state. For example, tapping a picked row removes its number first,
                    // and changeSelected then sees one entry fewer.
                    if (selectMode != 0){
                        if (selects.contains(order.getOrderNo())){
                            viewHolder.mSelectIV.setImageResource(R.drawable.base_select_noraml);
                            selects.remove(order.getOrderNo());
                        }else {
                            viewHolder.mSelectIV.setImageResource(R.drawable.base_select_press);
                            selects.add(order.getOrderNo());
                        }
                        if (onSelectedListener != null){
                            onSelectedListener.changeSelected();
                        }
                    }else {
                        Intent intent = new Intent(mContext, PurchaseOrderDetailActivity.class);
                        intent.putExtra("order", order.getOrderNo());
                        intent.putExtra("isEdit", true);
                        mContext.startActivity(intent);
                    }
                }
            });

            viewHolder.mPayTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wraps this one order in a one-element ArrayList under "orderList". The
                    // ArrayList goes in as a Serializable extra, so PurchaseOrder must be
                    // serializable too.
                    Intent intent = new Intent(mContext, PayOrderActivity.class);
                    ArrayList<PurchaseOrder> list = new ArrayList<>();
                    list.add(order);
                    intent.putExtra("orderList", list);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Clearing before notifyDataSetChanged means a new mode starts with nothing picked. In mode 2
     * the redraw then refills selects with the rows it binds.
     */
    public void setSelectMode(int selectMode){
        this.selectMode = selectMode;
        selects.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (mList != null)
            return mList.size();
        else
            return 0;
    }

    /**
     * Replaces the orders but leaves selects alone, so numbers picked earlier stay picked if they
     * appear in the new list.
     */
    public void setList(List<PurchaseOrder> mList){
        this.mList = mList;
        notifyDataSetChanged();
    }

    public List<String> getSelects() {
        return selects;
    }

    /**
     * Swaps in the caller's list object and redraws, so the icons match it in mode 1. In mode 2,
     * binding still adds each shown order to this list.
     */
    public void setSelects(List<String> selects) {
        this.selects = selects;
        notifyDataSetChanged();
    }

    class PurchaseOrderViewHolder extends RecyclerView.ViewHolder{
        TextView mSupplierTV, mStatusTV, mTimeTV, mGoodsTV, mNumberTV, mMoneyTV, mPayTV;
        ImageView mSelectIV, mSupplierIV;

        public PurchaseOrderViewHolder(@NonNull View itemView) {
            super(itemView);
            mSupplierTV = itemView.findViewById(R.id.supplier_text);
            mStatusTV = itemView.findViewById(R.id.order_status);
            mTimeTV = itemView.findViewById(R.id.order_time);
            mGoodsTV = itemView.findViewById(R.id.supplier_goods);
            mNumberTV = itemView.findViewById(R.id.order_number);
            mMoneyTV = itemView.findViewById(R.id.order_money);
            mPayTV = itemView.findViewById(R.id.order_pay);
            mSelectIV = itemView.findViewById(R.id.select_icon);
            mSupplierIV = itemView.findViewById(R.id.supplier_icon);
        }
    }
}
