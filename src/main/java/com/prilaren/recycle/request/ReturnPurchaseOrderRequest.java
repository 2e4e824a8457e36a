/*
 * Builds the call that returns a purchase order, sending the order number and reason after the
 * inherited session fields.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//退单
public class ReturnPurchaseOrderRequest extends RequestBaseApi {

    private String orderno;
    private String reasons;

    public ReturnPurchaseOrderRequest(String orderno,String reasons,HttpOnNextListener listener, Context context) {
        // No setters are called, so progress and caching follow the RequestBaseApi defaults.
        super(listener, context);
        this.orderno=orderno;
        this.reasons=reasons;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService obj=retrofit.create(BaseService.class);
        return obj.returnPurchaseOrder(curMerchantId,curUserId,userToken,curImei,orderno,reasons);
    }
}
