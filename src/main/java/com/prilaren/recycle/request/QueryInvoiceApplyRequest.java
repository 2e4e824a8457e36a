/*
 * Fetches invoice applications one page at a time through BaseService.queryApplyInvoice, filtered
 * by a date range and an amount range. All four bounds are kept as strings exactly as the caller
 * gives them. Progress is shown, and caching stays at the base default.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class QueryInvoiceApplyRequest extends RequestBaseApi {
    private int current;
    private int size;
    private String startDate;
    private String endDate;
    private String startAmount;
    private String endAmount;

    public QueryInvoiceApplyRequest(int current,int size,String startDate,String endDate,String startAmount,String endAmount,HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        setShowProgress(true);
        this.current = current;
        this.size = size;
        this.startAmount = startAmount;
        this.startDate = startDate;
        this.endDate = endDate;
        this.endAmount = endAmount;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // The bounds go dates first, then amounts, each start before its end. No bound is checked
        // here, so an end before its start reaches the service unchanged.
        return retrofit.create(BaseService.class).queryApplyInvoice(curMerchantId,curUserId,userToken,curImei,current,size,startDate,endDate,startAmount,endAmount);
    }
}
