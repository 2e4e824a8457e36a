/*
 * Shows orders waiting for inspection or tare weighing as list rows, giving the other party, the
 * order number, the status, the creation time and the gross weight of each. Tapping a row opens
 * the weighing screen or the detail screen, chosen from the order status and weigh mode. Two
 * buttons appear only when the order's scan flag is "1" and type is not 1: one shows the order's
 * QR code, and the other starts a scan in the hosting list activity. Both buttons save the tapped
 * order's number in orderNo, and the host reads it back through getOrderNo.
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
import android.widget.TextView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.db.OrderBean;
import com.prilaren.recycle.db.OrderDbUtil;
import com.prilaren.recycle.qrcode.MipcaActivityCapture;
import com.prilaren.recycle.ui.QRCodeActivity;
import com.prilaren.recycle.ui.VerifyDetailActivity;
import com.prilaren.recycle.ui.VerifyListActivity;
import com.prilaren.recycle.ui.VerifyWeightActivity;
import com.prilaren.recycle.utils.SPUtils;
import com.prilaren.recycle.utils.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 待验货订单
 * 待过皮重订单
 */
public class PendingOrderAdapter extends RecyclerView.Adapter<PendingOrderAdapter.OrderViewHolder> {
    /**
     * Used to inflate rows and to start activities. The scan button casts it to
     * VerifyListActivity, so when that button can show, the adapter must be built with that
     * activity as its context.
     */
    private Context mContext;
    private List<PurchaseOrder> mList;
    private UserInfo loginUser;
    /**
     * Holds the number of the order whose QR or scan button was tapped last. It is null until the
     * first tap and is overwritten on every tap.
     */
    private String orderNo;
    /**
     * Row mode, set by the caller through setList. The default value 1 hides the QR and scan
     * buttons in every row.
     */
    private int type = 1;

    public PendingOrderAdapter(Context mContext, List<PurchaseOrder> mList) {
        this.mContext = mContext;
        this.mList = mList;
        // Read only once, so a user stored later is not seen. Binding and row clicks call
        // getMerchantId on this object, so a user must already be stored under "userInfo".
        loginUser = SPUtils.getObject(this.mContext, "userInfo", UserInfo.class);
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_manager, null);
        return new OrderViewHolder(view);
    }

    /**
     * Sets the list and the mode together, then redraws every row, because type also changes which
     * buttons show in rows already on screen.
     */
    public void setList(List<PurchaseOrder> mList, int type){
        this.mList = mList;
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        // A null entry skips all binding, so the row keeps the text and listeners of the order it
        // showed before.
        PurchaseOrder orderBean = mList.get(position);

        if (orderBean != null){
            // equals is called on the stored merchant id, so that id must not be null. A null
            // supplier id on the order counts as a mismatch, so the supplier branch runs.
            if (loginUser.getMerchantId().equals(orderBean.getSupplierId())){
                // 销售单显示采购方
                holder.mSupplierTV.setText(orderBean.getDemandName());
            }else {
                // 采购单显示供应商
                if (!TextUtils.isEmpty(orderBean.getSupplierName()))
                    holder.mSupplierTV.setText(orderBean.getSupplierName());
                else
                    holder.mSupplierTV.setText("临时卡");
            }

            // The else branch clears the text, so a recycled row does not keep the previous
            // order's number when this one has none; the same holds for gross weight below.
            if (!TextUtils.isEmpty(orderBean.getOrderNo()))
                holder.mGoodsTV.setText("订单号：" + orderBean.getOrderNo());
            else
                holder.mGoodsTV.setText("");
            holder.mStatusTV.setVisibility(View.VISIBLE);
            // Only "04" gets the inspection label. Every other status, null included, gets the
            // tare label, the same split the row click uses below.
            if ("04".equals(orderBean.getOrderStatus()))
                holder.mStatusTV.setText("待验货");
            else
                holder.mStatusTV.setText("待过皮重");
            holder.mTimeTV.setText(orderBean.getCreateDate());

            if (!TextUtils.isEmpty(orderBean.getGrossWeight()))
                holder.mRoughTV.setText("毛重：" + Utils.g2kg(orderBean.getGrossWeight()) + "kg");
            else
                holder.mRoughTV.setText("");

            // The flag must be exactly "1" and the mode must not be 1. The else branch hides both
            // buttons again, so a recycled row does not keep them.
            if ("1".equals(orderBean.getIsDemandScan())
                    && type != 1){
                // 1:可以验货按钮显示，0：不显示
                holder.mOrderBtn.setVisibility(View.VISIBLE);
                holder.mScanBtn.setVisibility(View.VISIBLE);
            }else {
                holder.mOrderBtn.setVisibility(View.GONE);
                holder.mScanBtn.setVisibility(View.GONE);
            }

            // 显示订单二维码
            holder.mOrderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderNo = orderBean.getOrderNo();
                    Intent intent = new Intent(mContext, QRCodeActivity.class);
                    intent.putExtra("order", orderNo);
                    mContext.startActivity(intent);
                }
            });

            // 扫描二维码，结果由VerifyListActivity处理
            holder.mScanBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderNo = orderBean.getOrderNo();
                    // The scan result goes to that activity's onActivityResult with request code
                    // 100. The order it belongs to is then available from getOrderNo().
                    Intent intent = new Intent(mContext, MipcaActivityCapture.class);
                    ((VerifyListActivity)mContext).startActivityForResult(intent, 100);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Worked out at click time with the same supplier test as the row title, then
                    // passed on under "isSupplier".
                    boolean isSupplier = loginUser.getMerchantId().equals(orderBean.getSupplierId());
                    // Status "04" is tested first, so such an order opens VerifyWeightActivity
                    // without a weighMode extra even when its mode is "2". Mode "2" opens the same
                    // screen with the mode attached. Any other order opens the detail screen in
                    // edit mode.
                    if ("04".equals(orderBean.getOrderStatus())){
                        // 待验货
                        Intent intent = new Intent(mContext, VerifyWeightActivity.class);
                        intent.putExtra("order", orderBean.getOrderNo());
                        intent.putExtra("isSupplier", isSupplier);
                        mContext.startActivity(intent);
                    }else if ("2".equals(orderBean.getWeighMode())) {
                        // 过磅模式为2
                        Intent intent = new Intent(mContext, VerifyWeightActivity.class);
                        intent.putExtra("order", orderBean.getOrderNo());
                        intent.putExtra("isSupplier", isSupplier);
                        intent.putExtra("weighMode", orderBean.getWeighMode());
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, VerifyDetailActivity.class);
                        intent.putExtra("order", orderBean.getOrderNo());
                        intent.putExtra("isEdit", true);
                        intent.putExtra("isSupplier", isSupplier);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Asks the user to confirm deleting a locally stored order. On OK it closes the dialog,
     * deletes the bean through OrderDbUtil and posts a MessageEvent with id 8 on the default
     * EventBus. Refreshing any list is left to whoever subscribes to that event.
     */
    private void showDeleteDialog(OrderBean bean) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view1 = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);

        TextView text = view1.findViewById(R.id.dialog_message_text);
        text.setText("您确定要删除此订单吗？");

        view1.findViewById(R.id.dialog_cancel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        view1.findViewById(R.id.dialog_ok_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                OrderDbUtil.getInstance().deleteOrder(bean);
                MessageEvent event = new MessageEvent();
                event.setEventId(8);
                EventBus.getDefault().post(event);
            }
        });

        dialog.setContentView(view1);
        // With both settings, the back key and taps outside the dialog are ignored, so only the
        // two buttons close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data is loaded.
        if (mList != null)
            return mList.size();
        else
            return 0;
    }

    /**
     * Gives the order number saved by the last QR or scan tap, or null before any tap.
     */
    public String getOrderNo() {
        return orderNo;
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView mSupplierTV, mTimeTV, mGoodsTV, mStatusTV, mRoughTV, mOrderBtn, mScanBtn;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            mSupplierTV = itemView.findViewById(R.id.supplier_text);
            mTimeTV = itemView.findViewById(R.id.order_time);
            mGoodsTV = itemView.findViewById(R.id.supplier_goods);
            mStatusTV = itemView.findViewById(R.id.order_status);
            mRoughTV = itemView.findViewById(R.id.order_rough);
            mOrderBtn = itemView.findViewById(R.id.order_button);
            mScanBtn = itemView.findViewById(R.id.order_button2);
        }
    }
}
