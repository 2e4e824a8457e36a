/*
 * Lists sell orders filtered by order status, pay status, search text, dates and a JSON status
 * filter, one page at a time. The constructor stores everything, and getObservable forwards it
 * after the session fields to BaseService.querySellOrder.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class QuerySellOrderRequest extends RequestBaseApi {


    private String status, payStatus,value,startDate,endDate,orderStatusJson;
    private int current, pagesize;

    /**
     * The constructor puts value before current and pagesize, while the call sends current and
     * pagesize before value, so each list must be kept in its own order.
     */
    public QuerySellOrderRequest(String status, String payStatus, String value,int current, int pagesize, String startDate, String endDate,String orderStatusJson,HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.status = status;
        this.current = current;
        this.payStatus = payStatus;
        this.pagesize = pagesize;
        this.value = value;
        this.startDate = startDate;
        this.endDate = endDate;
        this.orderStatusJson = orderStatusJson;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.querySellOrder(curMerchantId, curUserId, userToken, curImei, status, payStatus,current,pagesize, value,startDate,endDate,orderStatusJson);
    }
}
