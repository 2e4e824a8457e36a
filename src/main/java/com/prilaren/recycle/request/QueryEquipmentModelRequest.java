/*
 * Fetches equipment models for one type string through BaseService.queryEquipmentModel, sent after
 * the four inherited session values. Unlike QueryEquipmentListRequest it has no paging, and it
 * turns caching off as well as progress on.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class QueryEquipmentModelRequest extends RequestBaseApi {
    private String type;

    public QueryEquipmentModelRequest(String type, HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        setShowProgress(true);
        setCache(false);
        this.type = type;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class).queryEquipmentModel(curMerchantId,curUserId,userToken,curImei,type);
    }
}
