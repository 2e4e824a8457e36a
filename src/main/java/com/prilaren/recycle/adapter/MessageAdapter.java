/*
 * Shows a list of MessageBean notifications in a RecyclerView, laying out each row according to
 * its scene id string. onBindViewHolder uses Gson to parse the bean's JSON message into a
 * SystemMessage, InvoiceMessage, OrderMessage or EmployeeMessage. It then fills a fixed set of
 * label/value TextViews and sets every optional view's visibility explicitly, because holders are
 * reused across scenes. Tapping the row or its detail button sends an UpdateMessageStateRequest
 * through the shared HttpManager. When the listener receives a non-null result it posts a
 * MessageEvent and hides the row's unread marker; in every case it then opens the screen chosen by
 * the same scene id. setList swaps the backing list and redraws every row.
 */
package com.prilaren.recycle.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.EmployeeMessage;
import com.prilaren.recycle.bean.InvoiceMessage;
import com.prilaren.recycle.bean.MessageBean;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.OrderMessage;
import com.prilaren.recycle.bean.SystemMessage;
import com.prilaren.recycle.net.HttpManager;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.UpdateMessageStateRequest;
import com.prilaren.recycle.ui.BusinessAuthActivity;
import com.prilaren.recycle.ui.ConfirmWeightActivity;
import com.prilaren.recycle.ui.EmployeeVerifyActivity;
import com.prilaren.recycle.ui.InvoiceDetailActivity;
import com.prilaren.recycle.ui.PersonAuthActivity;
import com.prilaren.recycle.ui.PurchaseOrderDetailActivity;
import com.prilaren.recycle.ui.SelectAuthActivity;
import com.prilaren.recycle.ui.VerifyWeightActivity;
import com.prilaren.recycle.ui.WalletOrderActivity;
import com.prilaren.recycle.utils.Utils;
import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * There is a single view type, so every difference between scenes is expressed only through the
 * text, text size, colour and visibility settings made in onBindViewHolder.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    /**
     * Used both to inflate rows and as the context for every startActivity call made from the
     * click callbacks.
     */
    private Context mContext;
    /**
     * Held by reference, not copied, and may be null, in which case getItemCount reports zero
     * rows; adapter positions index straight into it.
     */
    private List<MessageBean> mList;
    /**
     * Taken once from HttpManager.getInstance() and used for every read-state request this adapter
     * sends.
     */
    private HttpManager httpManager;

    /**
     * Stores both arguments exactly as given; the list can be replaced later through setList.
     */
    public MessageAdapter(Context context, List<MessageBean> list) {
        mContext = context;
        mList = list;
        httpManager = HttpManager.getInstance();
    }

    /**
     * Every viewType gets the same item_message_layout2 row, inflated without a parent, and the
     * holder's constructor looks up all child views once so that binds only change text and
     * visibility.
     */
    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_message_layout2,
                null);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MessageViewHolder viewHolder,
                                 int position) {
        // When the list entry is null the whole bind is skipped, so the recycled holder keeps
        // whatever text, visibility and click listeners it last had.
        final MessageBean messageBean = mList.get(position);
        if (messageBean != null) {
            viewHolder.mTitleTV.setText(messageBean.getTitle());
            viewHolder.mTimeTV.setText(messageBean.getMessageTime());
            // Only the exact string "1" hides the two state views. Any other value, including
            // null, shows them, because the literal is the receiver of equals and a null state is
            // never dereferenced.
            if ("1".equals(messageBean.getMessageState())) {
                viewHolder.mStateTV.setVisibility(View.GONE);
                viewHolder.mStateTipsTV.setVisibility(View.GONE);
            } else {
                viewHolder.mStateTV.setVisibility(View.VISIBLE);
                viewHolder.mStateTipsTV.setVisibility(View.VISIBLE);
            }
            // A new Gson instance is created for each bind and used only by the one branch the
            // switch selects.
            Gson gson = new Gson();
            // Kept final because both click listeners capture it to choose the destination screen
            // once the request answers. A null scene id makes the string switch below throw
            // NullPointerException.
            final String scen = messageBean.getSceneId();
            // Reset to visible on every bind because scene 61 hides it, and a holder recycled from
            // a 61 row would otherwise keep its content line hidden.
            viewHolder.mContentTV.setVisibility(View.VISIBLE);
            // Each branch sets the visibility of every optional view it relies on, and of the
            // detail button, since the holder may still carry another scene's settings. The
            // default branch is written before 90–93, but Java matches string cases by value
            // regardless of their order, so those ids still reach their own branches. Only ids
            // that no case names fall to default.
            switch (scen) {
                case "51"://行业认证成功
                    // Scenes 51–54 read the payload as SystemMessage. Gson ignores JSON fields the
                    // class lacks and leaves absent fields at their defaults, so a payload of
                    // another shape shows empty values rather than failing.
                    SystemMessage systemMessage = gson.fromJson(messageBean.getMessage(),
                            SystemMessage.class);
                    viewHolder.mTipsTV.setVisibility(View.GONE);
                    viewHolder.mContentTV.setText("行业认证成功");
                    viewHolder.mContentTV.setTextSize(14);
                    viewHolder.mContentTV.setTextColor(0xff4e7ad3);
                    viewHolder.mNumberTitleTV.setText("申请时间：\t");
                    viewHolder.mObjectTitleTV.setText("认证行业：\t");
                    // Here the number row shows the application date and the object row shows the
                    // merchant name; the two labels set just above are changed to match.
                    viewHolder.mNumberTV.setText(systemMessage.getCreateDate());
                    viewHolder.mObjectTV.setText(systemMessage.getMerchantName());
                    // Scene 51 hides the apply and express rows, while 52 keeps the apply row to
                    // show the approval log.
                    viewHolder.mApplyTitleTV.setVisibility(View.GONE);
                    viewHolder.mApplyTextTV.setVisibility(View.GONE);
                    viewHolder.mExpressTitleTV.setVisibility(View.GONE);
                    viewHolder.mExpressTextTV.setVisibility(View.GONE);
                    viewHolder.mDetailBtn.setVisibility(View.VISIBLE);
                    viewHolder.mDetailBtn.setEnabled(true);
                    viewHolder.mNumberTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mNumberTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTV.setVisibility(View.VISIBLE);
                    break;
                case "52"://行业认证失败
                    systemMessage = gson.fromJson(messageBean.getMessage(),
                            SystemMessage.class);
                    viewHolder.mTipsTV.setVisibility(View.GONE);
                    viewHolder.mContentTV.setText("行业认证失败");
                    viewHolder.mContentTV.setTextSize(14);
                    viewHolder.mContentTV.setTextColor(0xff4e7ad3);
                    viewHolder.mNumberTitleTV.setText("申请时间：\t");
                    viewHolder.mObjectTitleTV.setText("认证行业：\t");
                    viewHolder.mNumberTV.setText(systemMessage.getCreateDate());
                    viewHolder.mObjectTV.setText(systemMessage.getMerchantName());
                    // Only scene 52 reuses the apply row, relabelled, to display getApproveLog()
                    // as the refusal reason.
                    viewHolder.mApplyTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mApplyTextTV.setVisibility(View.VISIBLE);
                    viewHolder.mApplyTitleTV.setText("拒绝理由：\t");
                    viewHolder.mApplyTextTV.setText(systemMessage.getApproveLog());
                    viewHolder.mExpressTitleTV.setVisibility(View.GONE);
                    viewHolder.mExpressTextTV.setVisibility(View.GONE);
                    viewHolder.mDetailBtn.setVisibility(View.VISIBLE);
                    viewHolder.mDetailBtn.setEnabled(true);
                    viewHolder.mNumberTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mNumberTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTV.setVisibility(View.VISIBLE);
                    break;
                case "53"://实名认证成功
                    systemMessage = gson.fromJson(messageBean.getMessage(),
                            SystemMessage.class);
                    viewHolder.mTipsTV.setVisibility(View.GONE);
                    viewHolder.mContentTV.setText("实名认证成功");
                    viewHolder.mContentTV.setTextSize(14);
                    viewHolder.mContentTV.setTextColor(0xff4e7ad3);
                    viewHolder.mNumberTitleTV.setText("申请时间：\t");
                    viewHolder.mObjectTitleTV.setText("认证结果：\t");
                    viewHolder.mNumberTV.setText(systemMessage.getCreateDate());
                    // Scenes 53 and 54 write a fixed result string here instead of a payload
                    // field; the creation date is the only value taken from the SystemMessage.
                    viewHolder.mObjectTV.setText("认证成功");
                    viewHolder.mApplyTitleTV.setVisibility(View.GONE);
                    viewHolder.mApplyTextTV.setVisibility(View.GONE);
                    viewHolder.mExpressTitleTV.setVisibility(View.GONE);
                    viewHolder.mExpressTextTV.setVisibility(View.GONE);
                    viewHolder.mDetailBtn.setVisibility(View.VISIBLE);
                    viewHolder.mDetailBtn.setEnabled(true);
                    viewHolder.mNumberTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mNumberTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTV.setVisibility(View.VISIBLE);
                    break;
                case "54"://实名认证失败
                    systemMessage = gson.fromJson(messageBean.getMessage(),
                            SystemMessage.class);
                    viewHolder.mTipsTV.setVisibility(View.GONE);
                    viewHolder.mContentTV.setText("实名认证失败");
                    viewHolder.mContentTV.setTextSize(14);
                    viewHolder.mContentTV.setTextColor(0xff4e7ad3);
                    viewHolder.mNumberTitleTV.setText("申请时间：\t");
                    viewHolder.mObjectTitleTV.setText("认证结果：\t");
                    viewHolder.mNumberTV.setText(systemMessage.getCreateDate());
                    viewHolder.mObjectTV.setText("认证失败");
                    viewHolder.mApplyTitleTV.setVisibility(View.GONE);
                    viewHolder.mApplyTextTV.setVisibility(View.GONE);
                    viewHolder.mExpressTitleTV.setVisibility(View.GONE);
                    viewHolder.mExpressTextTV.setVisibility(View.GONE);
                    viewHolder.mDetailBtn.setVisibility(View.VISIBLE);
                    viewHolder.mDetailBtn.setEnabled(true);
                    viewHolder.mNumberTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mNumberTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTV.setVisibility(View.VISIBLE);
                    break;
                case "61"://发票邮寄
                    // The invoice scene is the only one that hides the content line. It shows all
                    // four label/value pairs: express company, business number, creation date and
                    // express time.
                    InvoiceMessage invoiceMessage = gson.fromJson(messageBean.getMessage(),
                            InvoiceMessage.class);
                    viewHolder.mTipsTV.setVisibility(View.GONE);
                    viewHolder.mContentTV.setVisibility(View.GONE);
                    viewHolder.mNumberTitleTV.setText("快递公司：\t");
                    viewHolder.mObjectTitleTV.setText("快递单号：\t");
                    viewHolder.mApplyTitleTV.setText("申领时间：\t");
                    viewHolder.mExpressTitleTV.setText("邮寄时间：\t");
                    viewHolder.mApplyTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mApplyTextTV.setVisibility(View.VISIBLE);
                    viewHolder.mExpressTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mExpressTextTV.setVisibility(View.VISIBLE);
                    viewHolder.mNumberTV.setText(invoiceMessage.getExpressCompany());
                    viewHolder.mObjectTV.setText(invoiceMessage.getBusinessNo());
                    viewHolder.mApplyTextTV.setText(invoiceMessage.getCreateDate());
                    viewHolder.mExpressTextTV.setText(invoiceMessage.getExpressTime());
                    viewHolder.mDetailBtn.setVisibility(View.VISIBLE);
                    viewHolder.mDetailBtn.setEnabled(true);
                    viewHolder.mNumberTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mNumberTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTV.setVisibility(View.VISIBLE);
                    break;
                case "62"://提现
                    OrderMessage orderMessage = gson.fromJson(messageBean.getMessage(),
                            OrderMessage.class);
                    viewHolder.mTipsTV.setVisibility(View.VISIBLE);
                    viewHolder.mTipsTV.setText("提现金额：\t");
                    // The amount from getTradeMoney() is converted by Utils.fen2yuan and prefixed
                    // with "¥". Scene 64 uses fen2yuanScale2 and the default branch uses
                    // fen2yuanScale0 for the same step, so changing one scene's formatting does
                    // not change the others.
                    viewHolder.mContentTV.setText("¥" + Utils.fen2yuan(orderMessage.getTradeMoney()));
                    // Amount and weight scenes use size 16, certification scenes 14 and employee
                    // scenes 12; setTextSize(float) interprets the value in sp.
                    viewHolder.mContentTV.setTextSize(16);
                    viewHolder.mContentTV.setTextColor(0xff010309);
                    viewHolder.mNumberTitleTV.setText("订单编号：\t");
                    viewHolder.mNumberTV.setText(orderMessage.getOrderNo());
                    viewHolder.mObjectTitleTV.setText("提现账号：\t");
                    // This is the only scene whose object row shows a bank card number; the other
                    // order scenes show getMerchantName() there.
                    viewHolder.mObjectTV.setText(orderMessage.getBankCardNo());
                    viewHolder.mApplyTitleTV.setVisibility(View.GONE);
                    viewHolder.mApplyTextTV.setVisibility(View.GONE);
                    viewHolder.mExpressTitleTV.setVisibility(View.GONE);
                    viewHolder.mExpressTextTV.setVisibility(View.GONE);
                    viewHolder.mDetailBtn.setVisibility(View.VISIBLE);
                    viewHolder.mDetailBtn.setEnabled(true);
                    viewHolder.mNumberTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mNumberTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTV.setVisibility(View.VISIBLE);
                    break;
                case "64"://到账
                    orderMessage = gson.fromJson(messageBean.getMessage(),
                            OrderMessage.class);
                    viewHolder.mTipsTV.setVisibility(View.VISIBLE);
                    viewHolder.mTipsTV.setText("到账金额：\t");
                    viewHolder.mContentTV.setText("¥" + Utils.fen2yuanScale2(orderMessage.getTradeMoney()));
                    viewHolder.mContentTV.setTextSize(16);
                    viewHolder.mContentTV.setTextColor(0xff010309);
                    viewHolder.mNumberTitleTV.setText("订单编号：\t");
                    viewHolder.mNumberTV.setText(orderMessage.getOrderNo());
                    viewHolder.mObjectTitleTV.setText("交易对象：\t");
                    viewHolder.mObjectTV.setText(orderMessage.getMerchantName());
                    viewHolder.mApplyTitleTV.setVisibility(View.GONE);
                    viewHolder.mApplyTextTV.setVisibility(View.GONE);
                    viewHolder.mExpressTitleTV.setVisibility(View.GONE);
                    viewHolder.mExpressTextTV.setVisibility(View.GONE);
                    viewHolder.mDetailBtn.setVisibility(View.VISIBLE);
                    viewHolder.mDetailBtn.setEnabled(true);
                    viewHolder.mNumberTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mNumberTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTV.setVisibility(View.VISIBLE);
                    break;
                // Scenes 65, 66 and 67 share one branch. The content is Utils.g2kg applied to
                // getNetWeight(), with "kg" appended.
                case "65":
                case "66":
                case "67"://净重
                    orderMessage = gson.fromJson(messageBean.getMessage(),
                            OrderMessage.class);
                    viewHolder.mTipsTV.setVisibility(View.VISIBLE);
                    viewHolder.mTipsTV.setText("净        重：\t");
                    viewHolder.mContentTV.setText( Utils.g2kg(orderMessage.getNetWeight()) + "kg");
                    viewHolder.mContentTV.setTextSize(16);
                    viewHolder.mContentTV.setTextColor(0xff010309);
                    viewHolder.mNumberTitleTV.setText("订单编号：\t");
                    viewHolder.mNumberTV.setText(orderMessage.getOrderNo());
                    viewHolder.mObjectTitleTV.setText("交易对象：\t");
                    viewHolder.mObjectTV.setText(orderMessage.getMerchantName());
                    viewHolder.mApplyTitleTV.setVisibility(View.GONE);
                    viewHolder.mApplyTextTV.setVisibility(View.GONE);
                    viewHolder.mExpressTitleTV.setVisibility(View.GONE);
                    viewHolder.mExpressTextTV.setVisibility(View.GONE);
                    viewHolder.mDetailBtn.setVisibility(View.VISIBLE);
                    viewHolder.mDetailBtn.setEnabled(true);
                    viewHolder.mNumberTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mNumberTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTV.setVisibility(View.VISIBLE);
                    break;
                case "68":
                case "69":
                // Scenes 68–70 read the same getNetWeight() field and helper as 65–67, and only
                // the tips label differs. On a tap, though, these ids open VerifyWeightActivity
                // while 65–67 open ConfirmWeightActivity.
                case "70"://毛重
                    orderMessage = gson.fromJson(messageBean.getMessage(),
                            OrderMessage.class);
                    viewHolder.mTipsTV.setVisibility(View.VISIBLE);
                    viewHolder.mTipsTV.setText("毛        重：\t");
                    viewHolder.mContentTV.setText(Utils.g2kg(orderMessage.getNetWeight()) + "kg");
                    viewHolder.mContentTV.setTextSize(16);
                    viewHolder.mContentTV.setTextColor(0xff010309);
                    viewHolder.mNumberTitleTV.setText("订单编号：\t");
                    viewHolder.mNumberTV.setText(orderMessage.getOrderNo());
                    viewHolder.mObjectTitleTV.setText("交易对象：\t");
                    viewHolder.mObjectTV.setText(orderMessage.getMerchantName());
                    viewHolder.mApplyTitleTV.setVisibility(View.GONE);
                    viewHolder.mApplyTextTV.setVisibility(View.GONE);
                    viewHolder.mExpressTitleTV.setVisibility(View.GONE);
                    viewHolder.mExpressTextTV.setVisibility(View.GONE);
                    viewHolder.mNumberTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mNumberTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTV.setVisibility(View.VISIBLE);
                    viewHolder.mDetailBtn.setVisibility(View.VISIBLE);
                    viewHolder.mDetailBtn.setEnabled(true);
                    break;
                // Any scene id that no case names, for example "63", lands here and is shown as an
                // order: the payload is parsed as OrderMessage and the amount goes through
                // Utils.fen2yuanScale0. The same ids fall to PurchaseOrderDetailActivity when
                // tapped.
                default:
                    orderMessage = gson.fromJson(messageBean.getMessage(),
                            OrderMessage.class);
                    viewHolder.mTipsTV.setVisibility(View.VISIBLE);
                    viewHolder.mTipsTV.setText("订单金额：\t");
                    viewHolder.mContentTV.setText("¥" + Utils.fen2yuanScale0(orderMessage.getTradeMoney()));
                    viewHolder.mContentTV.setTextSize(16);
                    viewHolder.mContentTV.setTextColor(0xff010309);
                    viewHolder.mNumberTitleTV.setText("订单编号：\t");
                    viewHolder.mNumberTV.setText(orderMessage.getOrderNo());
                    viewHolder.mObjectTitleTV.setText("交易对象：\t");
                    viewHolder.mObjectTV.setText(orderMessage.getMerchantName());
                    viewHolder.mApplyTitleTV.setVisibility(View.GONE);
                    viewHolder.mApplyTextTV.setVisibility(View.GONE);
                    viewHolder.mExpressTitleTV.setVisibility(View.GONE);
                    viewHolder.mExpressTextTV.setVisibility(View.GONE);
                    viewHolder.mDetailBtn.setVisibility(View.VISIBLE);
                    viewHolder.mDetailBtn.setEnabled(true);
                    viewHolder.mNumberTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mNumberTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTV.setVisibility(View.VISIBLE);
                    break;
                case "90"://员工绑定申请
                    // Scene 90 is the only employee scene that keeps the detail button. Its
                    // content line is built from getEmployeeName(), and its object row is
                    // relabelled to show getMerchantName().
                    EmployeeMessage employeeMessage = gson.fromJson(messageBean.getMessage(),
                            EmployeeMessage.class);
                    viewHolder.mTipsTV.setVisibility(View.GONE);
                    viewHolder.mContentTV.setText(employeeMessage.getEmployeeName() + "申请绑定您为该单位员工，请点开详情处理");
                    viewHolder.mContentTV.setTextSize(12);
                    viewHolder.mContentTV.setTextColor(0xffababab);
                    // The number row is hidden for all four employee scenes, so every branch that
                    // shows it must set it visible again, as the earlier branches do.
                    viewHolder.mNumberTitleTV.setVisibility(View.GONE);
                    viewHolder.mNumberTV.setVisibility(View.GONE);
                    viewHolder.mObjectTitleTV.setText("申请方：\t");
                    viewHolder.mObjectTV.setText(employeeMessage.getMerchantName());
                    viewHolder.mObjectTitleTV.setVisibility(View.VISIBLE);
                    viewHolder.mObjectTV.setVisibility(View.VISIBLE);
                    viewHolder.mApplyTitleTV.setVisibility(View.GONE);
                    viewHolder.mApplyTextTV.setVisibility(View.GONE);
                    viewHolder.mExpressTitleTV.setVisibility(View.GONE);
                    viewHolder.mExpressTextTV.setVisibility(View.GONE);
                    viewHolder.mDetailBtn.setVisibility(View.VISIBLE);
                    viewHolder.mDetailBtn.setEnabled(true);
                    break;
                case "91"://已成为员工
                    employeeMessage = gson.fromJson(messageBean.getMessage(),
                            EmployeeMessage.class);
                    viewHolder.mTipsTV.setVisibility(View.GONE);
                    // Scenes 91 and 92 build the sentence from getUserName(), while 93 uses
                    // getMerchantName(). Each of these three shows only the title, time, content
                    // and state views.
                    viewHolder.mContentTV.setText(employeeMessage.getUserName() + "已成为您单位员工");
                    viewHolder.mContentTV.setTextSize(12);
                    viewHolder.mContentTV.setTextColor(0xffababab);
                    viewHolder.mNumberTitleTV.setVisibility(View.GONE);
                    viewHolder.mNumberTV.setVisibility(View.GONE);
                    viewHolder.mObjectTitleTV.setVisibility(View.GONE);
                    viewHolder.mObjectTV.setVisibility(View.GONE);
                    viewHolder.mApplyTitleTV.setVisibility(View.GONE);
                    viewHolder.mApplyTextTV.setVisibility(View.GONE);
                    viewHolder.mExpressTitleTV.setVisibility(View.GONE);
                    viewHolder.mExpressTextTV.setVisibility(View.GONE);
                    // The detail button is hidden and disabled for 91–93, but mLayout's listener
                    // stays attached, so tapping the row still sends the read request and
                    // navigates.
                    viewHolder.mDetailBtn.setVisibility(View.GONE);
                    viewHolder.mDetailBtn.setEnabled(false);
                    break;
                case "92"://拒绝成为员工
                    employeeMessage = gson.fromJson(messageBean.getMessage(),
                            EmployeeMessage.class);
                    viewHolder.mTipsTV.setVisibility(View.GONE);
                    viewHolder.mContentTV.setText(employeeMessage.getUserName() + "拒绝成为您单位员工");
                    viewHolder.mContentTV.setTextSize(12);
                    viewHolder.mContentTV.setTextColor(0xffababab);
                    viewHolder.mNumberTitleTV.setVisibility(View.GONE);
                    viewHolder.mNumberTV.setVisibility(View.GONE);
                    viewHolder.mObjectTitleTV.setVisibility(View.GONE);
                    viewHolder.mObjectTV.setVisibility(View.GONE);
                    viewHolder.mApplyTitleTV.setVisibility(View.GONE);
                    viewHolder.mApplyTextTV.setVisibility(View.GONE);
                    viewHolder.mExpressTitleTV.setVisibility(View.GONE);
                    viewHolder.mExpressTextTV.setVisibility(View.GONE);
                    viewHolder.mDetailBtn.setVisibility(View.GONE);
                    viewHolder.mDetailBtn.setEnabled(false);
                    break;
                case "93"://已加入单位
                    employeeMessage = gson.fromJson(messageBean.getMessage(),
                            EmployeeMessage.class);
                    viewHolder.mTipsTV.setVisibility(View.GONE);
                    viewHolder.mContentTV.setText("您已成为" + employeeMessage.getMerchantName() + "员工");
                    viewHolder.mContentTV.setTextSize(12);
                    viewHolder.mContentTV.setTextColor(0xffababab);
                    viewHolder.mNumberTitleTV.setVisibility(View.GONE);
                    viewHolder.mNumberTV.setVisibility(View.GONE);
                    viewHolder.mObjectTitleTV.setVisibility(View.GONE);
                    viewHolder.mObjectTV.setVisibility(View.GONE);
                    viewHolder.mApplyTitleTV.setVisibility(View.GONE);
                    viewHolder.mApplyTextTV.setVisibility(View.GONE);
                    viewHolder.mExpressTitleTV.setVisibility(View.GONE);
                    viewHolder.mExpressTextTV.setVisibility(View.GONE);
                    viewHolder.mDetailBtn.setVisibility(View.GONE);
                    viewHolder.mDetailBtn.setEnabled(false);
                    break;
            }
            // The listener is replaced on every bind, so it always captures the current
            // messageBean, scen and holder. Nothing changes locally in onClick itself; both the
            // marker update and the screen change happen inside the request's onNext.
            viewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new request is built per tap from the message id, this callback and
                    // mContext, then handed to httpManager below; two quick taps send two requests
                    // and can open the screen twice.
                    UpdateMessageStateRequest request = new UpdateMessageStateRequest(messageBean.getMessageId(), new
                            HttpOnNextListener() {
                                @Override
                                public void onNext(Object result) {
                                    // A null result skips the log, the event and the marker
                                    // update. The navigation below still runs, because it sits
                                    // outside this if.
                                    if (result != null) {
                                        Log.i("msgdev", messageBean.getMessageId() + " update success!");
                                        MessageEvent event = new MessageEvent();
                                        // Posts event id 3 on the default EventBus, where every
                                        // subscriber registered for MessageEvent receives it.
                                        event.setEventId(3);
                                        EventBus.getDefault().post(event);
                                        // By the time the answer arrives the holder may be showing
                                        // another row, so hideUnreadMarker checks that first. Only
                                        // the on-screen views change; the bean is not modified
                                        // here, so a later rebind shows the marker according to
                                        // getMessageState().
                                        hideUnreadMarker(viewHolder, messageBean);
                                    }
                                    // Routing follows the scene ids used in onBindViewHolder.
                                    // Scenes 53 and 54 open the same screen, 62 and 64 share
                                    // WalletOrderActivity, and 65–67 and 68–70 open two different
                                    // weight screens. Every other id, including 91–93, goes to
                                    // PurchaseOrderDetailActivity.
                                    if ("51".equals(scen)) {//行业认证成功
                                        Intent intent = new Intent(mContext, BusinessAuthActivity.class);
                                        mContext.startActivity(intent);
                                    } else if ("52".equals(scen)) {//行业认证失败
                                        Intent intent = new Intent(mContext, SelectAuthActivity.class);
                                        mContext.startActivity(intent);
                                    } else if ("53".equals(scen)) {//实名认证成功
                                        Intent intent = new Intent(mContext, PersonAuthActivity.class);
                                        mContext.startActivity(intent);
                                    } else if ("54".equals(scen)) {//实名认证失败
                                        Intent intent = new Intent(mContext, PersonAuthActivity.class);
                                        mContext.startActivity(intent);
                                    } else if ("61".equals(scen)) {//发票邮寄
                                        Intent intent = new Intent(mContext, InvoiceDetailActivity.class);
                                        // Scenes that carry an order pass getSceneValue() under
                                        // the extra key "order"; scenes 51–54 start their screens
                                        // with no extras.
                                        intent.putExtra("order", messageBean.getSceneValue());
                                        mContext.startActivity(intent);
                                    } else if ("62".equals(scen)) {//提现
                                        Intent intent = new Intent(mContext, WalletOrderActivity.class);
                                        intent.putExtra("order", messageBean.getSceneValue());
                                        mContext.startActivity(intent);
                                    } else if ("64".equals(scen)) {//到账
                                        Intent intent = new Intent(mContext, WalletOrderActivity.class);
                                        intent.putExtra("order", messageBean.getSceneValue());
                                        mContext.startActivity(intent);
                                    } else if ("67".equals(scen)
                                            || "65".equals(scen)
                                            || "66".equals(scen)) {//订单
                                        Intent intent = new Intent(mContext, ConfirmWeightActivity.class);
                                        intent.putExtra("order", messageBean.getSceneValue());
                                        mContext.startActivity(intent);
                                    } else if ("68".equals(scen)
                                            || "69".equals(scen)
                                            || "70".equals(scen)) {//订单
                                        Intent intent = new Intent(mContext, VerifyWeightActivity.class);
                                        intent.putExtra("order", messageBean.getSceneValue());
                                        mContext.startActivity(intent);
                                    } else if ("90".equals(scen)) {
                                        Intent intent = new Intent(mContext, EmployeeVerifyActivity.class);
                                        // Scene 90 passes the whole MessageBean under "value".
                                        // This putExtra overload is only available because
                                        // MessageBean is Serializable or Parcelable.
                                        intent.putExtra("value", messageBean);
                                        mContext.startActivity(intent);
                                    } else {
                                        // The fallback for every id not named above, matching the
                                        // default layout branch.
                                        Intent intent = new Intent(mContext, PurchaseOrderDetailActivity.class);
                                        intent.putExtra("order", messageBean.getSceneValue());
                                        mContext.startActivity(intent);
                                    }
                                }
                            }, mContext);
                    // The screen above opens only when HttpManager invokes onNext, so navigation
                    // for every scene depends on this request reaching its listener.
                    httpManager.doHttpDeal(request);
                }
            });
            // The label is reset on every bind, while the button's visibility and enabled state
            // are decided per scene in the switch.
            viewHolder.mDetailBtn.setText("查看详情");
            // Repeats the row listener exactly: the same request, event, marker update and
            // routing. When a scene's destination changes, change it in both listeners, or tapping
            // the button and tapping the row will lead to different screens.
            viewHolder.mDetailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UpdateMessageStateRequest request = new UpdateMessageStateRequest(messageBean.getMessageId(), new
                            HttpOnNextListener() {
                                @Override
                                public void onNext(Object result) {
                                    // As in the row listener, only a non-null result posts the
                                    // event and hides the marker.
                                    if (result != null) {
                                        Log.i("msgdev", messageBean.getMessageId() + " update success!");
                                        MessageEvent event = new MessageEvent();
                                        event.setEventId(3);
                                        EventBus.getDefault().post(event);
                                        hideUnreadMarker(viewHolder, messageBean);
                                    }
                                    // Same scene-to-screen table as the row listener above,
                                    // including the PurchaseOrderDetailActivity fallback.
                                    if ("51".equals(scen)) {//行业认证成功
                                        Intent intent = new Intent(mContext, BusinessAuthActivity.class);
                                        mContext.startActivity(intent);
                                    } else if ("52".equals(scen)) {//行业认证失败
                                        Intent intent = new Intent(mContext, SelectAuthActivity.class);
                                        mContext.startActivity(intent);
                                    } else if ("53".equals(scen)) {//实名认证成功
                                        Intent intent = new Intent(mContext, PersonAuthActivity.class);
                                        mContext.startActivity(intent);
                                    } else if ("54".equals(scen)) {//实名认证失败
                                        Intent intent = new Intent(mContext, PersonAuthActivity.class);
                                        mContext.startActivity(intent);
                                    } else if ("61".equals(scen)) {//发票邮寄
                                        Intent intent = new Intent(mContext, InvoiceDetailActivity.class);
                                        intent.putExtra("order", messageBean.getSceneValue());
                                        mContext.startActivity(intent);
                                    } else if ("62".equals(scen)) {//提现
                                        Intent intent = new Intent(mContext, WalletOrderActivity.class);
                                        intent.putExtra("order", messageBean.getSceneValue());
                                        mContext.startActivity(intent);
                                    } else if ("64".equals(scen)) {//到账
                                        Intent intent = new Intent(mContext, WalletOrderActivity.class);
                                        intent.putExtra("order", messageBean.getSceneValue());
                                        mContext.startActivity(intent);
                                    } else if ("67".equals(scen)
                                            || "65".equals(scen)
                                            || "66".equals(scen)) {//订单
                                        Intent intent = new Intent(mContext, ConfirmWeightActivity.class);
                                        intent.putExtra("order", messageBean.getSceneValue());
                                        mContext.startActivity(intent);
                                    } else if ("68".equals(scen)
                                            || "69".equals(scen)
                                            || "70".equals(scen)) {//订单
                                        Intent intent = new Intent(mContext, VerifyWeightActivity.class);
                                        intent.putExtra("order", messageBean.getSceneValue());
                                        mContext.startActivity(intent);
                                    } else if ("90".equals(scen)) {
                                        Intent intent = new Intent(mContext, EmployeeVerifyActivity.class);
                                        intent.putExtra("value", messageBean);
                                        mContext.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(mContext, PurchaseOrderDetailActivity.class);
                                        intent.putExtra("order", messageBean.getSceneValue());
                                        mContext.startActivity(intent);
                                    }
                                }
                            }, mContext);
                    // Sent through the same shared HttpManager as row taps.
                    httpManager.doHttpDeal(request);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // With a null list the adapter reports zero rows, so onBindViewHolder is never asked to
        // index into it.
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    /**
     * Replaces the reference without copying and redraws every row with notifyDataSetChanged;
     * passing null empties the list. Read requests still pending from before the swap compare
     * against the new list in hideUnreadMarker, so they leave the markers alone.
     */
    public void setList(List<MessageBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Hides the holder's unread marker only while it still shows message, since the holder may
     * have been recycled for another row before the read request answered.
     */
    private void hideUnreadMarker(MessageViewHolder viewHolder, MessageBean message) {
        // getAdapterPosition returns NO_POSITION while the holder is unbound or its position is
        // unknown after a data change, and in that case nothing is hidden.
        int pos = viewHolder.getAdapterPosition();
        // The NO_POSITION test comes first so mList.get is never called with -1, which would
        // throw. The bean check uses identity, so an equal but distinct MessageBean at that
        // position, such as one from a list passed to setList, leaves the marker in place.
        if (pos != RecyclerView.NO_POSITION && mList.get(pos) == message) {
            viewHolder.mStateTV.setVisibility(View.GONE);
            viewHolder.mStateTipsTV.setVisibility(View.GONE);
        }
    }

    /**
     * Being an inner class, each holder keeps a reference to its adapter; the adapter's methods
     * read and write these fields directly.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {

        /**
         * The fields work in label/value pairs: tips with content, object title with object text,
         * number title with number text, apply title with apply text, and express title with
         * express text. mStateTV and mStateTipsTV together form the unread marker.
         */
        TextView mTitleTV, mContentTV, mTimeTV, mTipsTV, mObjectTitleTV, mObjectTV, mNumberTitleTV, mNumberTV, mApplyTitleTV, mApplyTextTV, mExpressTitleTV, mExpressTextTV, mStateTV, mStateTipsTV;
        /**
         * Declared as a TextView but used as the button: each bind sets its text, visibility,
         * enabled state and click listener.
         */
        TextView mDetailBtn;
        /**
         * The row container; its click listener does the same work as the detail button's.
         */
        RelativeLayout mLayout;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            mTitleTV = itemView.findViewById(R.id.message_title);
            mContentTV = itemView.findViewById(R.id.message_content);
            mTimeTV = itemView.findViewById(R.id.message_time);
            mTipsTV = itemView.findViewById(R.id.message_tips);
            mObjectTitleTV = itemView.findViewById(R.id.message_object_title);
            mObjectTV = itemView.findViewById(R.id.message_object_text);
            mNumberTitleTV = itemView.findViewById(R.id.message_number_title);
            mNumberTV = itemView.findViewById(R.id.message_number_text);
            // findViewById infers the target type from this field, so the message_layout view must
            // be a RelativeLayout or this assignment throws ClassCastException.
            mLayout = itemView.findViewById(R.id.message_layout);
            mDetailBtn = itemView.findViewById(R.id.message_button);
            mApplyTitleTV = itemView.findViewById(R.id.message_apply_title);
            mApplyTextTV = itemView.findViewById(R.id.message_apply_text);
            // The express pair reads message_time_title and message_time_text, which are separate
            // from message_time, the view used by mTimeTV for the message time.
            mExpressTitleTV = itemView.findViewById(R.id.message_time_title);
            mExpressTextTV = itemView.findViewById(R.id.message_time_text);
            // These two views are shown or hidden together, both in onBindViewHolder and in
            // hideUnreadMarker.
            mStateTV = itemView.findViewById(R.id.message_state);
            mStateTipsTV = itemView.findViewById(R.id.message_state_tips);
        }
    }
}
