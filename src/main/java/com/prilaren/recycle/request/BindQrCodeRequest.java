package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//扫描二维码绑定
public class BindQrCodeRequest extends RequestBaseApi {

    /**
     * Both values are sent unchanged in one call, and caching is turned off so each scan is sent
     * to the server.
     */
    private String code;//二维码
    private String equNo;//设备编号

    public BindQrCodeRequest(String code, String equNo, HttpOnNextListener listener, Context context) {
        super(listener, context);
        setShowProgress(true);
        setCache(false);
        this.code = code;
        this.equNo = equNo;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // The service method is spelled bindQrcode and has to match the name declared in
        // BaseService.
        return retrofit.create(BaseService.class)
                .bindQrcode(curMerchantId, curUserId, userToken, curImei, code, equNo);
    }

}
