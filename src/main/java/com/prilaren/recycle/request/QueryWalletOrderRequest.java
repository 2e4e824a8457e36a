/*
 * Lists wallet orders by status and time, one page at a time. The constructor stores the values,
 * and getObservable forwards status, time, current and pagesize after the session fields to
 * BaseService.queryWalletOrder.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * 查询钱包订单列表
 */

public class QueryWalletOrderRequest extends RequestBaseApi {

    /**
     * Time is a string passed through unchanged, and its format is not checked here.
     */
    private String status,time;
    private int current,pagesize;

    public QueryWalletOrderRequest(String status, String time, int current, int pagesize, HttpOnNextListener listener, Context context) {
        super(listener,context);
        this.status = status;
        this.time = time;
        this.current = current;
        this.pagesize = pagesize;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.queryWalletOrder(curMerchantId, curUserId, userToken, curImei, status, time,current, pagesize);
    }
}
