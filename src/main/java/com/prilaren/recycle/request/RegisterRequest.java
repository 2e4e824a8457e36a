/*
 * Builds the sign-up call. Unlike the other requests in this package except the duration report,
 * it sends no inherited session fields, only the constructor values plus a fixed "1".
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//注册
public class RegisterRequest extends RequestBaseApi {

    private String phone;
    private String password;
    private String code;
    private String name;

    public RegisterRequest(String phone, String password,String code,String name, HttpOnNextListener listener, Context context) {
        super(listener, context);
        setShowProgress(true);
        setCache(false);
        this.phone=phone;
        this.password=password;
        this.code=code;
        this.name=name;

    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService obj=retrofit.create(BaseService.class);
        // Arguments go in the order phone, code, password, not the constructor's order of phone,
        // password, code, so keep this aligned if either signature changes.
        return obj.register(phone,code,password,"1",name);
    }
}
