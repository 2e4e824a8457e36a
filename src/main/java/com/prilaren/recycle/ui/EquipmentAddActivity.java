/*
 * Provides one screen for adding or editing a device of type "01" (scale), "02" (video recorder)
 * or anything else (printer). onCreate reads the "equipment" and "type" extras, shows the sections
 * for that type and, in edit mode, fills the form from the bean. It then loads the model list that
 * the model and brand pickers need. Child screens started for results with request codes 0–3 fill
 * shared fields: the channel list, the selected video channel ids, the print config and the night
 * modes. The submit and preview handlers later read those same fields. Submit sends an add or edit
 * request, and a non-null reply finishes the screen.
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.EquipmentBean;
import com.prilaren.recycle.bean.EquipmentModel;
import com.prilaren.recycle.bean.EquipmentQrCode;
import com.prilaren.recycle.bean.EquipmentVideoChannel;
import com.prilaren.recycle.bean.NightModel;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.AddEquipmentRequest;
import com.prilaren.recycle.request.CreateEquipmentCodeRequest;
import com.prilaren.recycle.request.EditEquipmentRequest;
import com.prilaren.recycle.request.GetTestImageRequest;
import com.prilaren.recycle.request.GetTestWeightRequest;
import com.prilaren.recycle.request.QueryEquipmentModelRequest;
import com.prilaren.recycle.request.QueryVideoListRequest;
import com.prilaren.recycle.utils.EditValueFilter;
import com.prilaren.recycle.views.WheelView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One activity serves as the click listener for every clickable view in the layout; onClick
 * dispatches on the view id.
 */
public class EquipmentAddActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBackIV;
    private TextView mTitleTV,mSubmitBtn;
    private EditText mNameET,mNumberET,mRemarkET;
    private TextView mVideoTV,mModelET,mFactoryET;

    private RelativeLayout mSelectLayout,mModelLayout,mBrandLayout,mVideoLayout;
    private LinearLayout mChannelLayout;
    private TextView mAddBtn,mCodeBtn;
    private ImageView mCodeIV;
    private TextView mPreviewBtn,mCountTV,mSchemaTV;
    private RelativeLayout mSchemaLayout;
    private EditText mExtrasET,mKeyET;

    private RelativeLayout mCountLayout,mConfigLayout,mKeyLayout,mSecretLayout;
    private TextView mConfigTV;
    private EditText mSecretET;

    /**
     * Non-null only when the intent carried an "equipment" extra; this is what switches every
     * branch in the class between edit mode and add mode.
     */
    private EquipmentBean equipment;
    /**
     * Starts as the intent's "type" extra, but in edit mode onCreate overwrites it with the bean's
     * own type before the model list is queried.
     */
    private String type;//设备类型
    private ArrayList<EquipmentVideoChannel> mChannelList=new ArrayList<>();
    /**
     * JSON of mChannelList, built only at submit time for type "02"; for other types it stays at
     * its previous value, which is null unless set before.
     */
    private String channelList;
    /**
     * JSON array of the ids of the video channels linked to a scale; set from the server in edit
     * mode and from the selection screen (request code 1), and reset to "" when nothing is
     * selected.
     */
    private String channelIdList;
    /**
     * Stays null until the model query replies; both pickers do nothing while it is null, and
     * picker positions index straight into this list.
     */
    private List<EquipmentModel> mList;
    /**
     * Model code and brand are required by submit and preview; they are set only from the edited
     * bean or from a picker choice, never from typed text.
     */
    private String model;
    private String brand;
    /**
     * Print copy count as text, chosen from "1" to "3" in the count dialog or taken from the
     * edited bean.
     */
    private String count;
    /**
     * Night-mode periods, replaced whole by the result of request code 3; serialized at submit
     * only for type "01".
     */
    private ArrayList<NightModel> nightModels=new ArrayList<>();//时间段
    /**
     * Print content configuration, replaced whole by the result of request code 2; serialized at
     * submit only for type "03".
     */
    private HashMap<String,String> configMap=new HashMap<>();

    /**
     * Becomes true once a generated serial number was written or the replace prompt was shown;
     * after that, later generated numbers overwrite the field without asking.
     */
    private boolean isShow=false;
    /**
     * Key and secret are read again from their fields on each submit and each recorder preview, so
     * these fields only hold the latest read.
     */
    private String key;
    private String secret;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_add);
        mBackIV=findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mSubmitBtn=findViewById(R.id.submit_button);
        mSubmitBtn.setOnClickListener(this);
        mTitleTV=findViewById(R.id.title_text);

        mNameET=findViewById(R.id.equipment_name);
        mModelET=findViewById(R.id.equipment_mode);
        mFactoryET=findViewById(R.id.equipment_factory);
        mNumberET=findViewById(R.id.equipment_number);
        mRemarkET=findViewById(R.id.equipment_remark);
        mExtrasET=findViewById(R.id.equipment_number_extras);
        mKeyET =findViewById(R.id.equipment_key);
        mKeyLayout=findViewById(R.id.equipment_key_layout);

        mSelectLayout=findViewById(R.id.select_equipment_layout);
        mSelectLayout.setOnClickListener(this);
        mModelLayout=findViewById(R.id.select_model_layout);
        mModelLayout.setOnClickListener(this);
        mBrandLayout=findViewById(R.id.select_brand_layout);
        mBrandLayout.setOnClickListener(this);
        mVideoTV=findViewById(R.id.equipment_video);
        mVideoLayout=findViewById(R.id.equipment_video_layout);
        mChannelLayout=findViewById(R.id.equipment_channel_layout);
        mAddBtn=findViewById(R.id.add_video_button);
        mAddBtn.setOnClickListener(this);
        mCodeIV=findViewById(R.id.get_code_image);
        mCodeIV.setOnClickListener(this);
        mCodeBtn=findViewById(R.id.get_code_button);
        mCodeBtn.setOnClickListener(this);
        mConfigLayout=findViewById(R.id.config_equipment_layout);
        mConfigLayout.setOnClickListener(this);
        mConfigTV=findViewById(R.id.config_text);
        mCountLayout=findViewById(R.id.count_equipment_layout);
        mCountLayout.setOnClickListener(this);
        mCountTV=findViewById(R.id.count_text);

        mSecretLayout=findViewById(R.id.equipment_secret_layout);
        mSecretET =findViewById(R.id.equipment_secret);
        mPreviewBtn=findViewById(R.id.preview_button);
        mPreviewBtn.setOnClickListener(this);
        mSchemaLayout=findViewById(R.id.schema_equipment_layout);
        mSchemaLayout.setOnClickListener(this);
        mSchemaTV=findViewById(R.id.schema_text);


        // Both extras may be absent; a missing "equipment" means add mode, and a missing "type"
        // falls into the printer layout branch below.
        equipment= (EquipmentBean) getIntent().getSerializableExtra("equipment");
        type=getIntent().getStringExtra("type");
        if("01".equals(type)){
            mSelectLayout.setVisibility(View.VISIBLE);
            mPreviewBtn.setVisibility(View.VISIBLE);
            mPreviewBtn.setText("读取重量");
        }
        else if("02".equals(type)){
            mKeyLayout.setVisibility(View.VISIBLE);
            mVideoLayout.setVisibility(View.VISIBLE);
            mChannelLayout.setVisibility(View.VISIBLE);
            mSecretLayout.setVisibility(View.VISIBLE);
            mPreviewBtn.setVisibility(View.VISIBLE);
            mSchemaLayout.setVisibility(View.GONE);
            mPreviewBtn.setText("抓拍预览");
        }
        else {
            mKeyLayout.setVisibility(View.VISIBLE);
            mConfigLayout.setVisibility(View.VISIBLE);
            mCountLayout.setVisibility(View.VISIBLE);
            mPreviewBtn.setVisibility(View.GONE);
            mSchemaLayout.setVisibility(View.GONE);
        }

        // Edit mode: serial-number generation is hidden because the existing number is kept and
        // sent back unchanged.
        if(equipment!=null){
            mCodeBtn.setVisibility(View.GONE);
            mCodeIV.setVisibility(View.GONE);
            if("01".equals(type)){ //电子秤
                mTitleTV.setText("编辑电子秤");
                // Rebuilds the scale's linked-channel selection from the server: only channels
                // whose isUsed4Cur is "1" are collected. For example, used channels A and B give
                // the ids JSON ["idA","idB"] and the label "A;\nB".
                QueryVideoListRequest request=new QueryVideoListRequest(equipment.getEquNo(),
                        new HttpOnNextListener<List<EquipmentBean>>() {
                            @Override
                            public void onNext(List<EquipmentBean> body) {
                                if(body!=null && body.size()>0){
                                    ArrayList<String> list=new ArrayList<>();
                                    StringBuffer buffer=new StringBuffer();
                                    for(EquipmentBean bean : body){
                                        if(bean.getChannelList()!=null){
                                            for(EquipmentVideoChannel channel : bean.getChannelList()){
                                                if("1".equals(channel.getIsUsed4Cur())){
                                                    list.add(channel.getId());
                                                    buffer.append(channel.getChannelName());
                                                    buffer.append(";");
                                                }
                                            }
                                        }
                                    }
                                    Gson gson=new Gson();
                                    channelIdList=gson.toJson(list);
                                    String channels=buffer.toString();
                                    // Drops the trailing separator before turning each remaining
                                    // ";" into ";\n": "A;B;" becomes "A;B", then "A;\nB".
                                    if(channels.contains(";")){
                                        channels=channels.substring(0,channels.lastIndexOf(";"));
                                    }
                                    channels=channels.replaceAll(";",";\n");
                                    // If no channel is in use, the label keeps its placeholder
                                    // text, but channelIdList is still set to an empty JSON array.
                                    if(!TextUtils.isEmpty(channels)){
                                        mVideoTV.setText(channels);
                                        mVideoTV.setTextColor(0xff151515);
                                    }
                                }
                            }
                        },this);
                httpManager.doHttpDeal(request);
            }
            else if("02".equals(type)){
                mTitleTV.setText("编辑录像机");
            }
            else {
                mTitleTV.setText("编辑打印机");
                String contentCfg=equipment.getPrintContentCfg();
                // Parses the stored print config JSON into the map; Gson returns null for a null
                // string, and submit then sends an empty print content because of its null check.
                configMap=new Gson().fromJson(contentCfg, HashMap.class);
                count=equipment.getPrintNumbers();
                mCountTV.setText(count);
            }

            mNameET.setText(equipment.getEquName());

            mModelET.setText(equipment.getEquModelName());
            mModelET.setTextColor(0xff151515);

            mFactoryET.setText(equipment.getBrand());
            mFactoryET.setTextColor(0xff151515);

            mNumberET.setText(equipment.getEquNo());
            // The serial number is locked in edit mode; edit requests send the bean's equNo rather
            // than the field text.
            mNumberET.setEnabled(false);
            mNumberET.setTextColor(0xffCCCCCC);

            mRemarkET.setText(equipment.getRemark());

            mExtrasET.setText(equipment.getExtEquNo());

            // Recorders keep key and secret editable; for the other types the key is shown but
            // locked, with its hint cleared.
            if("02".equals(type)){
                mKeyET.setText(equipment.getKey());
                mSecretET.setText(equipment.getSecret());
            }
            else {
                mKeyET.setText(equipment.getKey());
                mKeyET.setEnabled(false);
                mKeyET.setTextColor(0xffCCCCCC);
                mKeyET.setHint("");
            }
            // From here on, all type checks use the server's type for this device, including the
            // model query at the end of onCreate.
            type=equipment.getEquType();
            model=equipment.getEquModel();
            brand=equipment.getBrand();

            // Adds one row per existing channel in list order, so the child at position i of
            // mChannelLayout always shows mChannelList[i].
            if(equipment.getVideoChannelList()!=null){
                mChannelList=equipment.getVideoChannelList();
                for(int i=0;i<mChannelList.size();i++){
                    addChannelLayout(i);
                }
            }
            // Shows the first period whose inUse is "1". An end hour at or before the start hour
            // means the period crosses midnight: start 22 and end 6 gives "22:00-次日6:00", and
            // equal hours such as 8 and 8 are also shown as next-day.
            nightModels=equipment.getEquipmentNightModeList();
            if(nightModels!=null && nightModels.size()>0){
                for(NightModel model : nightModels){
                    if("1".equals(model.getInUse())){
                        if(Integer.parseInt(model.getEndHour())<=Integer.parseInt(model.getStartHour())){
                            mSchemaTV.setText(model.getStartHour()+":00-次日"+model.getEndHour()+":00");
                        }
                        else {
                            mSchemaTV.setText(model.getStartHour()+":00-"+model.getEndHour()+":00");
                        }
                        break;
                    }
                }
                mSchemaTV.setTextColor(0xff151515);
            }
        }
        else {
            if("01".equals(type)){
                mTitleTV.setText("添加电子秤");
            }
            else if("02".equals(type)){
                mTitleTV.setText("添加录像机");
            }
            else {
                mTitleTV.setText("添加打印机");
                mKeyLayout.setVisibility(View.VISIBLE);
            }

            // Character and length filters are installed only in add mode. The name and number
            // fields allow digits, ASCII letters, "-", "_" and half- and full-width parentheses;
            // number, remark and extra number also allow "/".
            mNameET.setFilters(new InputFilter[]{new EditValueFilter("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-_()（）"),
                    new InputFilter.LengthFilter(20)});

            mNumberET.setFilters(new InputFilter[]{new EditValueFilter("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-_()（）/"),
                    new InputFilter.LengthFilter(30)});

            mRemarkET.setFilters(new InputFilter[]{new EditValueFilter("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-_()（）/"),
                    new InputFilter.LengthFilter(20)});

            mExtrasET.setFilters(new InputFilter[]{new EditValueFilter("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-_()（）/"),
                    new InputFilter.LengthFilter(30)});
        }

        // Runs after the edit-mode type overwrite, so the model list matches the device's actual
        // type.
        getEquipmentModel();

    }

    /**
     * Stores the reply in mList only; no view is updated, so the pickers simply become usable once
     * it arrives.
     */
    private void getEquipmentModel(){
        QueryEquipmentModelRequest request=new QueryEquipmentModelRequest(type, new HttpOnNextListener<List<EquipmentModel>>() {
            @Override
            public void onNext(List<EquipmentModel> body) {
                mList=body;
            }
        },mContext);
        httpManager.doHttpDeal(request);
    }

    /**
     * Bottom wheel dialog offering copy counts "1", "2" and "3". OK stores the chosen text in
     * count and the label; cancel leaves count unchanged.
     */
    private void showCountDialog(Context context){
        final Dialog dialog=new Dialog(context,R.style.dialog_bottom_full);
        View view= LayoutInflater.from(context).inflate(R.layout.dialog_wheelview,null);
        TextView cancelBtn=view.findViewById(R.id.cancel_text);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final WheelView wheel=view.findViewById(R.id.wheelView);
        final ArrayList<String> strings=new ArrayList<>();
        for(int i=1;i<4;i++){
            strings.add(i+"");
        }
        wheel.setData(strings);
        // Preselects the position of the edited device's stored count, not a count chosen earlier
        // in this session.
        if(equipment!=null && !TextUtils.isEmpty(equipment.getPrintNumbers())){
            wheel.setDefault(strings.indexOf(equipment.getPrintNumbers()));
        }
        wheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(WheelView wheelView, int id, String text) {
            }

            @Override
            public void selecting(WheelView wheelView, int id, String text) {

            }
        });
        TextView okBtn=view.findViewById(R.id.ok_text);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int index=wheel.getSelected();
                // A negative selection is ignored, so count and the label keep their previous
                // values.
                if(index>=0){
                    count=strings.get(index);
                    mCountTV.setText(count);
                }
            }
        });

        view.setFitsSystemWindows(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Bottom wheel dialog over a list of display strings. The strings are either model names or
     * brands, but OK always maps the chosen position back into mList, so both pickers set model
     * and brand together.
     */
    private void showWheelDialog(Context context,final ArrayList<String> list){
        final Dialog dialog=new Dialog(context,R.style.dialog_bottom_full);
        View view= LayoutInflater.from(context).inflate(R.layout.dialog_wheelview,null);
        TextView cancelBtn=view.findViewById(R.id.cancel_text);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final WheelView wheel=view.findViewById(R.id.wheelView);
        wheel.setData(list);
        wheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(WheelView wheelView, int id, String text) {
            }

            @Override
            public void selecting(WheelView wheelView, int id, String text) {

            }
        });
        TextView okBtn=view.findViewById(R.id.ok_text);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int index=wheel.getSelected();
                if(index>=0){
                    // Relies on the displayed list having been built from mList in the same order,
                    // so position i is mList[i].
                    EquipmentModel model=mList.get(index);
                    // The outer class is named explicitly because the local variable model shadows
                    // the field of the same name.
                    EquipmentAddActivity.this.model=model.getModelCode();
                    mModelET.setText(model.getModelName());
                    mModelET.setTextColor(0xff151515);

                    brand=model.getBrand();
                    mFactoryET.setText(brand);
                    mFactoryET.setTextColor(0xff151515);
                }
            }
        });

        view.setFitsSystemWindows(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(requestCode==0 && resultCode==RESULT_OK && data!=null){
            EquipmentVideoChannel channel= (EquipmentVideoChannel) data.getSerializableExtra("channel");
            if(channel!=null){
                // An "index" extra of -1 or missing means a new channel, which is appended to the
                // list and as a new row. Otherwise the list entry and the row at that position are
                // replaced, keeping list and layout aligned.
                int index=data.getIntExtra("index",-1);
                if(index>=0){
                    mChannelList.set(index,channel);
                    View view=mChannelLayout.getChildAt(index);
                    TextView mNameTV=view.findViewById(R.id.video_name);
                    mNameTV.setText(channel.getBrand());
                    TextView mModelTV=view.findViewById(R.id.video_model);
                    mModelTV.setText(channel.getChannelModelName());
                    TextView mChannelTV=view.findViewById(R.id.video_channel);
                    mChannelTV.setText(channel.getChannelName());
                    TextView mNumberTV=view.findViewById(R.id.video_number);
                    mNumberTV.setText(channel.getChannelNo());
                    TextView mSnapshotTV=view.findViewById(R.id.video_snapshot);
                    if("1".equals(channel.getIsSnapshot())){
                        mSnapshotTV.setText("是");
                    }
                    else {
                        mSnapshotTV.setText("否");
                    }
                }
                else {
                    mChannelList.add(channel);
                    addChannelLayout(mChannelList.size()-1);
                }
            }
        }
        if(requestCode==1 && resultCode==RESULT_OK && data!=null){
            // Collects the selected ids and joins the names with ";\n", leaving no separator after
            // the last; for example, channels A, B and C show as three lines.
            ArrayList<EquipmentVideoChannel> list= (ArrayList<EquipmentVideoChannel>) data.getSerializableExtra("selectList");
            if(list!=null && list.size()>0){
                ArrayList<String> idList=new ArrayList<>();
                StringBuffer buffer=new StringBuffer();
                for(EquipmentVideoChannel channel : list){
                    idList.add(channel.getId());
                    buffer.append(channel.getChannelName());
                    // indexOf uses the channel's equals, so the position check assumes each
                    // selected channel appears once.
                    if(list.indexOf(channel)<list.size()-1){
                        buffer.append(";\n");
                    }
                }
                Gson gson=new Gson();
                channelIdList=gson.toJson(idList);
                mVideoTV.setText(buffer.toString());
                mVideoTV.setTextColor(0xff151515);
            }
            else {
                // An empty or missing selection clears the ids to "" and restores the placeholder
                // label and grey colour.
                channelIdList="";
                mVideoTV.setText("请选择设备");
                mVideoTV.setTextColor(0xffCCCCCC);
            }
        }
        if(requestCode==2 && resultCode==RESULT_OK && data!=null){
            // Replaces the map wholesale with the returned one; the label then reads "configured"
            // even if the map came back null.
            configMap= (HashMap<String, String>) data.getSerializableExtra("config");
            mConfigTV.setText("已配置");
        }
        if(requestCode==3 && resultCode==RESULT_OK && data!=null){
            nightModels= (ArrayList<NightModel>) data.getSerializableExtra("modelList");
            // Cleared first so that, when no returned period is in use, the label ends up empty
            // instead of showing the old period.
            mSchemaTV.setText("");
            if(nightModels!=null && nightModels.size()>0){
                for(NightModel model : nightModels){
                    if("1".equals(model.getInUse())){
                        if(Integer.parseInt(model.getEndHour())<=Integer.parseInt(model.getStartHour())){
                            mSchemaTV.setText(model.getStartHour()+":00-次日"+model.getEndHour()+":00");
                        }
                        else {
                            mSchemaTV.setText(model.getStartHour()+":00-"+model.getEndHour()+":00");
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Inflates one channel row from mChannelList[index] and appends it at the end of the layout,
     * so callers must add rows in list order.
     */
    private void addChannelLayout(final int index){
        final EquipmentVideoChannel channel=mChannelList.get(index);
        final View view= LayoutInflater.from(mContext).inflate(R.layout.item_equipment_video,null);
        TextView mNameTV=view.findViewById(R.id.video_name);
        mNameTV.setText(channel.getBrand());
        TextView mModelTV=view.findViewById(R.id.video_model);
        mModelTV.setText(channel.getChannelModelName());
        TextView mChannelTV=view.findViewById(R.id.video_channel);
        mChannelTV.setText(channel.getChannelName());
        TextView mNumberTV=view.findViewById(R.id.video_number);
        mNumberTV.setText(channel.getChannelNo());
        TextView mSnapshotTV=view.findViewById(R.id.video_snapshot);
        if("1".equals(channel.getIsSnapshot())){
            mSnapshotTV.setText("是");
        }
        else {
            mSnapshotTV.setText("否");
        }
        ImageView mEditBtn=view.findViewById(R.id.edit_video);
        mEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // current position, since earlier rows may have been removed
                int position=mChannelLayout.indexOfChild(view);
                Intent intent=new Intent(mContext,EquipmentChannelActivity.class);
                // The edit screen returns this same index, which onActivityResult uses to replace
                // the entry in place.
                intent.putExtra("channel",mChannelList.get(position));
                intent.putExtra("index",position);
                startActivityForResult(intent,0);
            }
        });
        ImageView mDeleteBtn=view.findViewById(R.id.delete_video);
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up when tapped, so the list entry matches the row even
                // after earlier rows were removed.
                showDeleteDialog(view,mChannelList.get(mChannelLayout.indexOfChild(view)));
            }
        });
        mChannelLayout.addView(view);
    }

    /**
     * Confirms removal of one channel. In add mode only local state changes; in edit mode the
     * server is updated first, and the row and list entry are removed only after a non-null reply.
     */
    private void showDeleteDialog(final View videoView,final EquipmentVideoChannel videoChannel){
        final Dialog dialog=new Dialog(mContext,R.style.dialog_bottom_full);
        View view= LayoutInflater.from(mContext).inflate(R.layout.dialog_message,null);
        TextView mMessageTV=view.findViewById(R.id.dialog_message_text);
        mMessageTV.setText("您确定要删除此通道吗？");
        TextView mCancelBtn=view.findViewById(R.id.dialog_cancel_text);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView mOkBtn=view.findViewById(R.id.dialog_ok_text);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(equipment!=null){
                    // Works on a copy so mChannelList stays intact if the request fails or returns
                    // null.
                    List<EquipmentVideoChannel> list=new ArrayList<>();
                    list.addAll(mChannelList);
                    list.remove(videoChannel);
                    String nameString=mNameET.getText().toString().trim();
                    String remarkString=mRemarkET.getText().toString().trim();
                    String extraString=mExtrasET.getText().toString().trim();
                    Gson gson=new Gson();
                    String channelList=gson.toJson(list);
                    // Sends an edit with the reduced channel list and the current name, model,
                    // brand, remark, extra number and ids; print content, count, secret, key and
                    // night modes go as null.
                    EditEquipmentRequest request=new EditEquipmentRequest(nameString, model, brand,
                            equipment.getId(), remarkString, extraString, type, channelList,
                            channelIdList, null, null, null, null, equipment.getEquNo(), null,
                            new HttpOnNextListener() {
                                @Override
                                public void onNext(Object body) {
                                    if(body!=null){
                                        EplusyunAppState.getInstance().showToast("通道删除成功");
                                        mChannelLayout.removeView(videoView);
                                        mChannelList.remove(videoChannel);
                                    }
                                }
                            },mContext);
                    httpManager.doHttpDeal(request);
                }
                else {
                    mChannelLayout.removeView(videoView);
                    mChannelList.remove(videoChannel);
                }
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Asks before a generated serial number overwrites one already typed; confirming writes the
     * number, and cancelling leaves the field as it was.
     */
    private void showReplaceDialog(final String number){
        final Dialog dialog=new Dialog(mContext,R.style.dialog_bottom_full);
        View view= LayoutInflater.from(mContext).inflate(R.layout.dialog_message,null);
        TextView mMessageTV=view.findViewById(R.id.dialog_message_text);
        mMessageTV.setText("新生成的序列号将替换原有序列号，是否确认生成？");
        TextView mCancelBtn=view.findViewById(R.id.dialog_cancel_text);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView mOkBtn=view.findViewById(R.id.dialog_ok_text);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Replaces the add-mode character filter with only the 30-character limit, so the
                // generated value is set under the length rule alone.
                mNumberET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                mNumberET.setText(number);
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // Set as soon as the prompt is shown, whatever the user picks, so the next generated
        // number is written without asking.
        isShow=true;
    }

    /**
     * Single-button dialog explaining that a serial number can be generated for devices that have
     * none.
     */
    private void showTipsDialog(){
        final Dialog dialog=new Dialog(mContext,R.style.dialog_bottom_full);
        View view= LayoutInflater.from(mContext).inflate(R.layout.dialog_message,null);
        TextView mMessageTV=view.findViewById(R.id.dialog_message_text);
        mMessageTV.setText("对于没有设备序列号的设备，用户可使用生成序列号功能由系统自动生成一个设备序列号。");
        TextView mCancelBtn=view.findViewById(R.id.dialog_cancel_text);
        mCancelBtn.setVisibility(View.GONE);
        TextView mOkBtn=view.findViewById(R.id.dialog_ok_text);
        mOkBtn.setText("我知道了");
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            // Checks name, model, brand and serial number in that order, and the first empty one
            // stops submission with its toast. Remark and extra number may be empty.
            case R.id.submit_button: {
                String nameString=mNameET.getText().toString().trim();
                if(TextUtils.isEmpty(nameString)){
                    EplusyunAppState.getInstance().showToast("设备名称不能为空");
                    return;
                }
                if(TextUtils.isEmpty(model)){
                    EplusyunAppState.getInstance().showToast("设备型号不能为空");
                    return;
                }
                if(TextUtils.isEmpty(brand)){
                    EplusyunAppState.getInstance().showToast("设备品牌不能为空");
                    return;
                }
                String numberString=mNumberET.getText().toString().trim();
                if(TextUtils.isEmpty(numberString)){
                    EplusyunAppState.getInstance().showToast("设备序列号不能为空");
                    return;
                }
                String remarkString=mRemarkET.getText().toString().trim();
                String extraString=mExtrasET.getText().toString().trim();
                String equipNightMode=null;
                // Night modes are serialized only for scales with at least one period; otherwise
                // null is sent.
                if("01".equals(type) && nightModels!=null && nightModels.size()>0){
                    Gson gson=new Gson();
                    equipNightMode=gson.toJson(nightModels);
                }
                if("02".equals(type) && mChannelList!=null){
                    GsonBuilder builder=new GsonBuilder();
                    Gson gson=builder.disableHtmlEscaping().create();
                    channelList=gson.toJson(mChannelList);
                }
                key=mKeyET.getText().toString().trim();
                String printContent="";
                // Print content is "" unless the type is "03" and a config map exists.
                if("03".equals(type) && configMap!=null){
                    Gson gson=new Gson();
                    printContent=gson.toJson(configMap);
                }
                secret=mSecretET.getText().toString().trim();

                // Edit sends the bean id and original equNo; add sends the typed number. The two
                // constructors take key, print content, count and secret in different positions.
                if(equipment!=null){
                    EditEquipmentRequest request=new EditEquipmentRequest(nameString,model,brand,
                            equipment.getId(),remarkString,extraString,type,channelList,
                            channelIdList,printContent,count,secret,key,equipment.getEquNo(),equipNightMode,
                            new HttpOnNextListener() {
                                @Override
                                public void onNext(Object body) {
                                    if(body!=null){
                                        EplusyunAppState.getInstance().showToast("设备编辑成功");
                                        finish();
                                    }
                                }
                            },this);
                    httpManager.doHttpDeal(request);
                }
                else {
                    AddEquipmentRequest request=new AddEquipmentRequest(nameString,model,brand,
                            numberString,remarkString,extraString,type,channelList,
                            channelIdList,key,printContent,count,secret,equipNightMode,
                            new HttpOnNextListener() {
                                @Override
                                public void onNext(Object body) {
                                    if(body!=null){
                                        EplusyunAppState.getInstance().showToast("设备添加成功");
                                        finish();
                                    }
                                }
                            },this);
                    httpManager.doHttpDeal(request);
                }
            }
            break;
            case R.id.select_equipment_layout:
                // Passes the current ids JSON, and in edit mode the device number, to the
                // selection screen; the result arrives as request code 1.
                Intent intent=new Intent(mContext,SelectVideoActivity.class);
                if(equipment!=null){
                    intent.putExtra("code",equipment.getEquNo());
                }
                intent.putExtra("list",channelIdList);
                startActivityForResult(intent,1);
                break;
            case R.id.add_video_button:
                // Recorders are capped at 20 channels; at the cap the add screen is not opened.
                if(mChannelList!=null && mChannelList.size()>=20){
                    EplusyunAppState.getInstance().showToast("当前录像机通道最多20个通道");
                    return;
                }
                Intent channelIntent=new Intent(mContext,EquipmentChannelActivity.class);
                // The current channel list is passed without an index, so the result appends a new
                // channel.
                channelIntent.putExtra("list",mChannelList);
                startActivityForResult(channelIntent,0);
                break;
            case R.id.select_model_layout:
                // Ignored until the model query has replied; the model picker shows model names.
                if(mList!=null){
                    ArrayList<String> list=new ArrayList<>();
                    for(EquipmentModel model : mList){
                        list.add(model.getModelName());
                    }
                    showWheelDialog(mContext,list);
                }
                break;
            case R.id.select_brand_layout:
                // Shows brands for the same mList entries, so picking a brand also sets the model
                // at that position.
                if(mList!=null){
                    ArrayList<String> list=new ArrayList<>();
                    for(EquipmentModel model : mList){
                        list.add(model.getBrand());
                    }
                    showWheelDialog(mContext,list);
                }
                break;
            case R.id.count_equipment_layout:
                showCountDialog(mContext);
                break;
            case R.id.get_code_image:
               showTipsDialog();
                break;
            case R.id.get_code_button:
                // Requests a generated serial number. If the field already has text and no prompt
                // was shown yet, the user is asked; otherwise the number is written directly and
                // later replies overwrite it silently.
                HttpOnNextListener listener=new HttpOnNextListener<EquipmentQrCode>() {
                    @Override
                    public void onNext(EquipmentQrCode body) {
                        if(body!=null){
                            String code=mNumberET.getText().toString().trim();
                            if(!TextUtils.isEmpty(code) && !isShow){
                                showReplaceDialog(body.getEquNo());
                            }
                            else {
                                mNumberET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                                mNumberET.setText(body.getEquNo());
                                isShow=true;
                            }
                        }
                    }
                };
                CreateEquipmentCodeRequest equipmentCodeRequest=new CreateEquipmentCodeRequest(listener,this);
                httpManager.doHttpDeal(equipmentCodeRequest);
                break;
            case R.id.config_equipment_layout:
                Intent configIntent=new Intent(mContext,EquipmentConfigActivity.class);
                // Passes the current config so the config screen can start from it; the result
                // returns as request code 2.
                configIntent.putExtra("config",configMap);
                startActivityForResult(configIntent,2);
                break;
            case R.id.schema_equipment_layout:
                Intent modelIntent=new Intent(mContext,NightModelActivity.class);
                // Passes the current periods; the edited list returns as request code 3.
                modelIntent.putExtra("models",nightModels);
                startActivityForResult(modelIntent,3);
                break;
            case R.id.preview_button:

                // Same four required-field checks as submit, so a preview is never requested for
                // an incomplete form.
                String nameStr=mNameET.getText().toString().trim();
                if(TextUtils.isEmpty(nameStr)){
                    EplusyunAppState.getInstance().showToast("设备名称不能为空");
                    return;
                }
                if(TextUtils.isEmpty(model)){
                    EplusyunAppState.getInstance().showToast("设备型号不能为空");
                    return;
                }
                if(TextUtils.isEmpty(brand)){
                    EplusyunAppState.getInstance().showToast("设备品牌不能为空");
                    return;
                }
                String numberStr=mNumberET.getText().toString().trim();
                if(TextUtils.isEmpty(numberStr)){
                    EplusyunAppState.getInstance().showToast("设备序列号不能为空");
                    return;
                }
                //录像机抓拍预览
                if("02".equals(type)){
                    // Joins the channel numbers in list order with commas, for example "1,2,5",
                    // and sends them with the typed serial number, key and secret.
                    if(mChannelList.size()>0 ){
                        StringBuffer buffer=new StringBuffer();
                        for(int i=0;i<mChannelList.size();i++){
                            buffer.append(mChannelList.get(i).getChannelNo());
                            if(i<mChannelList.size()-1){
                                buffer.append(",");
                            }
                        }
                        key=mKeyET.getText().toString().trim();
                        secret=mSecretET.getText().toString().trim();
                        GetTestImageRequest request=new GetTestImageRequest(numberStr,buffer.toString(),key,secret,
                                new HttpOnNextListener<HashMap>() {
                                    @Override
                                    public void onNext(HashMap map) {
                                        // A non-empty map of captured images opens the preview
                                        // screen together with the channel list; an empty or null
                                        // map shows a "no images captured" toast.
                                        if(map!=null && !map.isEmpty()){
                                            Intent intent=new Intent(mContext,PreviewImageActivity.class);
                                            intent.putExtra("images",map);
                                            intent.putExtra("channels",mChannelList);
                                            startActivity(intent);
                                        }
                                        else {
                                            EplusyunAppState.getInstance().showToast("未抓拍到任何图片");
                                        }
                                    }
                                },mContext);
                        httpManager.doHttpDeal(request);
                    }
                    else {
                        EplusyunAppState.getInstance().showToast("录像机通道不能为空");
                    }
                }
                else {//电子秤重量验证
                    GetTestWeightRequest request=new GetTestWeightRequest(numberStr, new HttpOnNextListener<String>() {
                        @Override
                        public void onNext(String body) {
                            // A null reply shows nothing; otherwise the returned text is displayed
                            // as the weight.
                            if(body!=null){
                                showWeightDialog(body);
                            }
                        }
                    },mContext);
                    httpManager.doHttpDeal(request);
                }
                break;
            default:break;
        }
    }

    /**
     * Reuses the QR-code dialog layout as a one-button message: the title shows the weight text
     * with "kg" appended, e.g. "12.5" becomes "12.5kg".
     */
    private void showWeightDialog(String weight){
        final Dialog dialog=new Dialog(mContext,R.style.dialog_bottom_full);
        View view= LayoutInflater.from(mContext).inflate(R.layout.dialog_qrcode,null);
        TextView tipsTV=view.findViewById(R.id.dialog_tips_text);
        TextView titleTV=view.findViewById(R.id.dialog_title_text);
        titleTV.setText(weight+"kg");
        tipsTV.setText("重量");
        TextView cancelBtn=view.findViewById(R.id.dialog_ok_text);
        cancelBtn.setText("确定");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
