/*
 * Sends an order value and an equipment value to BaseService.printOrder after the four inherited
 * session values. Both are opaque strings to this class and are passed through unchanged. Progress
 * is shown and caching is off.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class PrintOrderRequest extends RequestBaseApi {
    private String order;
    private String equipment;

    public PrintOrderRequest(String order,String equipment, HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        setShowProgress(true);
        setCache(false);
        this.order = order;
        this.equipment = equipment;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // The order comes before the equipment in the call, the same order the constructor takes
        // them.
        return retrofit.create(BaseService.class).printOrder(curMerchantId,curUserId,userToken,curImei,order,equipment);
    }
}
