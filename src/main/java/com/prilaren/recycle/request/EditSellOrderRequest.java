/*
 * Sends an order number to BaseService.editSellOrder, after the four inherited session fields.
 * Only orderno is stored, and no other order fields are carried. The progress and cache flags stay
 * at the RequestBaseApi defaults.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class EditSellOrderRequest extends RequestBaseApi {
    private String orderno;

    public EditSellOrderRequest(String orderno, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.orderno = orderno;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.editSellOrder(curMerchantId, curUserId, userToken, curImei, orderno);
    }
}
