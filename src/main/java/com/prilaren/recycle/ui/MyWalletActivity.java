/*
 * Shows the user's wallet: the balance, a list of wallet orders filtered by tab and month, and
 * buttons that open DepositActivity and RechargeActivity. The filter lives in two fields, status
 * and selectTTime, a yyyy-MM month. Every change to either goes through startRequest, which
 * reloads the list into the adapter. Month choices are built once in onCreate and offered in a
 * bottom wheel dialog. Each time the screen resumes, the order list and the user profile are
 * fetched again, and the fresh profile is saved back to preferences and used to redraw the
 * balance.
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.WalletOrderAdapter;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.bean.WalletOrder;
import com.prilaren.recycle.bean.WalletOrderPage;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.GetUserInfoRequest;
import com.prilaren.recycle.request.QueryWalletOrderRequest;
import com.prilaren.recycle.utils.SPUtils;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.FullyLinearLayoutManager;
import com.prilaren.recycle.views.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIV;
    private TextView mBalanceTV;
    private TextView mDepositTV;
    private TextView mRechargeTV;
    /**
     * Profile read from preferences in onCreate and refreshed in onResume; its certification
     * status decides what the deposit button does.
     */
    private UserInfo loginUser;

    private TextView mSelectTV;
    private RelativeLayout mAllLayout;
    private TextView mAllTV;
    private View mAllView;


    private RelativeLayout mIncomeLayout;
    private TextView mIncomeTV;
    private View mIncomeView;

    private RelativeLayout mExpanseLayout;
    private TextView mExpanseTV;
    private View mExpanseView;

    /**
     * Order filter sent with every request: empty for the all tab, "0" for the income tab, "1" for
     * the expense tab.
     */
    private String status = "";
    /**
     * Month filter in yyyy-MM form, the same format sdf uses for the wheel entries, so a picked
     * entry can be stored as it is.
     */
    private String selectTTime = "";
    private RecyclerView mRecyclerView;
    private WalletOrderAdapter mAdpater;

    private List<WalletOrder> mList = new ArrayList<>();
    /**
     * Page index and size for the order query; 1 is the only index this class sets, and the size
     * of 999 asks for up to 999 records in that one page.
     */
    private int current = 1;
    private int pagesize = 999;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");

    /**
     * Month choices for the wheel dialog, filled once in onCreate.
     */
    private ArrayList<String> months = new ArrayList<>();


    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        // The balance label starts from this cached profile and is redrawn once the profile
        // request in onResume returns.
        loginUser = SPUtils.getObject(mContext, "userInfo", UserInfo.class);
        mBalanceTV = (TextView) findViewById(R.id.wallet_text);
        mBalanceTV.setText("¥" + Utils.fen2yuan(loginUser.getBalance()));
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mDepositTV = (TextView) findViewById(R.id.wallet_button);
        mDepositTV.setOnClickListener(this);

        mRechargeTV = (TextView) findViewById(R.id.recharge_button);
        mRechargeTV.setOnClickListener(this);

        mSelectTV = (TextView) findViewById(R.id.select_time);
        mSelectTV.setOnClickListener(this);

        mAllLayout = (RelativeLayout) findViewById(R.id.wallet_all_layout);
        mAllLayout.setOnClickListener(this);
        mAllTV = (TextView) findViewById(R.id.wallet_all_text);
        mAllView = findViewById(R.id.wallet_all_view);

        mIncomeLayout = (RelativeLayout) findViewById(R.id.wallet_confirm_layout);
        mIncomeLayout.setOnClickListener(this);
        mIncomeTV = (TextView) findViewById(R.id.wallet_income_text);

        mIncomeView = findViewById(R.id.wallet_income_view);

        mExpanseLayout = (RelativeLayout) findViewById(R.id.wallet_expend_layout);
        mExpanseLayout.setOnClickListener(this);
        mExpanseTV = (TextView) findViewById(R.id.wallet_expend_text);
        mExpanseView = findViewById(R.id.wallet_expend_view);

        mRecyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdpater = new WalletOrderAdapter(mContext, mList);
        mRecyclerView.setAdapter(mAdpater);

        Calendar calendar = Calendar.getInstance();
        // The label shows the month as yyyy年MM月 while the query uses sdf's yyyy-MM. The two
        // strings differ until a wheel pick replaces the label with yyyy-MM text.
        String time = new SimpleDateFormat("yyyy年MM月").format(calendar.getTime());
        selectTTime = sdf.format(calendar.getTime());
        mSelectTV.setText(time);
        // Offer the months of the past year for selection
        DateTime start = new DateTime(calendar);
        DateTime end = start.minusYears(1);
        // The period from one year back to now counts 12 whole months, so the loop adds 12
        // entries, newest first: index 0 is the current month and index 11 is eleven months
        // earlier.
        Period period = new Period(end, start, PeriodType.months());
        int m = period.getMonths();
        for (int i = 0; i < m; i++) {
            String month = sdf.format(start.minusMonths(i).toDate());
            months.add(month);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Orders are reloaded on every resume, so coming back from another screen shows a fresh
        // list.
        startRequest();
        GetUserInfoRequest infoRequest = new GetUserInfoRequest(new HttpOnNextListener<UserInfo>() {
            @Override
            public void onNext(UserInfo o) {
                if (o != null) {
                    String unionMerchantId = o.getMerchantId();
                    // The merchant id is overwritten only when the response carries a non-empty
                    // one, while the other fields are copied from the response unconditionally.
                    if (!TextUtils.isEmpty(unionMerchantId)) {
                        loginUser.setMerchantId(unionMerchantId);
                    }
                    loginUser.setApproveStatus(o.getApproveStatus());
                    loginUser.setBalance(o.getBalance());
                    loginUser.setInvoiceCount(o.getInvoiceCount());
                    loginUser.setCertificationStatus(o.getCertificationStatus());
                    loginUser.setMessageCount(o.getMessageCount());
                    loginUser.setUserName(o.getUserName());
                    loginUser.setBankCardNo(o.getBankCardNo());
                    loginUser.setBankOfDeposit(o.getBankOfDeposit());
                    loginUser.setRealPhone(o.getRealPhone());
                    loginUser.setResponsibilities(o.getResponsibilities());
                    loginUser.setIsMerchantAdmin(o.getIsMerchantAdmin());
                    // The merged profile is written back under the same "userInfo" key that
                    // onCreate reads, so the next launch of this screen starts from the new
                    // balance.
                    SPUtils.putObject(mContext, "userInfo", loginUser);
                    mBalanceTV.setText("¥" + Utils.fen2yuan(loginUser.getBalance()));
                }
            }
        }, this);
        httpManager.doHttpDeal(infoRequest);
    }


    private void startRequest() {
        QueryWalletOrderRequest request = new QueryWalletOrderRequest(status, selectTTime, current, pagesize
                , new HttpOnNextListener<WalletOrderPage>() {
            @Override
            public void onNext(WalletOrderPage o) {
                if (o != null) {
                    // On page 1 the returned records replace the list and the adapter is handed
                    // that new list; any other page appends its records to the existing list.
                    if (current == 1) {
                        mList.clear();
                        mList = o.getRecords();
                    } else {
                        mList.addAll(o.getRecords());
                    }
                    mAdpater.setList(mList);
                }
            }
        }, this);
        httpManager.doHttpDeal(request);
    }


    private void showWheelDialog(Context context, ArrayList<String> months) {
        // Bottom-anchored, full-width dialog that back and outside taps cannot dismiss; only
        // cancel or OK closes it.
        final Dialog dialog = new Dialog(context, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wheelview, null);
        TextView cancelBtn = (TextView) view.findViewById(R.id.cancel_text);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final WheelView wheelView = (WheelView) view.findViewById(R.id.wheelView);
        wheelView.setData(months);
        // Both callbacks are empty; the choice is read from the wheel only when OK is tapped.
        wheelView.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(WheelView view, int id, String text) {

            }

            @Override
            public void selecting(WheelView view, int id, String text) {

            }
        });
        TextView select = (TextView) view.findViewById(R.id.ok_text);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // An empty selection leaves the filter and label unchanged. Otherwise the picked
                // yyyy-MM text becomes both the label and selectTTime, and the list is reloaded
                // with the current status.
                String item = wheelView.getSelectedText();
                if (TextUtils.isEmpty(item)) {
                    return;
                }
                mSelectTV.setText(item);
                selectTTime = item;
                startRequest();
            }
        });
        view.setFitsSystemWindows(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private void showDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView messageText = (TextView) view.findViewById(R.id.dialog_message_text);
        // Asks the user to complete real-name verification; OK opens PersonAuthActivity and cancel
        // just closes the dialog.
        messageText.setText("您未做实名认证，请先进行实名认证");
        TextView cancelBtn = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        TextView okBtn = (TextView) view.findViewById(R.id.dialog_ok_text);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, PersonAuthActivity.class);
                startActivity(intent);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.wallet_button:
                // A certification status of "0" shows the verification prompt instead of the
                // deposit screen; any other value, including null, opens DepositActivity.
                if ("0".equals(loginUser.getCertificationStatus())) {
                    showDialog();
                    break;
                }
                startActivity(new Intent(mContext, DepositActivity.class));
                break;
            case R.id.recharge_button:
                startActivity(new Intent(mContext, RechargeActivity.class));
                break;
            case R.id.select_time:
                showWheelDialog(mContext, months);
                break;
            case R.id.wallet_all_layout:
                // Each tab sets its status, resets to page 1 and reloads. It then colours its own
                // label 0xFF4E7AD3 and shows its underline, while the other two labels go back to
                // 0xFF0F1115 with their underlines hidden.
                status = "";
                current = 1;
                startRequest();
                mAllTV.setTextColor(0xFF4E7AD3);
                mAllView.setVisibility(View.VISIBLE);

                mIncomeTV.setTextColor(0xFF0F1115);
                mIncomeView.setVisibility(View.GONE);

                mExpanseTV.setTextColor(0xFF0F1115);
                mExpanseView.setVisibility(View.GONE);
                break;
            case R.id.wallet_confirm_layout:
                status = "0";
                current = 1;
                startRequest();
                mIncomeTV.setTextColor(0xFF4E7AD3);
                mIncomeView.setVisibility(View.VISIBLE);

                mAllTV.setTextColor(0xFF0F1115);
                mAllView.setVisibility(View.GONE);

                mExpanseTV.setTextColor(0xFF0F1115);
                mExpanseView.setVisibility(View.GONE);
                break;
            case R.id.wallet_expend_layout:
                status = "1";
                current = 1;
                startRequest();
                mExpanseTV.setTextColor(0xFF4E7AD3);
                mExpanseView.setVisibility(View.VISIBLE);

                mIncomeTV.setTextColor(0xFF0F1115);
                mIncomeView.setVisibility(View.GONE);

                mAllTV.setTextColor(0xFF0F1115);
                mAllView.setVisibility(View.GONE);
                break;
        }
    }
}
