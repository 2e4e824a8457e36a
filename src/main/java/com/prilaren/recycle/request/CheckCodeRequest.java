/*
 * Checks a verification code for a phone and scene through BaseService.checkCode, with the
 * progress flag on and the cache flag off.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//校验验证码
public class CheckCodeRequest extends RequestBaseApi {

    private String phone;
    private String code;
    private String scene;

    public CheckCodeRequest(String phone, String code, String scene, HttpOnNextListener listener, Context context) {
        super(listener, context);
        setShowProgress(true);
        setCache(false);
        this.phone = phone;
        this.code = code;
        this.scene = scene;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // Only phone, code and scene are passed. None of the inherited merchant, user, token or
        // IMEI values go into this call.
        return retrofit.create(BaseService.class).checkCode(phone, code, scene);
    }

}
