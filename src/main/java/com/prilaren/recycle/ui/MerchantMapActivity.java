/*
 * Shows recycling merchants as markers on a 2D AMap map and lets the user filter them by search
 * text, city, area and goods categories, open a merchant's detail card, start driving navigation
 * or route planning, call the merchant, and collect or uncollect it. onCreate wires the views, may
 * switch into a single-supplier mode from the "detail" extra, and starts a one-shot location fix.
 * The location callback sets the city and then either queries merchants or fills the supplier's
 * card. Every filter change ends in startMerchantMapRequest, which rebuilds the markers and
 * merchantList from the response. Each marker's title holds its merchant id, so a marker tap can
 * be matched back to a merchantList entry in showDetail.
 */
package com.prilaren.recycle.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.MerchantBean;
import com.prilaren.recycle.bean.MerchantPage;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.ProvinceBean;
import com.prilaren.recycle.bean.Supplier;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.AddMySupplierRequest;
import com.prilaren.recycle.request.DeleteMySupplierRequest;
import com.prilaren.recycle.request.QueryMerchantMapRequest;
import com.prilaren.recycle.utils.AMapUtil;
import com.prilaren.recycle.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @package com.prilaren.recycle.ui
 * @fileName MerchantMapActivity
 * @describe 找商户-搜索商铺
 */

public class MerchantMapActivity extends BaseActivity implements View.OnClickListener, INaviInfoCallback {
    /**
     * Needs every Activity lifecycle call forwarded to it; onCreate, onResume, onPause,
     * onSaveInstanceState and onDestroy below do that.
     */
    private MapView mMapView;
    private AMap aMap;
    private ImageView mBackIV, mAfreshIV, mCollectIV;
    private TextView mAreaTV, mCityTV, mNameTV, mAddressTV, mTypeTV, mCategoryTV, mScopeTV, mGoodsTV;
    private EditText mSearchET;
    private RelativeLayout mDetailLayout;
    private LinearLayout mCollectBtn, mCallBtn, mNaviLayout, mPathLayout, mCityLayout, mSelectLayout;
    /**
     * Collection type picked in showSelectDialog and sent with AddMySupplierRequest; 0 means no
     * radio button has been chosen yet.
     */
    private int type;
    /**
     * Merchant the detail card is showing. showDetail(String) takes it from merchantList, and
     * supplier mode builds it from the Supplier. The navigation, route, collect and call buttons
     * all read it and do nothing while it is null.
     */
    private MerchantBean mDetailMerchant;
    /**
     * The location callback sets both fields to the same fix. mLocation is used for distances and
     * route start points; myLocation supplies the city passed to the city picker.
     */
    private AMapLocation mLocation, myLocation;
    /**
     * Holds merchant markers only. The my-location marker is never added here, so a merchant
     * refresh removes only merchant markers and leaves the user's position on the map.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Goods names ticked in the goods popup. The list is kept across popup openings, so earlier
     * choices show as ticked again, and it is joined into goods when the popup closes.
     */
    private List<String> goodList = new ArrayList<>();
    private List<MerchantBean> merchantList = new ArrayList<>();
    /**
     * Current query filters: value is the trimmed search text, city comes from the location fix or
     * the city picker, area from the area popup, and goods is the comma-joined category list. All
     * of them start as empty strings.
     */
    private String goods = "", city = "", value = "", area = "";
    /**
     * Areas of the current city read from province.json. parseCityArea rebuilds it, and
     * showSelectAreaDialog turns each entry into a row.
     */
    private ArrayList<String> city_AreaList = new ArrayList<>();
    /**
     * Non-null when the screen was opened with a "detail" extra. In that case the filters are
     * hidden and map taps are ignored, so the screen only shows this one supplier.
     */
    private Supplier supplier;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_map);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mAfreshIV = (ImageView) findViewById(R.id.afresh_location_button);
        mAfreshIV.setOnClickListener(this);
        mCityTV = (TextView) findViewById(R.id.city_text);
        mCityTV.setOnClickListener(this);
        mAreaTV = (TextView) findViewById(R.id.select_area_text);
        mAreaTV.setOnClickListener(this);
        mGoodsTV = (TextView) findViewById(R.id.select_goods_text);
        mGoodsTV.setOnClickListener(this);
        mCityLayout = (LinearLayout) findViewById(R.id.city_layout);
        mSelectLayout = (LinearLayout) findViewById(R.id.select_layout);
        mSearchET = (EditText) findViewById(R.id.search_text);
        // Runs on every edit, so each keystroke sends a new merchant query with isMove true, and
        // the camera follows the markers that come back. The setText("") in onActivityResult also
        // runs this watcher and triggers a query.
        mSearchET.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                value = mSearchET.getText().toString().trim();
                dissDetail();
                startMerchantMapRequest(true);
            }
        });
        mDetailLayout = (RelativeLayout) findViewById(R.id.merchant_detail_layout);
        mNameTV = (TextView) findViewById(R.id.merchant_name_text);
        mAddressTV = (TextView) findViewById(R.id.merchant_address_text);
        mTypeTV = (TextView) findViewById(R.id.merchant_type_text);
        mCollectIV = (ImageView) findViewById(R.id.merchant_collect_image);
        mCollectBtn = (LinearLayout) findViewById(R.id.merchant_collect_button);
        mCollectBtn.setOnClickListener(this);
        mCallBtn = (LinearLayout) findViewById(R.id.merchant_call_button);
        mCallBtn.setOnClickListener(this);
        mCategoryTV = (TextView) findViewById(R.id.merchant_goods_text);
        mScopeTV = (TextView) findViewById(R.id.merchant_scope_text);
        mNaviLayout = (LinearLayout) findViewById(R.id.merchant_navi_button);
        mNaviLayout.setOnClickListener(this);
        mPathLayout = (LinearLayout) findViewById(R.id.merchant_path_button);
        mPathLayout.setOnClickListener(this);

        mMapView = (MapView) findViewById(R.id.mapview);
        // The MapView must receive onCreate with the saved state before getMap is used.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();

        // Does nothing in supplier mode. A merchant marker's title is its merchant id, so a tap
        // centres on the marker and opens its card. The my-location marker has no title, so
        // tapping it closes the card. Returning true consumes the tap, so the map's default
        // marker-click handling does not run.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (supplier == null) {
                    String merchantId = marker.getTitle();
                    if (!TextUtils.isEmpty(merchantId)) {
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
                        showDetail(merchantId);
                    } else {
                        dissDetail();
                    }
                }
                return true;
            }
        });

        // A tap on empty map closes the detail card, except in supplier mode, where the card stays
        // open.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(com.amap.api.maps2d.model.LatLng latLng) {
                if (supplier == null) {
                    dissDetail();
                }
            }
        });

        // Supplier mode copies the Supplier into a MerchantBean so that the detail card,
        // navigation, calling and collecting reuse the same code paths. The numeric id becomes a
        // String through concatenation. Only one marker is added, with isMove false, because the
        // camera has just been placed on it at zoom 15.
        supplier = (Supplier) getIntent().getSerializableExtra("detail");
        if (supplier != null) {
            mCityLayout.setVisibility(View.GONE);
            mSelectLayout.setVisibility(View.GONE);
            mAfreshIV.setVisibility(View.GONE);
            mDetailMerchant = new MerchantBean();
            mDetailMerchant.setMerchantName(supplier.getMerchantName());
            mDetailMerchant.setMerchantType(supplier.getMerchantType());
            mDetailMerchant.setAddress(supplier.getAddress());
            mDetailMerchant.setCategoryName(supplier.getRecycleCategory());
            mDetailMerchant.setBusinessScope(supplier.getBusinessScope());
            mDetailMerchant.setLat(supplier.getLat());
            mDetailMerchant.setLng(supplier.getLng());
            mDetailMerchant.setMerchantId(supplier.getMerchantId());
            mDetailMerchant.setIsCollect(supplier.getIsCollect());
            mDetailMerchant.setContactNumber(supplier.getContactNumber());
            mDetailMerchant.setId(supplier.getId() + "");
            com.amap.api.maps2d.model.LatLng latLng = new com.amap.api.maps2d.model.LatLng(mDetailMerchant.getLat(), mDetailMerchant.getLng());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
            addMerchantMarket(mDetailMerchant.getLat(), mDetailMerchant.getLng(), mDetailMerchant.getMerchantId(), false);
        }
        // Location starts in both modes. The card's distance text needs mLocation, so in supplier
        // mode the card is filled only from the location callback.
        startLocation();
    }


    /**
     * Hides the card and pins the 50dp re-locate button to the bottom-right corner with a 50dp
     * bottom margin. Fresh LayoutParams are built each time, so none of the rules set by
     * showDetail remain.
     */
    private void dissDetail() {
        mDetailLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.dp2px(mContext, 50), Utils.dp2px(mContext, 50));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.removeRule(RelativeLayout.ABOVE);
        layoutParams.setMargins(0, 0, Utils.dp2px(mContext, 10), Utils.dp2px(mContext, 50));
        mAfreshIV.setLayoutParams(layoutParams);
    }

    /**
     * Shows the card and moves the re-locate button above it. It then looks up the tapped marker's
     * id in merchantList and renders that merchant's name, type label, distance, address,
     * categories, scope and collect icon.
     */
    private void showDetail(String merchantId) {
        mDetailLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.dp2px(mContext, 50), Utils.dp2px(mContext, 50));
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.merchant_detail_layout);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.setMargins(0, 0, Utils.dp2px(mContext, 10), Utils.dp2px(mContext, 10));
        mAfreshIV.setLayoutParams(layoutParams);
        if (merchantList.size() > 0) {
            for (MerchantBean merchantBean : merchantList) {
                if (merchantId.equals(merchantBean.getMerchantId())) {
                    mDetailMerchant = merchantBean;
                    break;
                }
            }
            if (mDetailMerchant != null) {
                mNameTV.setText(mDetailMerchant.getMerchantName());
                String merchantType = mDetailMerchant.getMerchantType();
                // Merchant type codes "1", "2" and "3" each map to a fixed label. Any other code
                // leaves the label's previous text unchanged.
                if ("1".equals(merchantType)) {
                    mTypeTV.setText("处理企业");
                } else if ("2".equals(merchantType)) {
                    mTypeTV.setText("打包厂");
                } else if ("3".equals(merchantType)) {
                    mTypeTV.setText("回收站");
                }
                // calculateLineDistance gives the straight-line distance in metres from the last
                // fix to the merchant. The cast drops the fraction (for example, 1234.7 becomes
                // 1234) before getFriendlyLength formats it. Before the location callback has set
                // mLocation, only the address is shown.
                if (mLocation != null) {
                    String distance = AMapUtil.getFriendlyLength((int) AMapUtils.calculateLineDistance(new com.amap.api.maps2d.model.LatLng(mLocation.getLatitude(), mLocation.getLongitude()),
                            new com.amap.api.maps2d.model.LatLng(mDetailMerchant.getLat(), mDetailMerchant.getLng())));
                    // Semicolons are stripped from the address, and a tab-pipe-tab separator divides
                    // it from the distance.
                    mAddressTV.setText("距离" + distance + "\t|\t" + mDetailMerchant.getAddress().replaceAll(";", ""));
                } else {
                    mAddressTV.setText(mDetailMerchant.getAddress().replaceAll(";", ""));
                }
                mCategoryTV.setText(mDetailMerchant.getCategoryName());
                mScopeTV.setText(mDetailMerchant.getBusinessScope());
                // An isCollect value of "1" means the merchant is already collected. The same
                // check decides whether the collect button adds or removes it.
                if ("1".equals(mDetailMerchant.getIsCollect())) {
                    mCollectIV.setImageResource(R.drawable.merchant_collected_icon);
                } else {
                    mCollectIV.setImageResource(R.drawable.merchant_collect_icon);
                }
            }
        }
    }

    /**
     * Supplier-mode version: it renders the mDetailMerchant built in onCreate without any lookup.
     * It is called only from the location callback, so mLocation is already set when the distance
     * is computed.
     */
    private void showDetail() {
        mDetailLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.dp2px(mContext, 50), Utils.dp2px(mContext, 50));
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.merchant_detail_layout);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.setMargins(0, 0, Utils.dp2px(mContext, 10), Utils.dp2px(mContext, 10));
        mAfreshIV.setLayoutParams(layoutParams);
        if (mDetailMerchant != null) {
            mNameTV.setText(mDetailMerchant.getMerchantName());
            String merchantType = mDetailMerchant.getMerchantType();
            if ("1".equals(merchantType)) {
                mTypeTV.setText("处理企业");
            } else if ("2".equals(merchantType)) {
                mTypeTV.setText("打包厂");
            } else if ("3".equals(merchantType)) {
                mTypeTV.setText("回收站");
            }
            String distance = AMapUtil.getFriendlyLength((int) AMapUtils.calculateLineDistance(new com.amap.api.maps2d.model.LatLng(mLocation.getLatitude(), mLocation.getLongitude()),
                    new com.amap.api.maps2d.model.LatLng(mDetailMerchant.getLat(), mDetailMerchant.getLng())));
            mAddressTV.setText("距离" + distance + "\t|\t" + mDetailMerchant.getAddress().replaceAll(";", ""));
            mCategoryTV.setText(mDetailMerchant.getCategoryName());
            mScopeTV.setText(mDetailMerchant.getBusinessScope());
            if ("1".equals(mDetailMerchant.getIsCollect())) {
                mCollectIV.setImageResource(R.drawable.merchant_collected_icon);
            } else {
                mCollectIV.setImageResource(R.drawable.merchant_collect_icon);
            }
        }
    }


    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    /**
     * Kept in a field so onDestroy can unregister the same listener instance.
     */
    public AMapLocationListener mLocationListener;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Builds a new client on every call, which happens at startup and on each re-locate tap. It
     * asks for one high-accuracy fix with a 20000 ms network timeout. Address data is requested so
     * the result carries the city name used as the query's city filter.
     */
    private void startLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.unRegisterLocationListener(mLocationListener);
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        mLocationListener = new MyAMapLocationListener(MerchantMapActivity.this);
        //初始化定位
        try {
            mLocationClient = new AMapLocationClient(getApplicationContext());
        } catch (Exception e) {
            // the location SDK refuses to start (e.g. its native part is missing): no fix
            return;
        }
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(true); //获取一次定位结果
        //设置网络请求超时时间
        mLocationOption.setHttpTimeOut(20000);
        //设置是否需要显示地址信息
        mLocationOption.setNeedAddress(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位  获取当前位置
        mLocationClient.startLocation();
    }

    /**
     * Holds the activity through a WeakReference and checks isDestroyed before touching views, so
     * a fix that arrives after the screen closes is dropped.
     */
    private class MyAMapLocationListener implements AMapLocationListener {
        private WeakReference<MerchantMapActivity> wr;

        public MyAMapLocationListener(MerchantMapActivity activity) {
            wr = new WeakReference<>(activity);
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            MerchantMapActivity activity = wr.get();
            if (activity != null && !activity.isDestroyed()) {
                // An error code of 0 marks a successful fix. Failed or null results are ignored,
                // which leaves the city filter and the map unchanged.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    activity.mLocation = aMapLocation;
                    activity.myLocation = aMapLocation;
                    // The fix's city becomes both the query filter and the city label.
                    city = aMapLocation.getCity();
                    mCityTV.setText(aMapLocation.getCity());
                    com.amap.api.maps2d.model.LatLng latLng = new com.amap.api.maps2d.model.LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_location_icon)));
                    // This marker is not tracked in markers, so it survives merchant refreshes;
                    // only aMap.clear() on re-locate removes it.
                    aMap.addMarker(markerOptions);
                    // Normal mode centres on the user at zoom 15 and queries with isMove false so
                    // the view stays on the user. Supplier mode already centred on the supplier in
                    // onCreate and now only fills the card.
                    if (supplier == null) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
                        dissDetail();
                        startMerchantMapRequest(false);
                    } else {
                        showDetail();
                    }
                }
            }
        }
    }

    /**
     * Of the navigation callbacks, only init failure and route-calculation failure do anything;
     * each shows a toast, and the route failure appends the error code. The rest are empty.
     */
    @Override
    public void onInitNaviFailure() {
        EplusyunAppState.getInstance().showToast("导航初始化失败");
    }

    @Override
    public void onGetNavigationText(String s) {
    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
    }

    @Override
    public void onArriveDestination(boolean b) {
    }

    @Override
    public void onStartNavi(int i) {
    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {
    }

    @Override
    public void onCalculateRouteFailure(int i) {
        EplusyunAppState.getInstance().showToast("导航路径规划失败:" + i);
    }

    @Override
    public void onStopSpeaking() {
    }

    @Override
    public void onReCalculateRoute(int i) {
    }

    @Override
    public void onExitPage(int i) {
    }

    @Override
    public void onStrategyChanged(int i) {
    }

    /**
     * These three return null, so no custom views are supplied to the navigation page.
     */
    @Override
    public View getCustomNaviBottomView() {
        return null;
    }

    @Override
    public View getCustomNaviView() {
        return null;
    }

    @Override
    public View getCustomMiddleView() {
        return null;
    }

    @Override
    public void onArrivedWayPoint(int i) {
    }

    @Override
    public void onMapTypeChanged(int i) {
    }

    @Override
    public void onScaleAutoChanged(boolean b) {
    }

    @Override
    public void onNaviDirectionChanged(int i) {
    }

    @Override
    public void onDayAndNightModeChanged(int i) {
    }

    @Override
    public void onBroadcastModeChanged(int i) {
    }

    /**
     * 查询商户接口
     * 最大的点位
     */

    private void startMerchantMapRequest(final boolean isMove) {
        // Sends the four filters with page 1 and size 999, so a single request returns up to 999
        // merchants. On a non-null page, the old merchant markers are removed and merchantList is
        // replaced. A null page leaves the previous markers and list in place.
        QueryMerchantMapRequest request = new QueryMerchantMapRequest(value, city, area, goods, 1, 999, new HttpOnNextListener<MerchantPage>() {
            @Override
            public void onNext(MerchantPage page) {
                if (page != null) {
                    if (markers.size() > 0) {
                        for (Marker marker : markers) {
                            if (marker != null) {
                                marker.remove();
                            }
                        }
                        markers.clear();
                    }
                    merchantList = page.getRecords();
                    if (merchantList != null && merchantList.size() > 0) {
                        for (MerchantBean merchantBean : merchantList) {
                            // Merchants whose latitude or longitude is exactly 0 get no marker but
                            // stay in merchantList. With isMove true, the camera moves to each
                            // marker in turn and ends on the last one placed; for example, with
                            // three valid merchants it ends centred on the third.
                            if (merchantBean.getLat() != 0 && merchantBean.getLng() != 0) {
                                addMerchantMarket(merchantBean.getLat(), merchantBean.getLng(), merchantBean.getMerchantId(), isMove);
                            }
                        }
                    } else {
                        // An empty result still clears the old markers and then shows a toast.
                        EplusyunAppState.getInstance().showToast("未搜索到任何商户");
                    }
                }
            }
        }, MerchantMapActivity.this);
        httpManager.doHttpDeal(request);
    }

    /**
     * Adds a merchant marker whose title stores the merchant id, which the marker-click listener
     * reads back. changeLatLng moves the centre without changing the zoom. Each marker goes into
     * markers so the next query can remove it.
     */
    private void addMerchantMarket(double lat, double lng, String merchantId, boolean isMove) {
        com.amap.api.maps2d.model.LatLng latLng = new com.amap.api.maps2d.model.LatLng(lat, lng);
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.merchant_location_icon)));
        Marker marker = aMap.addMarker(markerOption);
        if (isMove) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        }
        marker.setTitle(merchantId);
        markers.add(marker);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            // aMap.clear() removes every marker, including the my-location and supplier markers.
            // The area filter and the card are reset, and a new fix then re-adds the location
            // marker and, outside supplier mode, queries again.
            case R.id.afresh_location_button:
                aMap.clear();
                dissDetail();
                area = "";
                mAreaTV.setText("所有区域");
                mDetailMerchant = null;
                startLocation();
                break;
            case R.id.city_text:
                // Request code 0 matches the check in onActivityResult. The picker receives the
                // located city, or null before any fix has arrived.
                Intent intent = new Intent(mContext, SelectCityActivity.class);
                intent.putExtra("location", myLocation != null ? myLocation.getCity() : null);
                startActivityForResult(intent, 0);
                break;
            case R.id.select_area_text:
                dissDetail();
                // Area choices come from the current city, so the popup is skipped until a city is
                // known.
                if (!TextUtils.isEmpty(city)) {
                    parseCityArea();
                    showSelectAreaDialog();
                }
                break;
            case R.id.select_goods_text:
                dissDetail();
                showSelectGoodsDialog();
                break;
            case R.id.merchant_navi_button:
                if (mDetailMerchant != null && mLocation != null) {
                    // Navigation uses the 3D maps LatLng type for Poi, unlike the maps2d LatLng
                    // used everywhere else on this screen. AmapPageType.NAVI is passed, and
                    // callbacks come back through this activity's INaviInfoCallback methods.
                    com.amap.api.maps.model.LatLng startPoint = new com.amap.api.maps.model.LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                    com.amap.api.maps.model.LatLng endPoint = new com.amap.api.maps.model.LatLng(mDetailMerchant.getLat(), mDetailMerchant.getLng());
                    Poi trunkStart = new Poi("我的位置", startPoint, "");
                    Poi trunkEnd = new Poi(mDetailMerchant.getMerchantName(), endPoint, "");
                    AmapNaviParams params = new AmapNaviParams(trunkStart, null, trunkEnd, AmapNaviType.DRIVER, AmapPageType.NAVI);
                    params.setUseInnerVoice(true);
                    AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), params, MerchantMapActivity.this);
                }
                break;
            case R.id.merchant_path_button:
                if (mDetailMerchant != null && mLocation != null) {
                    com.amap.api.maps.model.LatLng startPoint = new com.amap.api.maps.model.LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                    com.amap.api.maps.model.LatLng endPoint = new com.amap.api.maps.model.LatLng(mDetailMerchant.getLat(), mDetailMerchant.getLng());
                    Poi trunkStart = new Poi("我的位置", startPoint, "");
                    Poi trunkEnd = new Poi(mDetailMerchant.getMerchantName(), endPoint, "");
                    // Unlike the navigation button, this omits the page type and enables multiple
                    // routes and traffic.
                    AmapNaviParams params = new AmapNaviParams(trunkStart, null, trunkEnd, AmapNaviType.DRIVER);
                    params.setUseInnerVoice(true);
                    params.setMultipleRouteNaviMode(true);
                    params.setTrafficEnabled(true);
                    AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), params, MerchantMapActivity.this);
                }
                break;
            case R.id.merchant_collect_button:
                // Not collected: open the type dialog, which sends the add request. Already
                // collected: send a delete with the record id from getId (not merchantId).
                if (mDetailMerchant != null && !"1".equals(mDetailMerchant.getIsCollect())) {
                    showSelectDialog();
                } else if (mDetailMerchant != null && "1".equals(mDetailMerchant.getIsCollect())) {
                    DeleteMySupplierRequest request = new DeleteMySupplierRequest(mDetailMerchant.getId(), new HttpOnNextListener() {
                        @Override
                        public void onNext(Object o) {
                            // On success, the icon and isCollect flag are flipped locally and,
                            // outside supplier mode, the markers are re-queried without moving the
                            // camera. Event id 4 is posted to EventBus subscribers.
                            if (o != null) {
                                EplusyunAppState.getInstance().showToast("商户取消收藏成功");
                                mCollectIV.setImageResource(R.drawable.merchant_collect_icon);
                                mDetailMerchant.setIsCollect("0");
                                if (supplier == null) {
                                    startMerchantMapRequest(false);
                                }
                                MessageEvent messageEvent = new MessageEvent();
                                messageEvent.setEventId(4);
                                EventBus.getDefault().post(messageEvent);
                            }
                        }
                    }, mContext);
                    httpManager.doHttpDeal(request);
                }
                break;
            case R.id.merchant_call_button:
                // Only offered when a contact number exists.
                if (mDetailMerchant != null && !TextUtils.isEmpty(mDetailMerchant.getContactNumber())) {
                    showCallDialog(mDetailMerchant.getContactNumber(), mDetailMerchant.getMerchantName());
                }
                break;
        }
    }

    /**
     * The confirm dialog can be closed only through its buttons. OK dismisses it first and then
     * passes the number to startPhoneActivity.
     */
    private void showCallDialog(final String phone, String merchantName) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView messageTV = (TextView) view.findViewById(R.id.dialog_message_text);
        messageTV.setText("您确定要呼叫商户:" + merchantName + "吗？");
        TextView cancelBtn = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView okBtn = (TextView) view.findViewById(R.id.dialog_ok_text);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                EplusyunAppState.getInstance().startPhoneActivity(phone);
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Builds one row per entry of the goods_type string array, ticked if the name is in goodList.
     * Tapping a row only toggles goodList and the row's icon; the query waits until the popup is
     * dismissed.
     */
    private void showSelectGoodsDialog() {
        String[] goodsArray = getResources().getStringArray(R.array.goods_type);
        final PopupWindow mPopWindow = new PopupWindow();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_goods, null);
        LinearLayout mLayout = (LinearLayout) view.findViewById(R.id.goods_layout);
        if (goodsArray != null) {
            for (final String goodName : goodsArray) {
                View item = LayoutInflater.from(mContext).inflate(R.layout.item_select_goods, null);
                final ImageView selectIV = (ImageView) item.findViewById(R.id.select_image);
                TextView selectTV = (TextView) item.findViewById(R.id.select_text);
                selectTV.setText(goodName);
                if (goodList.contains(goodName)) {
                    selectIV.setImageResource(R.drawable.base_select_press);
                } else {
                    selectIV.setImageResource(R.drawable.base_select_noraml);
                }
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (goodList.contains(goodName)) {
                            selectIV.setImageResource(R.drawable.base_select_noraml);
                            goodList.remove(goodName);
                        } else {
                            selectIV.setImageResource(R.drawable.base_select_press);
                            goodList.add(goodName);
                        }
                    }
                });
                mLayout.addView(item);
            }
        }
        mPopWindow.setContentView(view);
        // Joins the selection with commas and no trailing comma; for example, ["A","B","C"]
        // becomes "A,B,C". An empty selection clears goods and restores the all-categories label.
        // Both branches close the card and query with isMove true.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (goodList.size() > 0) {
                    goods = "";
                    for (int i = 0; i < goodList.size(); i++) {
                        String good = goodList.get(i);
                        if (i == goodList.size() - 1) {
                            goods = goods + good;
                        } else {
                            goods = goods + good + ",";
                        }
                    }
                    mGoodsTV.setText(goods);
                    dissDetail();
                    startMerchantMapRequest(true);
                } else {
                    goods = "";
                    mGoodsTV.setText("全部品类");
                    dissDetail();
                    startMerchantMapRequest(true);
                }
            }
        });
        mPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touchable plus focusable lets a tap outside close the popup, which runs the
        // dismiss listener. A background drawable, here fully transparent, is set for this
        // outside-touch dismissal.
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setFocusable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopWindow.showAsDropDown(mGoodsTV, 0, 0);
    }


    /**
     * Reads province.json through Utils.getJson and parses it with Gson into provinces. It then
     * collects the areas of every city whose name exactly matches city.
     */
    private void parseCityArea() {
        String provinceJson = Utils.getJson(MerchantMapActivity.this, "province.json");//获取json文件数据
        List<ProvinceBean> provinceBeanList = new Gson().fromJson(provinceJson, new TypeToken<List<ProvinceBean>>() {
        }.getType());//将json数据变成一个数组，
        // Cleared first so repeated calls do not append the same areas twice.
        city_AreaList.clear();
        for (int i = 0; i < provinceBeanList.size(); i++) {
            for (int j = 0; j < provinceBeanList.get(i).city.size(); j++) {
                if (provinceBeanList.get(i).city.get(j).name.equals(city)) {
                    // A matching city with no areas contributes a single empty string, so the
                    // popup shows one blank row. The break leaves only the inner loop, so a
                    // matching city in another province also adds its areas.
                    if (provinceBeanList.get(i).city.get(j).area != null && provinceBeanList.get(i).city.get(j).area.size() != 0) {
                        city_AreaList.addAll(provinceBeanList.get(i).city.get(j).area);
                    } else {
                        city_AreaList.add("");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Shows one row per area plus a final all-areas row. If city_AreaList is empty, the popup
     * opens with no rows.
     */
    private void showSelectAreaDialog() {
        final PopupWindow mPopWindow = new PopupWindow();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_area, null);
        LinearLayout mLayout = (LinearLayout) view.findViewById(R.id.area_layout);
        if (city_AreaList.size() > 0) {
            // Inside this loop, value is the area name and shadows the search-text field of the
            // same name.
            for (final String value : city_AreaList) {
                TextView item = new TextView(mContext);
                item.setText(value);
                item.setTextSize(16);
                item.setTextColor(0xFF191919);
                item.setPadding(20, 0, 20, 20);
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        area = value;
                        mAreaTV.setText(value);
                        mPopWindow.dismiss();
                        // The district search runs asynchronously and, if it finds something,
                        // centres on the first result at zoom 12. The query is sent right away
                        // with isMove false so the markers do not pull the camera away from the
                        // district centre.
                        DistrictSearch search = new DistrictSearch(mContext);
                        DistrictSearchQuery query = new DistrictSearchQuery();
                        query.setKeywords(area);
                        query.setShowBoundary(true);
                        search.setQuery(query);
                        search.setOnDistrictSearchListener(new DistrictSearch.OnDistrictSearchListener() {
                            @Override
                            public void onDistrictSearched(DistrictResult districtResult) {
                                if (districtResult != null) {
                                    ArrayList<DistrictItem> districtList = districtResult.getDistrict();
                                    if (districtList != null && !districtList.isEmpty()) {
                                        LatLonPoint latLonPoint = districtList.get(0).getCenter();
                                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps2d.model.LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()), 12f));
                                    }
                                }
                            }
                        });
                        search.searchDistrictAsyn();
                        dissDetail();
                        startMerchantMapRequest(false);
                    }
                });
                mLayout.addView(item);
            }
            // Clears the area filter and queries with isMove true, so the camera follows the
            // markers again.
            TextView item = new TextView(mContext);
            item.setText("全部区域");
            item.setTextSize(16);
            item.setTextColor(0xFF191919);
            item.setPadding(20, 0, 20, 20);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    area = "";
                    mAreaTV.setText("所有区域");
                    mPopWindow.dismiss();
                    dissDetail();
                    startMerchantMapRequest(true);
                }
            });
            mLayout.addView(item);
        }
        mPopWindow.setContentView(view);
        mPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setFocusable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopWindow.showAsDropDown(mAreaTV, 0, 0);
    }

    /**
     * type is reset to 0 on each opening, so a choice from an earlier dialog does not carry over.
     * The close icon dismisses without sending anything.
     */
    private void showSelectDialog() {
        type = 0;
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_type, null);
        ImageView close = (ImageView) view.findViewById(R.id.select_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.duration_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each of the two radio buttons maps to collection type 1 or 2.
                switch (i) {
                    case R.id.duration_button1:
                        type = 1;
                        break;
                    case R.id.duration_button2:
                        type = 2;
                        break;
                }
            }
        });
        Button ok = (Button) view.findViewById(R.id.ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK sends the request only after a type is chosen. Otherwise a toast asks for one
                // and the dialog stays open.
                if (type != 0) {
                    dialog.dismiss();
                    AddMySupplierRequest request = new AddMySupplierRequest(mDetailMerchant.getId(), type, new HttpOnNextListener() {
                        @Override
                        public void onNext(Object o) {
                            // Mirrors the uncollect path: the icon and flag are set to collected,
                            // outside supplier mode the markers are re-queried without moving the
                            // camera, and event id 4 is posted.
                            if (o != null) {
                                EplusyunAppState.getInstance().showToast("商户收藏成功");
                                mCollectIV.setImageResource(R.drawable.merchant_collected_icon);
                                mDetailMerchant.setIsCollect("1");
                                if (supplier == null) {
                                    startMerchantMapRequest(false);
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
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Handles only the city picker's result, which carries the chosen city in the "city"
            // extra. An empty or missing city changes nothing.
            if (requestCode == 0) {
                if (data != null) {
                    String selectCity = data.getStringExtra("city");
                    if (!TextUtils.isEmpty(selectCity)) {
                        city = selectCity;
                        area = "";
                        mCityTV.setText(city);
                        mAreaTV.setText("所有区域");
                        // Clearing the search text runs the text watcher, which already sends one
                        // query with the new city.
                        mSearchET.setText("");
                        // Reloads the area list so the area popup matches the new city.
                        parseCityArea();
                        DistrictSearch search = new DistrictSearch(mContext);
                        DistrictSearchQuery query = new DistrictSearchQuery();
                        query.setKeywords(city);
                        query.setShowBoundary(true);
                        search.setQuery(query);
                        search.setOnDistrictSearchListener(new DistrictSearch.OnDistrictSearchListener() {
                            @Override
                            public void onDistrictSearched(DistrictResult districtResult) {
                                if (districtResult != null) {
                                    ArrayList<DistrictItem> districtList = districtResult.getDistrict();
                                    // A second query runs only when the district search finds the
                                    // city. It first moves the camera to the city centre at zoom
                                    // 12 and then queries with isMove false so the view stays
                                    // there.
                                    if (districtList != null && !districtList.isEmpty()) {
                                        LatLonPoint latLonPoint = districtList.get(0).getCenter();
                                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps2d.model.LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()), 12f));
                                        dissDetail();
                                        startMerchantMapRequest(false);
                                    }
                                }
                            }
                        });
                        search.searchDistrictAsyn();//异步搜索  开始搜索

                    }
                }
            }
        }
    }

    /**
     * Besides the map, this stops, unregisters and destroys the location client held in
     * mLocationClient.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (mLocationClient != null) {
            mLocationClient.stopLocation();   //停止定位
            mLocationClient.unRegisterLocationListener(mLocationListener);
            mLocationClient.onDestroy(); //销毁定位客户端。
        }
    }

    /**
     * Forwards resume to the MapView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    /**
     * Forwards pause to the MapView.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }

    }

    /**
     * Saves the MapView's state into the same bundle that onCreate passes back to
     * mMapView.onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

}
