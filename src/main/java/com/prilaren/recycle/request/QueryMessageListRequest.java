/*
 * Loads one page of messages of a given type. Values set in the constructor go, after the
 * inherited session values, to BaseService.getMsgList as type, current and size.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * 获取消息列表
 */

public class QueryMessageListRequest extends RequestBaseApi {
    private int current, size;
    private String type;
    /**
     * The parameter order is type, current, size, which matches the order they are forwarded in.
     */
    public QueryMessageListRequest(String type, int current, int size, HttpOnNextListener listener, Context context) {
        super(listener,context);
        this.type = type;
        this.current = current;
        this.size = size;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.getMsgList(curMerchantId,curUserId,userToken,curImei,type,current,size);
    }
}
