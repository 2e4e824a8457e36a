/*
 * "Me" tab of MainActivity: the signed-in user's avatar, name and phone, and one entry for each
 * screen that is opened from here. Each resume shows the UserInfo stored under "userInfo", into
 * which PersonInfoActivity merges the fresh user info it fetches. Entries for the merchant's
 * managing and finance screens pass the same access check as the home buttons (admin flag or
 * responsibility codes, then approval status). The tally-name entry first asks for the cost
 * category through TallyCategoryActivity, because TallyNameActivity lists the names of one
 * category; the equipment entry opens the device-kind chooser that starts EquipmentActivity.
 */
package com.prilaren.recycle.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.utils.SPUtils;

public class PersonFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code of the category chooser opened by the tally-name entry.
     */
    private static final int REQUEST_TALLY_CATEGORY = 10;

    private Context mContext;

    private ImageView mUserIV;
    private TextView mNameTV;
    private TextView mPhoneTV;

    /**
     * Reloaded from SPUtils on every onResume; null means no user is signed in.
     */
    private UserInfo loginUser;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person, container, false);
        mContext = getActivity();
        mUserIV = (ImageView) view.findViewById(R.id.person_logo);
        mNameTV = (TextView) view.findViewById(R.id.person_name);
        mPhoneTV = (TextView) view.findViewById(R.id.person_phone);

        view.findViewById(R.id.person_info_layout).setOnClickListener(this);
        view.findViewById(R.id.person_wallet_button).setOnClickListener(this);
        view.findViewById(R.id.person_employee_button).setOnClickListener(this);
        view.findViewById(R.id.person_equipment_button).setOnClickListener(this);
        view.findViewById(R.id.person_goods_button).setOnClickListener(this);
        view.findViewById(R.id.person_tally_name_button).setOnClickListener(this);
        view.findViewById(R.id.person_invoice_button).setOnClickListener(this);
        view.findViewById(R.id.person_order_settings_button).setOnClickListener(this);
        view.findViewById(R.id.person_download_button).setOnClickListener(this);
        view.findViewById(R.id.person_feedback_button).setOnClickListener(this);
        view.findViewById(R.id.person_about_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the stored user on every resume shows changes made on PersonInfoActivity and
        // the other screens opened from here.
        loginUser = SPUtils.getObject(mContext, "userInfo", UserInfo.class);
        if (loginUser != null) {
            showUser();
        }
    }

    private void showUser() {
        mNameTV.setText(loginUser.getUserName());
        mPhoneTV.setText(loginUser.getPhone());
        // Avatar priority as on PersonInfoActivity: appImg is a path on the file server, img a
        // complete URL, otherwise the default icon.
        if (!TextUtils.isEmpty(loginUser.getAppImg())) {
            EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL + loginUser.getAppImg(), 0.9f, mUserIV, R.drawable.base_person_icon);
        } else if (!TextUtils.isEmpty(loginUser.getImg())) {
            EplusyunAppState.getInstance().getGlide(loginUser.getImg(), 0.9f, mUserIV, R.drawable.base_person_icon);
        } else {
            mUserIV.setImageResource(R.drawable.base_person_icon);
        }
    }

    /**
     * Same gate as the home buttons: signed in, then the admin flag "1" or one of the given
     * responsibility codes ("1" purchase, "2" sale, "3" finance, "4" manager), else any approval
     * status other than "1" still opens the screen.
     */
    private boolean checkAccess(String... codes) {
        if (loginUser == null) {
            EplusyunAppState.getInstance().showToast("当前未登录");
            return false;
        }
        if ("1".equals(loginUser.getIsMerchantAdmin())) {
            return true;
        }
        if (loginUser.getResponsibilities() != null) {
            for (String code : codes) {
                if (loginUser.getResponsibilities().contains(code)) {
                    return true;
                }
            }
        }
        if (!"1".equals(loginUser.getApproveStatus())) {
            return true;
        }
        EplusyunAppState.getInstance().showToast("您没有访问权限");
        return false;
    }

    /**
     * Entries that only need a signed-in user.
     */
    private boolean checkLogin() {
        if (loginUser == null) {
            EplusyunAppState.getInstance().showToast("当前未登录");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.person_info_layout:
                if (checkLogin()) {
                    startActivity(new Intent(mContext, PersonInfoActivity.class));
                }
                break;
            case R.id.person_wallet_button:
                if (checkAccess("3", "4")) {
                    startActivity(new Intent(mContext, MyWalletActivity.class));
                }
                break;
            case R.id.person_employee_button:
                if (checkAccess("4")) {
                    startActivity(new Intent(mContext, EmployeeListActivity.class));
                }
                break;
            case R.id.person_equipment_button:
                // EquipmentActivity needs the device kind, which the chooser passes as "type".
                if (checkAccess("4")) {
                    startActivity(new Intent(mContext, SelectEquipmentActivity.class));
                }
                break;
            case R.id.person_goods_button:
                if (checkAccess("4")) {
                    startActivity(new Intent(mContext, GoodsSetActivity.class));
                }
                break;
            case R.id.person_tally_name_button:
                if (checkAccess("3", "4")) {
                    startActivityForResult(new Intent(mContext, TallyCategoryActivity.class), REQUEST_TALLY_CATEGORY);
                }
                break;
            case R.id.person_invoice_button:
                if (checkAccess("3", "4")) {
                    startActivity(new Intent(mContext, InvoiceListActivity.class));
                }
                break;
            case R.id.person_order_settings_button:
                if (checkAccess("4")) {
                    startActivity(new Intent(mContext, OrderSettingsTypeActivity.class));
                }
                break;
            case R.id.person_download_button:
                // Downloads are kept in the local database, so no check.
                startActivity(new Intent(mContext, DownloadManagerActivity.class));
                break;
            case R.id.person_feedback_button:
                if (checkLogin()) {
                    startActivity(new Intent(mContext, FeedbackActivity.class));
                }
                break;
            case R.id.person_about_button:
                startActivity(new Intent(mContext, AboutActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser returns the category index "1" or "2" under "index"; Back returns nothing.
        if (requestCode == REQUEST_TALLY_CATEGORY && resultCode == Activity.RESULT_OK && data != null) {
            Intent intent = new Intent(mContext, TallyNameActivity.class);
            intent.putExtra("category", data.getStringExtra("index"));
            startActivity(intent);
        }
    }
}
