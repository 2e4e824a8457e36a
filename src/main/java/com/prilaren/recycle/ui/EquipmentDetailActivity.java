/*
 * Shows one equipment record read-only. The "type" intent extra chooses which sections are
 * visible, and the serialized "equipment" extra fills them. Type "01" reveals the select layout
 * and night-mode schema text, then asks the server which video channels are bound to this
 * equipment number. Type "02" lists the record's own video channels as inflated rows. Any other
 * type shows the print sections and parses the print config JSON into configMap. The update button
 * toggles the status through a server request, updates the local bean and posts an EventBus event
 * on success; the edit button hands the same bean and type to EquipmentAddActivity.
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.EquipmentBean;
import com.prilaren.recycle.bean.EquipmentVideoChannel;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.NightModel;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.QueryVideoListRequest;
import com.prilaren.recycle.request.UpdateEquipmentRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EquipmentDetailActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBackIV;
    private TextView mEditBtn;
    private TextView mUpdateBtn;
    private TextView mTitleTV;
    private TextView mNameET;
    private TextView mModelET;
    private TextView mFactoryET;
    private TextView mNumberET;
    private TextView mRemarkET;
    private TextView mExtrasET;
    private TextView mKeyET;
    private RelativeLayout mKeyLayout;
    private RelativeLayout mSelectLayout;
    private TextView mVideoTV;
    private RelativeLayout mVideoLayout;
    private LinearLayout mChannelLayout;
    private RelativeLayout mConfigLayout;//打印配置
    private TextView mSecretET;
    private RelativeLayout mSecretLayout;
    private RelativeLayout mCountLayout;
    private TextView mCountTV;
    private RelativeLayout mSchemaLayout;
    private TextView mSchemaTV;

    /**
     * Starts empty and is reassigned only in the branch for types other than "01" and "02";
     * whatever it holds at click time is passed to EquipmentConfigActivity.
     */
    private HashMap<String, String> configMap=new HashMap<>();

    /**
     * Both come from the launching intent and are forwarded unchanged when editing; equipment's
     * status is changed in place after a successful toggle.
     */
    private EquipmentBean equipment;
    private String type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_detail);

        mBackIV= (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mEditBtn= (TextView) findViewById(R.id.edit_button);
        mEditBtn.setOnClickListener(this);
        mUpdateBtn= (TextView) findViewById(R.id.update_button);
        mUpdateBtn.setOnClickListener(this);
        mTitleTV=(TextView)findViewById(R.id.title_text);
        mNameET= (TextView) findViewById(R.id.equipment_name);
        mModelET= (TextView) findViewById(R.id.equipment_mode);
        mFactoryET= (TextView) findViewById(R.id.equipment_factory);
        mNumberET= (TextView) findViewById(R.id.equipment_number);
        mRemarkET= (TextView) findViewById(R.id.equipment_remark);
        mExtrasET = (TextView) findViewById(R.id.equipment_number_extras);
        mKeyET = (TextView) findViewById(R.id.equipment_key);
        mKeyLayout = (RelativeLayout) findViewById(R.id.equipment_key_layout);
        mSelectLayout = (RelativeLayout) findViewById(R.id.select_equipment_layout);
        mVideoTV = (TextView) findViewById(R.id.equipment_video);
        mVideoLayout = (RelativeLayout) findViewById(R.id.equipment_video_layout);
        mChannelLayout = (LinearLayout) findViewById(R.id.equipment_channel_layout);
        mConfigLayout = (RelativeLayout) findViewById(R.id.equipment_config_layout);
        mConfigLayout.setOnClickListener(this);
        mCountLayout = (RelativeLayout) findViewById(R.id.equipment_count_layout);
        mCountTV = (TextView) findViewById(R.id.count_text);
        mSecretLayout = (RelativeLayout) findViewById(R.id.equipment_secret_layout);
        mSecretET = (TextView) findViewById(R.id.equipment_secret);
        mSchemaLayout = (RelativeLayout) findViewById(R.id.schema_equipment_layout);
        mSchemaTV = (TextView) findViewById(R.id.schema_text);

        // Both extras are read before the visibility switch because every later branch keys off
        // type; a missing equipment extra leaves all fields at their layout defaults but still
        // applies the type-based visibility.
        equipment = (EquipmentBean) getIntent().getSerializableExtra("equipment");
        type = getIntent().getStringExtra("type");
        if("01".equals(type)){
            mSelectLayout.setVisibility(View.VISIBLE);
        }else if("02".equals(type)){//视频设备
            mVideoLayout.setVisibility(View.VISIBLE);
            mChannelLayout.setVisibility(View.VISIBLE);
            mKeyLayout.setVisibility(View.VISIBLE);
            mSecretLayout.setVisibility(View.VISIBLE);
            mSchemaLayout.setVisibility(View.GONE);
        }else {
            mKeyLayout.setVisibility(View.VISIBLE);
            mSchemaLayout.setVisibility(View.GONE);
        }

        if (equipment != null){
            mNameET.setText(equipment.getEquName());
            mModelET.setText(equipment.getEquModelName());
            mFactoryET.setText(equipment.getBrand());
            mNumberET.setText(equipment.getEquNo());
            mRemarkET.setText(equipment.getRemark());
            mExtrasET.setText(equipment.getExtEquNo());
            mKeyET.setText(equipment.getKey());
            mCountTV.setText(equipment.getPrintNumbers());
            mSecretET.setText(equipment.getSecret());

            // Status "01" shows the edit button and an activate label; any other status, including
            // null, hides edit and offers deactivation.
            if("01".equals(equipment.getStatus())){
                mEditBtn.setVisibility(View.VISIBLE);
                mUpdateBtn.setText("激活");
            }else {
                mEditBtn.setVisibility(View.GONE);
                mUpdateBtn.setText("停用");
            }

            if("01".equals(type)){
                ArrayList<NightModel> equipmentNightModeList = equipment.getEquipmentNightModeList();
                // Only the first night-mode entry whose inUse is "1" is displayed, because the
                // loop breaks after it; the text color changes whenever the list is non-empty,
                // even if no entry is in use.
                if(equipmentNightModeList!=null&&equipmentNightModeList.size()>0){
                    for(NightModel night : equipmentNightModeList){
                        if("1".equals(night.getInUse())){
                            // An end hour not after the start hour is read as crossing midnight:
                            // start 22, end 6 gives "22:00-次日6:00", while start 8, end 18 gives
                            // "8:00-18:00"; equal hours also get the next-day form.
                            if(Integer.parseInt(night.getEndHour())<=Integer.parseInt(night.getStartHour())){
                                mSchemaTV.setText(night.getStartHour()+":00-次日"+night.getEndHour()+":00");
                            }else {
                                mSchemaTV.setText(night.getStartHour()+":00-"+night.getEndHour()+":00");
                            }
                            break;
                        }
                    }
                    mSchemaTV.setTextColor(0xFF151515);
                }
                //获取视频绑定情况
                QueryVideoListRequest request=new QueryVideoListRequest(equipment.getEquNo(),new HttpOnNextListener<List<EquipmentBean>>() {
                    @Override
                    public void onNext(List<EquipmentBean> equipments) {
                        // Across all returned equipments, channel names flagged isUsed4Cur "1" are
                        // joined with ";" after each one; a null or empty list leaves mVideoTV
                        // untouched.
                        if(equipments!=null&&equipments.size()>0){
                            StringBuffer buffer=new StringBuffer();
                            for(EquipmentBean bean:equipments){
                                if(bean.getChannelList()!=null){
                                    for(int i=0;i<bean.getChannelList().size();i++){
                                        EquipmentVideoChannel channel= bean.getChannelList().get(i);
                                        if("1".equals(channel.getIsUsed4Cur())){
                                            buffer.append(channel.getChannelName());
                                            buffer.append(";");
                                        }
                                    }
                                }
                            }
                            String text=buffer.toString();
                            // The trailing separator is removed, then each remaining separator
                            // gets a newline, so "A;B;" becomes "A;" plus a line break plus "B",
                            // one channel per line.
                            if(text.contains(";")){
                                text=text.substring(0,text.lastIndexOf(";"));
                            }
                            text=text.replaceAll(";",";\n");
                            // If no channel was flagged the text is empty, and the view keeps its
                            // layout text and color.
                            if(!TextUtils.isEmpty(text)){
                                mVideoTV.setText(text);
                                mVideoTV.setTextColor(0xFF151515);
                            }
                        }
                    }
                },this);
                // The reply arrives later through the listener, after onCreate has returned, so
                // the channel text fills in asynchronously.
                httpManager.doHttpDeal(request);
            }else if("02".equals(type)){//视频设备
                if(equipment.getVideoChannelList()!=null){
                    for(EquipmentVideoChannel channel:equipment.getVideoChannelList()){
                        addChannelLayout(channel);
                    }
                }
            }else {
                mConfigLayout.setVisibility(View.VISIBLE);
                mCountLayout.setVisibility(View.VISIBLE);
                //解析打印配置
                String content = equipment.getPrintContentCfg();
                Gson gson = new Gson();
                configMap = gson.fromJson(content, HashMap.class);
            }
        }
    }

    private void addChannelLayout(EquipmentVideoChannel channel) {
        // Builds one read-only row per channel and appends it to mChannelLayout in list order;
        // nothing clears the container first, so calling this twice for a channel would add a
        // duplicate row.
        View childView= LayoutInflater.from(mContext).inflate(R.layout.item_equipment_video,null);
        ((TextView)childView.findViewById(R.id.video_name)).setText(channel.getBrand());
        ((TextView)childView.findViewById(R.id.video_model)).setText(channel.getChannelModelName());
        ((TextView)childView.findViewById(R.id.video_channel)).setText(channel.getChannelName());
        ((TextView)childView.findViewById(R.id.video_number)).setText(channel.getChannelNo());
        TextView videoSnapshot= (TextView) childView.findViewById(R.id.video_snapshot);
        // Any value other than "1", including null, shows "否".
        if("1".equals(channel.getIsSnapshot())){
            videoSnapshot.setText("是");
        }else {
            videoSnapshot.setText("否");
        }
        ((ImageView)childView.findViewById(R.id.edit_video)).setVisibility(View.INVISIBLE);
        ((ImageView)childView.findViewById(R.id.delete_video)).setVisibility(View.INVISIBLE);
        mChannelLayout.addView(childView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:finish();break;
            case R.id.edit_button:
                // The edit screen receives the same bean and type, and this activity finishes, so
                // returning does not show the pre-edit details.
                Intent intent = new Intent(mContext, EquipmentAddActivity.class);
                intent.putExtra("equipment", equipment);
                intent.putExtra("type", type);
                mContext.startActivity(intent);
                finish();
                break;
            case R.id.update_button:
                String status;
                // The requested status is the opposite of the current one: "02" asks for "01", and
                // anything else asks for "02".
                if("02".equals(equipment.getStatus())){//使用中则停用
                    status="01";
                }else {
                    status="02";
                }
                UpdateEquipmentRequest request=new UpdateEquipmentRequest(equipment.getEquNo(), status, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        // The bean and the buttons change only after a non-null response, using
                        // the same status-to-button mapping as onCreate, so the screen matches the
                        // new status without reloading.
                        if(o!=null){
                            if("02".equals(equipment.getStatus())){//使用中则停用
                                EplusyunAppState.getInstance().showToast("设备停用成功");
                                mEditBtn.setVisibility(View.VISIBLE);
                                mUpdateBtn.setText("激活");
                                equipment.setStatus("01");
                            }else {
                                EplusyunAppState.getInstance().showToast("设备激活成功");
                                mEditBtn.setVisibility(View.GONE);
                                mUpdateBtn.setText("停用");
                                equipment.setStatus("02");
                            }
                            // Event id 5 is posted on the default bus after each successful
                            // toggle, so any registered subscribers can react to the change.
                            MessageEvent event = new MessageEvent();
                            event.setEventId(5);
                            EventBus.getDefault().post(event);
                        }
                    }
                },mContext);
                httpManager.doHttpDeal(request);
                break;
            case R.id.equipment_config_layout:
                // The map is sent along with isDetail set to true.
                Intent goIntent = new Intent(mContext, EquipmentConfigActivity.class);
                goIntent.putExtra("config", configMap);
                goIntent.putExtra("isDetail", true);
                startActivity(goIntent);
                break;
        }
    }
}
