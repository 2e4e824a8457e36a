/*
 * Lists purchase orders by status, search text, date range and two JSON-encoded filters, one page
 * at a time. The constructor just stores the values, and getObservable forwards them after the
 * session fields to BaseService.queryPurchaseOrder.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * 查询采购单列表
 */

public class QueryPurchaseOrderRequest  extends RequestBaseApi {

    /**
     * Dates and both filter fields are strings passed through as given; nothing here parses or
     * validates them.
     */
    private String status,value,startDate,endDate,generateTypeJson,orderStatusJson;
    private int current,pagesize;

    public QueryPurchaseOrderRequest(String status, int current, int pagesize,String value,
                                     String startDate, String endDate, String generateTypeJson, String orderStatusJson, HttpOnNextListener listener, Context context) {
        super(listener,context);
        this.status = status;
        this.current = current;
        this.pagesize = pagesize;
        this.value = value;
        this.startDate = startDate;
        this.endDate = endDate;
        this.generateTypeJson = generateTypeJson;
        this.orderStatusJson = orderStatusJson;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        // orderStatusJson goes before generateTypeJson, the reverse of the constructor order, so
        // edits here must follow the service signature, not the constructor.
        return service.queryPurchaseOrder(curMerchantId, curUserId, userToken, curImei, status, current,pagesize, value,startDate,endDate,orderStatusJson,generateTypeJson);
    }
}
