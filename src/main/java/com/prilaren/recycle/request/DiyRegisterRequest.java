/*
 * Registers a user by name and phone through one of two BaseService.diyRegisterUser overloads,
 * with or without a verification code. The constructor turns progress on and caching off and
 * stores the four inputs.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class DiyRegisterRequest extends RequestBaseApi {
    private String phone;
    private boolean isSkip;
    private String code;
    private String name;

    public DiyRegisterRequest(String phone, boolean isSkip, String code, String name, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.setShowProgress(true);
        this.setCache(false);
        this.phone = phone;
        this.isSkip = isSkip;
        this.code = code;
        this.name = name;
    }


    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        // isSkip picks the overload. True sends name and phone only and ignores code even when it
        // is set. False also sends code as the last argument. For example, isSkip true with code
        // "1234" sends no code at all.
        if (isSkip) {
            return service.diyRegisterUser(curMerchantId, curUserId, userToken, curImei, name, phone);
        } else {
            return service.diyRegisterUser(curMerchantId, curUserId, userToken, curImei, name, phone, code);
        }
    }
}
