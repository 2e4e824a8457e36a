/*
 * Builds the call that marks a single message as read, naming it by id and sending the id after
 * the inherited session fields.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//设置消息状态为已读
public class UpdateMessageStateRequest extends RequestBaseApi {

    private String id;

    public UpdateMessageStateRequest(String id,HttpOnNextListener listener, Context context) {
        super(listener, context);
        setCache(false);
        this.id=id;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService obj=retrofit.create(BaseService.class);
        // It differs from the batch request only in sending a String id to updateMsgState instead
        // of an int type to updateMsgStateBatch.
        return obj.updateMsgState(curMerchantId,curUserId,userToken,curImei,id);
    }
}
