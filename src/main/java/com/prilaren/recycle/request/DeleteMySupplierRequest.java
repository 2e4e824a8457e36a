/*
 * Removes one supplier by its String id through BaseService.deleteMySupplier. The constructor
 * stores the id, and only getObservable reads it, placing it after the four session fields. The
 * inherited progress and cache flags are left untouched.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class DeleteMySupplierRequest extends RequestBaseApi {

    private String id;

    public DeleteMySupplierRequest(String id, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.id = id;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.deleteMySupplier(curMerchantId, curUserId, userToken, curImei, id);
    }
}
