/*
 * Sends a deposit amount to BaseService.depositOrder. The money value stays a String exactly as
 * the caller formatted it, with no parsing or range check here. The constructor turns progress on
 * and the cache flag off before storing it.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class DepositOrderRequest extends RequestBaseApi{
    private String money;

    public DepositOrderRequest(String money, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.setShowProgress(true);
        this.setCache(false);
        this.money = money;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.depositOrder(curMerchantId, curUserId, userToken, curImei, money);
    }
}
