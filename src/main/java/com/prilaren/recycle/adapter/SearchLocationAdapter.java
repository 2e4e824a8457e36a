/*
 * Shows AMap input tips as rows. Each row gives the tip name with the first match of the search
 * text coloured, a reverse-geocoded address, and the straight-line distance in kilometres from a
 * fixed point. Each bind of a tip that has a point starts an asynchronous reverse-geocode. It
 * fills the address text and also writes the region and address back onto the Tip. A row tap
 * stores that tip as mSelected and calls the listener, which then reads it through getSelected().
 */
package com.prilaren.recycle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Tip;
import com.prilaren.recycle.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class SearchLocationAdapter extends RecyclerView.Adapter<SearchLocationAdapter.ViewHolder> {
    private List<Tip> mList;
    private Context mContext;
    /**
     * Search text to colour. It and every tip name must be non-null, because binding calls
     * contains and indexOf on them.
     */
    private String value;
    private Tip mSelected;
    /**
     * Origin for the distance column, fixed when the adapter is built.
     */
    private LatLng latLng;
    private OnSelectedListener listener;

    public SearchLocationAdapter(Context mContext, List<Tip> mList, String value, LatLng latLng, OnSelectedListener listener) {
        this.mContext = mContext;
        this.mList = mList;
        this.value = value;
        this.latLng = latLng;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_location, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        Tip tip = mList.get(i);
        if (tip != null){
            String name = tip.getName();
            if (name.contains(value)){
                SpannableStringBuilder style = new SpannableStringBuilder(name);
                // indexOf finds only the first match, so a later repeat stays uncoloured. For
                // example, value "路" in "中山路北路" colours only index 2. The span runs from there for
                // value.length() characters.
                int startIndex = name.indexOf(value);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#4E7AD3")),
                        startIndex, startIndex + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.mNameTV.setText(style);
            }else {
                holder.mNameTV.setText(tip.getName());
            }

            LatLonPoint point = tip.getPoint();
            holder.mAddressTV.setText("");
            holder.mAddressTV.setTag(tip);
            if (point != null){
                // One reverse-geocode request per bind, so scrolling starts more; the address text
                // stays empty until the reply comes.
                searchAddress(point.getLatitude(), point.getLongitude(), holder.mAddressTV, tip);
            }

            // A tip without a point shows "0.0千米" rather than a blank.
            float distance = 0;
            if (point != null){
                LatLng latLng1 = new LatLng(point.getLatitude(), point.getLongitude());
                distance = AMapUtils.calculateLineDistance(latLng, latLng1);
            }
            // The float is turned into its decimal string, then divided by 1000 to one decimal
            // place with HALF_UP. For example, 1250.0 m gives 1.25, which rounds to "1.3", and 0
            // gives "0.0".
            BigDecimal b1 = new BigDecimal("" + distance);
            BigDecimal b2 = new BigDecimal("1000");
            String distanceStr = b1.divide(b2, 1, RoundingMode.HALF_UP).toPlainString();
            holder.mDistanceTV.setText(distanceStr + "千米");


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only stores the tip, because the listener takes no argument and must call
                    // getSelected(). If the geocode reply has not come yet, the tip still lacks
                    // the address fields set in searchAddress.
                    mSelected = tip;
                    if (listener != null)
                        listener.onSelectedListener();
                }
            });
        }
    }

    /**
     * 逆向地址查询
     */
    private void searchAddress(double latitude, double longitude, TextView textView, Tip tip) {
        // A new GeocodeSearch is made on every call, and its listener holds this textView and tip.
        GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        //第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500f, GeocodeSearch.AMAP);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // A null result or null address leaves the row's address blank and the tip
                // unchanged. rCode is not checked.
                RegeocodeAddress regeocodeAddress = regeocodeResult == null ? null : regeocodeResult.getRegeocodeAddress();
                if (regeocodeAddress != null){
                    String formatAddress = regeocodeAddress.getFormatAddress();
                    if (textView.getTag() == tip)
                        textView.setText(formatAddress);

                    // These setters run even when the row now shows another tip. The tip keeps the
                    // reply's province, city, district and formatted address for getSelected,
                    // while the text is left alone.
                    tip.setTypeCode(regeocodeAddress.getProvince());
                    tip.setAdcode(regeocodeAddress.getCity());
                    tip.setDistrict(regeocodeAddress.getDistrict());
                    tip.setAddress(formatAddress);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        // Asynchronous; the callback may land after the holder has been rebound to another tip, so
        // the text is only written while the view is still tagged with this tip.
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public int getItemCount() {
        if (mList != null)
            return mList.size();
        else
            return 0;
    }

    /**
     * Replaces the tips but keeps value and mSelected, so getSelected may still return a tip from
     * the old list.
     */
    public void setList(List<Tip> list){
        this.mList = list;
        notifyDataSetChanged();
    }

    public Tip getSelected() {
        return mSelected;
    }

    public interface OnSelectedListener {
        void onSelectedListener();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView mNameTV, mAddressTV, mDistanceTV;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mNameTV = itemView.findViewById(R.id.poi_name);
            mAddressTV = itemView.findViewById(R.id.poi_address);
            mDistanceTV = itemView.findViewById(R.id.poi_distance);
        }
    }
}
