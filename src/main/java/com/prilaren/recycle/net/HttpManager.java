/*
 * Builds a fresh OkHttpClient and Retrofit for each RequestBaseApi from its timeouts and base URL,
 * optionally shows a loading dialog tied to the Activity the request carries, and subscribes once.
 * The subscriber forwards each mapped result or error to the request's listener. Cancelling the
 * dialog unsubscribes, which stops further delivery, and then calls the listener's onCancel.
 */
package com.prilaren.recycle.net;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.prilaren.recycle.views.LoadingView;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 类名称:网络请求统一处理
 * Runs a request's Retrofit call off the main thread, maps the answer through the request
 * (RequestBaseApi.call) on the main thread and hands the result to the request's listener.
 */
public class HttpManager {

    /**
     * volatile together with the double check in getInstance, so only one instance is built and
     * other threads see it fully constructed.
     */
    private static volatile HttpManager INSTANCE;

    // one connection pool and dispatcher for all requests; each request only sets its own times
    private final OkHttpClient baseClient = new OkHttpClient();

    public static HttpManager getInstance() {
        if (INSTANCE == null) {
            synchronized (HttpManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpManager();
                }
            }
        }
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public void doHttpDeal(final RequestBaseApi request) {
        // Timeouts are read from the request as seconds.
        OkHttpClient client = baseClient.newBuilder()
                .connectTimeout(request.getConnectionTime(), TimeUnit.SECONDS)
                .readTimeout(request.getReadTime(), TimeUnit.SECONDS)
                .build();
        // A fresh Retrofit per call lets each request choose its own base URL.
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(request.getBaseUrl())
                .build();

        final LoadingView progress = createProgress(request);
        final HttpOnNextListener listener = request.getListener();
        // subscribeOn puts the network call on an io thread. Placing map after observeOn is what
        // runs RequestBaseApi.call on the main thread; moving it earlier would run it on the io
        // thread.
        Observable observable = request.getObservable(retrofit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(request);
        final Subscription subscription = observable.subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                // The dialog closes on completion or on error; onNext alone leaves it open.
                dismiss(progress);
            }

            @Override
            public void onError(Throwable e) {
                dismiss(progress);
                if (listener != null) {
                    listener.onError(e);
                }
            }

            @Override
            public void onNext(Object o) {
                if (listener != null) {
                    listener.onNext(o);
                }
            }
        });
        // Attached after subscribing, so the subscription exists when the listener fires; the
        // dialog can only be cancelled when the request allows it.
        if (progress != null) {
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    subscription.unsubscribe();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
    }

    private LoadingView createProgress(RequestBaseApi request) {
        Context context = request.getRxAppCompatActivity();
        // No dialog when the request does not ask for one, when its context is not an Activity, or
        // when that activity is finishing and can no longer show a window.
        if (!request.isShowProgress() || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        LoadingView progress = new LoadingView(context);
        progress.setCancelable(request.isCancel());
        progress.show();
        return progress;
    }

    private void dismiss(LoadingView progress) {
        // Guards the null that createProgress returns and a dialog that is already gone.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
