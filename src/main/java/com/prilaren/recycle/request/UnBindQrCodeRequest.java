/*
 * Builds the call that unbinds a QR code for the equipment number given as equNo.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//解绑二维码
public class UnBindQrCodeRequest extends RequestBaseApi {

    private String equNo;

    public UnBindQrCodeRequest(String equNo,HttpOnNextListener listener, Context context) {
        super(listener, context);
        setShowProgress(true);
        setCache(false);
        this.equNo=equNo;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // Each run of getObservable builds a new BaseService proxy from the given Retrofit, so
        // this class keeps no service between calls.
        BaseService obj=retrofit.create(BaseService.class);
        // Passes equNo to unbindQrcode after the session fields, with progress shown and caching
        // off.
        return obj.unbindQrcode(curMerchantId,curUserId,userToken,curImei,equNo);
    }
}
