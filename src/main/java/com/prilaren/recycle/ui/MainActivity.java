/*
 * Hosts the three main tabs, each backed by a fragment shown in both a FragmentTabHost and a
 * ViewPager that are kept in step. Selecting a page sets the matching tab, and changing the tab
 * moves the pager. The activity checks for an app update on creation and whenever the first page
 * is selected. When an update exists, a blocking dialog starts DownloadService, first asking for
 * storage permission if needed; in that case onRequestPermissionsResult continues the download.
 * onResume starts the MQTT service once user info is stored, and setMessageCount drives the badge
 * on the message tab.
 */
package com.prilaren.recycle.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.UpdateVersion;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.CheckUpdateRequest;
import com.prilaren.recycle.service.DownloadService;
import com.prilaren.recycle.service.MqttService;
import com.prilaren.recycle.utils.SPUtils;
import com.prilaren.recycle.views.FragmentTabHost;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    private FragmentTabHost mTabHost;
    /**
     * Tab titles and icons, listed by index. Each array needs one entry per fragment in list,
     * because getTabItemView indexes both arrays with the tab position.
     */
    private int[] mTextviewArray = {R.string.home_page,R.string.message_page,R.string.person_page};
    private int[] mImageViewArray = {R.drawable.home_style,R.drawable.message_style,R.drawable.person_style};
    /**
     * Used by both MyAdapter and the tab setup, so its order is both the page order and the tab
     * order.
     */
    private List<Fragment> list = new ArrayList<Fragment>();
    //声明ViewPager
    private ViewPager viewPager;
    private HomeFragment homeFragment;
    private TextView countTV;
    /**
     * Holds the update file path between the permission request and its result; it is null when no
     * request is pending.
     */
    private String pendingUpdateUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //初始化View
        viewPager = (ViewPager)findViewById(R.id.main_viewPager);
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // First update check; it runs again each time page 0 is selected.
        checkVersionReqeust();
        //给框架添加好选项卡的信息
        homeFragment = new HomeFragment();
        list.add(homeFragment);
        list.add(new MessageFragment());
        list.add(new PersonFragment());
        //通过setOnPageChangeListener监听滑动状态，如果停留在某个界面，切换该界面上对应的的tab项
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageSelected(int position) {
                TabWidget widget = mTabHost.getTabWidget();
                // Descendant focus is blocked while the tab switches and then restored, so a tab
                // change that follows a swipe does not move focus into the tab widget.
                int oldFocusability = widget.getDescendantFocusability();
                widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mTabHost.setCurrentTab(position);
                widget.setDescendantFocusability(oldFocusability);
                if(position == 0){
                    checkVersionReqeust();
                    // Pending orders are reloaded only while the home fragment is actually
                    // visible.
                    if(homeFragment != null && homeFragment.isVisible()){
                        homeFragment.getWaitOrder();
                    }
                }

            }
            @Override
            public void onPageScrollStateChanged(int arg0) { }
        });

        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With only three pages, a limit of 3 keeps every fragment alive instead of recreating
        // fragments on each swipe.
        viewPager.setOffscreenPageLimit(3);

        //实例化FragmentTabHost  将之前定义好的fragment和tabhost挂钩,管理3个fragment
        mTabHost.setup(this,getSupportFragmentManager(),R.id.main_viewPager);
        mTabHost.setOnTabChangedListener(new TabHostListener());
        //以下为增加每个Tab的view
        int count = list.size();
        // Adds one tab per fragment, tagged with its localized title and shown with the view built
        // by getTabItemView.
        for(int i = 0; i < count ; i++){
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec
                    (getResources().getString(mTextviewArray[i])).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec,list.get(i),null);
        }
    }

    private void checkVersionReqeust(){
        PackageManager manager = getPackageManager();
        try{
            String packageName = getPackageName();
            PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
            int versionCode = packageInfo.versionCode;
            // Sends the installed version code as a string together with the package name. The
            // reply is acted on only when it carries a non-empty file URL.
            CheckUpdateRequest request = new CheckUpdateRequest(versionCode + "", packageName, new HttpOnNextListener<UpdateVersion>() {
                @Override
                public void onNext(UpdateVersion obj) {
                    if(obj != null && !TextUtils.isEmpty(obj.getFileUrl())){
                        showVersionDialog(obj.getAppVersionDesc(),obj.getFileUrl());
                    }
                }
            }, this);
            httpManager.doHttpDeal(request);
        }catch (PackageManager.NameNotFoundException e){

        }

    }

    private void showVersionDialog(String desc,final String url){
        // The dialog cannot be dismissed with Back or by touching outside it, so the user must
        // press the update button.
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_version_update, null);
        TextView textView = (TextView)inflate.findViewById(R.id.version_update_content);
        textView.setText(desc);
        Button button = (Button)inflate.findViewById(R.id.version_update_button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int permission = ActivityCompat.checkSelfPermission(
                        getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Without storage permission, the URL is parked in pendingUpdateUrl and the
                // request uses code 0, which onRequestPermissionsResult matches.
                if(permission != PackageManager.PERMISSION_GRANTED){
                    // 进行申请
                    pendingUpdateUrl = url;
                    ActivityCompat.requestPermissions(MainActivity.this,permissions,0);
                }else{
                    Intent intent = new Intent(mContext, DownloadService.class);
                    // The download address is BuildConfig.FILE_DOWNLOAD_URL with the server path
                    // appended directly. For example, a path "v2/app.apk" is added to the prefix
                    // with no separator inserted.
                    intent.putExtra("uri",BuildConfig.FILE_DOWNLOAD_URL + url);
                    intent.putExtra("name","recycle.apk");
                    startService(intent);
                }
            }
        });
        dialog.setContentView(inflate);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Sizes the dialog to its content and centers it on screen.
        params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        dialog.show();
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void getOverlayPermission(){
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 0);
    }

    //自定义适配器
    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int i) {
            // Pages come straight from list, so position i is the i-th fragment added in onCreate.
            return list.get(i);
        }
        @Override
        public int getCount() {
            return list.size();
        }
    }

    private View getTabItemView(int index){
        View view = LayoutInflater.from(mContext).inflate(R.layout.tab_item_view,null);
        ImageView imageView=(ImageView)view.findViewById(R.id.imageview);
        imageView.setImageResource(mImageViewArray[index]);
        TextView textView=(TextView)view.findViewById(R.id.textview);
        // The title is set only if the layout contains the text view.
        if(textView != null){
            textView.setText(mTextviewArray[index]);
        }
        // 消息总数
        if(index == 1){
            countTV = (TextView)view.findViewById(R.id.message_count);
        }
        return view;
    }
    private class TabHostListener implements TabHost.OnTabChangeListener {
        @Override
        public void onTabChanged(String tabId) {
            // Moves the pager to the newly selected tab, the reverse of the pager listener in
            // onCreate.
            int position = mTabHost.getCurrentTab();
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the MQTT service only when a user object is stored and the app state says the
        // service is not already running.
        UserInfo info = SPUtils.getObject(getApplicationContext(), "userInfo", UserInfo.class);
        if(info != null && !EplusyunAppState.getInstance().isMqttServiceRun() ) {
            Intent intent = new Intent(mContext, MqttService.class);
            // Uses a foreground start only above API 26 (O); API 26 and below use startService.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O){
                startForegroundService(intent);
            }else{
                startService(intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only request code 0 when a URL is parked. The URL is cleared whether or not
        // permission was granted, so a denial drops that download.
        if(requestCode == 0 && pendingUpdateUrl != null){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Intent intent = new Intent(mContext, DownloadService.class);
                intent.putExtra("uri",BuildConfig.FILE_DOWNLOAD_URL + pendingUpdateUrl);
                intent.putExtra("name","recycle.apk");
                startService(intent);
            }
            pendingUpdateUrl = null;
        }
    }

    public void setMessageCount(int messageCount){
        // A positive count shows the badge with that number, so 5 shows "5". Zero or a negative
        // count hides it. Before the tab views exist, countTV is null and nothing changes.
        if(countTV != null && messageCount > 0) {
            countTV.setVisibility(View.VISIBLE);
            countTV.setText(messageCount + "");
        }else if(countTV != null){
            countTV.setVisibility(View.GONE);
        }
    }

}
