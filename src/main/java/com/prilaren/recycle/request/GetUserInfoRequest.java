/*
 * Fetches user info through BaseService.getUserInfo using only the four inherited session values.
 * It turns caching off and is the only request in these files that explicitly sets progress
 * display off.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class GetUserInfoRequest extends RequestBaseApi {
    public GetUserInfoRequest(HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        setCache(false);
        setShowProgress(false);
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class).getUserInfo(curMerchantId,curUserId,userToken,curImei);
    }
}
