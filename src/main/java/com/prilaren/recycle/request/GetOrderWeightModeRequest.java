/*
 * Calls BaseService.getOrderWeightModel with no arguments of its own, sending only the four
 * inherited session values. The constructor sets no progress or cache flags, so both keep the base
 * defaults.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class GetOrderWeightModeRequest extends RequestBaseApi {
    public GetOrderWeightModeRequest(HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class).getOrderWeightModel(curMerchantId,curUserId,userToken,curImei);
    }
}
