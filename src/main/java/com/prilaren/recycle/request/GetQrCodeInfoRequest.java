/*
 * Looks up information for a code string through BaseService.getQrcodeInfo. The constructor stores
 * the code, turns progress on and caching off, and getObservable sends the code after the four
 * inherited session values.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class GetQrCodeInfoRequest extends RequestBaseApi {
    private String code;

    public GetQrCodeInfoRequest(String code,HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        setShowProgress(true);
        setCache(false);
        this.code = code;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class).getQrcodeInfo(curMerchantId,curUserId,userToken,curImei,code);
    }
}
