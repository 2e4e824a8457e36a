/*
 * Submits a phone and password to BaseService.login together with only the inherited current IMEI.
 * Merchant id, user id and token are not sent by this request. Progress is shown and caching is
 * turned off.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class LoginRequest extends RequestBaseApi {
    private String phone;
    private String password;

    public LoginRequest(String phone,String password, HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        setShowProgress(true);
        setCache(false);
        this.password = password;
        this.phone = phone;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // The argument order phone, password, curImei must match the login signature.
        return retrofit.create(BaseService.class).login(phone,password,curImei);
    }
}
