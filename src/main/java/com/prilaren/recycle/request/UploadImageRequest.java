/*
 * Uploads a list of local images in one multipart request. getObservable builds an image part for
 * each path, wraps the session values as text form parts, and passes them with the images to
 * uploadImage. Unlike the file-linking upload, it sends no file id and it does pass the
 * curApplicationCode part.
 */
package com.prilaren.recycle.request;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.io.File;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Retrofit;

import rx.Observable;

//上传图片
public class UploadImageRequest extends RequestBaseApi {

    private List<String> files;

    public UploadImageRequest(List<String> files, HttpOnNextListener listener, RxAppCompatActivity context) {
        super(listener, context);
        setCache(false);
        setShowProgress(true);
        this.files=files;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        Map<String,RequestBody> photoMap =new IdentityHashMap<>();

        // The list must not be null, because the loop calls files.size() directly and a null list
        // throws NullPointerException. An empty list sends no image parts.
        for (int i=0;i<files.size();i++){
            String key=files.get(i);
            File file = new File(key);
            long fileSize = file.length();

            // The file is streamed when the body is written, so a path that no longer exists fails
            // during sending, not here.
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
            // Each key names the part "file" and carries the file name. The map compares keys by
            // identity, so two paths with the same file name are both sent.
            photoMap.put("file\"; filename=\""+file.getName(), requestBody);
        }

        BaseService obj=retrofit.create(BaseService.class);
        MultipartBody.Part userid=MultipartBody.Part.createFormData("curUserId",curUserId);
        MultipartBody.Part usertoken=MultipartBody.Part.createFormData("userToken",userToken);
        MultipartBody.Part appcode=MultipartBody.Part.createFormData("curApplicationCode","");
        MultipartBody.Part mchid=MultipartBody.Part.createFormData("curMerchantId","");
        MultipartBody.Part imei=MultipartBody.Part.createFormData("curImei",curImei);
        // The parts go to uploadImage in the order merchant, user, token, application code and
        // IMEI, followed by the image map; keep this order aligned with the service method.
        return obj.uploadImage(mchid,userid,usertoken,appcode,imei,photoMap);
    }

}
