/*
 * Uploads images and links them to a file record in a single multipart request. The constructor
 * takes a file id, a delFile value that is sent as fileServerPathList, and a list of local paths.
 * getObservable turns each path into an image part, wraps the session and file fields as text form
 * parts, and passes all of them to updateFile. The context must be an RxAppCompatActivity, whereas
 * most other requests here take a plain Context.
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

//关联文件
public class UpdateFileRequest extends RequestBaseApi {

    private List<String> files;
    private String fileId;
    private String delFile;

    public UpdateFileRequest(String fileId,String delFile,List<String> files, HttpOnNextListener listener, RxAppCompatActivity context) {
        super(listener, context);
        setCache(false);
        setShowProgress(true);
        this.files=files;
        this.fileId=fileId;
        this.delFile=delFile;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        Map<String,RequestBody> photoMap =new IdentityHashMap<>();

        // A null list adds no image parts, so the call can still send fileId and
        // fileServerPathList on their own.
        if(files!=null) {
            for (int i = 0; i < files.size(); i++) {
                String key = files.get(i);
                File file = new File(key);
                long fileSize = file.length();

                // OkHttp reads the file's contents when it writes the body, not at this point, so
                // a path that is missing at send time fails then rather than in this loop.
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                // The key breaks into the part's Content-Disposition header, so each part is named
                // "file" and carries the file's name. The map compares keys by identity, so two
                // paths with the same file name are both sent.
                photoMap.put("file\"; filename=\"" + file.getName(), requestBody);
            }
        }

        BaseService service=retrofit.create(BaseService.class);
        // Each createFormData call builds a plain text part named by its first argument and
        // holding the second.
        MultipartBody.Part userid=MultipartBody.Part.createFormData("curUserId",curUserId);
        MultipartBody.Part usertoken=MultipartBody.Part.createFormData("userToken",userToken);
        MultipartBody.Part appcode=MultipartBody.Part.createFormData("curApplicationCode","");
        MultipartBody.Part mchid=MultipartBody.Part.createFormData("curMerchantId","");
        MultipartBody.Part imei=MultipartBody.Part.createFormData("curImei",curImei);
        MultipartBody.Part fileIdPart=MultipartBody.Part.createFormData("fileId",fileId);
        MultipartBody.Part delFilePart=MultipartBody.Part.createFormData("fileServerPathList",delFile);
        return service.updateFile(mchid,userid,usertoken,imei,fileIdPart,delFilePart,photoMap);
    }


}
