/*
 * Common base for the app's screens. onCreate applies the immersive status bar and fills the
 * protected fields that subclasses read once their own onCreate has called super.onCreate.
 */
package com.prilaren.recycle.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.net.HttpManager;
import com.prilaren.recycle.utils.SPUtils;
import com.prilaren.recycle.utils.StatusBarUtil;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * 类名称:基础Activity类
 */

public class BaseActivity extends RxAppCompatActivity {

    protected Context mContext;
    protected Context mApplicationContext;
    protected HttpManager httpManager;
    protected UserInfo loginUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveStatusBar(this, true);

        mContext = this;
        mApplicationContext = getApplicationContext();
        httpManager = HttpManager.getInstance();
        // The logged-in user is read from SPUtils under the key "userInfo" once per onCreate, so
        // it holds what was stored at the time the screen was created.
        loginUser = SPUtils.getObject(mContext, "userInfo", UserInfo.class);
    }
}
