/*
 * Queries waiting orders with no input of its own. The constructor passes false to the progress
 * setter, and getObservable sends only the four inherited session fields to
 * BaseService.queryWaitOrder.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class QueryWaitOrderRequest extends RequestBaseApi {

    public QueryWaitOrderRequest(HttpOnNextListener listener, Context context) {
        super(listener, context);
        setShowProgress(false);
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.queryWaitOrder(curMerchantId, curUserId, userToken, curImei);
    }
}
