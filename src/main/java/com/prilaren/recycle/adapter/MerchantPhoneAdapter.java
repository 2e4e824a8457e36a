/*
 * Shows merchant phone entries in a RecyclerView. The user can tick entries, favourite them under
 * a chosen type, or send an SMS invite to entries whose status is "0". Display names are looked up
 * by phone number in a second list and written back onto each bound entry, and the invite dialog
 * later reads them from there. Ticked entries are kept as string ids in one shared list; row
 * clicks and setSelectMode change it, getSelects exposes it, and OnSelectedListener is told after
 * each toggle. A successful favourite calls OnSuccessListener and posts a MessageEvent with id 4.
 */
package com.prilaren.recycle.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.MerchantPhone;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.net.HttpManager;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.AddMySupplierRequest;
import com.prilaren.recycle.request.SendInvitationSmsRequest;
import com.prilaren.recycle.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MerchantPhoneAdapter extends RecyclerView.Adapter<MerchantPhoneAdapter.MerchantPhoneViewHolder> {

    /**
     * Rows shown, held by reference from the constructor; a null list makes getItemCount return 0.
     */
    private List<MerchantPhone> mList;
    /**
     * Source of display names, matched against each row by phone number during binding; when null,
     * names stay empty.
     */
    private List<MerchantPhone> userList;
    private Context mContext;
    private HttpManager httpManager;
    /**
     * 0 means ticks follow selects; any other value makes binding tick every selectable row and
     * add it to selects.
     */
    private int selectMode = 0;
    /**
     * Ids of ticked rows as strings (getId() + ""), so contains and remove compare by value;
     * shared with the caller through getSelects.
     */
    private List<String> selects = new ArrayList<>();
    private OnSelectedListener onSelectedListener;
    private OnSuccessListener successListener;//收藏成功
    /**
     * Read once at construction from stored preferences; its merchant name goes into the
     * invitation SMS request.
     */
    private UserInfo loginUser;
    /**
     * Favourite type chosen in the select dialog: 0 means none chosen, and 1 or 2 come from the
     * two radio buttons. One field serves every row, so it is reset before each dialog opens.
     */
    int type = 0;

    public MerchantPhoneAdapter(Context context, List<MerchantPhone> list, List<MerchantPhone> userlist, OnSelectedListener onSelectedListener, OnSuccessListener successListener) {
        this.mContext = context;
        this.mList = list;
        this.userList = userlist;
        httpManager = HttpManager.getInstance();
        this.onSelectedListener = onSelectedListener;
        this.successListener = successListener;
        loginUser = SPUtils.getObject(mContext, "userInfo", UserInfo.class);
    }

    @NonNull
    @Override
    public MerchantPhoneViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_merchant_phone, null);
        MerchantPhoneViewHolder merchantPhoneViewHolder = new MerchantPhoneViewHolder(view);
        return merchantPhoneViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MerchantPhoneViewHolder viewHolder, int position) {
        final MerchantPhone phone = mList.get(position);
        if (phone != null) {
            String mName = "";
            // Finds the first userList entry whose trimmed phone equals this row's untrimmed phone
            // and copies its user name onto the row, so the invite dialog greets by that name.
            // With no match mName stays empty and the row keeps its own user name.
            if (userList != null) {
                for (MerchantPhone merchantPhone : userList) {
                    if (phone.getPhone().equals(merchantPhone.getPhone().trim())) {
                        mName = merchantPhone.getUserName();
                        phone.setUserName(mName);
                        break;
                    }
                }
            }
            // Status "0" rows cannot be picked or favourited: they get a disabled icon and an
            // invite action instead, and the row click ignores them.
            if ("0".equals(phone.getStatus())) {
                viewHolder.mNameTV.setText(mName);
                viewHolder.mSelectIV.setImageResource(R.drawable.select_unable_icon);
                viewHolder.mDelTV.setText("邀请");
                viewHolder.mDelTV.setVisibility(View.VISIBLE);
            } else {
                // In normal mode the icon is set from selects on every bind, so a recycled holder
                // does not keep another row's tick.
                if (selectMode == 0) viewHolder.mSelectIV.setImageResource(selects.contains(phone.getId() + "") ? R.drawable.select_press_icon : R.drawable.select_normal_icon);
                else {
                    // Ids are added as rows are bound; the contains check keeps repeated binds
                    // from adding duplicates.
                    viewHolder.mSelectIV.setImageResource(R.drawable.select_press_icon);
                    if (!selects.contains(phone.getId() + "")) selects.add(phone.getId() + "");
                }
                // Selectable rows show the name followed by the merchant in brackets; for example,
                // an empty name and merchant "A" give "(A)".
                viewHolder.mNameTV.setText(mName + "(" + phone.getMerchantName() + ")");
                viewHolder.mDelTV.setText("收藏");
                viewHolder.mDelTV.setVisibility(View.VISIBLE);
            }
            viewHolder.mPhoneTV.setText(phone.getPhone());
            // The action text opens the favourite dialog for selectable rows and the invite dialog
            // for status "0" rows.
            viewHolder.mDelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!"0".equals(phone.getStatus())) {
                        // Clears any type left over from an earlier dialog, so OK stays blocked
                        // until a radio button is picked.
                        type = 0;
                        showSelectDialog(phone.getId());
                    } else {
                        showSendDialog(phone.getUserName(), phone.getPhone());
                    }
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!"0".equals(phone.getStatus())) {
                        // Toggles the id in selects and swaps the icon directly instead of
                        // rebinding; the listener is called after each toggle.
                        if (selects.contains(phone.getId() + "")) {
                            viewHolder.mSelectIV.setImageResource(R.drawable.select_normal_icon);
                            selects.remove(phone.getId() + "");
                        } else {
                            viewHolder.mSelectIV.setImageResource(R.drawable.select_press_icon);
                            selects.add(phone.getId() + "");
                        }
                        if (onSelectedListener != null) onSelectedListener.changeSelected();
                    }

                }
            });
        }
    }

    /**
     * Asks the user to confirm inviting name. On OK it sends an invitation SMS request to phone
     * that carries the logged-in user's merchant name, and a non-null response shows a success
     * toast. Back and outside touches are disabled, so only the two buttons close it.
     */
    private void showSendDialog(String name, String phone) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        ((TextView)view.findViewById(R.id.dialog_message_text)).setText("您确定邀请" + name +"吗？");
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
                SendInvitationSmsRequest request = new SendInvitationSmsRequest(phone, loginUser.getMerchantName(), new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        if (o != null) EplusyunAppState.getInstance().showToast("邀请短信发送成功");
                    }
                }, mContext);
                httpManager.doHttpDeal(request);
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Lets the user pick favourite type 1 or 2 for merchant id. On OK it sends an add-supplier
     * request with the id as a string. Pressing OK with no type chosen only shows a hint toast and
     * keeps the dialog open.
     */
    private void showSelectDialog(int id) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_type, null);
        ((ImageView)view.findViewById(R.id.select_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((RadioGroup)view.findViewById(R.id.duration_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known button ids change type; any other id leaves it as it is.
                switch (checkedId) {
                    case R.id.duration_button1:
                        type = 1;
                        break;
                    case R.id.duration_button2:
                        type = 2;
                        break;
                }
            }
        });
        ((Button)view.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type != 0) {
                    dialog.dismiss();
                    AddMySupplierRequest request = new AddMySupplierRequest(id + "", type, new HttpOnNextListener() {
                        @Override
                        public void onNext(Object o) {
                            // On a non-null response, shows a toast, tells the screen through
                            // OnSuccessListener, then broadcasts event id 4 on the default
                            // EventBus.
                            if (o != null) {
                                EplusyunAppState.getInstance().showToast("商户收藏成功");
                                if (successListener != null) successListener.onSuccess();
                                MessageEvent event = new MessageEvent();
                                event.setEventId(4);
                                EventBus.getDefault().post(event);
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
        // As with the invite dialog, only the close icon and OK can dismiss it.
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

    class MerchantPhoneViewHolder extends RecyclerView.ViewHolder {

        TextView mNameTV;
        TextView mPhoneTV;
        ImageView mSelectIV;
        TextView mDelTV;

        public MerchantPhoneViewHolder(@NonNull View itemView) {
            super(itemView);
            mNameTV = itemView.findViewById(R.id.supplier_text);
            mSelectIV = itemView.findViewById(R.id.supplier_select);
            mPhoneTV = itemView.findViewById(R.id.supplier_phone);
            mDelTV = itemView.findViewById(R.id.supplier_delete);
        }

    }

    /**
     * Switches mode, drops all ticks and rebinds every row; with a non-zero mode, rebinding
     * refills selects from the bound selectable rows.
     */
    public void setSelectMode(int mode) {
        selectMode = mode;
        selects.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so the caller sees later toggles, and any change the
     * caller makes alters the adapter's ticks.
     */
    public List<String> getSelects() {
        return selects;
    }
}
