/*
 * Shows the app's about screen: onCreate fills a version line from the installed package info and
 * a string resource, then makes the back button close the screen. It reads mContext, so
 * BaseActivity.onCreate must run first, which super.onCreate does.
 */
package com.prilaren.recycle.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.prilaren.recycle.R;

/**
 * 类名称:关于
 */
public class AboutActivity extends BaseActivity {

    private String url = "";
    private TextView mVersionTV;
    private TextView mPhoneTV;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        mVersionTV = (TextView) findViewById(R.id.about_app_version);
        PackageManager packageManager = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            String appVersionReal = getResources().getString(R.string.app_version_real);
            // The three format arguments are versionName, versionCode turned into a string, and
            // the app_version_real resource, in that order, so the placeholders in
            // about_app_version must follow the same order.
            String versionText = String.format(getResources().getString(R.string.about_app_version), packageInfo.versionName, packageInfo.versionCode + "", appVersionReal);
            mVersionTV.setText(versionText);
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, the exception is only printed and the version view
            // keeps the text set by the layout.
            e.printStackTrace();
        }

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPhoneTV = (TextView) findViewById(R.id.about_phone_text);
    }
}
