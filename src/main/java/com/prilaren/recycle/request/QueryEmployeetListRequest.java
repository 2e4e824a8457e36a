/*
 * Fetches one page of employees through BaseService.getEmployeeList, passing current and size
 * unchanged after the inherited session values. Whether pages start at 0 or 1 is left to the
 * caller and server. Progress is shown.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class QueryEmployeetListRequest extends RequestBaseApi {
    private int current;
    private int size;

    public QueryEmployeetListRequest(int current,int size, HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        setShowProgress(true);
        this.current = current;
        this.size = size;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class).getEmployeeList(curMerchantId,curUserId,userToken,curImei,current,size);
    }
}
