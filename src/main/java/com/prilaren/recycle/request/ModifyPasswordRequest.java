/*
 * Sends a password change to BaseService.modifyPassword using a phone, a code, the new password
 * and a scene string. It uses none of the inherited session values, so the call depends only on
 * what the caller supplies. Progress is shown and caching is off.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class ModifyPasswordRequest extends RequestBaseApi {

    private String phone;
    private String code;
    private String password;
    private String scene;

    public ModifyPasswordRequest(String phone,String code,String password,String scene, HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        setShowProgress(true);
        setCache(false);
        this.phone = phone;
        this.code = code;
        this.password = password;
        this.scene = scene;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // The order phone, code, password, scene must match the modifyPassword signature.
        return retrofit.create(BaseService.class).modifyPassword(phone,code,password,scene);
    }
}
