/*
 * Builds the call that sends an invitation text to a phone number together with the invitee's
 * name, after the inherited session fields.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//发送短信
public class SendInvitationSmsRequest extends RequestBaseApi {

    private String phone;
    private String name;

    public SendInvitationSmsRequest(String phone,String name,HttpOnNextListener listener, Context context) {
        super(listener, context);
        setShowProgress(true);
        setCache(false);
        this.phone=phone;
        this.name=name;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService obj=retrofit.create(BaseService.class);
        // Phone comes before name here and in the constructor, and both are passed as given,
        // without any format check.
        return obj.sendInvitationSms(curMerchantId,curUserId,userToken,curImei,phone,name);
    }
}
