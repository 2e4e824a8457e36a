/*
 * Searches merchants from an 11-character search entry in two modes chosen by the top tabs: type 0
 * pages through the server's full supplier list, and type 1 matches the device's contact numbers
 * against the server and supports batch favoriting. Contacts are read once at startup, after the
 * contacts permission is granted, into userList and the comma-joined phoneList that every type 1
 * query sends. startRequest is the single loading path: text entry, tab clicks, pull to refresh,
 * load more, adapter callbacks and a successful batch add all set or advance current and then call
 * it. mAdapter is a MerchantAdapter or a MerchantPhoneAdapter depending on which branch last ran,
 * and the select-all, pay button and changeSelected code share selectMode and selectList with the
 * type 1 response handler.
 */
package com.prilaren.recycle.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.adapter.MerchantAdapter;
import com.prilaren.recycle.adapter.MerchantPhoneAdapter;
import com.prilaren.recycle.adapter.OnSelectedListener;
import com.prilaren.recycle.adapter.OnSuccessListener;
import com.prilaren.recycle.bean.MerchantPhone;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.Supplier;
import com.prilaren.recycle.bean.SupplierPage;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.AddMySupplierListRequest;
import com.prilaren.recycle.request.QueryAllSupplierListRequest;
import com.prilaren.recycle.request.QueryPhoneSupplierListRequest;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MerchantSearchActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, OnSuccessListener, OnSelectedListener {

    private RelativeLayout mPayLayout;
    private TextView mPayTV;
    private View mPayView;
    private RelativeLayout mCheckLayout;
    private TextView mCheckTV;
    private View mCheckView;
    private ImageView mBackIV;
    private EditText mSearchET;
    private RelativeLayout mSupplierLayout;
    private RelativeLayout mDemandLayout;
    private TextView mSupplierTV;
    private TextView mDemandTV;
    private View mSupplierView;
    private View mDemandView;
    private TextView mPayBtn;
    private ImageView mSelectAllIV;
    private TextView mSelectAllTV;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * Holds the type 0 results; replaced by the server records on page 1 and appended to on later
     * pages, and the MerchantAdapter is given this list.
     */
    private List<Supplier> mList = new ArrayList<>();
    /**
     * Filled only by parseContacts and passed to every MerchantPhoneAdapter built in the type 1
     * branch.
     */
    private List<MerchantPhone> userList = new ArrayList<>();//通讯录手机号码
    /**
     * Entries the type 1 response marks with status "1"; cleared at the start of each type 1
     * query. Its size is the count shown when select-all is on, and the target count in
     * changeSelected.
     */
    private List<MerchantPhone> selectList=new ArrayList<>();
    /**
     * Every accepted contact number followed by a comma, so two contacts give "A,B," with a
     * trailing comma; sent in compressed form with each type 1 query.
     */
    private String phoneList="";
    /**
     * 1-based page index sent in type 0 queries; total is the page count from the last response,
     * and onLoadMore requests the next page only while current is below total; current advances
     * when that page arrives.
     */
    private int current = 1;
    private int total = 1;
    private int pagesize = 20;
    private int type = 0;//0-云购物商圈;1-同行
    private int merchantType = 1;//1-供应商；2-需求商
    private int mRequestSeq = 0;
    /**
     * 0 means no favorite kind chosen yet; the dialog's radio buttons set 1 or 2, and it is reset
     * to 0 before each dialog opens so OK requires a fresh pick.
     */
    private int selectType=0;
    private boolean isSelectAll=false;//是否全选
    /**
     * When 1, the pay button favorites every entry of selectList instead of the adapter's current
     * selection.
     */
    private int selectMode=0;//0-没有选择；1-选择全部
    public static final String NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;//姓名
    public static final String NUM = ContactsContract.CommonDataKinds.Phone.NUMBER;//电话
    private RelativeLayout mBottomLayout;
    /**
     * Trimmed search text, read by startRequest for both query types.
     */
    private String value="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_search);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mSearchET = (EditText) findViewById(R.id.search_edit);
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A request starts only when the trimmed text is exactly 11 characters long. For
                // example, typing the eleventh digit triggers it, while 10 or 12 characters do
                // not.
                value = mSearchET.getText().toString().trim();
                if (!TextUtils.isEmpty(value)) {
                    if (value.length() == 11) {
                        current = 1;
                        startRequest();
                    }
                }
            }
        });
        mSwipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mSwipeToLoadLayout.setRefreshHeaderView(LayoutInflater.from(mContext)
                .inflate(R.layout.layout_twitter_header, mSwipeToLoadLayout, false));
        mSwipeToLoadLayout.setLoadMoreFooterView(LayoutInflater.from(mContext)
                .inflate(R.layout.layout_classic_footer, mSwipeToLoadLayout, false));
        // The swipe layout calls back into onLoadMore and onRefresh, both of which go through
        // startRequest.
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mSwipeToLoadLayout.setOnRefreshListener(this);
        mPayLayout = (RelativeLayout) findViewById(R.id.purchase_pay_layout);
        mPayLayout.setOnClickListener(this);
        mPayTV = (TextView) findViewById(R.id.purchase_pay_text);
        mPayView = findViewById(R.id.purchase_pay_view);
        mCheckLayout = (RelativeLayout) findViewById(R.id.purchase_check_layout);
        mCheckLayout.setOnClickListener(this);
        mCheckTV = (TextView) findViewById(R.id.purchase_check_text);
        mCheckView = findViewById(R.id.purchase_check_view);
        mSupplierLayout = (RelativeLayout) findViewById(R.id.supplier_layout);
        mSupplierLayout.setOnClickListener(this);
        mSupplierTV = (TextView) findViewById(R.id.supplier_text);
        mSupplierView = findViewById(R.id.supplier_view);
        mDemandLayout = (RelativeLayout) findViewById(R.id.demand_layout);
        mDemandLayout.setOnClickListener(this);
        mDemandTV = (TextView) findViewById(R.id.demand_text);
        mDemandView = findViewById(R.id.demand_view);
        mBottomLayout= (RelativeLayout) findViewById(R.id.bottom_layout);
        mSelectAllIV= (ImageView) findViewById(R.id.select_all_image);
        mSelectAllIV.setOnClickListener(this);
        mSelectAllTV= (TextView) findViewById(R.id.select_all_text);
        mSelectAllTV.setOnClickListener(this);
        mPayBtn = (TextView) findViewById(R.id.pay_button);
        mPayBtn.setOnClickListener(this);
        // Runs after all views are bound, so userList and phoneList are filled before the user can
        // switch to the type 1 tab.
        parseContacts();
    }

    /**
     * If the contacts permission is missing, this only asks for it with request code 0 and
     * returns; onRequestPermissionsResult calls it again once permission is granted. Otherwise it
     * reads the number and display name of every phone row.
     */
    private void parseContacts() {
        //无读取联系人权限
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            //申请读取联系人权限
            ActivityCompat.requestPermissions(MerchantSearchActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 0);
        }
        //有读取联系人权限
        else {
            ContentResolver cr = mContext.getContentResolver();
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{NUM, NAME}, null, null, null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(NAME));//获得联系人姓名
                String phone = cursor.getString(cursor.getColumnIndex(NUM));//获得联系人电话号码
                // Only spaces are stripped. A number like "1xx xxxx xxxx" becomes 11 characters
                // and passes, but one with dashes or a leading "+" fails the check below.
                String replace = phone.replaceAll(" ", "");//去掉空格
                if (replace.length() == 11 && replace.startsWith("1")) {//校验手机号有效性
                    MerchantPhone merchantPhone =new MerchantPhone();
                    merchantPhone.setUserName(name);
                    merchantPhone.setPhone(replace);
                    userList.add(merchantPhone);
                    // Each kept number is followed by a comma, including the last one.
                    phoneList+=replace+",";
                }
            }
            cursor.close();
            Log.i("MerchantSearch","phone list:"+ phoneList);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code is not checked, so a grant of the first requested permission from any
        // request reruns the contact scan.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            parseContacts();
        }
    }

    private void startRequest() {

        // Values that Utils.isErrorString rejects get a toast, and no request is sent for either
        // type.
        if(Utils.isErrorString(value)){
            EplusyunAppState.getInstance().showToast("请输入正确字符");
            return;
        }
        final int seq = ++mRequestSeq;
        final int page = current;
        if (type == 0) {
            if (!TextUtils.isEmpty(value)) {
                mRecyclerView.setVisibility(View.VISIBLE);
                // Type 0 query: the search value plus paging by current and pagesize.
                QueryAllSupplierListRequest request = new QueryAllSupplierListRequest(value, current, pagesize, new HttpOnNextListener<SupplierPage>() {
                    @Override
                    public void onNext(SupplierPage supplierPage) {
                        if (supplierPage != null && seq == mRequestSeq) {
                            // total is refreshed on every response, so the onLoadMore bound
                            // follows the server's latest page count.
                            total = supplierPage.getPages();
                            current = page;
                            if (page == 1) {
                                if (mList != null) {
                                    // Clearing here empties the list the previous adapter still
                                    // holds, just before a new MerchantAdapter replaces that
                                    // adapter.
                                    mList.clear();
                                }
                                mList = supplierPage.getRecords();
                                // A new adapter is built only for page 1; later pages append to
                                // mList and push it through setList together with the current
                                // merchantType.
                                mAdapter = new MerchantAdapter(mContext, mList, MerchantSearchActivity.this, merchantType, 2);
                                mRecyclerView.setAdapter(mAdapter);
                            } else {
                                mList.addAll(supplierPage.getRecords());
                                ((MerchantAdapter) mAdapter).setList(mList, merchantType);
                            }
                        }
                    }
                }, this);
                httpManager.doHttpDeal(request);
            } else {
                mRecyclerView.setVisibility(View.GONE);
            }
        } else {
            // Resets the select-all icon, the pay button label and selectList on every type 1
            // query, so no selection carries over from an earlier result.
            mRecyclerView.setVisibility(View.VISIBLE);
            mPayBtn.setText("批量收藏");
            mSelectAllIV.setImageResource(R.drawable.base_select_noraml);
            isSelectAll=false;
            selectMode=0;
            selectList.clear();
            try{
                // phoneList goes through Utils.compress with the ISO-8859-1 charset. The request
                // then receives the bytes of that result's hex string plus the search value, and
                // current and pagesize are not used.
                byte[] compress = Utils.compress(phoneList, "ISO-8859-1");
                Log.i("MerchantSearch",Utils.bytesToHexString(compress));
                QueryPhoneSupplierListRequest request=new QueryPhoneSupplierListRequest(Utils.bytesToHexString(compress).getBytes(),value,new HttpOnNextListener<List<MerchantPhone>>(){

                    @Override
                    public void onNext(List<MerchantPhone> merchantList) {
                        if (merchantList!=null){
                            List<MerchantPhone> phones = new ArrayList<>();
                            for (MerchantPhone merchantPhone:merchantList){
                                if(!"2".equals(merchantPhone.getStatus())){//状态为2的不展示
                                    phones.add(merchantPhone);
                                    // Entries with status "1" are collected in advance; select-all
                                    // favorites exactly these, and changeSelected compares its
                                    // count against them.
                                    if("1".equals(merchantPhone.getStatus())){
                                        selectList.add(merchantPhone);
                                    }
                                }
                            }
                            // This activity is passed twice, as the adapter's success listener and
                            // as its selection listener, which leads to onSuccess and
                            // changeSelected.
                            mAdapter=new MerchantPhoneAdapter(mContext,phones,userList, MerchantSearchActivity.this, MerchantSearchActivity.this);
                            mRecyclerView.setAdapter(mAdapter);
                        }
                    }
                },this);
                httpManager.doHttpDeal(request);
            }catch (Exception e) {
                e.printStackTrace();
            }


        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.supplier_layout:
                // Switching the merchant kind restarts from page 1. merchantType only reaches the
                // type 0 MerchantAdapter.
                merchantType = 1;
                current = 1;
                mSupplierTV.setTextColor(0xFF4E7AD3);
                mSupplierView.setVisibility(View.VISIBLE);
                mDemandTV.setTextColor(0xFF1A1A1A);
                mDemandView.setVisibility(View.GONE);
                startRequest();
                break;
            case R.id.demand_layout:
                merchantType = 2;
                current = 1;
                mDemandTV.setTextColor(0xFF4E7AD3);
                mDemandView.setVisibility(View.VISIBLE);
                mSupplierTV.setTextColor(0xFF1A1A1A);
                mSupplierView.setVisibility(View.GONE);
                startRequest();
                break;
            case R.id.purchase_pay_layout:
                mPayView.setVisibility(View.VISIBLE);
                mPayTV.setTextColor(0xFF4E7AD3);
                mCheckView.setVisibility(View.GONE);
                mCheckTV.setTextColor(0xFF1A1A1A);
                current = 1;
                // Type 0 hides the bottom bar with select-all and the pay button; type 1 shows it
                // below.
                type = 0;
                startRequest();
                mBottomLayout.setVisibility(View.GONE);
                break;
            case R.id.purchase_check_layout:
                mCheckView.setVisibility(View.VISIBLE);
                mCheckTV.setTextColor(0xFF4E7AD3);
                mPayView.setVisibility(View.GONE);
                mPayTV.setTextColor(0xFF1A1A1A);
                current = 1;
                type = 1;
                startRequest();
                mBottomLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.select_all_image:
            case R.id.select_all_text:
                // Toggles select-all and passes the new selectMode to the adapter. The label count
                // comes from selectList, not from what is ticked in the adapter.
                if(isSelectAll){
                    mSelectAllIV.setImageResource(R.drawable.base_select_noraml);
                    isSelectAll=false;
                    selectMode=0;
                    if(mAdapter instanceof MerchantPhoneAdapter){
                        ((MerchantPhoneAdapter)mAdapter).setSelectMode(selectMode);
                    }
                    mPayBtn.setText("批量收藏");
                }else{
                    mSelectAllIV.setImageResource(R.drawable.base_select_press);
                    isSelectAll=true;
                    selectMode=1;
                    if(mAdapter instanceof MerchantPhoneAdapter){
                        ((MerchantPhoneAdapter)mAdapter).setSelectMode(selectMode);
                    }
                    mPayBtn.setText("批量收藏("+selectList.size()+")");
                }
                break;
            case R.id.pay_button:
                // Acts only in type 1 with an adapter present; in type 0 the button does nothing.
                if(type==1&&mAdapter instanceof MerchantPhoneAdapter){
                    if(selectMode==0){
                        // Mode 0 favorites whatever ids the adapter reports as selected.
                        List<String> selList = ((MerchantPhoneAdapter) mAdapter).getSelects();
                        if(selList!=null&&selList.size()>0){
                            selectType=0;
                            showSelectDialog(selList);
                        }else{
                            EplusyunAppState.getInstance().showToast("当前未选择任何商户");
                        }
                    }else if(selectMode==1) {
                        List<String> selList=new ArrayList<>();
                        for(MerchantPhone merchantPhone:selectList){
                            // Mode 1 builds the id list from selectList, turning each id into a
                            // string by concatenation.
                            selList.add(merchantPhone.getId()+"");
                        }
                        if(selList.size()>0){
                            selectType=0;
                            showSelectDialog(selList);
                        }else{
                            EplusyunAppState.getInstance().showToast("当前未选择任何商户");
                        }

                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Non-cancelable centered dialog: the close icon dismisses it with no request, and OK sends
     * the batch add only after a favorite kind is picked.
     */
    private void showSelectDialog(final List<String> selList) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_select_type, null);
        ImageView close= (ImageView)view.findViewById(R.id.select_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.duration_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int position) {
                // The first radio button maps to selectType 1 and the second to 2; these numbers
                // are sent as the favorite kind.
                switch (position) {
                    case R.id.duration_button1:
                        selectType=1;
                        break;
                    case R.id.duration_button2:
                        selectType=2;
                        break;
                    default:
                        break;
                }
            }
        });
        Button sureButton = (Button) view.findViewById(R.id.ok_btn);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing OK without a pick shows a toast and leaves the dialog open.
                if (selectType != 0) {
                    dialog.dismiss();
                    String select="";
                    // Ids are joined with a trailing comma, so ["7","9"] becomes "7,9,".
                    for(String s:selList){
                        select+=s+",";
                    }
                    AddMySupplierListRequest request = new AddMySupplierListRequest(select, selectType, new HttpOnNextListener() {
                        @Override
                        public void onNext(Object s) {
                            // On a non-null response, the list reloads with current unchanged and
                            // a MessageEvent with id 4 is posted on the default EventBus for other
                            // subscribers.
                            if (s != null) {
                                EplusyunAppState.getInstance().showToast("商户批量收藏成功");
                                startRequest();
                                MessageEvent messageEvent = new MessageEvent();
                                messageEvent.setEventId(4);
                                EventBus.getDefault().post(messageEvent);
                            }
                        }
                    }, mContext);
                    httpManager.doHttpDeal(request);

                } else {
                    EplusyunAppState.getInstance().showToast("请先选择商户收藏类型");
                }
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        // With both of these off, only the close icon or an OK with a chosen kind can dismiss the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.CENTER);
        // The params object only carries WRAP_CONTENT into setLayout; it is never attached to the
        // window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setLayout(params.width, params.height);
        dialog.show();
    }

    @Override
    public void onLoadMore() {
        // Stops the footer spinner at once; the next page arrives later through the request
        // callback. With total 3, load more fetches pages 2 and 3 and then does nothing.
        mSwipeToLoadLayout.setLoadingMore(false);
        if (current < total) {
            current++;
            startRequest();
            current--;
        }

    }

    @Override
    public void onRefresh() {
        // Stops the header spinner at once and reloads from page 1; in type 0 this rebuilds the
        // adapter.
        mSwipeToLoadLayout.setRefreshing(false);
        current = 1;
        startRequest();
    }

    @Override
    public void onSuccess() {
        // Adapter callback after an action on a row succeeds; reloads from page 1 so the list
        // shows the server's new state.
        current = 1;
        startRequest();
    }

    @Override
    public void changeSelected() {
        if(mAdapter!=null){
            mSelectAllIV.setImageResource(R.drawable.base_select_noraml);
            isSelectAll=false;
            selectMode=0;
            List<String> selects = ((MerchantPhoneAdapter) mAdapter).getSelects();
            if(selects!=null&&selects.size()>0){
                mPayBtn.setText("批量收藏("+selects.size()+")");
                if(selects.size()==selectList.size()){
                    mSelectAllIV.setImageResource(R.drawable.base_select_press);
                    isSelectAll=true;
                }
            }else{
                mPayBtn.setText("批量收藏");
                mSelectAllIV.setImageResource(R.drawable.base_select_noraml);
                isSelectAll=false;
            }
        }
    }
}
