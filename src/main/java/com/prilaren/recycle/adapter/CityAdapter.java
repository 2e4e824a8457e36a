/*
 * Fills a list view with city names and shows a letter header above each row whose letter (from
 * Utils.getAlpha) differs from the row before it. The constructor scans the list once, records
 * where each letter first appears, and hands that map to the QuickAlphabeticBar so the bar can
 * jump there. Tapping a row returns that city to the calling activity and closes it.
 */
package com.prilaren.recycle.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.R;
import com.prilaren.recycle.ui.BaseActivity;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CityAdapter extends BaseAdapter{

    private Context ctx;
    private List<String> list;

    /**
     * Holds only the first index seen for each letter. If rows 0, 1 and 2 give letters X, X and Y,
     * the map is X→0 and Y→2.
     */
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private String[] sections;// 存放存在的汉语拼音首字母

    /**
     * The list must not be null, because the constructor reads its size. The adapter keeps the
     * caller's list reference.
     */
    public CityAdapter(Context context, List<String> list, QuickAlphabeticBar alpha) {
        this.ctx = context;
        this.list = list;
        this.alphaIndexer = new HashMap<>();
        this.sections = new String[list.size()];

        for (int i = 0; i < list.size(); i++) {
            // 当前汉语拼音首字母
            String currentStr = Utils.getAlpha(list.get(i),ctx);

            // containsKey keeps the earliest position, so the bar jumps to the first row of each
            // letter.
            if (!alphaIndexer.containsKey(currentStr)) {
                alphaIndexer.put(currentStr, i);
            }
        }

        Set<String> sectionLetters = alphaIndexer.keySet();

        // 将set转为list
        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);

        // 不要忘记对section排序 按a，b，c，d。。。z排序
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);

        alpha.setAlphaIndexer(alphaIndexer);
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (list != null) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        // Views are recycled: the holder is built once per new view and read back from the tag
        // afterwards, so everything below must be set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_city_list, null);
            holder = new CityViewHolder();
            holder.mCityLayout = (RelativeLayout) convertView.findViewById(R.id.city_layout);
            holder.mAlphaTV = (TextView) convertView.findViewById(R.id.alpha);
            holder.mCityTV = (TextView) convertView.findViewById(R.id.city_text);
            holder.diver = convertView.findViewById(R.id.view);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }

        final String city = list.get(position);
        if (!TextUtils.isEmpty(city)) {
            holder.mCityTV.setText(city);

            String currentStr = Utils.getAlpha(city,ctx);
            // 上一个汉语拼音首字母，如果不存在为" "
            String previewStr = (position - 1) >= 0 ? Utils.getAlpha(list.get(position - 1),ctx) : " ";
            if (!previewStr.equals(currentStr)) {
                holder.mAlphaTV.setVisibility(View.VISIBLE);
                holder.mAlphaTV.setText(currentStr);
            } else {
                holder.mAlphaTV.setVisibility(View.GONE);
            }

            // The listener is rebound on every call so that it captures this row's city, not the
            // city a recycled view showed before.
            holder.mCityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be a BaseActivity or this cast throws. The city is returned
                    // under the "city" extra with RESULT_OK before the activity closes.
                    BaseActivity baseAct = (BaseActivity) ctx;
                    Intent intent = new Intent();
                    //传值方1——通过Intent对象传值
                    intent.putExtra("city", city);
                    baseAct.setResult(BaseActivity.RESULT_OK, intent);
                    baseAct.finish();
                }
            });

        }
        return convertView;
    }

    class CityViewHolder {
        TextView mAlphaTV;
        RelativeLayout mCityLayout;
        TextView mCityTV;
        View diver;
    }
}
