/*
 * Pages through verified orders for a scene. It has the same shape as QueryPendingOrderRequest and
 * calls BaseService.queryVerifiedOrder with current, pagesize and scene after the session fields.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class QueryVerifiedOrderRequest extends RequestBaseApi {

    private int current, pagesize;
    /**
     * Scene is forwarded as the last argument without checks.
     */
    private String scene;

    public QueryVerifiedOrderRequest(int current, int pagesize, String scene, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.current = current;
        this.pagesize = pagesize;
        this.scene = scene;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.queryVerifiedOrder(curMerchantId, curUserId, userToken, curImei, current, pagesize, scene);
    }
}
