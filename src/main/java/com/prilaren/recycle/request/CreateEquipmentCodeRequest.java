/*
 * Requests a new equipment code from the server, sending only the four inherited session fields
 * and no data of its own. The constructor turns the inherited progress flag on and the cache flag
 * off before any call is built.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class CreateEquipmentCodeRequest extends RequestBaseApi {
    public CreateEquipmentCodeRequest(HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.setShowProgress(true);
        this.setCache(false);
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.createEquipmentCode(curMerchantId, curUserId, userToken, curImei);
    }
}
