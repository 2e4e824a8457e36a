/*
 * Deletes a pending order identified by its order number rather than by a record id. It calls
 * BaseService.deletePendingOrder with the four session fields first and orderno last. No flags are
 * changed, so the RequestBaseApi defaults apply.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class DeletePendingOrderRequest extends RequestBaseApi {
    private String orderno;

    public DeletePendingOrderRequest(String orderno, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.orderno = orderno;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.deletePendingOrder(curMerchantId, curUserId, userToken, curImei, orderno);
    }
}
