/*
 * Sends a new phone number to BaseService.modifyPhone after the four inherited session values.
 * Unlike GetCodeRequest and ModifyPasswordRequest, which also take a phone, this call carries the
 * session identity. Progress is shown and caching is off.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class ModifyPhoneRequest extends RequestBaseApi {
    private String phone;

    public ModifyPhoneRequest(String phone, HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        setShowProgress(true);
        setCache(false);
        this.phone = phone;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class).modifyPhone(curMerchantId,curUserId,userToken,curImei,phone);
    }
}
