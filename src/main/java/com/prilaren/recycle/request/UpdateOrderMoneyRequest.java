/*
 * Builds the call that saves an order amount configuration, sent as a single string after the
 * inherited session fields.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//修改订单金额配置
public class UpdateOrderMoneyRequest extends RequestBaseApi {

    private String config;

    public UpdateOrderMoneyRequest(String config,HttpOnNextListener listener, Context context) {
        super(listener, context);
        setCache(false);
        // The config string is passed through whole; any structure inside it is built by the
        // caller and not parsed here.
        this.config=config;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService obj=retrofit.create(BaseService.class);
        return obj.updateOrderMoney(curMerchantId,curUserId,userToken,curImei,config);
    }
}
