/*
 * Loads transaction detail for a date range, choosing the purchase report or the sell report by
 * type.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * 查询交易明细
 */

public class QueryReportDetailRequest  extends RequestBaseApi {

    private String start,end;
    /**
     * Used only to pick which service method to call; it is never sent itself.
     */
    private int type;
    public QueryReportDetailRequest( int type, String start, String end,HttpOnNextListener listener, Context context) {
        super(listener,context);
        setShowProgress(true);
        this.type = type;
        this.start = start;
        this.end = end;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        // Type 0 calls queryPurchaseReport, and every other value, such as 1 or -1, calls
        // querySellReport. Both send 1 and 9999 in the places where other requests send current
        // and pagesize.
        if (type==0){
            return service.queryPurchaseReport( curMerchantId, curUserId, userToken, curImei ,start,end,1,9999);
        }else{
            return service.querySellReport(curMerchantId, curUserId, userToken, curImei ,start,end,1,9999);
        }
    }
}
