/*
 * Adds a named bookkeeping counterpart of the given type through BaseService.addTallyName. It only
 * stores type and name, passes them after the inherited session values, and leaves the base
 * class's flags at their defaults.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//添加客户
public class AddTallyNameRequest extends RequestBaseApi {

    private String type;
    private String name;

    public AddTallyNameRequest(String type, String name, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.type = type;
        this.name = name;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class)
                .addTallyName(curMerchantId, curUserId, userToken, curImei, type, name);
    }

}
