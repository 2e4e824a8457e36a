/*
 * Binds to a merchant by sending the given ID to BaseService.bindMerchant after the inherited
 * session values, with the base class's default flags.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//绑定商户
public class BindMerchantRequest extends RequestBaseApi {

    private String id;

    public BindMerchantRequest(String id, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.id = id;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class)
                .bindMerchant(curMerchantId, curUserId, userToken, curImei, id);
    }

}
