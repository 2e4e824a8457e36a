/*
 * Fetches rating scores for a list of suppliers. The list is turned into a JSON body at call time
 * and sent, with the stored domand value and the session fields, to BaseService.queryRateInfo.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Retrofit;

import rx.Observable;

//查询评价项评分表

public class QueryRateInfoRequest extends RequestBaseApi {

    private String domand;
    private List<String> suppliers;
    public QueryRateInfoRequest(String domand, List<String> suppliers, HttpOnNextListener listener, Context context) {
        super(listener,context);
        this.domand = domand;
        this.suppliers = suppliers;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        // Gson writes the list as a JSON array, so a list of s1 and s2 becomes ["s1","s2"]; a null
        // list becomes the text null.
        String s = new Gson().toJson(suppliers);
        // The body is labeled as UTF-8 JSON.
        RequestBody body = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"), s);
        return service.queryRateInfo(curMerchantId,curUserId,userToken,curImei,domand,body);
    }
}
