/*
 * Saves edited settings for one piece of equipment via BaseService.editEquipment. The constructor
 * stores fifteen values, the id as an int and the rest as Strings. It turns on the progress flag
 * without touching the cache flag. getObservable forwards all values in the constructor's own
 * order after the four session fields.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class EditEquipmentRequest extends RequestBaseApi {
    private String name;
    private String model;
    private String factory;
    private int id;
    private String remark;
    private String extra;
    private String type;
    /**
     * Both channel lists arrive as single Strings and are forwarded unchanged, so any joining or
     * encoding of list items has already happened before this class gets them.
     */
    private String channelList;
    private String channelIdList;
    private String config;
    private String count;
    private String secret;
    private String key;
    private String equipNo;
    private String nightModeList;


    public EditEquipmentRequest(String name, String model, String factory, int id, String remark, String extra, String type, String channelList, String channelIdList, String config, String count, String secret, String key, String equipNo, String nightModeList, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.setShowProgress(true);
        this.name = name;
        this.model = model;
        this.factory = factory;
        this.id = id;
        this.remark = remark;
        this.extra = extra;
        this.type = type;
        this.channelList = channelList;
        this.channelIdList = channelIdList;
        this.config = config;
        this.count = count;
        this.secret = secret;
        this.key = key;
        this.equipNo = equipNo;
        this.nightModeList = nightModeList;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service =retrofit.create(BaseService.class);
        // Here the call order matches the constructor's parameter order one to one. A new value
        // should be added at the same position in the constructor, in this call and in
        // BaseService.editEquipment.
        return service.editEquipment(curMerchantId,curUserId,userToken,curImei,name,model,factory,id,remark,extra,type,channelList,channelIdList,config,count,secret,key,equipNo,nightModeList);
    }
}
