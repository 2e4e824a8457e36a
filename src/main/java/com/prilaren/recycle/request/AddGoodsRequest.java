/*
 * Sends a new goods entry of the given type and name through BaseService.addGoods, with the
 * inherited session values in front.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//新增货物
public class AddGoodsRequest extends RequestBaseApi {

    private String type;
    private String name;

    public AddGoodsRequest(String type, String name, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.type = type;
        this.name = name;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // curMerchantId goes in twice: once among the four leading session values and once more
        // just before type. This class stores no separate merchant field.
        return retrofit.create(BaseService.class)
                .addGoods(curMerchantId, curUserId, userToken, curImei, curMerchantId, type, name);
    }

}
