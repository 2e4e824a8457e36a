/*
 * Lets the user pick a place, by moving a map or by searching, and returns it to the caller as an
 * AMapLocation extra named "location" with RESULT_OK. The current point (mLocation) can come from
 * an incoming extra, a one-shot device fix, the map centre after a pan, or the centre of a city
 * chosen in SelectCityActivity. Each of these sets mLocation and calls searchPOI, which lists up
 * to ten places within 1000 m and marks the first one on the map. Typing in the search box
 * requests city-limited input tips, sorts them by distance from the device fix and shows them in
 * the RecyclerView. The isFirst flag, shared by the camera listener and addMarket, makes the
 * code's own camera move skip the reverse-geocode path.
 */
package com.prilaren.recycle.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.SearchLocationAdapter;
import com.prilaren.recycle.views.FullyLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * SearchLocationAdapter calls back into onSelectedListener when a tip row is chosen; the adapter's
 * selection is then read through mAdapter.
 */
public class BusinessAuthLocationActivity extends BaseActivity implements
        View.OnClickListener,SearchLocationAdapter.OnSelectedListener{
    private ImageView mBackIV;
    private ImageView mAfreshIV;
    private LinearLayout mLocationLayout;
    private TextView mCityTV;
    private EditText mContentET;
    private TextView mCansleTV;
    private RecyclerView mRecyclerView;
    private SearchLocationAdapter mAdapter;
    private RelativeLayout mMapLayout;

    /**
     * Kept in a field so onDestroy can unregister the same instance it registered; startLocation
     * replaces it on every call.
     */
    public AMapLocationListener mLocationListener;
    /**
     * Holds the client created by the most recent startLocation call, which is the one onDestroy
     * stops and destroys.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    private MapView mMapView;
    private AMap aMap;
    /**
     * Last successful device fix. It is the origin for sorting tips by distance, the source of the
     * city sent to the city picker, and the fallback for mLocation in searchPOI. The re-locate
     * button clears it.
     */
    private AMapLocation myLocation;
    /**
     * Point whose surroundings are listed. While it is null, the next device fix drives the list
     * and the city label.
     */
    private AMapLocation mLocation;
    /**
     * Marker for the first row of the nearby list. It is replaced on each search and removed when
     * the user starts moving the camera or picks a new city.
     */
    private Marker mMarker;
    /**
     * While true, addMarket recentres the camera, and the camera-finish that move causes is
     * swallowed instead of being reverse-geocoded. It starts true and is set again on re-locate
     * and after a city change.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_location);

        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);

        mAfreshIV = (ImageView) findViewById(R.id.afresh_location_button);
        mAfreshIV.setOnClickListener(this);

        mLocationLayout = (LinearLayout) findViewById(R.id.nearby_location_layout);
        mCityTV = (TextView) findViewById(R.id.city_text);
        mCityTV.setOnClickListener(this);

        mCansleTV = (TextView) findViewById(R.id.cancel_text);
        mCansleTV.setOnClickListener(this);

        mMapLayout = (RelativeLayout) findViewById(R.id.mapview_layout);

        mRecyclerView = (RecyclerView) findViewById(R.id.search_list_layout);
        FullyLinearLayoutManager llm = new FullyLinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(llm);

        mContentET = (EditText) findViewById(R.id.search_text);
        // Focus switches the screen from map mode to search mode; the cancel button switches it
        // back.
        mContentET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    mCansleTV.setVisibility(View.VISIBLE);
                    mMapLayout.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // Clears the previous tips so they don't linger before the new query returns.
                    mRecyclerView.setAdapter(null);
                }
            }
        });
        mContentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, including the setText("") calls elsewhere. The query uses
                // the trimmed text and the city label, and setCityLimit(true) keeps tips inside
                // that city.
                String newText = mContentET.getText().toString().trim();
                String city = mCityTV.getText().toString();
                InputtipsQuery inputquery = new InputtipsQuery(newText, city);
                inputquery.setCityLimit(true);
                Inputtips inputTips = new Inputtips(mContext, inputquery);
                inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
                    @Override
                    public void onGetInputtips(List<Tip> tipList, int rCode) {
                        // A null or empty reply clears the list rather than keeping earlier tips.
                        if (tipList != null && tipList.size() > 0) {
                            List<Tip> tips = new ArrayList<Tip>();
                            for(Tip tip : tipList){
                                // Only tips with both a POI id and coordinates are kept, so every
                                // sorted tip has a point for the distance and the later selection.
                                if (!TextUtils.isEmpty(tip.getPoiID()) && (tip.getPoint() != null)) {
                                    tips.add(tip);
                                }
                            }
                            // Distances are measured from the device fix, not from the map point
                            // in mLocation; with no fix yet they count as 0 and the reply's order stays.
                            final LatLng latLng = myLocation == null ? null : new LatLng(myLocation.getLatitude(),myLocation.getLongitude());
                            Collections.sort(tips, new Comparator<Tip>() {
                                @Override
                                public int compare(Tip tip, Tip tip1) {
                                    LatLonPoint latlon1 = tip.getPoint();
                                    float distance1 = 0;
                                    if (latlon1!=null){
                                        distance1 = AMapUtils.calculateLineDistance(latLng,new LatLng(latlon1.getLatitude(),latlon1.getLongitude()));
                                    }
                                    LatLonPoint latlon2 = tip1.getPoint();
                                    float distance2 = 0;
                                    if (latlon2!=null){
                                        distance2 = AMapUtils.calculateLineDistance(latLng,new LatLng(latlon2.getLatitude(),latlon2.getLongitude()));
                                    }
                                    // The difference in metres is truncated to int. For example,
                                    // 120.7 m versus 120.2 m gives 0 and the two compare as equal,
                                    // while 300 m versus 150 m gives 150, so the farther tip sorts
                                    // later.
                                    return (int) (distance1 - distance2);
                                }
                            });
                            // A new adapter is built per reply. It gets the query text and the
                            // origin as a com.amap.api.maps.model.LatLng, a different class from
                            // the maps2d LatLng used for the map.
                            mAdapter = new SearchLocationAdapter(mContext,tips,newText,
                                    myLocation == null ? null : new com.amap.api.maps.model.LatLng(myLocation.getLatitude(),myLocation.getLongitude()),
                                    BusinessAuthLocationActivity.this);
                            mRecyclerView.setAdapter(mAdapter);
                        } else {
                            mRecyclerView.setAdapter(null);
                        }
                    }
                });
                inputTips.requestInputtipsAsyn();
            }
        });

        mMapView = (MapView) findViewById(R.id.mapview);
        // MapView must be given the activity's lifecycle calls. This one is forwarded here, and
        // the others in onResume, onPause, onSaveInstanceState and onDestroy.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Only a camera move made by the user removes the marker, because it no longer
                // belongs to the point being shown. The code's own recentring leaves it in place.
                if (isFirst){
                    return;
                }
                if (mMarker != null){
                    mMarker.remove();
                    mMarker = null;
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The first finish after isFirst was set comes from addMarket's zoom. It only
                // clears the flag, so the next user drag is the first one reverse-geocoded.
                if (isFirst){
                    isFirst = false;
                    return;
                }
                Log.i("mapdebug","onCameraChangeFinish");
                // The map centre after the pan becomes the new candidate point. It is
                // reverse-geocoded within a 500 m radius using AMap coordinates.
                final LatLonPoint point = new LatLonPoint(cameraPosition.target.latitude,cameraPosition.target.longitude);
                RegeocodeQuery query = new RegeocodeQuery(point, 500, GeocodeSearch.AMAP);
                GeocodeSearch geocoderSearch = new GeocodeSearch(getApplicationContext());
                geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult , int i) {
                        if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null){
                            return;
                        }
                        String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                        Log.i("mapdebug","address:" + address);
                        // Builds a location by hand with an empty provider. When the geocoder
                        // returns no city, the city falls back to the current label instead of
                        // overwriting it.
                        AMapLocation aMapLocation = new AMapLocation("");
                        aMapLocation.setAddress(address);
                        aMapLocation.setLatitude(point.getLatitude());
                        aMapLocation.setLongitude(point.getLongitude());
                        aMapLocation.setProvince(regeocodeResult.getRegeocodeAddress().getProvince());
                        if (!TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getCity())){
                            mCityTV.setText(regeocodeResult.getRegeocodeAddress().getCity());
                            aMapLocation.setCity(regeocodeResult.getRegeocodeAddress().getCity());
                        }else {
                            aMapLocation.setCity(mCityTV.getText().toString());
                        }
                        aMapLocation.setDistrict(regeocodeResult.getRegeocodeAddress().getDistrict());
                        aMapLocation.setStreet(regeocodeResult.getRegeocodeAddress().getStreetNumber().getStreet());
                        // The POI name is the title of the first POI the reverse geocode returns.
                        if (regeocodeResult.getRegeocodeAddress().getPois() != null
                                && !regeocodeResult.getRegeocodeAddress().getPois().isEmpty()){
                            aMapLocation.setPoiName(regeocodeResult.getRegeocodeAddress().getPois().get(0).getTitle());
                        }
                        // Replacing mLocation and searching again reloads the nearby list around
                        // the pan point. isFirst is false at this point, so addMarket does not
                        // move the camera again and no loop starts.
                        mLocation = aMapLocation;
                        searchPOI();
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                    }
                });
                geocoderSearch.getFromLocationAsyn(query);
            }
        });
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping the map recentres it on the tap. The camera-finish that follows goes
                // through the same reverse-geocode path as a drag.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            }
        });
        // A location passed in by the caller is listed at once. Because mLocation is then
        // non-null, the later device fix only updates myLocation and does not replace the list or
        // the city label.
        AMapLocation aMapLocation = getIntent().getParcelableExtra("location");
        if (null != aMapLocation){
            mLocation = aMapLocation;
            mCityTV.setText(mLocation.getCity());
            searchPOI();
        }
        // Location is requested even when a location was passed in, so myLocation is available for
        // tip sorting and the city picker.
        startLocation();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.afresh_location_button:
                // Clears all map overlays and resets state. isFirst makes the next marker recentre
                // the camera, and with both locations null the listener's mLocation == null branch
                // lists around the new fix.
                aMap.clear();
                isFirst = true;
                mLocation = null;
                myLocation = null;
                startLocation();
                break;
            case R.id.city_text:
                Intent intent = new Intent(mContext, SelectCityActivity.class);
                // Sends the device fix's city (none before a fix) to the picker under "location".
                // The chosen city comes back through onActivityResult with request code 0.
                intent.putExtra("location",myLocation != null ? myLocation.getCity() : null);
                startActivityForResult(intent,0);
                break;
            case R.id.cancel_text:
                mCansleTV.setVisibility(View.GONE);
                mMapLayout.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                // Clearing the text also fires afterTextChanged, which requests tips for the empty
                // string.
                mContentET.setText("");
                mContentET.clearFocus();
                // Hides the soft keyboard, which clearFocus alone does not do.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mContentET.getWindowToken(), 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 0 with a non-empty "city" extra is handled; any other result is
        // ignored.
        if (resultCode == RESULT_OK){
            if (requestCode == 0 && data != null){
                String city = data.getStringExtra("city");
                if (!TextUtils.isEmpty(city)){
                    mCityTV.setText(city);
                    // Clears the search box, since old tips were limited to the previous city.
                    mContentET.setText("");
                    DistrictSearch districtSearch = new DistrictSearch(mContext);
                    DistrictSearchQuery query = new DistrictSearchQuery();
                    query.setKeywords(city);
                    query.setShowBoundary(true);
                    districtSearch.setQuery(query);
                    districtSearch.setOnDistrictSearchListener(new DistrictSearch.OnDistrictSearchListener() {
                        @Override
                        public void onDistrictSearched(DistrictResult districtResult) {
                            if (districtResult != null){
                                ArrayList<DistrictItem> districtItemList = districtResult.getDistrict();
                                if (districtItemList != null && !districtItemList.isEmpty()){
                                    // isFirst is set so addMarket zooms to the new district and
                                    // that camera move is not reverse-geocoded.
                                    isFirst = true;
                                    // The first district match is used. Its centre becomes
                                    // mLocation, with only the coordinates and the POI name set.
                                    DistrictItem item = districtItemList.get(0);
                                    AMapLocation location = new AMapLocation("");
                                    LatLonPoint point = item.getCenter();
                                    location.setLatitude(point.getLatitude());
                                    location.setLongitude(point.getLongitude());
                                    location.setPoiName(item.getName());
                                    mLocation = location;
                                    // The old city's marker is removed before searchPOI adds a
                                    // marker for the new centre.
                                    if (mMarker != null){
                                        mMarker.remove();
                                        mMarker = null;
                                    }
                                    searchPOI();
                                }
                            }
                        }
                    });
                    districtSearch.searchDistrictAsyn();
                }
            }
        }
    }

    //开启定位
    private void startLocation(){
        // The listener reaches the activity through a WeakReference and ignores fixes after the
        // activity is gone or destroyed.
        if (mLocationClient != null){
            mLocationClient.stopLocation();
            mLocationClient.unRegisterLocationListener(mLocationListener);
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        mLocationListener = new MyAMapLocationListener(this);
        try {
            mLocationClient = new AMapLocationClient(getApplicationContext());
        } catch (Exception e) {
            // the location SDK refuses to start (e.g. its native part is missing): no fix
            return;
        }
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        // A single high-accuracy fix with a 20000 ms HTTP timeout. The address is requested so
        // that getCity can fill the city label.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setHttpTimeOut(20000);
        mLocationOption.setNeedAddress(true);
        mLocationClient.setLocationOption(mLocationOption);
        // The result arrives asynchronously in MyAMapLocationListener.onLocationChanged.
        mLocationClient.startLocation();
    }

    @Override
    public void onSelectedListener() {
        // Does nothing when the adapter reports no selection.
        Tip item = mAdapter.getSelected();
        if (item != null){
            LatLonPoint point = item.getPoint();
            AMapLocation location = new AMapLocation("");
            // The tip's type code goes into the province slot, and its adcode into the city slot.
            // When the adcode is empty, the current city label is used instead.
            location.setProvince(item.getTypeCode());
            if (TextUtils.isEmpty(item.getAdcode())){
                location.setCity(mCityTV.getText().toString());
            }else{
                location.setCity(item.getAdcode());
            }
            location.setDistrict(item.getDistrict());
            location.setLatitude(point.getLatitude());
            location.setLongitude(point.getLongitude());
            location.setAddress(item.getAddress());
            // Returns the tip as the activity result under "location" and closes the screen.
            Intent intent = new Intent();
            intent.putExtra("location",location);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    private class MyAMapLocationListener implements AMapLocationListener{
        /**
         * Read on every callback; when it has been cleared or the activity is destroyed, the fix
         * is dropped.
         */
        private WeakReference<BusinessAuthLocationActivity> wr;
        public MyAMapLocationListener(BusinessAuthLocationActivity context){
            this.wr = new WeakReference<>(context);
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            BusinessAuthLocationActivity context = wr.get();
            if (context == null || context.isDestroyed()){
                return;
            }
            // Only fixes with error code 0 are kept; failed fixes leave myLocation unchanged.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0){
                context.myLocation = aMapLocation;
                // Only a fix arriving while no other point is chosen sets the city label and lists
                // nearby places. Otherwise it only updates myLocation.
                if (mLocation == null){
                    mCityTV.setText(aMapLocation.getCity());
                    searchPOI();
                }
            }
        }
    }

    //添加标记
    private Marker addMarket(String address) {
        // Returns null when there is no current point. The marker is placed at mLocation, not at
        // the POI whose title it shows.
        if (null == mLocation)
            return null;
        Marker marker = null;
        MarkerOptions options = new MarkerOptions();
        LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        // This move is the one the camera listener skips while isFirst is true.
        if (isFirst) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
        }
        options.position(latLng);
        // The marker icon is a bitmap rendered from an inflated layout, showing the title next to
        // the location icon.
        View poiView = LayoutInflater.from(mContext).inflate(R.layout.item_location_layout, null);
        TextView poiName = (TextView) poiView.findViewById(R.id.location_text);
        ImageView poiIcon = (ImageView) poiView.findViewById(R.id.location_image);
        poiName.setText(address);
        poiIcon.setImageResource(R.drawable.amap_location_icon);
        options.icon(BitmapDescriptorFactory.fromView(poiView));
        marker = aMap.addMarker(options);
        marker.setDraggable(false);
        return marker;
    }

    private void searchPOI(){
        // Falls back to the device fix when no other point has been chosen.
        if (null == mLocation){
            mLocation = myLocation;
        }
        // Uses an empty keyword and type with the point's city, and takes the first page of at
        // most ten results.
        PoiSearch.Query query = new PoiSearch.Query("", "", mLocation.getCity());
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(1);
        PoiSearch poiSearch = new PoiSearch(this, query);
        // Results are limited to a circle of 1000 m around mLocation.
        PoiSearch.SearchBound bound = new PoiSearch.SearchBound(new LatLonPoint(mLocation.getLatitude(),mLocation.getLongitude()),1000);
        poiSearch.setBound(bound);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                if (poiResult != null){
                    ArrayList<PoiItem> poiItems = poiResult.getPois();
                    if (poiItems != null && poiItems.size() > 0){
                        // The old rows are replaced only when results exist; an empty or null
                        // result leaves the previous list on screen.
                        mLocationLayout.removeAllViews();
                        for (int j = 0; j < poiItems.size(); j++) {
                            final PoiItem item = poiItems.get(j);
                            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_poi_location,null);
                            TextView nameTV = (TextView) itemView.findViewById(R.id.poi_name);
                            nameTV.setText(item.getTitle());
                            ImageView iconIV = (ImageView) itemView.findViewById(R.id.poi_icon);
                            // The first row is highlighted and is the only one that gets a map
                            // marker, which then becomes mMarker.
                            if (j==0){
                                iconIV.setImageResource(R.drawable.list_location_icon);
                                nameTV.setTextColor(0xff4e7ad3);
                                mMarker = addMarket(item.getTitle());
                            }else{
                                iconIV.setImageResource(R.drawable.nearby_location_icon);
                                nameTV.setTextColor(Color.BLACK);
                            }
                            TextView addressTV = (TextView) itemView.findViewById(R.id.poi_address);
                            final LatLonPoint point = item.getLatLonPoint();
                            if (point != null){
                                // Each row's address is filled asynchronously by searchAddress,
                                // which also writes province, district and address into the
                                // PoiItem. Rows without coordinates get no address lookup.
                                searchAddress(point.getLatitude(),point.getLongitude(),addressTV,item);
                            }
                            itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AMapLocation location = new AMapLocation("");
                                    location.setProvince(item.getProvinceName());
                                    // The city comes from the on-screen label, not from the
                                    // PoiItem.
                                    location.setCity(mCityTV.getText().toString());
                                    location.setDistrict(item.getBusinessArea());
                                    location.setLatitude(point.getLatitude());
                                    location.setLongitude(point.getLongitude());
                                    location.setAddress(item.getAdName());
                                    Intent intent = new Intent();
                                    intent.putExtra("location",location);
                                    setResult(RESULT_OK,intent);
                                    finish();
                                }
                            });
                            mLocationLayout.addView(itemView);
                        }
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * 根据经纬度获取地址
     * @param latitude
     * @param longitude
     * @param textView
     */
    private void searchAddress(double latitude, double longitude, final TextView textView, final PoiItem item){
        // Reverse-geocodes one row's point within 500 m. The result updates both the row's address
        // text and the PoiItem that the row's click handler turns into the activity result.
        GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
        final LatLonPoint point = new LatLonPoint(latitude, longitude);
        RegeocodeQuery query = new RegeocodeQuery(point, 500, GeocodeSearch.AMAP);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult , int i) {
                RegeocodeAddress regeocodeAddress = regeocodeResult == null ? null : regeocodeResult.getRegeocodeAddress();
                // When no address comes back, the row keeps its inflated text and the item is left
                // unchanged.
                if (regeocodeAddress != null){
                    String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                    textView.setText(address);
                    item.setProvinceName(regeocodeAddress.getProvince());
                    // The city name is taken from the label at the moment the reply arrives.
                    item.setCityName(mCityTV.getText().toString());
                    item.setBusinessArea(regeocodeAddress.getDistrict());
                    item.setAdName(address);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    protected void onDestroy() {
        // Destroys the map first, then stops the location client, unregisters the listener
        // registered in startLocation and destroys the client.
        super.onDestroy();
        //销毁地图
        if (mMapView != null){
            mMapView.onDestroy();
        }
        //取消定位
        if (mLocationClient != null){
            mLocationClient.stopLocation();
            mLocationClient.unRegisterLocationListener(mLocationListener);
            mLocationClient.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null){
            // MapView needs onResume forwarded to resume its own rendering.
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null){
            // Forwarded so MapView pauses alongside the activity.
            mMapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null){
            // Lets MapView save its state into the same bundle that onCreate later passes to
            // mMapView.onCreate.
            mMapView.onSaveInstanceState(outState);
        }
    }
}
