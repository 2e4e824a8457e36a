/*
 * Queries business authentication data through BaseService.queryBussinessAuth using only the four
 * inherited session values. The request has no fields of its own and sets no progress or cache
 * flags.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class QueryBusinessAuthRequest extends RequestBaseApi {
    public QueryBusinessAuthRequest(HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class).queryBussinessAuth(curMerchantId,curUserId,userToken,curImei);
    }
}
