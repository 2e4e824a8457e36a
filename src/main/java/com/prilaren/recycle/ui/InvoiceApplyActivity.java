/*
 * Collects the details of an invoice request for the purchase orders passed in by the calling
 * screen, checks them, and sends them as an ApplyInvoiceRequest. onCreate binds the views, sums
 * the order amounts, joins the order numbers and then calls parseData, which loads the region data
 * that showPickerView needs later. The submit branch of onClick reads the type, area, province and
 * city fields set by the radio listener and the picker callback. On a non-null reply it posts a
 * MessageEvent and closes the screen.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.ProvinceBean;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.ApplyInvoiceRequest;
import com.prilaren.recycle.utils.ChineseCharFilter;
import com.prilaren.recycle.utils.EditValueFilter;
import com.prilaren.recycle.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class InvoiceApplyActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mBackIV;
    private TextView mSubmitTV;
    private RadioGroup mTypeGroup;
    private RadioButton mTypeBtn1;
    private RadioButton mTypeBtn2;
    private RelativeLayout mDutyLayout;
    private EditText mDutyET;
    private EditText mTitleET;
    private EditText mAddressET;
    private EditText mUserET;
    private EditText mPhoneET;
    private EditText mRemarkET;
    private TextView mAmountTV;
    private TextView mDetailTV;
    private RelativeLayout mAreaLayout;
    private TextView mAreaTV;
    /**
     * Orders received through the "orderList" extra; it stays null when the extra is missing, and
     * then the total stays 0 and the detail link does nothing.
     */
    private ArrayList<PurchaseOrder> list;
    /**
     * Empty until a radio button is checked; "1" means the tax number row is shown and required,
     * and any other choice sets "2".
     */
    private String type = "";
    private String area = "";
    /**
     * Running sum of every order's amount as parsed by Long.parseLong, before any conversion for
     * display or sending.
     */
    private long amount;
    /**
     * Order numbers joined with a trailing comma, for example "A1,A2," for two orders.
     */
    private String orderList = "";
    private String province ="";
    private String city ="";
    /**
     * The three option lists are parallel: options2Items.get(i) holds the cities of province i,
     * and options3Items.get(i).get(c) holds the areas of city c in that province.
     */
    private List<ProvinceBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_apply);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mSubmitTV = (TextView) findViewById(R.id.submit_button);
        mSubmitTV.setOnClickListener(this);
        mDutyLayout = (RelativeLayout) findViewById(R.id.invoice_duty_layout);
        mTypeGroup = (RadioGroup) findViewById(R.id.invoice_type);
        // The listener runs only on user selection, after onCreate has finished, so mTypeBtn1 is
        // assigned by the time it reads it.
        mTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mTypeBtn1.isChecked()){
                    type="1";
                    mDutyLayout.setVisibility(View.VISIBLE);
                }else{
                    type="2";
                    mDutyLayout.setVisibility(View.GONE);
                }
            }
        });

        mAreaLayout = (RelativeLayout) findViewById(R.id.invoice_area_layout);
        mAreaLayout.setOnClickListener(this);

        mTypeBtn1 = (RadioButton) findViewById(R.id.invoice_type_button1);
        mTypeBtn2 = (RadioButton) findViewById(R.id.invoice_type_button2);
        mDutyET = (EditText) findViewById(R.id.invoice_duty);
        mTitleET = (EditText) findViewById(R.id.invoice_title);
        // Filters apply in array order; the length filter then caps the title at 20 characters.
        mTitleET.setFilters(new InputFilter[]{new EditValueFilter(),new InputFilter.LengthFilter(20)});
        mAddressET = (EditText) findViewById(R.id.invoice_address);
        // The address field accepts only the listed ASCII letters, digits and symbols, and at most
        // 30 characters.
        mAddressET.setFilters(new InputFilter[]{new EditValueFilter("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-#()（）/"),new InputFilter.LengthFilter(30)});
        mUserET = (EditText) findViewById(R.id.invoice_user);
        // The contact name is limited to 15 characters after ChineseCharFilter runs.
        mUserET.setFilters(new InputFilter[]{new ChineseCharFilter(),new InputFilter.LengthFilter(15)});
        mPhoneET = (EditText) findViewById(R.id.invoice_phone);
        mRemarkET = (EditText) findViewById(R.id.invoice_remark);

        mAmountTV = (TextView) findViewById(R.id.invoice_amount);
        mDetailTV = (TextView) findViewById(R.id.invoice_detail);
        mDetailTV.setOnClickListener(this);
        mAreaTV = (TextView) findViewById(R.id.invoice_area);

        // The unchecked cast assumes the caller put an ArrayList of PurchaseOrder under this key.
        list = (ArrayList<PurchaseOrder>) getIntent().getSerializableExtra("orderList");
        if (null!=list){
            mDetailTV.setText("包含"+list.size()+"个采购单,查看详情");
            for(PurchaseOrder order:list){
                // Each amount must be a plain integer string, or parseLong throws
                // NumberFormatException and onCreate fails; for amounts "100" and "250" the total
                // is 350.
                amount +=Long.parseLong(order.getAmount());
                orderList+=order.getOrderNo()+",";
            }
            // The total is shown through Utils.fen2yuanScale0, but the request later sends it
            // through Utils.fen2yuanOther.
            mAmountTV.setText("¥"+Utils.fen2yuanScale0(amount+""));
        }

        // Called last so the picker data is ready before the user can tap the area row.
        parseData();

    }

    /**
     * Flattens province.json into three nested lists in the shape the three-level picker needs,
     * and replaces options1Items with the parsed list.
     */
    private void parseData() {// 设置三级联动效果
        String json = Utils.getJson(InvoiceApplyActivity.this, "province.json");
        List<ProvinceBean> jsonBean = new Gson().fromJson(json, new TypeToken<List<ProvinceBean>>() {
        }.getType());  //用Gson 转成实体

        // 添加省份数据
        options1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            // This throws NullPointerException if a province in the JSON has no city array; the
            // code does not guard it.
            for (int c = 0; c < jsonBean.get(i).city.size(); c++) {//遍历该省份的所有城市
                String cityName = jsonBean.get(i).city.get(c).name;
                cityList.add(cityName);//添加城市
                ArrayList<String> city_AreaList = new ArrayList<>();//该城市的所有地区列表

                //无地区数据时添加空字符串，保持三级选项长度一致
                if (jsonBean.get(i).city.get(c).area == null || jsonBean.get(i).city.get(c).area.size() == 0) {
                    // The single empty entry keeps index 0 valid for the third wheel; choosing
                    // it leaves area empty, and the region check then relies on the city.
                    city_AreaList.add("");
                } else {
                    city_AreaList.addAll(jsonBean.get(i).city.get(c).area);
                }
                // Added once per city, so its index matches the city's index in cityList.
                province_AreaList.add(city_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList);

            /**
             * 添加地区数据
             */
            options3Items.add(province_AreaList);
        }
    }

    /**
     * Builds a new picker on every tap and fills it from the lists built by parseData.
     */
    private void showPickerView() {// 弹出选择器
        final OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                province = options1Items.get(options1).name;
                // Indices from the picker point into the parallel lists, so options1 selects the
                // province row in each level.
                city = options2Items.get(options1).get(options2);
                area = options3Items.get(options1).get(options2).get(options3);
                // The label joins the three names with no separator; the three parts are stored
                // separately for the request.
                String btnText = province + city + area ;
                mAreaTV.setText(btnText);
                mAreaTV.setTextColor(Color.parseColor("#151515"));
            }
        })
                .setTitleText("地区选择")//标题
                .setDividerColor(Color.parseColor("#D7D7D7"))//设置分割线的颜色
                .setTextColorCenter(Color.parseColor("#151515"))//设置选中项的颜色
                .setSubCalSize(13)
                .setTextColorOut(Color.parseColor("#999999"))
                .setCancelColor(Color.parseColor("#999999"))
                .setSubmitColor(Color.parseColor("#4E7AD3"))
                .setContentTextSize(16)
                .build();

        // Passing all three levels links the wheels, so changing the province reloads its cities
        // and areas.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.submit_button:
                // Checks run in the order the form shows and stop at the first failure, with one
                // toast for each missing field.
                if (TextUtils.isEmpty(type)){
                    EplusyunAppState.getInstance().showToast("发票类型不能为空");
                    return;
                }
                String title = mTitleET.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    EplusyunAppState.getInstance().showToast("发票抬头不能为空");
                    return;
                }
                String taxNo = mDutyET.getText().toString().trim();
                // The tax number is required only for type "1"; for type "2" an empty value is
                // still sent.
                if (TextUtils.isEmpty(taxNo)&&"1".equals(type)) {
                    EplusyunAppState.getInstance().showToast("发票税号不能为空");
                    return;
                }
                String address = mAddressET.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    EplusyunAppState.getInstance().showToast("发票详细地址不能为空");
                    return;
                }
                // The region is set only by the picker callback, so typing cannot pass this check.
                if (TextUtils.isEmpty(city)) {
                    EplusyunAppState.getInstance().showToast("发票所在地区不能为空");
                    return;
                }
                String linkPhone = mPhoneET.getText().toString().trim();
                if (TextUtils.isEmpty(linkPhone)) {
                    EplusyunAppState.getInstance().showToast("发票联系电话不能为空");
                    return;
                }
                String remark = mRemarkET.getText().toString().trim();
                String user = mUserET.getText().toString().trim();

                // The amount and the comma-joined order numbers come from onCreate, and province,
                // city and area come from the last picker selection; this activity is passed as
                // the final argument.
                ApplyInvoiceRequest request = new ApplyInvoiceRequest(type, title, taxNo, address, user, linkPhone, remark,  Utils.fen2yuanOther(amount+""), orderList, province, city, area, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object cb) {
                        // A null reply leaves the form open so the user can submit again.
                        if (null != cb) {
                            EplusyunAppState.getInstance().showToast("发票申领成功，请耐心等待审核");
                            MessageEvent messageEvent = new MessageEvent();
                            messageEvent.setEventId(2);
                            // Event id 2 is posted before finish so other subscribers can react to
                            // the new invoice.
                            EventBus.getDefault().post(messageEvent);
                            finish();
                        }
                    }
                }, this);
                httpManager.doHttpDeal(request);
                break;
            case R.id.back_button:
                finish();
                break;
            case R.id.invoice_detail:
                // Without orders the detail link does nothing, so a null list is never passed on.
                if (null!=list){
                    intent = new Intent(mContext,OrderListDetailActivity.class);
                    intent.putExtra("orderList", list);
                    startActivity(intent);
                }

                break;
            case R.id.invoice_area_layout:
                // 选择省市区
                showPickerView();
                // Any view's window token works here; the keyboard is hidden so it does not cover
                // the picker.
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mTitleET.getWindowToken(), 0);
                break;
        }
    }
}
