/*
 * Holds the settings for one HTTP request: timeouts, cache and retry values, base URL plus method
 * path, a result listener and a soft reference to a context. Subclasses build the actual request
 * in getObservable(Retrofit). The instance itself is the Func1 that unwraps each BaseResultEntity.
 * Both constructors load the saved "userInfo" object through SPUtils and copy its merchant id,
 * user id and token into public fields for subclasses to use. A negative error_no makes call()
 * redirect to login or show a toast, and then return null.
 */
package com.prilaren.recycle.net;

import android.content.Context;
import android.content.Intent;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.Constants;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.ui.LoginActivity;
import com.prilaren.recycle.utils.SPUtils;

import java.lang.ref.SoftReference;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

/**
 * As a Func1 from BaseResultEntity<T> to T, an instance can be passed straight to Observable.map,
 * which then emits only the payload.
 */
public abstract class RequestBaseApi<T> implements Func1<BaseResultEntity<T>, T> {

    /**
     * call() compares error_no against these three codes. -101 and -102 get the same login
     * redirect; -10086 also redirects but shows the server's own message.
     */
    protected static final int RESPONSE_CODE_ILLEGALITY = -101;//非法请求
    protected static final int RESPONSE_CODE_LOGIN = -102;//需要登录
    protected static final int RESPONSE_CODE_MAINTAIN = -10086;//维护中



    private boolean cancel = true;

    //是否显示loading动画
    private boolean showProgress = true;

    /**
     * A SoftReference lets the context be reclaimed under memory pressure, after which get()
     * returns null.
     */
    private SoftReference<Context> rxAppCompatActivity;

    private boolean cache;
    /**
     * Values are in seconds, per the inline notes.
     */
    private int connectionTime = 5; //默认5秒
    private int readTime = 20;  //默认20秒
    private String baseUrl = BuildConfig.BASE_URL;
    private int cookieNetWorkTime = 60;  //默认60秒
    /**
     * 60 * 60 * 24 * 30 = 2,592,000 seconds, which is 30 days.
     */
    private int cookieNoNetWorkTime = 60 * 60 * 24 * 30; //默认30天
    private int retryCount = 1;
    private long retryDelay = 1000;
    private long retryIncreaseDelay = 10;
    /**
     * Empty by default, so getUrl() returns baseUrl alone until a method path is set.
     */
    private String method = "";

    private HttpOnNextListener listener;

    //缓存保存的api地址，默认不需要
    private String cacheUrl;

    public int getCookieNoNetWorkTime() {
        return cookieNoNetWorkTime;
    }

    public void setCookieNoNetWorkTime(int cookieNoNetWorkTime) {
        this.cookieNoNetWorkTime = cookieNoNetWorkTime;
    }

    public int getCookieNetWorkTime() {
        return cookieNetWorkTime;
    }

    public void setCookieNetWorkTime(int cookieNetWorkTime) {
        this.cookieNetWorkTime = cookieNetWorkTime;
    }

    public int getConnectionTime() {
        return connectionTime;
    }

    public int getReadTime() {
        return readTime;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public void setConnectionTime(int connectionTime) {
        this.connectionTime = connectionTime;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }


    /**
     * 返回请求地址，有缓存地址时优先返回缓存地址
     * @return
     */
    public String getUrl() {
        // A non-null, non-empty cacheUrl takes priority. Otherwise the two parts are joined with
        // no separator: baseUrl "B/" and method "user/login" give "B/user/login", so the slash
        // must come from one side.
        if (getCacheUrl()!=null&&!"".equals(getCacheUrl())){
            return getCacheUrl();
        }else{
            return getBaseUrl()+getMethod();
        }
    }

    /**
     * Each call wraps the context in a new SoftReference, replacing the previous one.
     */
    public void setRxAppCompatActivity(Context rxAppCompatActivity) {
        this.rxAppCompatActivity = new SoftReference<>(rxAppCompatActivity);
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public HttpOnNextListener getListener() {
        return listener;
    }

    public void setListener(HttpOnNextListener listener) {
        this.listener = listener;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getRetryDelay() {
        return retryDelay;
    }

    public void setRetryDelay(long retryDelay) {
        this.retryDelay = retryDelay;
    }


    public long getRetryIncreaseDelay() {
        return retryIncreaseDelay;
    }

    public void setRetryIncreaseDelay(long retryIncreaseDelay) {
        this.retryIncreaseDelay = retryIncreaseDelay;
    }

    public Context getRxAppCompatActivity() {
        return rxAppCompatActivity.get();
    }

    //Retrofit接口
    public abstract Observable getObservable(Retrofit retrofit);

    /**
     * These stay null when no user is saved; curProjectCode is not set by either constructor.
     */
    public UserInfo loginUser;
    public String curMerchantId;//员工所在商户
    public String curProjectCode;
    public String curUserId;
    public String userToken;
    public String curImei;

    /**
     * The user is read through the first context, while the second is kept as the soft-referenced
     * context used by call().
     */
    public RequestBaseApi(Context context,HttpOnNextListener listener, Context rxAppCompatActivity) {

        setListener(listener);
        setRxAppCompatActivity(rxAppCompatActivity);
        setShowProgress(true);
        setCache(false);
        // The stored user is read once, here, so a later logout does not update fields of an
        // existing instance.
        loginUser = SPUtils.getObject(context, "userInfo", UserInfo.class);
        if (loginUser!=null){
            curMerchantId = loginUser.getMerchantId();
            curUserId = loginUser.getUserId();
            userToken = loginUser.getToken();
        }



        // The IMEI is read whether or not a user is logged in.
        curImei = EplusyunAppState.getInstance().getIMEI();

    }


    public RequestBaseApi(HttpOnNextListener listener, Context rxAppCompatActivity) {

        setListener(listener);
        setRxAppCompatActivity(rxAppCompatActivity);
        setShowProgress(true);
        setCache(false);
        loginUser = SPUtils
                .getObject(rxAppCompatActivity, "userInfo", UserInfo.class);
        if (loginUser!=null) {
            curMerchantId = loginUser.getMerchantId();
            curUserId = loginUser.getUserId();
            userToken = loginUser.getToken();
        }



        curImei = EplusyunAppState.getInstance().getIMEI();
    }

    @Override
    public T call(BaseResultEntity<T> tBaseResultEntity) {
        // Any negative error_no counts as a failure; zero and positive codes fall through to
        // return the payload.
        if (tBaseResultEntity.getError_no() < 0) {
            if (tBaseResultEntity.getError_no()==RESPONSE_CODE_ILLEGALITY||tBaseResultEntity.getError_no()==RESPONSE_CODE_LOGIN){

                Intent intent = new Intent(rxAppCompatActivity.get(), LoginActivity.class);
                // NEW_TASK allows the start from a non-Activity context, and CLEAR_TASK clears the
                // current task so back navigation cannot reach the old screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                rxAppCompatActivity.get().startActivity(intent);
                // Overwriting the saved user with null ends the session for requests created
                // later.
                SPUtils.putObject(rxAppCompatActivity.get(), "userInfo",null);
                EplusyunAppState.getInstance().showToast("登录失效，请重新登录");
            }else if (tBaseResultEntity.getError_no() ==RESPONSE_CODE_MAINTAIN){
                Intent intent = new Intent(rxAppCompatActivity.get(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                rxAppCompatActivity.get().startActivity(intent);
                SPUtils.putObject(rxAppCompatActivity.get(), "userInfo",null);
                EplusyunAppState.getInstance().showToast(tBaseResultEntity.getError_info());
            }
            else{
                // Other negative codes only store the message in the shared static
                // Constants.ERROR_MESSAGE and toast it, with no redirect.
                Constants.ERROR_MESSAGE =tBaseResultEntity.getError_info();
                EplusyunAppState.getInstance().showToast(tBaseResultEntity.getError_info());
            }
            // Every failure path emits null instead of an error, so subscribers must handle a null
            // item.
            return null;
        }
        // For example, error_no 0 returns getResult() unchanged.
        return  tBaseResultEntity.getResult();
    }



    public String getCacheUrl() {
        return cacheUrl;
    }

    public void setCacheUrl(String cacheUrl) {
        this.cacheUrl = cacheUrl;
    }
}
