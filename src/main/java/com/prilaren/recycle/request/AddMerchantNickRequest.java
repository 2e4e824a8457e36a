/*
 * Submits a nickname for a merchant through BaseService.addMerchantNick, storing only the target
 * merchant ID and the name.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//新增商户昵称
public class AddMerchantNickRequest extends RequestBaseApi {

    /**
     * The merchant being named is kept apart from the inherited curMerchantId, and both are sent
     * in the call.
     */
    private String merchantId;
    private String name;

    public AddMerchantNickRequest(String merchantId, String name, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.merchantId = merchantId;
        this.name = name;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class)
                .addMerchantNick(curMerchantId, curUserId, userToken, curImei, merchantId, name);
    }

}
