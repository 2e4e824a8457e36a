/*
 * Calls BaseService.getTestImage with a target device imei, a channalList string and a key and
 * secret pair from the caller, placed after the four inherited session values. The constructor
 * only stores these and switches progress on, leaving caching at the base default.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class GetTestImageRequest extends RequestBaseApi {
    private String imei;
    private String channalList;
    private String key;
    private String secret;

    public GetTestImageRequest(String imei, String channalList, String key, String secret, HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        setShowProgress(true);
        this.imei = imei;
        this.channalList = channalList;
        this.key = key;
        this.secret = secret;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // The caller's imei is sent next to the inherited curImei, so the device tested can differ
        // from the current one.
        return retrofit.create(BaseService.class).getTestImage(curMerchantId,curUserId,userToken,curImei,imei,channalList,key,secret);
    }
}
