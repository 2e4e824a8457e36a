/*
 * Fills a RecyclerView with Supplier rows, showing each one's name, avatar, phone, merchant type,
 * saved and trust state, and a matching phone contact when a contact list was given. Row taps open
 * one of five confirmation dialogs or a detail screen. Confirmed actions build a request with an
 * HttpOnNextListener and pass it to the shared HttpManager. On a non-null response, each request
 * callback shows a toast, calls the OnSuccessListener if one is set, and posts a MessageEvent with
 * id 4 on the default EventBus. The fields activity and type decide which buttons appear and how
 * saving works; type is also written by the selection dialog and by setList.
 */
package com.prilaren.recycle.adapter;

import android.annotation.SuppressLint;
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.Supplier;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.net.HttpManager;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.AddMySupplierRequest;
import com.prilaren.recycle.request.BindMerchantRequest;
import com.prilaren.recycle.request.DeleteMySupplierRequest;
import com.prilaren.recycle.request.UnBindMerchantRequest;
import com.prilaren.recycle.ui.MerchantDetailActivity;
import com.prilaren.recycle.ui.MerchantDetailActivity2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the supplier list plus adapter-wide state shared by every row: type, activity and the
 * optional contact list. Click handlers and dialogs read this state when they fire, not when the
 * row was bound.
 */
public class MerchantAdapter extends RecyclerView.Adapter<MerchantAdapter.SupplierViewHolder> {

    /**
     * Used to inflate rows and dialogs, to start detail screens and as the context passed to every
     * request.
     */
    private Context mContext;
    /**
     * Replaced as a whole by setList. When null, getItemCount reports 0, so onBindViewHolder is
     * never reached.
     */
    private List<Supplier> mList;
    /**
     * Taken once from the singleton in the constructor; every confirmed network action goes
     * through its doHttpDeal.
     */
    private HttpManager httpManager;
    /**
     * Optional; each callback checks it for null before calling onSuccess, so the adapter works
     * without a listener.
     */
    private OnSuccessListener listener;
    /**
     * When activity is 1, the value 1 hides the trust button. It is also sent with
     * AddMySupplierRequest. The radio choice in showSelectDialog overwrites it with 1 or 2, and
     * setList overwrites it too.
     */
    private int type;
    /**
     * Contacts matched against each supplier's number. While null, the contact label is hidden on
     * every row.
     */
    private List<UserInfo> userList;

    /**
     * userList is not set here and stays null until setUserList is called.
     */
    public MerchantAdapter(Context mContext, List<Supplier> mList, OnSuccessListener listener, int type,int activity) {
        this.mContext = mContext;
        this.mList = mList;
        httpManager = HttpManager.getInstance();
        this.listener = listener;
        this.type = type;
        this.activity = activity;
    }

    @NonNull
    @Override
    public SupplierViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root, the layout_* attributes on the item's root view are not applied.
        // RecyclerView then gives the row default layout params.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(mContext).inflate(R.layout.item_merchant, null);
        return new SupplierViewHolder(view);
    }

    /**
     * A value of 1 makes "save" send AddMySupplierRequest at once with the current type, and makes
     * the trust button depend on type. Any other value hides the trust button and asks for the
     * save type through showSelectDialog first.
     */
    private int activity;

    @Override
    public void onBindViewHolder(@NonNull SupplierViewHolder holder, int position) {
        // All binding sits inside the null check. A null entry therefore leaves a recycled holder
        // showing whatever it last displayed, with its old click listeners.
        final Supplier supplier = mList.get(position);
        if (supplier != null) {
            // The nickname wins when non-empty; otherwise the merchant name is shown as-is.
            if (!TextUtils.isEmpty(supplier.getNickName())) {
                holder.mNameTV.setText(supplier.getNickName());
            } else {
                holder.mNameTV.setText(supplier.getMerchantName());
            }
            // Avatar priority: app image path prefixed with FILE_DOWNLOAD_URL, then the wx image
            // string used unchanged, then the placeholder. The placeholder is set explicitly so a
            // recycled row does not keep another supplier's picture.
            if(!TextUtils.isEmpty(supplier.getAppImg())){
                EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL + supplier.getAppImg(),0.9f,holder.mUserIV,R.drawable.base_person_icon);

            }else if(!TextUtils.isEmpty(supplier.getWxImg())){
                EplusyunAppState.getInstance().getGlide(supplier.getWxImg(),0.9f,holder.mUserIV,R.drawable.base_person_icon);
            }else{
                holder.mUserIV.setImageResource(R.drawable.base_person_icon);
            }
            holder.mPhoneTV.setText("联系方式:" + supplier.getContactNumber());
            // Kept as a final local so the item click listener below branches on the type read at
            // bind time.
            final String merchantType = supplier.getMerchantType();//商户类型（1：处理企业，2：打包厂，3：回收站）
            // Any value other than "1", "2" or "3", including null, clears the label so a recycled
            // row shows no stale type.
            if ("1".equals(merchantType)) {
                holder.mTypeTV.setText("供货类型：处理企业");
            } else if ("2".equals(merchantType)) {
                holder.mTypeTV.setText("供货类型：打包厂");
            } else if ("3".equals(merchantType)) {
                holder.mTypeTV.setText("供货类型：回收站");
            } else {
                holder.mTypeTV.setText("");
            }
            // The same isAddContact flag picks the dialog in the click listener: delete when
            // already saved, save otherwise.
            if (supplier.isAddContact()) {
                holder.mDelTV.setText("删除");
            } else {
                holder.mDelTV.setText("收藏");
            }
            // The badge and button text follow isAffinity, and the click listener reads the same
            // flag to choose between unbind and bind.
            if (supplier.isAffinity()) {
                holder.mCallTV.setText("解绑信任关系");
                holder.mAffinifyIV.setVisibility(View.VISIBLE);
            } else {
                holder.mCallTV.setText("绑定信任关系");
                holder.mAffinifyIV.setVisibility(View.GONE);
            }

            // Example: activity 1 with type 1 hides the trust button; activity 1 with type 2 shows
            // it; any other activity hides it whatever type is.
            if(activity==1){
                if( type==1){
                    holder.mCallTV.setVisibility(View.GONE);
                }else{
                    holder.mCallTV.setVisibility(View.VISIBLE);
                }
            }else{
                holder.mCallTV.setVisibility(View.GONE);
            }

            // The label is reset to hidden and empty before the loop so a recycled row does not
            // keep an earlier match. The break makes the first matching contact the one shown.
            if(userList != null){
                holder.mUserTV.setVisibility(View.GONE);
                holder.mUserTV.setText("");
                for(UserInfo userInfo : userList){
                    // A supplier or contact without a number matches nothing. The contact's phone
                    // is trimmed, but the supplier number is not.
                    if(userInfo.getPhone() != null && userInfo.getPhone().trim().equals(supplier.getContactNumber())){
                        holder.mUserTV.setVisibility(View.VISIBLE);
                        holder.mUserTV.setText("手机联系人："+userInfo.getUserName());

                        break;
                    }
                }
            }else{
                holder.mUserTV.setVisibility(View.GONE);
                holder.mUserTV.setText("");
            }

            // Listeners are set again on every bind and capture this row's supplier, so a recycled
            // holder acts on its current item.
            holder.mDelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (supplier.isAddContact()) {
                        // The numeric id is turned into a string by concatenation. The name is
                        // only used in the dialog text.
                        showDelDialog(supplier.getId()+"", supplier.getMerchantName());
                    } else {
                        if(activity==1){
                            // Saves directly with the adapter's current type, with no selection
                            // step.
                            AddMySupplierRequest request = new AddMySupplierRequest(supplier.getId()+"", type, new HttpOnNextListener() {
                                @Override
                                public void onNext(Object object) {
                                    if (object != null) {
                                        EplusyunAppState.getInstance().showToast("商户收藏成功");
                                        if (listener != null) {
                                            listener.onSuccess();
                                        }
                                        MessageEvent messageEvent = new MessageEvent();
                                        messageEvent.setEventId(4);
                                        EventBus.getDefault().post(messageEvent);
                                    }
                                }
                            }, mContext);
                            httpManager.doHttpDeal(request);
                        }else{
                            // In this case the save type is picked first; the request is sent from
                            // showSelectDialog.
                            showSelectDialog(supplier.getId());
                        }

                    }
                }
            });
            // Toggles trust: an already trusted supplier gets the unbind dialog, any other
            // supplier gets the bind dialog.
            holder.mCallTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (supplier.isAffinity()) {
                        showUnBandDialog(supplier.getId()+"", supplier.getMerchantName());
                    } else {
                        showBandDialog(supplier.getId()+"", supplier.getMerchantName());
                    }
                }
            });
            // The call is made only after confirmation in showCallDialog.
            holder.mPhoneTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCallDialog(supplier.getContactNumber(), supplier.getMerchantName());
                }
            });

            // Types "1", "2" and "3" all open MerchantDetailActivity; anything else, including
            // null, opens MerchantDetailActivity2. Both pass getMerchantId(), while the row's
            // network actions use getId().
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("1".equals(merchantType)) {
                        Intent intent = new Intent(mContext,MerchantDetailActivity.class);
                        intent.putExtra("merchantId",supplier.getMerchantId());
                        mContext.startActivity(intent);
                    } else if ("2".equals(merchantType)) {
                        Intent intent = new Intent(mContext,MerchantDetailActivity.class);
                        intent.putExtra("merchantId",supplier.getMerchantId());
                        mContext.startActivity(intent);
                    } else if ("3".equals(merchantType)) {
                        Intent intent = new Intent(mContext,MerchantDetailActivity.class);
                        intent.putExtra("merchantId",supplier.getMerchantId());
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext,MerchantDetailActivity2.class);
                        intent.putExtra("merchantId",supplier.getMerchantId());
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation and then sends BindMerchantRequest. It uses the same dialog_message
     * layout and window setup as the unbind, call and delete dialogs.
     */
    private void showBandDialog(final String merchantId, String text) {

        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);

        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);

        TextView messageTV = view.findViewById(R.id.dialog_message_text);
        messageTV.setText("您确定要绑定商户:" + text + "为信任关系吗？");

        TextView cancleTV = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okTV = (TextView) view.findViewById(R.id.dialog_ok_text);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent, so it is gone whatever the
                // response. Nothing reopens it if the request fails.
                dialog.dismiss();
                BindMerchantRequest request = new BindMerchantRequest(merchantId, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object object) {
                        // A null response gets no toast, no listener call and no event. Only a
                        // non-null result counts as success.
                        if (object != null) {
                            EplusyunAppState.getInstance().showToast("商户信任关系绑定成功");
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            MessageEvent messageEvent = new MessageEvent();
                            messageEvent.setEventId(4);
                            EventBus.getDefault().post(messageEvent);
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(request);
            }
        });
        dialog.setContentView(view);
        // Back presses and outside taps do not close the dialog, so only the cancel or OK text can
        // dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // The dialog is centred and sized to its content instead of filling the screen.
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Mirror of showBandDialog that sends UnBindMerchantRequest. It has the same success handling:
     * toast, listener, then event id 4.
     */
    private void showUnBandDialog(final String merchantId, String text) {

        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);

        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);

        TextView messageTV = view.findViewById(R.id.dialog_message_text);
        messageTV.setText("您确定要解绑商户:" + text + "的信任关系吗？");

        TextView cancleTV = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okTV = (TextView) view.findViewById(R.id.dialog_ok_text);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UnBindMerchantRequest request = new UnBindMerchantRequest(merchantId, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object object) {
                        if (object != null) {
                            EplusyunAppState.getInstance().showToast("商户信任关系解绑成功");
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            MessageEvent messageEvent = new MessageEvent();
                            messageEvent.setEventId(4);
                            EventBus.getDefault().post(messageEvent);
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(request);
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * No network call is made here. Confirming passes the raw contact number to startPhoneActivity
     * on the app state singleton.
     */
    private void showCallDialog(final String phone, String text) {

        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);

        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);

        TextView messageTV = view.findViewById(R.id.dialog_message_text);
        messageTV.setText("您确定要呼叫商户:" + text + "吗？");

        TextView cancleTV = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okTV = (TextView) view.findViewById(R.id.dialog_ok_text);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the phone screen starts, so it is not left open
                // behind it.
                dialog.dismiss();
                EplusyunAppState.getInstance().startPhoneActivity(phone);
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Confirms removal of a saved supplier, then sends DeleteMySupplierRequest with the supplier
     * id as a string.
     */
    private void showDelDialog(final String merchantId, String text) {

        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);

        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);

        TextView messageTV = view.findViewById(R.id.dialog_message_text);
        messageTV.setText("您确定要删除商户:" + text + "吗？");

        TextView cancleTV = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okTV = (TextView) view.findViewById(R.id.dialog_ok_text);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DeleteMySupplierRequest request = new DeleteMySupplierRequest(merchantId, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object object) {
                        if (object != null) {
                            EplusyunAppState.getInstance().showToast("商户删除成功");
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            MessageEvent messageEvent = new MessageEvent();
                            messageEvent.setEventId(4);
                            EventBus.getDefault().post(messageEvent);
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(request);
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Lets the user choose a save type before sending AddMySupplierRequest for the given id. The
     * choice is written to the adapter's own type field, so it persists for later rows and later
     * bindings until setList replaces it.
     */
    private void showSelectDialog(final int id) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_select_type, null);
        view.findViewById(R.id.select_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((RadioGroup) view.findViewById(R.id.duration_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known buttons change type, to 1 or 2; any other checked id leaves
                // the current value unchanged.
                switch (checkedId) {
                    case R.id.duration_button1:
                        type = 1;
                        break;
                    case R.id.duration_button2:
                        type = 2;
                        break;
                    default:
                        break;
                }
            }
        });
        Button okBtn = (Button) view.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends only when type is non-zero, whether that value came from a radio choice or
                // was already held by the adapter. A zero type keeps the dialog open and shows a
                // prompt.
                if (type != 0) {
                    dialog.dismiss();
                    AddMySupplierRequest request = new AddMySupplierRequest(id+"", type, new HttpOnNextListener() {
                        @Override
                        public void onNext(Object object) {
                            if (object != null) {
                                EplusyunAppState.getInstance().showToast("商户收藏成功");
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                                MessageEvent messageEvent = new MessageEvent();
                                messageEvent.setEventId(4);
                                EventBus.getDefault().post(messageEvent);
                            }
                        }
                    }, mContext);
                    httpManager.doHttpDeal(request);
                } else {
                    EplusyunAppState.getInstance().showToast("请先选择商户收藏类型");
                }

            }
        });

        dialog.setContentView(view);
        //使得点击对话框外部不消失对话框
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        //设置对话框的大小
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Looks up each child view once per inflated row. onBindViewHolder then only fills these
     * cached references.
     */
    class SupplierViewHolder extends RecyclerView.ViewHolder {

        TextView mNameTV, mPhoneTV, mCallTV, mDelTV,mTypeTV,mUserTV;
        ImageView mAffinifyIV,mUserIV;

        public SupplierViewHolder(@NonNull View itemView) {
            super(itemView);

            mNameTV = itemView.findViewById(R.id.supplier_text);
            mTypeTV = itemView.findViewById(R.id.supplier_type);
            mPhoneTV = itemView.findViewById(R.id.supplier_phone);
            mCallTV = itemView.findViewById(R.id.supplier_call);
            mDelTV = itemView.findViewById(R.id.supplier_delete);
            mUserTV = itemView.findViewById(R.id.supplier_user);
            mAffinifyIV = itemView.findViewById(R.id.supplier_affinify);
            mUserIV = itemView.findViewById(R.id.supplier_icon);
        }
    }

    /**
     * A null list counts as empty, so the adapter can be attached before data arrives.
     */
    @Override
    public int getItemCount() {
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }

    }

    /**
     * Replaces both the list and type, then redraws every row. The new type changes trust-button
     * visibility on the next bind when activity is 1.
     */
    public void setList(List<Supplier> list,int type) {
        this.mList = list;
        this.type = type;
        notifyDataSetChanged();
    }

    /**
     * No notify call is made here. Rows already on screen keep their old contact label until they
     * are bound again, for example by setList.
     */
    public void setUserList(List<UserInfo> userList){
        this.userList = userList;
    }

}
