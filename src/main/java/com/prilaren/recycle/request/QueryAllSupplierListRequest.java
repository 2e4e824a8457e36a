/*
 * Searches the whole supplier list by a text value, one page at a time, through
 * BaseService.getAllSupplierList. Unlike the two other supplier-list requests, it has no int type
 * filter and sends value before the paging numbers. No progress or cache flags are set.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class QueryAllSupplierListRequest extends RequestBaseApi {
    private String value;
    private int current;
    private int pagesize;

    public QueryAllSupplierListRequest(String value,int current,int pagesize,HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.value = value;
        this.current = current;
        this.pagesize = pagesize;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class).getAllSupplierList(curMerchantId,curUserId,userToken,curImei,value,current,pagesize);
    }
}
