package com.prilaren.recycle.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Car numbers remembered per supplier, offered again as suggestions, most recently used first.
 */
public class CarDbUtil {

    private static CarDbUtil instance;

    public static synchronized CarDbUtil getInstance() {
        if (instance == null) {
            instance = new CarDbUtil();
        }
        return instance;
    }

    private CarDbUtil() {
    }

    /**
     * Car numbers of the supplier that contain the typed text (all of them for empty text).
     */
    public List<CarNumberBean> queryCarList(String carNumber, String supplierId) {
        List<CarNumberBean> list = new ArrayList<>();
        if (supplierId == null) {
            return list;
        }
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.query(DbHelper.TABLE_CAR, new String[]{"car_number"},
                "supplier_id = ? AND instr(car_number, ?) > 0",
                new String[]{supplierId, carNumber == null ? "" : carNumber},
                null, null, "update_time DESC");
        try {
            while (cursor.moveToNext()) {
                CarNumberBean bean = new CarNumberBean();
                bean.setCarNumber(cursor.getString(0));
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Stores the car number for the supplier, or marks an existing one as just used.
     */
    public void saveOrUpdate(String carNumber, String supplierId) {
        if (carNumber == null || supplierId == null) {
            return;
        }
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("update_time", System.currentTimeMillis());
        int rows = db.update(DbHelper.TABLE_CAR, values, "car_number = ? AND supplier_id = ?",
                new String[]{carNumber, supplierId});
        if (rows == 0) {
            values.put("car_number", carNumber);
            values.put("supplier_id", supplierId);
            db.insert(DbHelper.TABLE_CAR, null, values);
        }
    }
}
