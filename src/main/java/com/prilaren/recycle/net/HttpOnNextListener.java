package com.prilaren.recycle.net;

import rx.Observable;

public abstract class HttpOnNextListener<T> {

    /**
     * 成功后回调方法
     * @param t
     */
    public abstract void onNext(T t);

    /**
     * 成功后回调方法
     * @param resulte
     */
    public void onNext(Observable resulte){

    }

    /**
     * 缓存回调接口 用作判断是否有缓存
     * @param string
     */
    public void onCacheNext(String string){

    }

    /**
     * 失败或者错误方法
     * 主动调用，更加灵活
     * @param e
     */
    public void onError(Throwable e){

    }

    /**
     * 取消回调
     * 主动调用，更加灵活
     */
    public void onCancel(){

    }

}
