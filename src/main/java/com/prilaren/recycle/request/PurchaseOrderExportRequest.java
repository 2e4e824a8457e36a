/*
 * Requests a purchase-order export from BaseService.purchaseOrderExport. The filter is a status, a
 * search value, start and end bounds, and two JSON-encoded strings for generate types and order
 * statuses. The constructor stores these as given, with no parsing or validation, and turns
 * progress on while leaving caching at the base default.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class PurchaseOrderExportRequest extends RequestBaseApi {
    private String status;
    private String value;
    private String start;
    private String end;
    private String generateTypeJson;
    private String orderStatusJson;

    public PurchaseOrderExportRequest(String status,String value,String start,String end, String generateTypeJson, String orderStatusJson,HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        setShowProgress(true);
        this.start = start;
        this.end = end;
        this.status = status;
        this.value = value;
        this.generateTypeJson = generateTypeJson;
        this.orderStatusJson = orderStatusJson;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // After status, value, start and end, orderStatusJson comes before generateTypeJson in the
        // call.
        return retrofit.create(BaseService.class).purchaseOrderExport(curMerchantId,curUserId,userToken,curImei,status,
                value,start,end,orderStatusJson,generateTypeJson);
    }
}
