/*
 * Asks the server to confirm one purchase order by its id, sent after the four session fields from
 * RequestBaseApi. Unlike the pending-order request, it leaves the inherited progress and cache
 * flags at their defaults.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class ConfirmPurchaseOrderRequest extends RequestBaseApi {
    private String id;

    public ConfirmPurchaseOrderRequest(String id, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.id = id;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.confirmPurchaseOrder(curMerchantId, curUserId, userToken, curImei, id);
    }
}
