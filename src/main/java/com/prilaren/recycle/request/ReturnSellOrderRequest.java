/*
 * Builds the call that returns a sell order. It has the same shape as the purchase-order return
 * and differs only in calling returnSellOrder.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//退单
public class ReturnSellOrderRequest extends RequestBaseApi {

    private String orderno;
    private String reasons;

    public ReturnSellOrderRequest(String orderno,String reasons,HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.orderno=orderno;
        this.reasons=reasons;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService obj=retrofit.create(BaseService.class);
        // The session fields go first, then orderno and reasons; keep this order aligned with
        // returnSellOrder's parameters.
        return obj.returnSellOrder(curMerchantId,curUserId,userToken,curImei,orderno,reasons);
    }
}
