/*
 * Pages through pending orders for a given scene. The constructor stores paging and scene, and
 * getObservable sends current, pagesize and scene, in that order, after the session fields to
 * BaseService.queryPendingOrder.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class QueryPendingOrderRequest extends RequestBaseApi {

    private int current, pagesize;
    /**
     * Scene value forwarded untouched as the last argument.
     */
    private String scene;

    public QueryPendingOrderRequest(int current, int pagesize, String scene, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.current = current;
        this.pagesize = pagesize;
        this.scene = scene;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.queryPendingOrder(curMerchantId, curUserId, userToken, curImei, current, pagesize, scene);
    }
}
