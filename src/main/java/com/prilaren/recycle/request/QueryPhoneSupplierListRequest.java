/*
 * Searches suppliers by uploading a phone list as multipart form data along with a search text.
 * The constructor stores the byte array and the text. getObservable wraps every value, the session
 * fields included, into form parts and passes them to BaseService.getPhoneSupplierList.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Retrofit;

import rx.Observable;

public class QueryPhoneSupplierListRequest extends RequestBaseApi {

    private String value;
    private byte[] phoneList;

    public QueryPhoneSupplierListRequest(byte[] phoneList, String value, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.value = value;
        this.phoneList = phoneList;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // The phone bytes become the body of a file-style part; RequestBody.create reads the
        // array, so phoneList must not be null.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), phoneList);


        BaseService service = retrofit.create(BaseService.class);
        // The session values go in as named form fields, because this service method takes parts
        // instead of plain arguments.
        MultipartBody.Part curUserIdPart = MultipartBody.Part.createFormData("curUserId", curUserId);
        MultipartBody.Part userTokenPart = MultipartBody.Part.createFormData("userToken", userToken);
        MultipartBody.Part curMerchantIdPart = MultipartBody.Part.createFormData("curMerchantId", curMerchantId);
        MultipartBody.Part curImeiPart = MultipartBody.Part.createFormData("curImei", curImei);
        MultipartBody.Part searchContentPart = MultipartBody.Part.createFormData("searchContent", value);

        // The phone part is named phoneStr and carries the file name phoneStr, so it is sent as a
        // file part of the form.
        return service.getPhoneSupplierList(curMerchantIdPart, curUserIdPart, userTokenPart,
                curImeiPart, MultipartBody.Part.createFormData("phoneStr", "phoneStr", body),
                searchContentPart);
    }
}
