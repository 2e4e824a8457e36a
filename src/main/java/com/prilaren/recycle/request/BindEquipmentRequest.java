/*
 * Sends a scale binding to BaseService.bindEquipment, after the inherited session values, with the
 * progress flag on. It carries the scale IMEI, weight, attachment, demand and order identifiers,
 * request number, network type and signal strength.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//绑定设备
public class BindEquipmentRequest extends RequestBaseApi {

    /**
     * This is the scale's own IMEI, sent separately from the inherited curImei.
     */
    private String imei;//磅秤IMEI号
    private String weight;//磅秤重量
    private String fileId;//附件ID
    private String demandId;//出库订单ID
    private String type;//出库类型
    private String requestNo;
    private String networkType;//网络类型
    private String networkSignal;//信号强度
    private String orderNo;//采购订单号

    public BindEquipmentRequest(String imei, String type, String fileId, String weight, String demandId,
                                String requestNo, String networkType, String networkSignal, String orderNo,
                                HttpOnNextListener listener, Context context) {
        super(listener, context);
        setShowProgress(true);
        this.imei = imei;
        this.type = type;
        this.fileId = fileId;
        this.weight = weight;
        this.demandId = demandId;
        this.requestNo = requestNo;
        this.networkType = networkType;
        this.networkSignal = networkSignal;
        this.orderNo = orderNo;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // type and weight swap places compared with the constructor: weight follows imei, and type
        // follows demandId. This order, not the constructor's, is what binds to bindEquipment's
        // parameters.
        return retrofit.create(BaseService.class)
                .bindEquipment(curMerchantId, curUserId, userToken, curImei, imei, weight, fileId,
                        demandId, type, requestNo, networkType, networkSignal, orderNo);
    }


}
