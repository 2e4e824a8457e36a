/*
 * Fetches the goods list through BaseService.queryGoodsList with no input from the caller. The
 * inherited curMerchantId is sent in the session slot and again as the last argument. No progress
 * or cache flags are set.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class QueryGoodsListRequest extends RequestBaseApi {
    public QueryGoodsListRequest(HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class).queryGoodsList(curMerchantId,curUserId,userToken,curImei,curMerchantId);
    }
}
