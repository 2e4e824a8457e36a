/*
 * Deletes a purchase order by its order number through BaseService.deletePurchaseOrder. Like the
 * pending-order delete, it keys on orderno rather than an id. The number is passed unchanged after
 * curMerchantId, curUserId, userToken and curImei.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class DeletePurchaseOrderRequest extends RequestBaseApi {
    private String orderno;

    public DeletePurchaseOrderRequest(String orderno, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.orderno = orderno;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.deletePurchaseOrder(curMerchantId, curUserId, userToken, curImei, orderno);
    }
}
