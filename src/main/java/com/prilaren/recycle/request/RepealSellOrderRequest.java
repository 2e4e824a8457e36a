/*
 * Builds the call that repeals a sell order, sending the order number and reason after the
 * inherited session fields.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//撤单
public class RepealSellOrderRequest extends RequestBaseApi {

    private String orderno;
    private String reasons;

    public RepealSellOrderRequest(String orderno,String reason,HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.orderno=orderno;
        // The parameter is named reason but is stored in the reasons field that getObservable
        // sends.
        this.reasons=reason;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService obj=retrofit.create(BaseService.class);
        return obj.repealSellOrder(curMerchantId,curUserId,userToken,curImei,orderno,reasons);
    }
}
