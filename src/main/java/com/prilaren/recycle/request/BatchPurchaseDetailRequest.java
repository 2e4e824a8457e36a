/*
 * Fetches details for several purchase orders at once by passing a single order-number String to
 * BaseService.batchPurchaseOrder, after the inherited session values.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//批量获取采购详情
public class BatchPurchaseDetailRequest extends RequestBaseApi {

    private String ordernoList;

    public BatchPurchaseDetailRequest(String ordernoList, HttpOnNextListener listener, Context context) {
        // No flags are set here, so the base class's defaults decide progress and caching.
        super(listener, context);
        this.ordernoList = ordernoList;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class).batchPurchaseOrder(curMerchantId, curUserId, userToken, curImei, ordernoList);
    }

}
