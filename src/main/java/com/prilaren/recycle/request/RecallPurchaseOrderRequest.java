/*
 * Builds the call that recalls a purchase order. The constructor stores the order number and
 * reason, and getObservable sends them after the session fields inherited from RequestBaseApi.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//撤销进货单
public class RecallPurchaseOrderRequest extends RequestBaseApi {

    private String orderno;
    private String reasons;

    public RecallPurchaseOrderRequest(String orderno,String reasons,HttpOnNextListener listener, Context context) {
        // No setters are called here, so progress and caching keep whatever defaults
        // RequestBaseApi gives them.
        super(listener, context);
        this.orderno=orderno;
        this.reasons=reasons;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService obj=retrofit.create(BaseService.class);
        return obj.recallPurchaseOrder(curMerchantId,curUserId,userToken,curImei,orderno,reasons);
    }
}
