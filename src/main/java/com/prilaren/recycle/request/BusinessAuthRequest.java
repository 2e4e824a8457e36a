/*
 * Submits business verification. The constructor stores company, contact, license, category, shop,
 * scope, address and coordinates, turns the progress flag on and the cache flag off. getObservable
 * sends them to BaseService.businessAuth after the inherited session values.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//商家认证
public class BusinessAuthRequest extends RequestBaseApi {

    private String name;//公司名称
    private String type;//类型
    private String contact;//联系人
    private String phone;//联系电话
    private String license;
    private String category;
    private String shop;
    private String scope;
    private String province;//省
    private String city;//市
    private String area;//区
    private String address;//街道地址
    /**
     * Latitude and longitude are primitive doubles, so they can never be null. A caller passing
     * 0.0 sends 0.0, and no range check is made here.
     */
    private double lat;//纬度
    private double lng;//经度

    public BusinessAuthRequest(String name, String type, String contact, String phone, String license, String category,
                               String shop, String scope, String province, String city, String area, String address,
                               double lat, double lng, HttpOnNextListener listener, Context context) {
        super(listener, context);
        setShowProgress(true);
        setCache(false);
        this.name = name;
        this.type = type;
        this.contact = contact;
        this.phone = phone;
        this.license = license;
        this.category = category;
        this.shop = shop;
        this.scope = scope;
        this.province = province;
        this.city = city;
        this.area = area;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // type goes before name, the reverse of the constructor. The rest follows constructor
        // order, ending with lat and lng.
        return retrofit.create(BaseService.class)
                .businessAuth(curMerchantId, curUserId, userToken, curImei, type, name, contact, phone, license, category,
                        shop, scope, province, city, area, address,lat,lng);
    }

}
