/*
 * Asks the server for a code for a phone number via BaseService.getCode. Unlike the other requests
 * here, it sends none of the inherited session fields. It sends only the phone and a fixed second
 * argument "4", which every call from this class shares.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class GetAuthCodeRequest extends RequestBaseApi {

    private String phone;

    public GetAuthCodeRequest(String phone, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.setShowProgress(true);
        this.setCache(false);
        this.phone = phone;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.getCode(phone, "4");
    }
}
