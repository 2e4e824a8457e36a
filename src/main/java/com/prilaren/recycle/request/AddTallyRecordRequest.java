/*
 * Records one bookkeeping entry. The constructor stores eight values without touching the progress
 * or cache flags. getObservable forwards them to BaseService.addTallyRecords after the inherited
 * session values.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//新增记账
public class AddTallyRecordRequest extends RequestBaseApi {

    private String type;//记账类型
    private String name;//对象名称
    private String amount;//记账金额
    private String user;//操作人
    private String remark;//记账备注
    private String time;//记账时间
    private String fileid;//单据存根
    /**
     * typeName has no inline note and is sent last in the call.
     */
    private String typeName;

    public AddTallyRecordRequest(String type, String name, String amount, String user, String remark,
            String time, String fileid, String typeName, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.type = type;
        this.name = name;
        this.amount = amount;
        this.user = user;
        this.remark = remark;
        this.time = time;
        this.fileid = fileid;
        this.typeName = typeName;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // Here fileid comes before remark and time, unlike the constructor's order. Arguments bind
        // by position, so this order has to match the addTallyRecords declaration.
        return retrofit.create(BaseService.class)
                .addTallyRecords(curMerchantId, curUserId, userToken, curImei, type, name, amount, user, fileid,
                        remark, time, typeName);
    }

}
