/*
 * Deletes one piece of equipment by its numeric id through BaseService.delEquipment. The id is an
 * int here, unlike the String ids of the other delete requests. The progress and cache flags stay
 * at the RequestBaseApi defaults.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class DeleteEquipmentRequest extends RequestBaseApi {
    private int id;

    public DeleteEquipmentRequest(int id, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.id = id;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.delEquipment(curMerchantId, curUserId, userToken, curImei, id);
    }
}
