/*
 * Builds the call that updates a device's status, naming the device by number and sending both
 * values after the inherited session fields.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//更新设备状态
public class UpdateEquipmentRequest extends RequestBaseApi {

    private String number;
    private String status;

    public UpdateEquipmentRequest(String number,String status ,HttpOnNextListener listener, Context context) {
        super(listener, context);
        setCache(false);
        this.number=number;
        this.status=status;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService obj=retrofit.create(BaseService.class);
        // Number and status reach updateEquipment unchanged; any check of the status value is left
        // to the callee.
        return obj.updateEquipment(curMerchantId,curUserId,userToken,curImei,number,status);
    }
}
