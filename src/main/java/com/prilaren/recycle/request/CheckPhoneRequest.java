/*
 * Asks BaseService.checkPhone whether a phone number is in use, sending it after the inherited
 * session values.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//验证手机是否被使用
public class CheckPhoneRequest extends RequestBaseApi {

    private String phone;

    public CheckPhoneRequest(String phone, HttpOnNextListener listener, Context context) {
        super(listener, context);
        // Both the progress flag and the cache flag are set to false explicitly, instead of being
        // left at the base class's defaults.
        setShowProgress(false);
        setCache(false);
        this.phone = phone;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class).checkPhone(curMerchantId, curUserId, userToken, curImei, phone);
    }

}
