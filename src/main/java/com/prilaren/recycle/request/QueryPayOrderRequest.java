/*
 * Lists expense orders by status for invoice entry, one page at a time. getObservable forwards
 * status, current and pagesize after the session fields to BaseService.queryPayOrder.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 *录入发票——查询费用单
 */

public class QueryPayOrderRequest extends RequestBaseApi{
    private String status;
    /**
     * Page index and page size, passed through unchanged; no range check is done here.
     */
    private int current,pagesize;
    public QueryPayOrderRequest(String status,int current,int pagesize,HttpOnNextListener listener, Context context) {
        super(listener,context);
        this.status = status;
        this.current = current;
        this.pagesize = pagesize;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.queryPayOrder(curMerchantId,curUserId,userToken,curImei,status,current,pagesize);
    }
}
