/*
 * Writes and reads rows of the download table through DbHelper's shared database. save stamps each
 * new row with the current time as text, and queryDownloadList filters on the day part of that
 * text and returns beans with the largest id first. deleteById removes one row. All three go
 * through the single instance from getInstance and share no other state.
 */
package com.prilaren.recycle.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Records of downloaded files, newest first.
 */
public class DownloadDbUtil {

    private static DownloadDbUtil instance;

    public static synchronized DownloadDbUtil getInstance() {
        if (instance == null) {
            instance = new DownloadDbUtil();
        }
        return instance;
    }

    private DownloadDbUtil() {
    }

    /**
     * Records a downloaded file with the current time.
     */
    public void save(String fileName, String filePath) {
        ContentValues values = new ContentValues();
        values.put("file_name", fileName);
        values.put("file_path", filePath);
        // The fixed-width pattern makes the text sort in time order, and its first ten characters
        // are the day that queryDownloadList compares.
        values.put("create_date",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        DbHelper.getInstance().getWritableDatabase().insert(DbHelper.TABLE_DOWNLOAD, null, values);
    }

    /**
     * Downloads made between the two days (yyyy-MM-dd, both included); a null bound is open.
     */
    public List<DownloadBean> queryDownloadList(String startTime, String endTime) {
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        // Null and empty bounds are both skipped, so with no bounds the query has no selection and
        // returns every row.
        if (startTime != null && startTime.length() > 0) {
            selection.append("substr(create_date, 1, 10) >= ?");
            args.add(startTime);
        }
        if (endTime != null && endTime.length() > 0) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            // Comparing the ten-character day keeps the end day inclusive: a row saved late on the
            // end day still starts with that day.
            selection.append("substr(create_date, 1, 10) <= ?");
            args.add(endTime);
        }
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        // Columns are listed explicitly so the positional getters below read id, name, path and
        // date in this order.
        Cursor cursor = db.query(DbHelper.TABLE_DOWNLOAD,
                new String[]{"id", "file_name", "file_path", "create_date"},
                selection.length() > 0 ? selection.toString() : null,
                args.isEmpty() ? null : args.toArray(new String[0]),
                null, null, "id DESC");
        List<DownloadBean> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                DownloadBean bean = new DownloadBean();
                bean.setId(cursor.getLong(0));
                bean.setFileName(cursor.getString(1));
                bean.setFilePath(cursor.getString(2));
                bean.setCreateDate(cursor.getString(3));
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void deleteById(long id) {
        DbHelper.getInstance().getWritableDatabase().delete(DbHelper.TABLE_DOWNLOAD, "id = ?",
                new String[]{String.valueOf(id)});
    }
}
