/*
 * Submits a user's feedback text through BaseService.feedback. The constructor turns on the
 * inherited progress flag and turns off the cache flag, then stores the content. The content goes
 * out unchanged after the four session fields, even when empty.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class FeedbackRequest extends RequestBaseApi {
    private String content;

    public FeedbackRequest(String content, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.setShowProgress(true);
        this.setCache(false);
        this.content = content;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.feedback(curMerchantId, curUserId, userToken, curImei, content);
    }
}
