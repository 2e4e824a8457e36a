/*
 * Builds the call that unbinds a device, sending the target imei after the inherited session
 * fields.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//解绑设备
public class UnBindEquipmentRequest extends RequestBaseApi {

    private String imei;

    public UnBindEquipmentRequest(String imei,HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.imei=imei;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService obj=retrofit.create(BaseService.class);
        // curImei comes from the inherited session fields and imei from the constructor; they are
        // separate arguments and may differ.
        return obj.unBindEquipment(curMerchantId,curUserId,userToken,curImei,imei);
    }
}
