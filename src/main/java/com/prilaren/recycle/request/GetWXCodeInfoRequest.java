/*
 * Looks up information for a code string through BaseService.getWXcodeInfo, sending it after the
 * four inherited session values. It has the same shape as GetQrCodeInfoRequest and differs only in
 * the service method called. Progress is on and caching is off.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class GetWXCodeInfoRequest extends RequestBaseApi {
    private String code;

    public GetWXCodeInfoRequest(String code,HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        setShowProgress(true);
        setCache(false);
        this.code = code;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class).getWXcodeInfo(curMerchantId,curUserId,userToken,curImei,code);
    }
}
