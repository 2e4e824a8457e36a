/*
 * Queries merchants for the map view with text, city, area and category filters plus paging. The
 * constructor only stores its arguments, and getObservable forwards them to
 * BaseService.queryMerchantMap.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * 供应商地图查询列表
 */

public class QueryMerchantMapRequest extends RequestBaseApi {

    private String city, area,value;
    private int current, pagesize;
    private String category;

    /**
     * The constructor order is value, city, area, category, current, pagesize, while the call
     * sends city, area, value, category. A new filter must therefore be placed to match each order
     * separately.
     */
    public QueryMerchantMapRequest(String value, String city, String area, String category, int current, int pagesize, HttpOnNextListener listener, Context context) {
        super(listener,context);
        this.value = value;
        this.current = current;
        this.pagesize = pagesize;
        this.city = city;
        this.area = area;
        this.category = category;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.queryMerchantMap(curMerchantId, curUserId, userToken, curImei, city, area, value, category, current, pagesize);
    }
}
