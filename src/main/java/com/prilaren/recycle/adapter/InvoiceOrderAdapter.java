/*
 * Lists invoices in a RecyclerView and labels each row by title type and status. It lets the user
 * confirm receipt of an invoice whose status is 2. A row tap opens InvoiceDetailActivity with the
 * invoice number. The receipt button opens a confirmation dialog, and its OK button sends a
 * CompleteInvoiceRequest through the shared HttpManager. When a non-null result arrives, a toast
 * is shown and OnSuccessListener is called; the adapter never changes its own rows, so any refresh
 * is left to the listener, for example through setList.
 */
package com.prilaren.recycle.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.InvoiceBean;
import com.prilaren.recycle.net.HttpManager;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.CompleteInvoiceRequest;
import com.prilaren.recycle.ui.InvoiceDetailActivity;
import com.prilaren.recycle.utils.Utils;

import java.util.List;

public class InvoiceOrderAdapter extends RecyclerView.Adapter<InvoiceOrderAdapter.InvoiceViewHolder> {

    private Context mContext;
    private List<InvoiceBean> mList;
    private OnSuccessListener listener;
    /**
     * Fetched once in the constructor from HttpManager.getInstance and used for every receipt
     * request this adapter sends.
     */
    private HttpManager httpManager;

    public InvoiceOrderAdapter(Context context, List<InvoiceBean> list, OnSuccessListener listener){
        this.mContext = context;
        this.mList = list;
        this.listener = listener;
        httpManager = HttpManager.getInstance();
    }

    /**
     * Called only after a receipt request returns a non-null result. Until new data arrives, the
     * confirmed row still shows status 2 and its receipt button.
     */
    public interface OnSuccessListener{
        void onSuccess();
    }

    @NonNull
    @Override
    public InvoiceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_invoice_order, null);
        return new InvoiceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final InvoiceViewHolder viewHolder, int i) {
        // A null entry is skipped, leaving the recycled holder's texts, visibility and listeners
        // as they were from its last row.
        final InvoiceBean order = mList.get(i);
        if(order != null){
            viewHolder.mSupplierTV.setText(order.getInvoiceTitle());
            viewHolder.mNumberTV.setText("订单编号："+order.getInvoiceNo());
            viewHolder.mTimeTV.setText(order.getApplyTime());
            // The title type is compared as the string "1". Any other value, null included, gets
            // the second label.
            if("1".equals(order.getInvoiceTitleType())){
                viewHolder.mGoodsTV.setText("发票类型：企业");
            }else{
                viewHolder.mGoodsTV.setText("发票类型：个人");
            }
            viewHolder.mMoneyTV.setText("¥"+Utils.fen2yuanScale0(order.getInvoiceAmount()));
            // Statuses 1, 2 and 3 set the label and buttons; any other value, null included,
            // clears the label and hides the receipt button.
            switch (String.valueOf(order.getInvoiceStatus())) {
                case "1"://进行中
                    viewHolder.mStatusTV.setText("开票中");
                    // Cases 1 to 3 set both buttons explicitly, because a recycled holder may
                    // still show the buttons of a row in another status.
                    viewHolder.mDetailTV.setVisibility(View.VISIBLE);
                    viewHolder.mCompleteTV.setVisibility(View.GONE);
                    break;
                case "2"://待收货
                    viewHolder.mStatusTV.setText("已寄出");
                    viewHolder.mDetailTV.setVisibility(View.GONE);
                    viewHolder.mCompleteTV.setVisibility(View.VISIBLE);
                    break;
                case "3"://已完成
                    viewHolder.mStatusTV.setText("已签收");
                    viewHolder.mDetailTV.setVisibility(View.VISIBLE);
                    viewHolder.mCompleteTV.setVisibility(View.GONE);
                    break;
                default:
                    viewHolder.mStatusTV.setText("");
                    viewHolder.mCompleteTV.setVisibility(View.GONE);
                    break;
            }

            // The listener is replaced on each bind, so a recycled holder's button posts the
            // invoice number of its current row and not a stale one.
            viewHolder.mCompleteTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(order.getInvoiceNo());
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, InvoiceDetailActivity.class);
                    intent.putExtra("order",order.getInvoiceNo());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * A fresh dialog is built on every tap, and nothing is sent unless OK is pressed.
     */
    private void showDialog(final String invoiceNo) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView mMessageTV = view.findViewById(R.id.dialog_message_text);
        mMessageTV.setText("您确定要收取此发票吗？");
        view.findViewById(R.id.dialog_cancel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.dialog_ok_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is built, so OK cannot be pressed a second
                // time while this request is pending.
                dialog.dismiss();
                CompleteInvoiceRequest request = new CompleteInvoiceRequest(invoiceNo, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object result) {
                        // A null result ends here with no toast and no callback.
                        if(result != null){
                            EplusyunAppState.getInstance().showToast("发票收取成功");
                            if(listener != null){
                                listener.onSuccess();
                            }
                        }
                    }
                },mContext);
                httpManager.doHttpDeal(request);
            }
        });
        dialog.setContentView(view);
        // With both flags off, neither the back key nor a touch outside closes the dialog; only
        // the cancel and OK views do.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The window is adjusted after setContentView, centering it and sizing it to its content
        // regardless of the sizing the dialog style gives.
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the list shows empty instead of failing on a null list.
        if(mList != null){
            return mList.size();
        }
        return 0;
    }

    /**
     * Caches the row's child views once per inflation. Binding writes to every field except
     * mDetailTV in every case, and mDetailTV is written only in cases 1 to 3.
     */
    class InvoiceViewHolder extends RecyclerView.ViewHolder {

        TextView mSupplierTV;
        TextView mStatusTV;
        TextView mTimeTV;
        TextView mGoodsTV;
        TextView mNumberTV;
        TextView mMoneyTV;
        TextView mCompleteTV;
        TextView mDetailTV;

        public InvoiceViewHolder(@NonNull View itemView) {
            super(itemView);
            mSupplierTV = itemView.findViewById(R.id.supplier_text);
            mStatusTV = itemView.findViewById(R.id.order_status);
            mTimeTV = itemView.findViewById(R.id.order_time);
            mGoodsTV = itemView.findViewById(R.id.supplier_goods);
            mNumberTV = itemView.findViewById(R.id.order_number);
            mMoneyTV = itemView.findViewById(R.id.order_money);
            mCompleteTV = itemView.findViewById(R.id.order_complete);
            mDetailTV = itemView.findViewById(R.id.order_detail);
        }
    }

    /**
     * The given list is used directly, so the adapter shows whatever it holds. Later edits to it
     * appear only after another notify call or another setList.
     */
    public void setList(List<InvoiceBean> list){
        this.mList = list;
        this.notifyDataSetChanged();
    }
}
