/*
 * Requests the personal certification status. It needs no input beyond the listener and context,
 * since getObservable sends only the four session fields inherited from RequestBaseApi to
 * BaseService.queryPersonAuth.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * 货主认证-查询个人认证状态
 */
public class QueryPersonAuthRequest extends RequestBaseApi {

    public QueryPersonAuthRequest(HttpOnNextListener listener, Context context) {
        super(listener,context);
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.queryPersonAuth(curMerchantId, curUserId, userToken, curImei);
    }
}
