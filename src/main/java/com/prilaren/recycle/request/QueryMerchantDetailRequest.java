/*
 * Fetches one merchant's detail. The constructor keeps the target id, and getObservable passes it
 * after the four inherited session values to BaseService.getSupplierDetail.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class QueryMerchantDetailRequest extends RequestBaseApi {
    /**
     * Id of the merchant being looked up, separate from the inherited curMerchantId that is sent
     * alongside it.
     */
    private String merchantId;

    public QueryMerchantDetailRequest(String merchantId, HttpOnNextListener listener, Context context) {
        super(listener,context);
        this.merchantId = merchantId;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.getSupplierDetail(curMerchantId,curUserId,userToken,curImei,merchantId);
    }
}
