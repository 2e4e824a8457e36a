/*
 * Lists locally stored orders and lets the user reopen or delete each one. Purchase orders are
 * copied into a PurchaseOrder and opened in PurchaseActivity, while other orders are passed as
 * they are to SelfWeightActivity. Deleting asks for confirmation, removes the order through
 * OrderDbUtil and posts a MessageEvent with id 8; the adapter does not change its own list.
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
import android.view.WindowManager;
import android.widget.TextView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.db.OrderBean;
import com.prilaren.recycle.db.OrderDbUtil;
import com.prilaren.recycle.ui.PurchaseActivity;
import com.prilaren.recycle.ui.SelfWeightActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrderManagerAdapter extends RecyclerView.Adapter<OrderManagerAdapter.OrderViewHolder> {

    /**
     * Rows held by reference from the constructor; a null list counts as empty.
     */
    private List<OrderBean> mList;
    private Context mContext;

    public OrderManagerAdapter(Context context, List<OrderBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_manager, null);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        final OrderBean orderBean = mList.get(position);
        if (orderBean != null) {
            // Purchase orders show the supplier name, other orders the demand name.
            if (orderBean.isPurchase()) holder.mSupplierTV.setText(orderBean.getSupplierName());
            else holder.mSupplierTV.setText(orderBean.getDemandName());
            // An empty goods value clears the view, so a recycled holder does not keep the
            // previous row's goods text.
            if (!TextUtils.isEmpty(orderBean.getGoods())) {
                holder.mGoodsTV.setText("货品：" + orderBean.getGoods());
            } else {
                holder.mGoodsTV.setText("");
            }
            holder.mTimeTV.setText(orderBean.getTime());
            // Reopens the order. Purchase orders have their fields copied into the PurchaseOrder
            // model that PurchaseActivity receives, while the others go through as the stored
            // bean.
            holder.mButtonTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderBean.isPurchase()) {
                        PurchaseOrder order = new PurchaseOrder();
                        // Rough, tare and weight become gross, tare and net weight. RoughTime and
                        // tareTime fill the gross and tare image fields. Price, deduction, cost
                        // and discount become unit price, weight deduction, weighing fee and
                        // discount.
                        order.setGrossWeight(orderBean.getRough());
                        order.setTareWeight(orderBean.getTare());
                        order.setNetWeight(orderBean.getWeight());
                        order.setSupplierName(orderBean.getSupplierName());
                        order.setSupplierId(orderBean.getSupplierId());
                        order.setDemandId(orderBean.getDemandId());
                        order.setDemandName(orderBean.getDemandName());
                        order.setCargoName(orderBean.getGoods());
                        order.setCreateDate(orderBean.getTime());
                        order.setEquipmentCode(orderBean.getEquipment());
                        order.setRemark(orderBean.getRemark());
                        order.setGrossWeightImg(orderBean.getRoughTime());
                        order.setTareWeightImg(orderBean.getTareTime());
                        order.setId(orderBean.getId());
                        order.setUnitPrice(orderBean.getPrice());
                        order.setWeightDeduction(orderBean.getDeduction());
                        order.setWeighingFee(orderBean.getCost());
                        order.setDiscount(orderBean.getDiscount());
                        Intent intent = new Intent(mContext, PurchaseActivity.class);
                        intent.putExtra("order", order);
                        // isFrom is always false from this list, and the equipment code is sent
                        // both inside the order and as its own extra.
                        intent.putExtra("isFrom", false);
                        intent.putExtra("equipment", orderBean.getEquipment());
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, SelfWeightActivity.class);
                        intent.putExtra("order", orderBean);
                        mContext.startActivity(intent);
                    }
                }
            });
            // The second button only opens the delete confirmation; nothing changes until OK is
            // pressed.
            holder.mButtonTV1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(orderBean);
                }
            });
        }
    }

    /**
     * Confirms deletion of bean; back and outside touches are disabled, so only cancel or OK close
     * it.
     */
    private void showDeleteDialog(final OrderBean bean) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        ((TextView)view.findViewById(R.id.dialog_message_text)).setText("您确定要删除此订单吗？");
        ((TextView)view.findViewById(R.id.dialog_cancel_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView)view.findViewById(R.id.dialog_ok_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The stored order is deleted before event 8 is posted. mList is left as it is, so
                // any refresh of the shown rows has to come from whoever handles that event.
                OrderDbUtil.getInstance().deleteOrder(bean);
                MessageEvent event = new MessageEvent();
                event.setEventId(8);
                EventBus.getDefault().post(event);
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (mList != null) return mList.size();
        else return 0;
    }

    /**
     * Looks up the five row views once per holder; mButtonTV reopens the order and mButtonTV1
     * deletes it.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {

        TextView mSupplierTV;
        TextView mTimeTV;
        TextView mGoodsTV;
        TextView mButtonTV;
        TextView mButtonTV1;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            mSupplierTV = itemView.findViewById(R.id.supplier_text);
            mTimeTV = itemView.findViewById(R.id.order_time);
            mGoodsTV = itemView.findViewById(R.id.supplier_goods);
            mButtonTV = itemView.findViewById(R.id.order_button);
            mButtonTV1 = itemView.findViewById(R.id.order_button1);
        }

    }
}
