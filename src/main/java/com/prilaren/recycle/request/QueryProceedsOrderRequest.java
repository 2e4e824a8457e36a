/*
 * Pages through proceeds orders filtered by status. getObservable forwards status, current and
 * pagesize after the session fields to BaseService.proceedsOrder.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class QueryProceedsOrderRequest extends RequestBaseApi {

    private String status;
    private int current, pagesize;

    /**
     * Arguments are kept exactly as given; status is not checked, and the page values may be any
     * int.
     */
    public QueryProceedsOrderRequest(String status, int current, int pagesize, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.status = status;
        this.current = current;
        this.pagesize = pagesize;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.proceedsOrder(curMerchantId, curUserId, userToken, curImei, status, current, pagesize);
    }
}
