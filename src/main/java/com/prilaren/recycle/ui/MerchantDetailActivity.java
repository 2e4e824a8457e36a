/*
 * Shows a merchant's details, loaded by the merchantId from the launching Intent, plus a map
 * marker at its coordinates. The query result is kept in mDetail, which later drives map-click
 * navigation, the nickname dialog and the choice between add and edit nickname requests. The save
 * button is visible only when the loaded detail has isCollect equal to "1". It opens a dialog
 * whose confirmed text goes out as an add request if no nickname exists yet and as an edit request
 * otherwise. Either success updates the title and posts MessageEvent id 4. The embedded MapView is
 * created in onCreate and gets its other lifecycle calls from the overrides below.
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.Supplier;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.AddMerchantNickRequest;
import com.prilaren.recycle.request.EditMerchantNickRequest;
import com.prilaren.recycle.request.QueryMerchantDetailRequest;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述:商户详情页面，带地图定位
 */
public class MerchantDetailActivity extends BaseActivity {

    /**
     * Read from the "merchantId" Intent extra. If the extra is absent it is null and is passed
     * unchanged to the query.
     */
    private String merchantId;

    private TextView mNameTV;
    private TextView mUserTV;
    private TextView mAreaTV;
    private TextView mAddressTV;
    private TextView mPhoneTV;
    private TextView mCategoryTV;
    private TextView mScopeTV;
    private TextView mTitleTV;
    private TextView mSaveBtn;
    private MapView mMapView;

    /**
     * Null until the query returns a non-null Supplier. Until then, map clicks do nothing and the
     * nickname methods have no data to read.
     */
    private Supplier mDetail;
    private AMap aMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_detail);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mNameTV = (TextView) findViewById(R.id.supplier_name);
        mTitleTV = (TextView) findViewById(R.id.title_text);
        mAreaTV = (TextView) findViewById(R.id.supplier_area);
        mAddressTV = (TextView) findViewById(R.id.supplier_address);
        mUserTV = (TextView) findViewById(R.id.supplier_user);
        mPhoneTV = (TextView) findViewById(R.id.supplier_phone);
        mCategoryTV = (TextView) findViewById(R.id.supplier_category);
        mScopeTV = (TextView) findViewById(R.id.supplier_scope);
        mSaveBtn = (TextView) findViewById(R.id.save_button);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTipsDialog();
            }
        });

        mMapView = (MapView) findViewById(R.id.mapview);
        // The map view is created with the saved state before getMap is called. onResume, onPause,
        // onSaveInstanceState and onDestroy below forward the remaining lifecycle callbacks to it.
        mMapView.onCreate(savedInstanceState);

        aMap = mMapView.getMap();
        // A tap anywhere on the map opens MerchantMapActivity with the whole Supplier as the
        // "detail" extra, but only once details have loaded.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mDetail != null) {
                    Intent intent = new Intent(mContext, MerchantMapActivity.class);
                    intent.putExtra("detail", mDetail);
                    startActivity(intent);
                }
            }
        });
        merchantId = getIntent().getStringExtra("merchantId");
        startRequest(merchantId);
    }

    private void startRequest(String merchantId) {
        QueryMerchantDetailRequest request = new QueryMerchantDetailRequest(merchantId, new HttpOnNextListener<Supplier>() {
            @Override
            public void onNext(Supplier detail) {
                if (detail != null) {
                    // Stored first so the map click, the dialog and addMerchantNick see the loaded
                    // data. Comparing against the literal in the check below makes a null
                    // isCollect hide the button instead of throwing.
                    mDetail = detail;

                    // isCollect为1时才显示备注按钮
                    if ("1".equals(detail.getIsCollect())) {
                        mSaveBtn.setVisibility(View.VISIBLE);
                    } else {
                        mSaveBtn.setVisibility(View.GONE);
                    }
                    // The title prefers the nickname and falls back to the merchant name when the
                    // nickname is null or empty. supplier_name always shows the merchant name.
                    if (TextUtils.isEmpty(detail.getNickName())) {
                        mTitleTV.setText(detail.getMerchantName());
                    } else {
                        mTitleTV.setText(detail.getNickName());
                    }
                    mNameTV.setText(detail.getMerchantName());
                    mAreaTV.setText(detail.getArea());
                    mAddressTV.setText(detail.getAddress());
                    mUserTV.setText(detail.getContact());
                    mPhoneTV.setText(detail.getContactNumber());
                    mCategoryTV.setText(detail.getRecycleCategory());
                    mScopeTV.setText(detail.getBusinessScope());

                    // A coordinate of exactly 0 on either axis is treated as missing, so the
                    // camera stays put and no marker is added. Otherwise the camera jumps to zoom
                    // level 14 centred on the point.
                    if (detail.getLat() != 0 && detail.getLng() != 0) {
                        LatLng latLng = new LatLng(detail.getLat(), detail.getLng());
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f));
                        MarkerOptions options = new MarkerOptions();
                        options.position(latLng);
                        // The marker icon is decoded from a drawable resource into a Bitmap and
                        // wrapped as a map bitmap descriptor.
                        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_location_icon)));
                        aMap.addMarker(options);
                    }
                }
            }
        }, this);
        httpManager.doHttpDeal(request);
    }

    /**
     * Builds a centred, wrap-content edit dialog prefilled with the current nickname. It reads
     * mDetail, so it relies on details having loaded before the save button is tapped.
     */
    private void showTipsDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit, null);
        TextView tvTips = (TextView) contentView.findViewById(R.id.dialog_title_text);
        tvTips.setText("备注");
        final EditText editText = (EditText) contentView.findViewById(R.id.dialog_edit);
        editText.setText(mDetail.getNickName());
        TextView cancelText = (TextView) contentView.findViewById(R.id.dialog_cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okText = (TextView) contentView.findViewById(R.id.dialog_ok_text);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString().trim();
                // Empty or whitespace-only input keeps the dialog open and shows a toast; only
                // non-empty trimmed text is dismissed and submitted.
                if (TextUtils.isEmpty(content)) {
                    EplusyunAppState.getInstance().showToast("请输入备注名");
                    return;
                }
                dialog.dismiss();
                addMerchantNick(content);
            }
        });
        dialog.setContentView(contentView);
        // Both the back key and outside touches are ignored, so only the cancel and OK buttons
        // close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private void addMerchantNick(final String nickName) {
        // Chooses the add request when the stored nickname is null or empty and the edit request
        // otherwise. The local copy changes only after a non-null result, so a failed request
        // leaves the title and mDetail as they were. Example: the first save on a merchant with no
        // nickname sends an add; a second save on the same screen sends an edit, because
        // setNickName already ran.
        if (TextUtils.isEmpty(mDetail.getNickName())) {
            // 添加备注
            AddMerchantNickRequest request = new AddMerchantNickRequest(mDetail.getMerchantId(), nickName, new HttpOnNextListener() {
                @Override
                public void onNext(Object result) {
                    if (result != null) {
                        EplusyunAppState.getInstance().showToast("商户备注名添加成功");
                        mTitleTV.setText(nickName);
                        mDetail.setNickName(nickName);

                        // Event id 4 is the same one posted after adding a merchant, so the same
                        // subscribers are notified after nickname changes.
                        MessageEvent event = new MessageEvent();
                        event.setEventId(4);
                        EventBus.getDefault().post(event);
                    }
                }
            }, mContext);
            httpManager.doHttpDeal(request);
        } else {
            // 修改备注
            EditMerchantNickRequest request = new EditMerchantNickRequest(mDetail.getMerchantId(), nickName, new HttpOnNextListener() {
                @Override
                public void onNext(Object result) {
                    // Same success handling as the add branch; only the request type and toast
                    // text differ.
                    if (result != null) {
                        EplusyunAppState.getInstance().showToast("商户备注名修改成功");
                        mTitleTV.setText(nickName);
                        mDetail.setNickName(nickName);
                        MessageEvent event = new MessageEvent();
                        event.setEventId(4);
                        EventBus.getDefault().post(event);
                    }
                }
            }, mContext);
            httpManager.doHttpDeal(request);
        }
    }

    /**
     * 同步MapView生命周期
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            // Destroys the map view after the Activity's own teardown, matching the super-first
            // order used in the other lifecycle overrides.
            mMapView.onDestroy();
        }
    }

    /**
     * 同步MapView生命周期
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    /**
     * 同步MapView生命周期
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    /**
     * 同步MapView生命周期
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            // Map state saved into outState is what onCreate later passes back to
            // mMapView.onCreate when the Activity is recreated.
            mMapView.onSaveInstanceState(outState);
        }
    }
}
