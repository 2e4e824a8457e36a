/*
 * Fills a RecyclerView with the orders of one PurchaseOrderPage and turns each row's buttons into
 * server calls. onBindViewHolder chooses the labels, price, weight and visible buttons from the
 * order's status string and from type (0 shows the supplier name, any other value the demand
 * name). It then attaches click listeners that capture that row's order. A click either opens
 * another activity or shows a confirmation dialog. A confirmed dialog builds a request and hands
 * it to the shared HttpManager; on a non-null result it shows a toast and, for every action except
 * printing, posts a MessageEvent with id 0 on the default EventBus. Printing first queries
 * printers and keeps the usable ones in equipmentList, which the picker dialog later indexes.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.EquipmentBean;
import com.prilaren.recycle.bean.EquipmentPage;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.PurchaseOrderPage;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.net.HttpManager;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.ConfirmPendingOrderRequest;
import com.prilaren.recycle.request.ConfirmPurchaseOrderRequest;
import com.prilaren.recycle.request.DeletePurchaseOrderRequest;
import com.prilaren.recycle.request.DeleteSellOrderRequest;
import com.prilaren.recycle.request.PrintOrderRequest;
import com.prilaren.recycle.request.QueryEquipmentListRequest;
import com.prilaren.recycle.request.RecallPurchaseOrderRequest;
import com.prilaren.recycle.request.RepealSellOrderRequest;
import com.prilaren.recycle.ui.ConfirmWeightActivity;
import com.prilaren.recycle.ui.PurchaseActivity;
import com.prilaren.recycle.ui.PurchaseActivity2;
import com.prilaren.recycle.ui.PurchaseOrderDetailActivity;
import com.prilaren.recycle.ui.PurchaseReviewActivity;
import com.prilaren.recycle.ui.PurchaseReviewActivity2;
import com.prilaren.recycle.utils.SPUtils;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 采购单Adapter
 */

public class PurchaseOrderAdapter extends RecyclerView.Adapter {

    /**
     * Rows and dialogs are inflated from this context, and every activity and request is started
     * with it; since Dialog needs a window, it is expected to be an activity context rather than
     * the application context.
     */
    private Context mContext;
    /**
     * Source of every row; a null page counts as an empty list, and setList replaces it wholesale.
     */
    private PurchaseOrderPage orderPage;
    /**
     * Logged-in user, read once from stored preferences under the key "userInfo"; its merchant id
     * decides whether orders in status 4 or 5 offer deletion, and it is not re-read if the stored
     * user changes later.
     */
    private UserInfo loginUser;
    /**
     * Selects the side shown: 0 binds supplier names and that side's buttons, any other value
     * binds demand names, and several click paths test for exactly 1.
     */
    private int type;
    /**
     * Single shared HttpManager that runs every request built in this adapter.
     */
    private HttpManager httpManager;

    /**
     * View-type ids compared in onCreateViewHolder: 0 builds the header holder, anything else an
     * order row.
     */
    private int item_view_header_type = 0;
    private int item_view_list_type = 1;

    /**
     * The page is kept as given, so changes to its record list show only after a notify call;
     * loginUser is loaded here, once per adapter.
     */
    public PurchaseOrderAdapter(Context mContext, PurchaseOrderPage orderPage, int type) {
        this.mContext = mContext;
        this.orderPage = orderPage;
        this.type = type;
        this.httpManager = HttpManager.getInstance();
        this.loginUser = SPUtils.getObject(mContext, "userInfo", UserInfo.class);
    }

    /**
     * Inflates the header layout only when viewType equals item_view_header_type; every other
     * value gets an order row. Both inflate with attachToRoot false because RecyclerView attaches
     * the view itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == item_view_header_type) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.order_list_header, parent, false);
            return new PurchaseOrderHeaderViewHolder(view);
        } else {
            // Every order row uses item_purchase_order2, whatever the status.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_purchase_order2, parent, false);
            return new PurchaseOrderViewHolder(view);
        }
    }

    /**
     * Returns the list type for every position, so onCreateViewHolder always builds
     * PurchaseOrderViewHolder and the instanceof check in onBindViewHolder always passes.
     */
    @Override
    public int getItemViewType(int position) {
        return item_view_list_type;
    }

    /**
     * Row count equals the number of records on the page, so position n in onBindViewHolder is
     * record index n with no header offset; a null page gives 0 rows.
     */
    public int getItemCount() {
        if (orderPage != null) {
            return orderPage.getRecords().size();
        }
        return 0;
    }

    /**
     * Binds one row from the record at position, then attaches four click listeners. Each listener
     * is set again on every bind, so after recycling it captures the order and status of the row
     * now shown rather than the one bound before.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // A null record skips all of the binding below.
        PurchaseOrder order = orderPage.getRecords().get(position);
        if (holder instanceof PurchaseOrderViewHolder) {
            if (order != null) {
                //名称
                if (type == 0) {
                    ((PurchaseOrderViewHolder) holder).mSupplierTV.setText(order.getSupplierName());
                } else {
                    ((PurchaseOrderViewHolder) holder).mSupplierTV.setText(order.getDemandName());
                }
                // The appImg value is a path joined to BuildConfig.FILE_DOWNLOAD_URL, while wxImg
                // is passed unchanged; appImg wins when both exist, and base_person_icon is used
                // when neither does and as getGlide's placeholder.
                if (!TextUtils.isEmpty(order.getAppImg())) {
                    EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL + order.getAppImg(), 0.9f, ((PurchaseOrderViewHolder) holder).mUserIV, R.drawable.base_person_icon);
                } else if (!TextUtils.isEmpty(order.getWxImg())) {
                    EplusyunAppState.getInstance().getGlide(order.getWxImg(), 0.9f, ((PurchaseOrderViewHolder) holder).mUserIV, R.drawable.base_person_icon);
                } else {
                    ((PurchaseOrderViewHolder) holder).mUserIV.setImageResource(R.drawable.base_person_icon);
                }
                ((PurchaseOrderViewHolder) holder).mTimeTV.setText(order.getCreateDate());
                // Captured as final for the click listeners, which therefore act on the status
                // seen at bind time. Below, a cargo name containing "、" counts as several goods:
                // "A、B" shows 均价 with the average amount as given, while "A" shows 单价 with the
                // unit price passed through fen2yuanScale3. The money view is hidden for statuses
                // containing "0" (01, 02, 03), but the amount check runs after that, so a
                // non-empty amount shows it again. A net weight that is empty or "0" makes the row
                // show gross weight instead, both through g2kg with a kg suffix.
                final String status = order.getOrderStatus();
                //单价/均价
                if (order.getAllCargoName().contains("、")) {//判断是否多选，多选显示均价
                    ((PurchaseOrderViewHolder) holder).mPriceTitleTV.setText("均价");
                    ((PurchaseOrderViewHolder) holder).mPriceTV.setText("¥" + order.getAverageAmount());
                    ((PurchaseOrderViewHolder) holder).mGoodsTV.setText(order.getAllCargoName());
                } else {
                    ((PurchaseOrderViewHolder) holder).mPriceTitleTV.setText("单价");
                    ((PurchaseOrderViewHolder) holder).mPriceTV.setText("¥" + Utils.fen2yuanScale3(order.getUnitPrice()));
                    ((PurchaseOrderViewHolder) holder).mGoodsTV.setText(order.getAllCargoName());

                }
                //状态含0时隐藏金额
                if (status.contains("0")) {
                    ((PurchaseOrderViewHolder) holder).mMoneyTV.setVisibility(View.INVISIBLE);
                } else {
                    ((PurchaseOrderViewHolder) holder).mMoneyTV.setVisibility(View.VISIBLE);
                }
                //判断是否有合计金额，有则显示
                if (!TextUtils.isEmpty(order.getAmount())) {
                    ((PurchaseOrderViewHolder) holder).mMoneyTitleTV.setVisibility(View.VISIBLE);
                    ((PurchaseOrderViewHolder) holder).mMoneyTV.setVisibility(View.VISIBLE);
                    ((PurchaseOrderViewHolder) holder).mMoneyTV.setText("¥" + Utils.fen2yuanScale0(order.getAmount()));
                } else {
                    ((PurchaseOrderViewHolder) holder).mMoneyTitleTV.setVisibility(View.GONE);
                    ((PurchaseOrderViewHolder) holder).mMoneyTV.setVisibility(View.GONE);
                }
                //判断是否有净重，有显示净重无显示毛重
                if (TextUtils.isEmpty(order.getTotalNetWeight()) || "0".equals(order.getTotalNetWeight())) {
                    ((PurchaseOrderViewHolder) holder).mWeightTitleTV.setText("毛重");
                    ((PurchaseOrderViewHolder) holder).mWeightTV.setText(Utils.g2kg(order.getTotalGrossWeight()) + "kg");
                } else {
                    ((PurchaseOrderViewHolder) holder).mWeightTitleTV.setText("净重");
                    ((PurchaseOrderViewHolder) holder).mWeightTV.setText(Utils.g2kg(order.getTotalNetWeight()) + "kg");
                }
                // The row is recycled, so each branch must set every view it relies on. Only the
                // buttons a branch explicitly hides or shows are certain to match the current
                // order. A status that no case matches clears the label and hides the mark and
                // buttons, as a closed order does.
                switch (status) {
                    // Status 1: type 0 shows 撤回订单 together with print, any other type shows 确认订单
                    // alone; the detail link is hidden in both cases.
                    case "1"://待确认
                        ((PurchaseOrderViewHolder) holder).mStatusTV.setText("待确认");
                        ((PurchaseOrderViewHolder) holder).mMarkIV.setVisibility(View.GONE);
                        if (type == 0) {
                            ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.GONE);
                            ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setText("撤回订单");
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV1.setVisibility(View.GONE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV2.setVisibility(View.VISIBLE);
                        } else {
                            ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.GONE);
                            ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setText("确认订单");
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV1.setVisibility(View.GONE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV2.setVisibility(View.GONE);
                        }
                        break;
                    // Status 2: type 0 offers cancel and print, plus the review button only when
                    // the transaction relationship matches "01"; other types see only the detail
                    // link.
                    case "2"://待结算
                        ((PurchaseOrderViewHolder) holder).mStatusTV.setText("待结算");
                        ((PurchaseOrderViewHolder) holder).mMarkIV.setVisibility(View.GONE);
                        if (type == 0) {
                            ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.GONE);
                            ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setText("取消订单");
                            // The constant is on the left, so a null relationship hides the review
                            // button instead of throwing.
                            if ("01".equals(order.getTransactionRelationship())) {
                                ((PurchaseOrderViewHolder) holder).mButtonTV1.setVisibility(View.VISIBLE);
                                ((PurchaseOrderViewHolder) holder).mButtonTV1.setText("复核订单");
                            } else {
                                ((PurchaseOrderViewHolder) holder).mButtonTV1.setVisibility(View.GONE);
                            }
                            ((PurchaseOrderViewHolder) holder).mButtonTV2.setVisibility(View.VISIBLE);
                        } else {
                            ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.GONE);
                        }
                        break;
                    // Status 3 shows the complete mark; type 0 keeps only print, other types keep
                    // only the detail link.
                    case "3"://已结算
                        ((PurchaseOrderViewHolder) holder).mStatusTV.setText("已结算");
                        ((PurchaseOrderViewHolder) holder).mMarkIV.setVisibility(View.VISIBLE);
                        ((PurchaseOrderViewHolder) holder).mMarkIV.setImageResource(R.drawable.order_mark_complete);
                        if (type == 0) {
                            ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.GONE);
                            ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setVisibility(View.GONE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV1.setVisibility(View.GONE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV2.setVisibility(View.VISIBLE);
                        } else {
                            ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.GONE);
                        }
                        break;
                    // Status 4: the type branch sets the layout and print, and the merchant check
                    // that follows decides the main button for every type. A demand id equal to
                    // the logged-in merchant id shows 删除 and the button layout even when type is
                    // not 0; otherwise the main button is hidden.
                    case "4"://已退回
                        ((PurchaseOrderViewHolder) holder).mStatusTV.setText("已退回");
                        ((PurchaseOrderViewHolder) holder).mMarkIV.setVisibility(View.GONE);
                        if (type == 0) {
                            ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.GONE);
                            ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setText("删除");
                            ((PurchaseOrderViewHolder) holder).mButtonTV1.setVisibility(View.GONE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV2.setVisibility(View.VISIBLE);
                        } else {
                            ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.GONE);
                        }
                        //需求方是当前商户时可删除
                        if (order.getDemandId().equals(loginUser.getMerchantId())) {
                            ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setText("删除");
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setVisibility(View.VISIBLE);
                        } else {
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setVisibility(View.GONE);
                        }
                        break;
                    // Status 5 follows the status 4 rules, including the merchant check, and
                    // differs only in its label.
                    case "5"://已撤回
                        ((PurchaseOrderViewHolder) holder).mStatusTV.setText("已撤回");
                        ((PurchaseOrderViewHolder) holder).mMarkIV.setVisibility(View.GONE);
                        if (type == 0) {
                            ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.GONE);
                            ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setText("删除");
                            ((PurchaseOrderViewHolder) holder).mButtonTV1.setVisibility(View.GONE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV2.setVisibility(View.VISIBLE);
                        } else {
                            ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.GONE);
                        }
                        //需求方是当前商户时可删除
                        if (order.getDemandId().equals(loginUser.getMerchantId())) {
                            ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setText("删除");
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setVisibility(View.VISIBLE);
                        } else {
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setVisibility(View.GONE);
                        }
                        break;
                    // Status 6 leaves only the detail link for both types.
                    case "6"://已关闭
                        ((PurchaseOrderViewHolder) holder).mStatusTV.setText("已关闭");
                        ((PurchaseOrderViewHolder) holder).mMarkIV.setVisibility(View.GONE);
                        ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.VISIBLE);
                        ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.GONE);
                        break;
                    // Status 7 matches status 3 without a mark: type 0 keeps only print, other
                    // types only the detail link.
                    case "7"://审核中
                        ((PurchaseOrderViewHolder) holder).mStatusTV.setText("审核中");
                        ((PurchaseOrderViewHolder) holder).mMarkIV.setVisibility(View.GONE);
                        if (type == 0) {
                            ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.GONE);
                            ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setVisibility(View.GONE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV1.setVisibility(View.GONE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV2.setVisibility(View.VISIBLE);
                        } else {
                            ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.GONE);
                        }
                        break;
                    // Status 01 hides review and print for both types; only type 0 keeps the main
                    // button, labelled 确认重量, which the listener turns into ConfirmWeightActivity.
                    case "01"://生成
                        ((PurchaseOrderViewHolder) holder).mMarkIV.setVisibility(View.GONE);
                        ((PurchaseOrderViewHolder) holder).mStatusTV.setText("重量待确认");
                        ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.GONE);
                        ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.VISIBLE);
                        ((PurchaseOrderViewHolder) holder).mButtonTV1.setVisibility(View.GONE);
                        ((PurchaseOrderViewHolder) holder).mButtonTV2.setVisibility(View.GONE);
                        ((PurchaseOrderViewHolder) holder).mButtonTV.setVisibility(View.VISIBLE);
                        if (type == 0) {
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setText("确认重量");
                        } else {
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setVisibility(View.GONE);
                        }
                        break;
                    // Statuses 02 and 03 invert the usual split: type 0 sees only the detail link,
                    // while other types get a lone 删除 button, which the listener acts on only when
                    // type is 1.
                    case "02"://退回
                        ((PurchaseOrderViewHolder) holder).mStatusTV.setText("已退回");
                        ((PurchaseOrderViewHolder) holder).mMarkIV.setVisibility(View.GONE);
                        if (type == 0) {
                            ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.GONE);
                        } else {
                            ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.GONE);
                            ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setText("删除");
                            ((PurchaseOrderViewHolder) holder).mButtonTV1.setVisibility(View.GONE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV2.setVisibility(View.GONE);
                        }
                        break;
                    // Same layout rules as 02, with the 已撤回 label.
                    case "03"://撤回
                        ((PurchaseOrderViewHolder) holder).mStatusTV.setText("已撤回");
                        ((PurchaseOrderViewHolder) holder).mMarkIV.setVisibility(View.GONE);
                        if (type == 0) {
                            ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.GONE);
                        } else {
                            ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.GONE);
                            ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setVisibility(View.VISIBLE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV.setText("删除");
                            ((PurchaseOrderViewHolder) holder).mButtonTV1.setVisibility(View.GONE);
                            ((PurchaseOrderViewHolder) holder).mButtonTV2.setVisibility(View.GONE);
                        }
                        break;
                    // Status 999 shows the cancel mark and only the detail link.
                    case "999"://已取消
                        ((PurchaseOrderViewHolder) holder).mStatusTV.setText("已取消");
                        ((PurchaseOrderViewHolder) holder).mMarkIV.setVisibility(View.VISIBLE);
                        ((PurchaseOrderViewHolder) holder).mMarkIV.setImageResource(R.drawable.order_mark_cancel);
                        ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.VISIBLE);
                        ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.GONE);
                        break;
                    default:
                        ((PurchaseOrderViewHolder) holder).mStatusTV.setText("");
                        ((PurchaseOrderViewHolder) holder).mMarkIV.setVisibility(View.GONE);
                        ((PurchaseOrderViewHolder) holder).mDetailTV.setVisibility(View.VISIBLE);
                        ((PurchaseOrderViewHolder) holder).mButtonLayout.setVisibility(View.GONE);
                        break;
                }
                //主按钮
                ((PurchaseOrderViewHolder) holder).mButtonTV.setOnClickListener(new View.OnClickListener() {
                    // Dispatches on the captured status string, not on the button text. Statuses
                    // 3, 6, 7, 999 and unknown values match no branch, so a click does nothing;
                    // their binds hide this button or the whole layout.
                    @Override
                    public void onClick(View v) {
                        // Status 01: type 0 opens weight confirmation with the order number, and
                        // any other type opens the sales-order repeal dialog.
                        if (status.equals("01")) {//生成
                            if (type == 0) {
                                Intent intent = new Intent(mContext, ConfirmWeightActivity.class);
                                intent.putExtra("order", order.getOrderNo());
                                mContext.startActivity(intent);
                            } else {
                                showRepealDialog(order.getOrderNo());
                            }
                        } else if (status.equals("03") || status.equals("02")) {//退回和撤回
                            if (type == 1) {
                                showDeleteDialog(order.getOrderNo(), false);
                            }
                        } else if (status.equals("1")) {//待确认
                            // Only type 1 confirms; every other type, including 0, recalls.
                            if (type == 1) {
                                showConfirmDialog(order.getOrderNo());
                            } else {
                                showRecallDialog(order.getOrderNo());
                            }
                        } else if (status.equals("5")) {//已撤回
                            // Statuses 5 and 4 delete through the purchase-order request, whatever
                            // the type.
                            showDeleteDialog(order.getOrderNo(), true);
                        } else if (status.equals("4")) {//已退回
                            showDeleteDialog(order.getOrderNo(), true);
                        } else if (status.equals("2")) {//待结算
                            // The id is turned into a string by concatenating it with "", and it
                            // is sent together with the order number.
                            showCansleDialog(order.getId() + "", order.getOrderNo());
                        }
                    }
                });
                //复核
                ((PurchaseOrderViewHolder) holder).mButtonTV1.setOnClickListener(new View.OnClickListener() {
                    // Bound rows show this button only for status 2, but the listener also covers
                    // other statuses by opening PurchaseActivity or PurchaseActivity2.
                    @Override
                    public void onClick(View v) {
                        if ("2".equals(status)) {
                            // An empty isSingleCategory counts as single-category, the same as
                            // "1"; any other value picks the second review screen.
                            if (TextUtils.isEmpty(order.getIsSingleCategory()) || "1".equals(order.getIsSingleCategory())) {
                                Intent intent = new Intent(mContext, PurchaseReviewActivity.class);
                                intent.putExtra("order", order.getOrderNo());
                                mContext.startActivity(intent);
                            } else {
                                Intent intent = new Intent(mContext, PurchaseReviewActivity2.class);
                                intent.putExtra("order", order.getOrderNo());
                                mContext.startActivity(intent);
                            }
                        } else {
                            if (TextUtils.isEmpty(order.getIsSingleCategory()) || "1".equals(order.getIsSingleCategory())) {
                                Intent intent = new Intent(mContext, PurchaseActivity.class);
                                // The whole order object is put in the extra, which the putExtra
                                // overloads accept only for Serializable or Parcelable types.
                                intent.putExtra("order", order);
                                intent.putExtra("equipment", order.getEquipmentCode());
                                mContext.startActivity(intent);
                            } else {
                                Intent intent = new Intent(mContext, PurchaseActivity2.class);
                                // PurchaseActivity reads the whole order; the second variant
                                // reads the order number and loads the order itself.
                                intent.putExtra("order", order.getOrderNo());
                                intent.putExtra("equipment", order.getEquipmentCode());
                                mContext.startActivity(intent);
                            }
                        }
                    }
                });
                //打印
                ((PurchaseOrderViewHolder) holder).mButtonTV2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Printing asks for no confirmation; printOrder looks up the printers
                        // first.
                        printOrder(order.getOrderNo());
                    }
                });
                //进入详情
                ((PurchaseOrderViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    // Every row tap opens a screen and passes only the order number.
                    @Override
                    public void onClick(View v) {
                        // Statuses containing "0" (01, 02, 03) open weight confirmation, and every
                        // other status opens the order detail screen.
                        if (status.contains("0")) {
                            Intent intent = new Intent(mContext, ConfirmWeightActivity.class);
                            intent.putExtra("order", order.getOrderNo());
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, PurchaseOrderDetailActivity.class);
                            intent.putExtra("order", order.getOrderNo());
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    //查询配置的打印机
    private void printOrder(final String order) {
        // Lists equipment with the fixed arguments 1, 99 and "03", then keeps only records whose
        // status equals "02". No match shows a toast, one match prints straight to that device,
        // and two or more open the picker. A null page or record list does nothing and leaves
        // equipmentList as it was.
        QueryEquipmentListRequest request = new QueryEquipmentListRequest(1, 99, "03", new HttpOnNextListener<EquipmentPage>() {
            @Override
            public void onNext(EquipmentPage page) {
                if (page != null) {
                    List<EquipmentBean> records = page.getRecords();
                    if (records != null) {
                        // Cleared on every response so that the picker's indexes refer only to
                        // this query's printers.
                        equipmentList.clear();
                        for (EquipmentBean bean : records) {
                            if ("02".equals(bean.getStatus())) {
                                equipmentList.add(bean);
                            }
                        }
                        if (equipmentList.size() > 0) {
                            if (equipmentList.size() > 1) {
                                // Names are added in equipmentList order, so the wheel position
                                // chosen later is also the index into equipmentList.
                                ArrayList<String> list = new ArrayList<>();
                                for (EquipmentBean bean : equipmentList) {
                                    list.add(bean.getEquName());
                                }
                                showWheelDialog(mContext, list, order);
                            } else {
                                // With one printer the job is sent at once using its equipment
                                // number; the toast appears only on a non-null result.
                                PrintOrderRequest request = new PrintOrderRequest(order, equipmentList.get(0).getEquNo(), new HttpOnNextListener() {
                                    @Override
                                    public void onNext(Object o) {
                                        if (o != null) {
                                            EplusyunAppState.getInstance().showToast("打印成功");
                                        }
                                    }
                                }, mContext);
                                httpManager.doHttpDeal(request);
                            }
                        } else {
                            EplusyunAppState.getInstance().showToast("当前没有可用的打印机设备");
                        }
                    }
                }
            }
        }, mContext);
        // Sends the query; the filtering above runs only when onNext is called with the response.
        httpManager.doHttpDeal(request);
    }

    /**
     * Written by printOrder and read by the OK button in showWheelDialog; the picker's index is
     * meaningful only while this list still matches the names the wheel was built from.
     */
    private List<EquipmentBean> equipmentList = new ArrayList<>();

    //打印机选择框
    private void showWheelDialog(Context mContext, ArrayList<String> equipmentList, final String order) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);// 在这里修改样式
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_wheelview, null);
        TextView mTitleTV = (TextView) view.findViewById(R.id.title_text);
        mTitleTV.setVisibility(View.VISIBLE);
        mTitleTV.setText("选择打印机");
        TextView mCancelTV = (TextView) view.findViewById(R.id.cancel_text);
        mCancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        final WheelView wheelView = (WheelView) view.findViewById(R.id.wheelView);
        wheelView.setData(equipmentList);
        // Both select callbacks are empty, and the choice is read only when OK is pressed.
        wheelView.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(WheelView wheel, int position, String id) {

            }

            @Override
            public void selecting(WheelView wheel, int position, String id) {
            }
        });
        TextView mOKTV = (TextView) view.findViewById(R.id.ok_text);
        mOKTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A negative selection sends nothing; any other index must lie within
                // equipmentList, which holds when the list has not changed since the names were
                // built.
                int selected = wheelView.getSelected();
                if (selected >= 0) {
                    EquipmentBean bean = PurchaseOrderAdapter.this.equipmentList.get(selected);
                    PrintOrderRequest request = new PrintOrderRequest(order, bean.getEquNo(), new HttpOnNextListener() {
                        @Override
                        public void onNext(Object o) {
                            if (o != null) {
                                EplusyunAppState.getInstance().showToast("打印成功");
                            }
                        }
                    }, PurchaseOrderAdapter.this.mContext);
                    httpManager.doHttpDeal(request);
                }
            }
        });

        // 设置自定义布局
        view.setFitsSystemWindows(true);
        // Neither back nor an outside tap closes the picker, so only cancel or OK dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);

        // Shown at the bottom at full width, with its height sized to the content.
        dialog.getWindow().setGravity(Gravity.BOTTOM);// 在底部显示
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    //取消订单提示框
    private void showCansleDialog(final String id, final String order) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);// 在这里修改样式
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView mMessageTV = (TextView) view.findViewById(R.id.dialog_message_text);
        mMessageTV.setText("您确定要取消此订单吗？");
        TextView mCancleTV = (TextView) view.findViewById(R.id.dialog_cancel_text);
        mCancleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView mOKTV = (TextView) view.findViewById(R.id.dialog_ok_text);
        mOKTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ConfirmPendingOrderRequest request = new ConfirmPendingOrderRequest(id, order, null, null, null, null, null,
                        null, null, null, null, null, null, null, "007", null, null,
                        null, null, null, null, null, null, null, null, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        if (o != null) {
                            MessageEvent event = new MessageEvent();
                            // The recall, confirm, repeal and delete paths post this same event id
                            // 0 on success, so one subscriber can react to all of them.
                            event.setEventId(0);
                            EventBus.getDefault().post(event);
                            EplusyunAppState.getInstance().showToast("订单取消成功");
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(request);
            }
        });
        // 设置自定义布局
        dialog.setContentView(view);
        dialog.setCancelable(false); // 点击其它地方不能取消，默认可以
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);// 在中间显示
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }


    //撤回确认提示框
    private void showRecallDialog(final String order) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);// 在这里修改样式
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_reasons, null);
        final EditText mReasonsET = (EditText) view.findViewById(R.id.dialog_reasons);
        TextView mCancleTV = (TextView) view.findViewById(R.id.dialog_cancel_text);
        mCancleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView mOKTV = (TextView) view.findViewById(R.id.dialog_ok_text);
        mOKTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request is sent, so a failed call does not
                // bring it back and the user must start again.
                dialog.dismiss();
                final String reasons = mReasonsET.getText().toString().trim();
                RecallPurchaseOrderRequest request = new RecallPurchaseOrderRequest(order, reasons, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        if (o != null) {
                            EplusyunAppState.getInstance().showToast("订购单撤回成功");
                            MessageEvent event = new MessageEvent();
                            event.setEventId(0);
                            EventBus.getDefault().post(event);
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(request);
            }
        });
        // 设置自定义布局
        dialog.setContentView(view);
        dialog.setCancelable(false); // 点击其它地方不能取消，默认可以
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);// 在中间显示
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    //确认提示框
    private void showConfirmDialog(final String order) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);// 在这里修改样式
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView mMessageTV = (TextView) view.findViewById(R.id.dialog_message_text);
        mMessageTV.setText("您确定此订单吗？");
        TextView mCancleTV = (TextView) view.findViewById(R.id.dialog_cancel_text);
        mCancleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView mOKTV = (TextView) view.findViewById(R.id.dialog_ok_text);
        mOKTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ConfirmPurchaseOrderRequest request = new ConfirmPurchaseOrderRequest(order, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        if (o != null) {
                            EplusyunAppState.getInstance().showToast("订购单确认成功");
                            MessageEvent event = new MessageEvent();
                            event.setEventId(0);
                            EventBus.getDefault().post(event);
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(request);
            }
        });
        // 设置自定义布局
        dialog.setContentView(view);
        dialog.setCancelable(false); // 点击其它地方不能取消，默认可以
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);// 在中间显示
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    //销售单撤回提示框
    private void showRepealDialog(final String orderNo) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);// 在这里修改样式
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView mMessageTV = (TextView) view.findViewById(R.id.dialog_message_text);
        mMessageTV.setText("您确定要撤回订单吗？");
        TextView mCancleTV = (TextView) view.findViewById(R.id.dialog_cancel_text);
        mCancleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView mOKTV = (TextView) view.findViewById(R.id.dialog_ok_text);
        mOKTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                RepealSellOrderRequest request = new RepealSellOrderRequest(orderNo, "", new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        if (o != null) {
                            EplusyunAppState.getInstance().showToast("销售单撤回成功");
                            MessageEvent event = new MessageEvent();
                            event.setEventId(0);
                            EventBus.getDefault().post(event);
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(request);
            }
        });
        // 设置自定义布局
        dialog.setContentView(view);
        dialog.setCancelable(false); // 点击其它地方不能取消，默认可以
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);// 在中间显示
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    //删除提示框
    private void showDeleteDialog(final String orderNo, final boolean isPurchase) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);// 在这里修改样式
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView mMessageTV = (TextView) view.findViewById(R.id.dialog_message_text);
        mMessageTV.setText("您确定要删除此订单吗？");
        TextView mCancleTV = (TextView) view.findViewById(R.id.dialog_cancel_text);
        mCancleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView mOKTV = (TextView) view.findViewById(R.id.dialog_ok_text);
        mOKTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (isPurchase) {//采购单删除
                    DeletePurchaseOrderRequest request = new DeletePurchaseOrderRequest(orderNo, new HttpOnNextListener() {
                        @Override
                        public void onNext(Object o) {
                            if (o != null) {
                                EplusyunAppState.getInstance().showToast("采购单删除成功");
                                MessageEvent event = new MessageEvent();
                                event.setEventId(0);
                                EventBus.getDefault().post(event);
                            }
                        }
                    }, mContext);
                    httpManager.doHttpDeal(request);
                } else {
                    DeleteSellOrderRequest request = new DeleteSellOrderRequest(orderNo, new HttpOnNextListener() {
                        @Override
                        public void onNext(Object o) {
                            if (o != null) {
                                EplusyunAppState.getInstance().showToast("销售单删除成功");
                                MessageEvent event = new MessageEvent();
                                event.setEventId(0);
                                EventBus.getDefault().post(event);
                            }
                        }
                    }, mContext);
                    httpManager.doHttpDeal(request);
                }
            }
        });
        // 设置自定义布局
        dialog.setContentView(view);
        dialog.setCancelable(false); // 点击其它地方不能取消，默认可以
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);// 在中间显示
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Replaces the whole page and rebinds every visible row, which also reattaches all click
     * listeners with the new orders; passing null empties the list.
     */
    public void setList(PurchaseOrderPage orderPage) {
        this.orderPage = orderPage;
        notifyDataSetChanged();
    }


    /**
     * Holds a row's views, looked up once per inflated row so that binding does not call
     * findViewById again.
     */
    class PurchaseOrderViewHolder extends RecyclerView.ViewHolder {
        TextView mSupplierTV, mStatusTV, mTimeTV, mGoodsTV, mNumberTV, mMoneyTV, mDetailTV, mButtonTV;
        TextView mButtonTV1, mButtonTV2, mPriceTV, mWeightTV, mWeightTitleTV, mMoneyTitleTV, mPriceTitleTV;
        ImageView mUserIV, mMarkIV;
        LinearLayout mButtonLayout;

        public PurchaseOrderViewHolder(@NonNull View view) {
            super(view);
            mSupplierTV = (TextView) view.findViewById(R.id.supplier_text);
            mStatusTV = (TextView) view.findViewById(R.id.order_status);
            mTimeTV = (TextView) view.findViewById(R.id.order_time);
            mGoodsTV = (TextView) view.findViewById(R.id.supplier_goods);
            mNumberTV = (TextView) view.findViewById(R.id.order_number);
            mMoneyTV = (TextView) view.findViewById(R.id.order_money);
            mDetailTV = (TextView) view.findViewById(R.id.order_detail);
            mButtonTV = (TextView) view.findViewById(R.id.order_button);
            mButtonTV1 = (TextView) view.findViewById(R.id.order_button1);
            mButtonTV2 = (TextView) view.findViewById(R.id.order_button2);
            mButtonLayout = (LinearLayout) view.findViewById(R.id.order_button_layout);
            mPriceTV = (TextView) view.findViewById(R.id.order_price);
            mWeightTV = (TextView) view.findViewById(R.id.order_weight);
            mUserIV = (ImageView) view.findViewById(R.id.supplier_icon);
            mWeightTitleTV = (TextView) view.findViewById(R.id.order_weight_title);
            mMoneyTitleTV = (TextView) view.findViewById(R.id.order_money_title);
            mPriceTitleTV = (TextView) view.findViewById(R.id.order_price_title);
            mMarkIV = (ImageView) view.findViewById(R.id.order_mark);
        }
    }

    /**
     * Holder for the order_list_header layout with its total weight and size fields; it is built
     * only for item_view_header_type, and onBindViewHolder sets nothing on it.
     */
    class PurchaseOrderHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView mWeightTV, mSizeTV;

        public PurchaseOrderHeaderViewHolder(View view) {
            super(view);
            mWeightTV = (TextView) view.findViewById(R.id.total_weight_text);
            mSizeTV = (TextView) view.findViewById(R.id.total_size_text);
        }
    }
}
