/*
 * Builds the recharge call. The constructor stores card, user, amount and fileid, and
 * getObservable sends them after the inherited session fields.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//充值
public class RechargeOrderRequest extends RequestBaseApi {

    private String card;
    private String user;
    private String amount;
    private String fileid;

    public RechargeOrderRequest(String card,String user,String amount,String fileid,HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.card=card;
        this.user=user;
        // The amount stays a String and is passed through as given, with no parsing or check in
        // this class.
        this.amount=amount;
        this.fileid=fileid;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService obj=retrofit.create(BaseService.class);
        return obj.rechargeOrder(curMerchantId,curUserId,userToken,curImei,card,user,amount,fileid);
    }

}
