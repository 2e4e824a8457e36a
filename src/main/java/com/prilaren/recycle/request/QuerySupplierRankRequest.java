/*
 * Ranks suppliers for a period and a type via BaseService.querySupplierRank, after the constructor
 * passes true to the progress setter.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * 供应商排行
 */

public class QuerySupplierRankRequest  extends RequestBaseApi {

    private String start,end,type;
    public QuerySupplierRankRequest( String type, String start, String end,HttpOnNextListener listener, Context context) {
        super(listener,context);
        setShowProgress(true);
        this.type = type;
        this.start = start;
        this.end = end;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        // The fixed 1 and 9999 at the end sit where other requests pass current and pagesize, so
        // the caller cannot choose the page.
        return service.querySupplierRank( curMerchantId, curUserId, userToken, curImei,start,end,type,1,9999);
    }
}
