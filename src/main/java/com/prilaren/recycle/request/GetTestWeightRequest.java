/*
 * Calls BaseService.getTestWeight for one device. The caller's imei follows the inherited session
 * values, so the device queried can differ from the inherited current IMEI. Progress is switched
 * on, and caching stays at the base default.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class GetTestWeightRequest extends RequestBaseApi {
    private String imei;

    public GetTestWeightRequest(String imei, HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        setShowProgress(true);
        this.imei = imei;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class).getTestWeight(curMerchantId,curUserId,userToken,curImei,imei);
    }
}
