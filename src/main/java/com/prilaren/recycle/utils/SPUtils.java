/*
 * Stores values in one private SharedPreferences file: strings as given and objects as Gson JSON
 * strings under the same keys. Objects are read back by class.
 */
package com.prilaren.recycle.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * SharedPreferences存取，对象以Gson转成的JSON保存
 */
public class SPUtils {
    private static final String FILE_NAME = "recycle_data";
    private static final Gson GSON = new Gson();

    private static SharedPreferences getSp(Context context) {
        // The file is looked up on every call; all writes use apply(), so they reach disk
        // asynchronously while reads right after see the new value.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    /**
     * 保存对象，obj为null时删除
     */
    public static void putObject(Context context, String key, Object obj) {
        // Removing the key instead of storing "null" makes getObject return null for it later.
        if (obj == null) {
            getSp(context).edit().remove(key).apply();
        } else {
            getSp(context).edit().putString(key, GSON.toJson(obj)).apply();
        }
    }

    /**
     * 读取对象，不存在或解析失败返回null
     */
    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        String json = getSp(context).getString(key, null);
        // A key that is missing or holds an empty string both give null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
