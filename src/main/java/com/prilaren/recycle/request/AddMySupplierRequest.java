/*
 * Single-supplier counterpart of the batch request. It stores one supplier ID and an int type and
 * sends them, after the inherited session values, to BaseService.addMySupplier.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//供应商加入用户供应商列表
public class AddMySupplierRequest extends RequestBaseApi {

    private String id;
    private int type;

    /**
     * No progress or cache flag is set, so the base class's defaults apply.
     */
    public AddMySupplierRequest(String id, int type, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.id = id;
        this.type = type;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class)
                .addMySupplier(curMerchantId, curUserId, userToken, curImei, id, type);
    }

}
