/*
 * Loads a purchase order's detail by order number via BaseService.queryPurchaseDetail, sending the
 * inherited session fields first.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class QueryPurchaseDetailRequest extends RequestBaseApi {

    private String orderno;

    public QueryPurchaseDetailRequest(String orderno, HttpOnNextListener listener, Context context) {
        super(listener,context);
        // Passes true to the base progress setter before storing orderno; it touches only
        // base-class state.
        setShowProgress(true);
        this.orderno = orderno;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.queryPurchaseDetail(curMerchantId,curUserId,userToken,curImei,orderno);
    }
}
