/*
 * Builds a vertical list of snapshots from two intent extras: a map from channel number to image
 * path, and the channel list. Each map entry becomes one inflated item, titled with the matching
 * channel's name, whose image loads from the path joined to the server base. Nothing is added
 * unless both extras are present.
 */
package com.prilaren.recycle.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.EquipmentVideoChannel;
import com.prilaren.recycle.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PreviewImageActivity extends BaseActivity {

    private LinearLayout mImageLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);

        mImageLayout = findViewById(R.id.image_layout);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both extras are cast without a type check. Items appear in HashMap iteration order, not
        // in channel order.
        HashMap<String,String> map = (HashMap<String, String>) getIntent().getSerializableExtra("images");
        ArrayList<EquipmentVideoChannel> channels = (ArrayList<EquipmentVideoChannel>) getIntent().getSerializableExtra("channels");
        if(map != null && channels != null) {
            for (Map.Entry<String,String> entry : map.entrySet()) {
                String channelNo = entry.getKey();
                String url = entry.getValue();

                View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_preview_image, null);
                TextView titileView = convertView.findViewById(R.id.preview_title);
                // The first channel with an equal number supplies the title; with no match the
                // title keeps its layout default.
                for (EquipmentVideoChannel channel : channels) {
                    if(channel.getChannelNo().equals(channelNo)) {
                        titileView.setText(channel.getChannelName());
                        break;
                    }
                }

                ImageView imageView = convertView.findViewById(R.id.preview_image);
                // The image height is 60% of the display width, so a 1080 px wide screen gives 648
                // px, and FIT_XY stretches the picture to fill that box.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(Utils.getDisplayWidth(mContext) * 0.6f));
                params.bottomMargin = Utils.dp2px(mContext,10);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                EplusyunAppState.getInstance().getGlide(BuildConfig.FILE_DOWNLOAD_URL +url,0.1f,imageView);

                mImageLayout.addView(convertView);
            }
        }
    }
}
