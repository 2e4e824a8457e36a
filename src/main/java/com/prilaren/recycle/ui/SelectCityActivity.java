/*
 * Lists cities parsed from city.json, adds an alphabet bar for jumping through them, and returns
 * the caller's location on request. onCreate shows a loading dialog and posts the work with a 100
 * ms delay. The posted work parses the JSON, builds CityAdapter, optionally adds a header row for
 * the passed location, wires the alphabet bar to the list and dismisses the dialog. Tapping the
 * header returns that location under the "city" extra with RESULT_OK.
 */
package com.prilaren.recycle.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.CityAdapter;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.LoadingView;
import com.prilaren.recycle.views.QuickAlphabeticBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:选择城市
 *
 */
public class SelectCityActivity extends BaseActivity {

    private ListView mRecyclerView;
    private CityAdapter mAdapter;

    /**
     * parseData replaces this list outright; the empty list is only a starting value.
     */
    private List<String> cityList = new ArrayList<>();
    /**
     * Location passed in by the caller; if it is null or empty, no header row is added.
     */
    private String location = "";
    private QuickAlphabeticBar alphabeticBar;
    private ProgressDialog progressDialog ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mRecyclerView = (ListView) findViewById(R.id.city_list_view);
        alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
        location = getIntent().getStringExtra("location");
        // Shown before the delayed work so the user sees progress while the list is built. It is
        // cancelable, so back can dismiss it early.
        progressDialog = new LoadingView(mContext, R.style.dialog_bottom_full);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // The delay lets the dialog draw first, but the Runnable still runs on the main thread, so
        // parsing happens there. It also means getHeight below is read after onCreate has returned
        // rather than during it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                parseData();
                // The adapter must be created after parseData, because parseData assigns a new
                // list object and the adapter receives whichever reference cityList holds at this
                // point.
                mAdapter = new CityAdapter(mContext,cityList,alphabeticBar);
                if (!TextUtils.isEmpty(location)){
                    View view= LayoutInflater.from(mContext).inflate(R.layout.item_select_city,null);
                    ((TextView)view.findViewById(R.id.location_text)).setText(location);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.putExtra("city",location);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    });
                    // The header is added before setAdapter, which older Android ListView versions
                    // require for header views.
                    mRecyclerView.addHeaderView(view);
                }
                mRecyclerView.setAdapter(mAdapter);
                // The bar is attached only once the adapter is set, then given its list, its own
                // measured height and made visible.
                alphabeticBar.init(SelectCityActivity.this);
                alphabeticBar.setListView(mRecyclerView);
                alphabeticBar.setHight(alphabeticBar.getHeight());
                alphabeticBar.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        },100);

    }
    /**
     * 解析城市数据.
     */
    private void parseData(){
        // Gson reads the JSON array into a List<String>; the anonymous TypeToken subclass keeps
        // the generic element type available at runtime.
        String json = Utils.getJson(this,"city.json");
        Gson gson = new Gson();
        cityList = gson.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }
}
