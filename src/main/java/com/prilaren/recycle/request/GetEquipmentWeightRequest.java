/*
 * Requests an equipment weight reading through BaseService.getEquipmentWeight. The constructor
 * captures six caller strings and switches progress on. getObservable puts the four inherited
 * session values (merchant id, user id, token, current IMEI) first and the caller's own imei
 * separately, so two IMEI values travel in one call.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class GetEquipmentWeightRequest extends RequestBaseApi {
    private String imei;
    private String requestNo;
    private String networkType;
    private String networkSignal;
    private String type;
    private String capturePicture;

    public GetEquipmentWeightRequest(String imei, String requestNo, String networkType, String networkSignal,String type,String capturePicture,HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        setShowProgress(true);
        this.imei = imei;
        this.requestNo = requestNo;
        this.networkType = networkType;
        this.networkSignal = networkSignal;
        this.type = type;
        this.capturePicture = capturePicture;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // The argument order must match the getEquipmentWeight signature: session values first,
        // then imei, requestNo, networkType, networkSignal, type and capturePicture.
        return retrofit.create(BaseService.class).getEquipmentWeight(curMerchantId,curUserId,userToken,curImei,imei,requestNo,networkType,networkSignal,type,capturePicture);
    }
}
