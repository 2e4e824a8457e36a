/*
 * Requests a report between a start and an end value, choosing the purchase or the sell endpoint
 * by the type given to the constructor.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//获取报表
public class ReportExportRequest extends RequestBaseApi {

    private int type;
    private String start;
    private String end;

    public ReportExportRequest(int type,String start,String end,HttpOnNextListener listener, Context context) {
        super(listener, context);
        setShowProgress(true);
        this.type=type;
        this.start=start;
        this.end=end;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService obj=retrofit.create(BaseService.class);
        // Only 0 selects the purchase report. Any other value, such as 1 or -1, falls through to
        // the sell report.
        if(type==0){
            return obj.purchaseReport(curMerchantId,curUserId,userToken,curImei,start,end);
        }else{
            return obj.sellReport(curMerchantId,curUserId,userToken,curImei,start,end);
        }
    }
}
