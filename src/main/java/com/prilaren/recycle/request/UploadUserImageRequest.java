/*
 * Sets the user's avatar by fileId rather than by uploading image bytes, so the image itself is
 * not sent here.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//上传用户头像
public class UploadUserImageRequest extends RequestBaseApi {

    private String fileId;

    public UploadUserImageRequest(String fileId, HttpOnNextListener listener, Context context) {
        super(listener, context);
        setShowProgress(true);
        setCache(false);
        // The fileId is the only value this request adds to the inherited session fields.
        this.fileId=fileId;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService obj=retrofit.create(BaseService.class);
        return obj.uploadUserImage(curMerchantId,curUserId,userToken,curImei,fileId);
    }
}
