/*
 * Sends an invoice order number to BaseService.completeInvoice after the inherited session values,
 * with the base class's default progress and cache flags.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//完成发票
public class CompleteInvoiceRequest extends RequestBaseApi {

    private String orderno;

    public CompleteInvoiceRequest(String orderno, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.orderno = orderno;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class).completeInvoice(curMerchantId, curUserId, userToken, curImei, orderno);
    }

}
