/*
 * Lists equipment one page at a time through BaseService.queryEquipmentList, filtered by a type
 * string. The constructor stores page number, page size and type, and getObservable sends them in
 * that order after the four inherited session values. Progress is shown, and caching stays at the
 * base default.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class QueryEquipmentListRequest extends RequestBaseApi {
    private int current;
    private int size;
    private String type;

    public QueryEquipmentListRequest(int current,int size,String type, HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        setShowProgress(true);
        this.current = current;
        this.size = size;
        this.type = type;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class).queryEquipmentList(curMerchantId,curUserId,userToken,curImei,current,size,type);
    }
}
