/*
 * Shows the detail page for one wallet transaction. onCreate reads the order number from the
 * launching Intent and, when it is non-empty, queries the server with QueryWalletDetailRequest.
 * The response callback hands the WalletOrder to initView. initView picks one of three panels from
 * the business type, points the shared TextView fields at that panel's widgets, fills them, and
 * appends timeline rows inflated from item_wallet_order_log. The panel and rate-container lookups
 * in onCreate must run before the response arrives, because initView changes their visibility and
 * adds rate rows without looking them up again.
 */
package com.prilaren.recycle.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.PurchaseOrderExt;
import com.prilaren.recycle.bean.WalletOrder;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryWalletDetailRequest;
import com.prilaren.recycle.utils.Utils;

import java.util.List;

/**
 * Nothing is filled from data until the network reply arrives. Until then the layout's own default
 * visibilities apply, and if no order number was passed, no request is made at all.
 */
public class WalletOrderActivity extends BaseActivity {

    /**
     * The three panel containers are found once in onCreate. initView shows exactly one of them,
     * or none for an unknown business type.
     */
    private LinearLayout mDepositLayout; // 零钱提现管理
    private LinearLayout mRechargeLayout;//充值详情
    private LinearLayout mPurchaseLayout; //收购详情

    /**
     * The TextView fields below belong to no single panel: each branch of initView reassigns them
     * to the ids of the panel it shows, so after initView they refer to whichever panel is
     * visible.
     */
    private TextView mBankTV;
    private TextView mAmountTV; // 金额
    private TextView mBalanceTV;
    private TextView mStatusTV;
    private TextView mCreateTV; // 创建时间
    private TextView mEndTV; // 到账时间
    private TextView mCardTV; // 银行卡
    /**
     * Assigned only in the recharge-order and payment/receipt branches; the withdrawal branch
     * leaves it null.
     */
    private TextView mCardNoTV; // 银行卡号
    private TextView mNumberTV; // 订单号

    // ============充值布局================
    private TextView mArrivalTV; // 到账
    /**
     * mArrivalTV and mMoneyTV are assigned only in the payment/receipt branch.
     */
    private TextView mMoneyTV; // 充值金额本金
    private RelativeLayout mEndLayout; // 到账时间
    /**
     * Found in onCreate rather than in a branch; only the payment/receipt branch adds rows to it.
     */
    private LinearLayout mRateLayout; // 费率

    /**
     * Receives the timeline rows. Rows are only ever appended, never removed, so each initView
     * call adds to whatever is already there.
     */
    private LinearLayout mLogLayout;

    /**
     * Order number from the Intent extra; initView's parameter of the same name shadows this field
     * inside that method.
     */
    private String order;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which depend on this layout being set.
        setContentView(R.layout.activity_wallet_order);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDepositLayout = (LinearLayout) findViewById(R.id.order_deposit_layout);
        mRechargeLayout = (LinearLayout) findViewById(R.id.order_recharge_layout);
        mPurchaseLayout = (LinearLayout) findViewById(R.id.order_purchase_layout);
        mRateLayout = (LinearLayout) findViewById(R.id.rate_layout);

        // A missing or empty extra skips the request, leaving every panel as the layout defines
        // it.
        order = getIntent().getStringExtra("order"); // 订单号
        if (!TextUtils.isEmpty(order)) {
            startDetailRequest(order);
        }
    }

    /**
     * Sends one detail query. The listener is handed to the request, and its onNext receives the
     * parsed WalletOrder.
     */
    private void startDetailRequest(String orderNo) {
        HttpOnNextListener listener = new HttpOnNextListener<WalletOrder>() {
            @Override
            public void onNext(WalletOrder result) {
                // A null result is ignored, so the page stays unfilled.
                if (result != null) {
                    initView(result);
                }
            }
        };
        QueryWalletDetailRequest request = new QueryWalletDetailRequest(orderNo, listener,
                mContext);
        // This only starts the request; initView runs later, from the callback.
        httpManager.doHttpDeal(request);
    }

    /**
     * 初始化view
     *
     * @param order
     */
    private void initView(WalletOrder order) {
        // The businessType string selects the panel. "1" is a withdrawal and uses the deposit
        // panel. "0" is a recharge and uses the ids prefixed purchase_. "2" and "3" are payment
        // and receipt and use the ids prefixed recharge_. Any other value hides all three panels.
        if ("1".equals(order.getBusinessType())) { // 提现详情
            mDepositLayout.setVisibility(View.VISIBLE);
            mRechargeLayout.setVisibility(View.GONE);
            mPurchaseLayout.setVisibility(View.GONE);

            // These lookups use the deposit panel's ids, so the shared fields now write into that
            // panel.
            mBankTV = (TextView) findViewById(R.id.bank_name);
            mAmountTV = (TextView) findViewById(R.id.order_amount);
            mStatusTV = (TextView) findViewById(R.id.order_status);
            mLogLayout = (LinearLayout) findViewById(R.id.order_log_layout);
            mBalanceTV = (TextView) findViewById(R.id.order_balance);
            mCreateTV = (TextView) findViewById(R.id.order_create);
            mEndTV = (TextView) findViewById(R.id.order_end);
            mCardTV = (TextView) findViewById(R.id.order_bank);
            mNumberTV = (TextView) findViewById(R.id.order_number);
            View endLayout = findViewById(R.id.order_end_layout);

            mBankTV.setText("提现到" + order.getBankName());
            // Withdrawals are shown with a leading minus sign; the tradeMoney value is formatted
            // by Utils.fen2yuan.
            mAmountTV.setText("-" + Utils.fen2yuan(order.getTradeMoney()));
            // Only financeState "1" counts as under review. Every other value, including null, is
            // shown as success, because equals is called on the literal.
            if ("1".equals(order.getFinanceState())) {// 1 审核中
                mStatusTV.setText("财务审核中");
            } else {
                mStatusTV.setText("提现成功");
            }

            // log
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_order_log,
                    null);
            // Each log row has a time text, a log text and a divider. The first row always records
            // the request, with its creation date.
            TextView startTimeTV = (TextView) view.findViewById(R.id.order_time);
            TextView startLogTV = (TextView) view.findViewById(R.id.order_log);
            startLogTV.setText("发起提现");
            startTimeTV.setText(order.getCreateDate());
            // Row height in this branch is a fixed 100 pixels rather than a dp value, so its
            // physical size varies with screen density.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    100));
            mLogLayout.addView(view);

            // Under review gives two rows (request, review) and hides the arrival-time line. Any
            // other state gives three rows (request, review, arrival) and shows that line.
            if ("1".equals(order.getFinanceState())) {// 1 审核中
                View reviewRow = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_order_log,
                        null);
                TextView reviewLogTV = (TextView) reviewRow.findViewById(R.id.order_log);
                reviewLogTV.setText("财务审核中");
                reviewRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, 100));
                mLogLayout.addView(reviewRow);
                // Hidden while under review, since there is no arrival to show yet.
                endLayout.setVisibility(View.GONE);
            } else { // 成功
                View reviewRow = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_order_log,
                        null);
                // The review row sets no time text, so its time view keeps whatever
                // item_wallet_order_log provides.
                TextView reviewLogTV = (TextView) reviewRow.findViewById(R.id.order_log);
                reviewLogTV.setText("财务审核中");
                reviewRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, 100));
                mLogLayout.addView(reviewRow);

                View arrivalRow = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_order_log,
                        null);
                TextView arrivalTimeTV = (TextView) arrivalRow.findViewById(R.id.order_time);
                TextView arrivalLogTV = (TextView) arrivalRow.findViewById(R.id.order_log);
                arrivalLogTV.setText("已到账");
                arrivalTimeTV.setText(order.getArrivalAccountTime());
                // The last row's divider is hidden so the timeline ends without a trailing line.
                View arrivalDivider = arrivalRow.findViewById(R.id.order_diver);
                arrivalDivider.setVisibility(View.GONE);

                arrivalRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        100));
                mLogLayout.addView(arrivalRow);

                endLayout.setVisibility(View.VISIBLE);
            }

            // 信息
            mBalanceTV.setText("¥" + Utils.fen2yuan(order.getBalance()));
            // Arrival time is written even when its line was hidden above.
            mCreateTV.setText(order.getCreateDate());
            mEndTV.setText(order.getArrivalAccountTime());
            mCardTV.setText(order.getBankName());
            mNumberTV.setText(order.getOrderNo());
        } else if ("0".equals(order.getBusinessType())) { // 充值订单
            mDepositLayout.setVisibility(View.GONE);
            mRechargeLayout.setVisibility(View.GONE);
            mPurchaseLayout.setVisibility(View.VISIBLE);

            mBankTV = (TextView) findViewById(R.id.purchase_bank_name);
            mAmountTV = (TextView) findViewById(R.id.purchase_order_amount);
            mStatusTV = (TextView) findViewById(R.id.purchase_order_status);
            mLogLayout = (LinearLayout) findViewById(R.id.purchase_order_log_layout);
            mBalanceTV = (TextView) findViewById(R.id.purchase_order_balance);
            mCreateTV = (TextView) findViewById(R.id.purchase_order_create);
            mEndTV = (TextView) findViewById(R.id.purchase_order_end);
            mCardTV = (TextView) findViewById(R.id.purchase_order_bank);
            mNumberTV = (TextView) findViewById(R.id.purchase_order_number);
            mCardNoTV = (TextView) findViewById(R.id.purchase_order_card);

            mBankTV.setText("充值到钱包");
            // Recharges are shown with a plus sign and formatted with the same helper as
            // withdrawals.
            mAmountTV.setText("+" + Utils.fen2yuan(order.getTradeMoney()));
            if ("1".equals(order.getFinanceState())) {// 1 审核中
                mStatusTV.setText("审核中");
            } else { // 成功
                mStatusTV.setText("已到账");
            }

            // log
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_order_log,
                    null);
            TextView startTimeTV = (TextView) view.findViewById(R.id.order_time);
            TextView startLogTV = (TextView) view.findViewById(R.id.order_log);
            startLogTV.setText("发起充值");
            startTimeTV.setText(order.getCreateDate());
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    100));
            mLogLayout.addView(view);

            // Same row sequence as the withdrawal branch, but the arrival-time line's visibility
            // is never changed here.
            if ("1".equals(order.getFinanceState())) {// 1 审核中
                View reviewRow = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_order_log,
                        null);
                TextView reviewLogTV = (TextView) reviewRow.findViewById(R.id.order_log);
                reviewLogTV.setText("财务审核中");
                reviewRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, 100));
                mLogLayout.addView(reviewRow);
            } else { // 成功
                View reviewRow = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_order_log,
                        null);
                TextView reviewLogTV = (TextView) reviewRow.findViewById(R.id.order_log);
                reviewLogTV.setText("财务审核中");
                reviewRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, 100));
                mLogLayout.addView(reviewRow);

                View arrivalRow = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_order_log,
                        null);
                TextView arrivalTimeTV = (TextView) arrivalRow.findViewById(R.id.order_time);
                TextView arrivalLogTV = (TextView) arrivalRow.findViewById(R.id.order_log);
                arrivalLogTV.setText("已到账");
                arrivalTimeTV.setText(order.getArrivalAccountTime());
                View arrivalDivider = arrivalRow.findViewById(R.id.order_diver);
                arrivalDivider.setVisibility(View.GONE);

                arrivalRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        100));
                mLogLayout.addView(arrivalRow);
            }

            // 信息
            mBalanceTV.setText("¥" + Utils.fen2yuan(order.getBalance()));
            mCreateTV.setText(order.getCreateDate());
            mEndTV.setText(order.getArrivalAccountTime());
            mCardTV.setText(order.getBankName());
            // mCardNoTV was looked up just above in this branch, so it is non-null here.
            mCardNoTV.setText(order.getBankCardNo());
            mNumberTV.setText(order.getOrderNo());
        } else if ("2".equals(order.getBusinessType()) || "3".equals(order.getBusinessType())) { // 付款 / 收款
            mDepositLayout.setVisibility(View.GONE);
            mRechargeLayout.setVisibility(View.VISIBLE);
            mPurchaseLayout.setVisibility(View.GONE);

            mBankTV = (TextView) findViewById(R.id.recharge_bank_name);
            mAmountTV = (TextView) findViewById(R.id.recharge_order_amount);
            mStatusTV = (TextView) findViewById(R.id.recharge_order_status);
            mLogLayout = (LinearLayout) findViewById(R.id.recharge_order_log_layout);
            mBalanceTV = (TextView) findViewById(R.id.recharge_order_balance);
            mCreateTV = (TextView) findViewById(R.id.recharge_order_create);
            mEndTV = (TextView) findViewById(R.id.recharge_order_end);
            mCardTV = (TextView) findViewById(R.id.recharge_order_bank);
            mNumberTV = (TextView) findViewById(R.id.recharge_order_number);
            mCardNoTV = (TextView) findViewById(R.id.recharge_order_card);
            mArrivalTV = (TextView) findViewById(R.id.recharge_arrival_money);
            mMoneyTV = (TextView) findViewById(R.id.recharge_order_money);


            // For "2", the title uses getGatheringName with "(付款)" and a minus amount. For "3", it
            // uses getPaymentName with "(收款)" and a plus amount.
            if ("2".equals(order.getBusinessType())) {
                mBankTV.setText(order.getGatheringName() + "(付款)");
                // Amounts in this branch go through fen2yuanScale2 rather than fen2yuan.
                mAmountTV.setText("-" + Utils.fen2yuanScale2(order.getTradeMoney()));
            } else {
                mBankTV.setText(order.getPaymentName() + "(收款)");
                mAmountTV.setText("+" + Utils.fen2yuanScale2(order.getTradeMoney()));
            }
            if ("1".equals(order.getFinanceState())) {// 1 审核中
                mStatusTV.setText("审核中");
            } else { // 成功
                mStatusTV.setText("已到账");
            }

            // log
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_order_log,
                    null);
            TextView startTimeTV = (TextView) view.findViewById(R.id.order_time);
            TextView startLogTV = (TextView) view.findViewById(R.id.order_log);
            // The first timeline row repeats the same split. "2" reads 您向 + gathering name + 付款,
            // and "3" reads payment name + 向您付款.
            if ("2".equals(order.getBusinessType())) {
                startLogTV.setText("您向" + order.getGatheringName() + "付款");
            } else {
                startLogTV.setText(order.getPaymentName() + "向您付款");
            }
            startTimeTV.setText(order.getCreateDate());
            // Unlike the other branches, row height here is 50 dp converted to pixels by
            // Utils.dp2px, so it scales with density.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Utils.dp2px(mContext, 50)));
            mLogLayout.addView(view);

            // Two rows under review and three otherwise, as in the other branches. The
            // arrival-time line is left as the layout sets it.
            if ("1".equals(order.getFinanceState())) {// 1 审核中
                View reviewRow = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_order_log,
                        null);
                TextView reviewLogTV = (TextView) reviewRow.findViewById(R.id.order_log);
                reviewLogTV.setText("财务审核中");
                reviewRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, Utils.dp2px(mContext, 50)));
                mLogLayout.addView(reviewRow);
            } else { // 成功
                View reviewRow = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_order_log,
                        null);
                TextView reviewLogTV = (TextView) reviewRow.findViewById(R.id.order_log);
                reviewLogTV.setText("财务审核中");
                reviewRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, Utils.dp2px(mContext, 50)));
                mLogLayout.addView(reviewRow);

                View arrivalRow = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_order_log,
                        null);
                TextView arrivalTimeTV = (TextView) arrivalRow.findViewById(R.id.order_time);
                TextView arrivalLogTV = (TextView) arrivalRow.findViewById(R.id.order_log);
                arrivalLogTV.setText("已到账");
                arrivalTimeTV.setText(order.getArrivalAccountTime());
                View arrivalDivider = arrivalRow.findViewById(R.id.order_diver);
                arrivalDivider.setVisibility(View.GONE);

                arrivalRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, Utils.dp2px(mContext, 50)));
                mLogLayout.addView(arrivalRow);
            }

            // 信息
            mBalanceTV.setText("¥" + Utils.fen2yuanScale2(order.getTradeMoney()));
            // In this branch the balance field shows tradeMoney and the money field shows balance,
            // both through fen2yuanScale2. payAmount fills the arrival field below.
            mMoneyTV.setText("¥" + Utils.fen2yuanScale2(order.getBalance()));
            mCreateTV.setText(order.getCreateDate());
            mEndTV.setText(order.getArrivalAccountTime());
            mCardTV.setText(order.getBankName());
            mCardNoTV.setText(order.getBankCardNo());
            mNumberTV.setText(order.getOrderNo());
            mArrivalTV.setText("¥" + Utils.fen2yuanScale2(order.getPayAmount()));

            // Each detail entry adds two rows to mRateLayout: first its rate, as extValue followed
            // by a percent sign, then a deducted amount with a minus sign. For example, two
            // entries give four rows.
            List<PurchaseOrderExt> orderDetailEntities = order.getOrderDetailEntities();
            // A null list adds no rows, and an empty list likewise adds none.
            if (orderDetailEntities != null) {
                for (PurchaseOrderExt ext : orderDetailEntities) {
                    // Rows are inflated without a parent and added without explicit layout params,
                    // so mRateLayout generates default params for them.
                    View feeView = LayoutInflater.from(mContext).inflate(R.layout.item_order_rate, null);
                    TextView nameText = (TextView) feeView.findViewById(R.id.rate_name_text);
                    TextView valueText = (TextView) feeView.findViewById(R.id.rate_value_text);
                    nameText.setText(ext.getExtName());
                    valueText.setText(ext.getExtValue() + "%");
                    mRateLayout.addView(feeView);

                    View moneyView = LayoutInflater.from(mContext).inflate(R.layout.item_order_rate, null);
                    TextView moneyNameText = (TextView) moneyView.findViewById(R.id.rate_name_text);
                    TextView moneyValueText = (TextView) moneyView.findViewById(R.id.rate_value_text);
                    // extJson "1" labels the amount as tax (扣税金额). Any other value, including
                    // null, labels it as a fee (扣费金额).
                    if ("1".equals(ext.getExtJson())) {
                        moneyNameText.setText("扣税金额");
                    } else {
                        moneyNameText.setText("扣费金额");
                    }
                    // The deducted amount comes from paramValue through fen2yuan, not through the
                    // fen2yuanScale2 used for the other amounts in this branch.
                    moneyValueText.setText("-" + Utils.fen2yuan(ext.getParamValue()));
                    mRateLayout.addView(moneyView);
                }
            }
        } else {
            // 其他类型不显示详情
            mDepositLayout.setVisibility(View.GONE);
            // Unknown business types keep all three panels hidden and draw nothing.
            mRechargeLayout.setVisibility(View.GONE);
            mPurchaseLayout.setVisibility(View.GONE);
        }
    }
}
