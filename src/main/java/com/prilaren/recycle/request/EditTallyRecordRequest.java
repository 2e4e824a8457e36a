/*
 * Uploads an edited tally record as a multipart request, optionally with image files.
 * getObservable turns each local path into a file body inside a part map. It wraps the session
 * fields and every record field as separate form parts, then hands all of them to
 * BaseService.editTallyRecord. Several fields go out under form names that differ from their Java
 * names. The constructor leaves the inherited progress and cache flags untouched.
 */
package com.prilaren.recycle.request;

import android.content.Context;
import android.text.TextUtils;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import java.io.File;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Retrofit;

import rx.Observable;

public class EditTallyRecordRequest extends RequestBaseApi{

    private String type;
    private String name;
    private String amount;
    private String user;
    private String remark;
    private String time;
    private String id;
    private String typeName;
    private List<String> files;
    private String fileId;
    private String delFile;
    private String isNewFile;



    public EditTallyRecordRequest(String type, String name, String amount, String user, String remark, String time, String id, String typeName,String fileId,String delFile, List<String> files, String isNewFile, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.type = type;
        this.name = name;
        this.amount = amount;
        this.user = user;
        this.remark = remark;
        this.time = time;
        this.id = id;
        this.typeName = typeName;
        this.files=files;
        this.fileId=fileId;
        this.delFile=delFile;
        this.isNewFile=isNewFile;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {

        // An IdentityHashMap does not iterate in insertion order, so the uploaded files need not
        // keep the order of the files list.
        Map<String, RequestBody> map = new IdentityHashMap<String, RequestBody>();
        // A null list leaves the map empty, so no file parts are sent while the record fields
        // still go out.
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                String file = files.get(i);
                File loadfile = new File(file);
                long fileSize = loadfile.length();
                // This body reads the file only when the request is written, so a missing or
                // unreadable path shows up at send time, not here.
                RequestBody body = RequestBody.create(MediaType.parse("image/*"), loadfile);
                // The map compares keys by identity, so two files with the same name are both sent.
                map.put("file\"; filename=\"" + loadfile.getName(), body);
            }
        }

        BaseService service = retrofit.create(BaseService.class);


        MultipartBody.Part curUserSign = MultipartBody.Part.createFormData("curUserId",curUserId);
        MultipartBody.Part userTokenSign = MultipartBody.Part.createFormData("userToken",userToken);
        MultipartBody.Part curMerchantIdSign = MultipartBody.Part.createFormData("curMerchantId",curMerchantId);
        MultipartBody.Part curImeiSign = MultipartBody.Part.createFormData("curImei",curImei);
        // An empty or null fileId becomes a null part instead of an empty one, so no fileId value
        // is sent in that case.
        MultipartBody.Part fileIdSign = !TextUtils.isEmpty(fileId) ? MultipartBody.Part.createFormData("fileId",fileId) : null;
        // delFile goes out under the form name fileServerPathList.
        MultipartBody.Part fileServerPathListSign = MultipartBody.Part.createFormData("fileServerPathList",delFile);

        // Form names differ from field names: type is sent as costCategory, name as typeId, user
        // as opratorName and time as date. Changing a name string here changes which field the
        // server receives.
        MultipartBody.Part costCategoryPart = MultipartBody.Part.createFormData("costCategory", type);
        MultipartBody.Part typeIdPart = MultipartBody.Part.createFormData("typeId", name);
        MultipartBody.Part amountPart = MultipartBody.Part.createFormData("amount", amount);
        MultipartBody.Part operatorNamePart = MultipartBody.Part.createFormData("opratorName", user);
        MultipartBody.Part idPart = MultipartBody.Part.createFormData("id", id);
        MultipartBody.Part remarkPart = MultipartBody.Part.createFormData("remark", remark);
        MultipartBody.Part datePart = MultipartBody.Part.createFormData("date", time);
        MultipartBody.Part typeNamePart = MultipartBody.Part.createFormData("typeName", typeName);
        MultipartBody.Part isNewFilePart = MultipartBody.Part.createFormData("isNewFile",isNewFile);

        // Arguments are positional: fileIdSign and fileServerPathListSign come after typeNamePart,
        // then the file map, with isNewFilePart last.
        return service.editTallyRecord(curMerchantIdSign,curUserSign,userTokenSign,curImeiSign,costCategoryPart, typeIdPart,amountPart, operatorNamePart,idPart, remarkPart,datePart, typeNamePart,fileIdSign,fileServerPathListSign, map,isNewFilePart);
    }
}
