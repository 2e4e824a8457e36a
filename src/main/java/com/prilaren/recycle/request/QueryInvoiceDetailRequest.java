/*
 * Fetches one invoice's detail by order number through BaseService.getInvoiceDetail. The orderno
 * string follows the four inherited session values and is not checked here. No progress or cache
 * flags are set, so both keep the base defaults.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class QueryInvoiceDetailRequest extends RequestBaseApi {
    private String orderno;

    public QueryInvoiceDetailRequest(String orderno, HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        this.orderno = orderno;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class).getInvoiceDetail(curMerchantId,curUserId,userToken,curImei,orderno);
    }
}
