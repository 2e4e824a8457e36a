/*
 * Wraps one BaseService.getCode call as a RequestBaseApi subclass. The constructor stores the
 * phone and scene strings, and getObservable sends only those two, with none of the inherited
 * merchant, user, token or IMEI values.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class GetCodeRequest extends RequestBaseApi {
    private String phone;
    private String scene;

    public GetCodeRequest(String phone, String scene, HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        setShowProgress(true);
        setCache(false);
        this.phone = phone;
        this.scene = scene;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // retrofit.create builds a BaseService implementation on every call, and phone goes before
        // scene.
        return retrofit.create(BaseService.class).getCode(phone,scene);
    }
}
