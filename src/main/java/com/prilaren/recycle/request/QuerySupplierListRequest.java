/*
 * Searches suppliers by text with paging. getObservable forwards value, current and pagesize after
 * the four inherited session fields to BaseService.querySupplierList.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * 供应商查询列表
 */

public class QuerySupplierListRequest extends RequestBaseApi {

    private String value;
    /**
     * Page index and size, passed unchanged; no check is made here for zero or negative values.
     */
    private int current, pagesize;

    public QuerySupplierListRequest(String value,int current, int pagesize, HttpOnNextListener listener, Context context) {
        super(listener,context);
        this.value = value;
        this.current = current;
        this.pagesize = pagesize;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.querySupplierList(curMerchantId, curUserId, userToken, curImei, value, current, pagesize);
    }
}
