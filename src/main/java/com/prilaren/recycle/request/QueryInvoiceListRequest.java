/*
 * Builds the paged request for the invoice summary list. The constructor stores the page number
 * and size, and getObservable later hands them, with the session fields inherited from
 * RequestBaseApi, to BaseService.queryInvoiceList.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 *录入发票——查询发票归纳列表
 */
public class QueryInvoiceListRequest extends RequestBaseApi {
    /**
     * Page index and page size, copied unchanged into the call, with no range check here.
     */
    private  int current;
    private int size;
    public QueryInvoiceListRequest(int current,int size,HttpOnNextListener listener, Context context) {
        super(listener,context);
        this.current = current;
        this.size = size;
    }

        @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.queryInvoiceList(curMerchantId,curUserId,userToken,curImei,current,size);
    }
}
