/*
 * Carries the fourteen values of a new device record from the constructor to
 * BaseService.addEquipment. They are sent after the inherited merchant, user, token and IMEI
 * values. The constructor only stores them and sets the progress flag, and getObservable builds
 * the service proxy from the given Retrofit instance and makes the call.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//新增设备
public class AddEquipmentRequest extends RequestBaseApi {

    private String name;
    private String model;
    private String factory;
    private String number;
    private String remark;
    private String extra;
    private String type;
    /**
     * channelList and channelIdList are each a single String. They are passed through unchanged,
     * so any list format inside them comes from the caller.
     */
    private String channelList;
    private String channelIdList;
    private String key;
    private String config;
    private String count;
    private String secret;
    private String nightModeList;

    public AddEquipmentRequest(String name, String model, String factory, String number, String remark, String extra, String type,
                               String channelList, String channelIdList, String key, String config, String count, String secret, String nightModeList,
                               HttpOnNextListener listener, Context context) {
        super(listener, context);
        setShowProgress(true);
        this.name = name;
        this.model = model;
        this.factory = factory;
        this.number = number;
        this.remark = remark;
        this.extra = extra;
        this.type = type;
        this.channelList = channelList;
        this.channelIdList = channelIdList;
        this.key = key;
        this.config = config;
        this.count = count;
        this.secret = secret;
        this.nightModeList = nightModeList;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // The arguments follow the constructor's order exactly and bind by position to
        // addEquipment. A change to that signature needs the same change here.
        return retrofit.create(BaseService.class)
                .addEquipment(curMerchantId, curUserId, userToken, curImei, name, model, factory, number, remark, extra, type,
                        channelList, channelIdList, key, config, count, secret, nightModeList);
    }

}
