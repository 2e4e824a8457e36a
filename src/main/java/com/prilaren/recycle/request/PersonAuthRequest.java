/*
 * Submits a person's identity details to BaseService.personAuth after the four inherited session
 * values: name, phone, identityNo, font, back, bank, fileid and code. The constructor only stores
 * these eight strings, with no checks, and switches progress on and caching off.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class PersonAuthRequest extends RequestBaseApi {
    private String name;
    private String phone;
    private String identityNo;
    private String font;
    private String back;
    private String bank;
    private String fileid;
    private String code;

    public PersonAuthRequest(String name,String phone,String identityNo,String font,String back,String bank,String fileid,String code,
                             HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        setShowProgress(true);
        setCache(false);
        this.name = name;
        this.phone = phone;
        this.identityNo = identityNo;
        this.font = font;
        this.back = back;
        this.bank = bank;
        this.fileid = fileid;
        this.code = code;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // A fixed string literal is appended as the final argument, and the constructor gives
        // callers no way to change it.
        return retrofit.create(BaseService.class).personAuth(curMerchantId,curUserId,userToken,curImei,name,phone,identityNo,font,back,bank,fileid,code,"4");
    }
}
