/*
 * Builds the call that marks messages as read in a batch, selecting them by an int type sent after
 * the inherited session fields.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//设置批量消息状态为已读
public class UpdateMessageStateBatchRequest extends RequestBaseApi {

    private int type;

    public UpdateMessageStateBatchRequest(int type,HttpOnNextListener listener, Context context) {
        super(listener, context);
        setCache(false);
        // The type is sent as a raw int; the callee decides which messages each value selects.
        this.type=type;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService obj=retrofit.create(BaseService.class);
        return obj.updateMsgStateBatch(curMerchantId,curUserId,userToken,curImei,type);
    }
}
