/*
 * Reports how long a request took, sending only the request number and the duration, without the
 * inherited session fields.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//请求执行时长
public class UpdateRequstDurationRequest extends RequestBaseApi {

    private String requsetNo;
    private long duration;

    public UpdateRequstDurationRequest(String requsetNo,long duration,HttpOnNextListener listener, Context context) {
        super(listener, context);
        setShowProgress(false);
        setCache(false);
        // Neither value is checked, so a zero or negative duration is sent unchanged.
        this.requsetNo=requsetNo;
        this.duration=duration;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService obj=retrofit.create(BaseService.class);
        return obj.submitRequestDuration(requsetNo,duration);
    }
}
