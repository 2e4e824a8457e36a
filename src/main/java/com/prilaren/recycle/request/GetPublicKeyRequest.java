/*
 * Fetches a public key through BaseService.getPublicKey, sending only the inherited current IMEI
 * and no merchant, user or token values. Progress and cache settings stay at the base defaults.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class GetPublicKeyRequest extends RequestBaseApi {
    public GetPublicKeyRequest(HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class).getPublicKey(curImei);
    }
}
