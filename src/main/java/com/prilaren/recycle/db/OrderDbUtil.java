/*
 * Keeps order drafts in DbHelper's order table. saveOrder and updateOrder both build their row
 * with toValues, which stamps the bean's time with the current moment, so every write moves that
 * draft to the front of queryOrderList. saveOrder hands the new row id back through the bean, and
 * updateOrder and deleteOrder match on that id, so a bean must be saved before it can be updated
 * or deleted. queryOrderList reads every column by name into fresh beans.
 */
package com.prilaren.recycle.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Orders saved on the device as drafts (purchase and self-weigh sales), newest first.
 */
public class OrderDbUtil {

    private static OrderDbUtil instance;

    public static synchronized OrderDbUtil getInstance() {
        if (instance == null) {
            instance = new OrderDbUtil();
        }
        return instance;
    }

    private OrderDbUtil() {
    }

    /**
     * Inserts a new draft; the bean gets the new row id and the save time.
     */
    public void saveOrder(OrderBean bean) {
        ContentValues values = toValues(bean);
        long id = DbHelper.getInstance().getWritableDatabase()
                .insert(DbHelper.TABLE_ORDER, null, values);
        // insert returns the new row id, or -1 when the row could not be written; either value is
        // stored in the bean as is.
        bean.setId(id);
    }

    /**
     * Replaces the draft with the bean's id by the bean's content.
     */
    public void updateOrder(OrderBean bean) {
        // A bean whose id matches no row changes nothing; no row is inserted in its place.
        ContentValues values = toValues(bean);
        DbHelper.getInstance().getWritableDatabase().update(DbHelper.TABLE_ORDER, values, "id = ?",
                new String[]{String.valueOf(bean.getId())});
    }

    /**
     * Removes the draft with the bean's id.
     */
    public void deleteOrder(OrderBean bean) {
        DbHelper.getInstance().getWritableDatabase().delete(DbHelper.TABLE_ORDER, "id = ?",
                new String[]{String.valueOf(bean.getId())});
    }

    /**
     * All drafts, the most recently saved first.
     */
    public List<OrderBean> queryOrderList() {
        // Null columns selects all of them. The time text sorts in time order because it is fixed
        // width, and id breaks ties between drafts saved within the same second.
        Cursor cursor = DbHelper.getInstance().getReadableDatabase().query(DbHelper.TABLE_ORDER,
                null, null, null, null, null, "time DESC, id DESC");
        List<OrderBean> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                OrderBean bean = new OrderBean();
                // Columns are found by name, so getColumnIndexOrThrow throws
                // IllegalArgumentException if the table lacks one.
                bean.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                bean.setIsPurchase(cursor.getInt(cursor.getColumnIndexOrThrow("is_purchase")) == 1);
                bean.setSupplierId(text(cursor, "supplier_id"));
                bean.setSupplierName(text(cursor, "supplier_name"));
                bean.setDemandId(text(cursor, "demand_id"));
                bean.setDemandName(text(cursor, "demand_name"));
                bean.setEquipment(text(cursor, "equipment"));
                bean.setGoods(text(cursor, "goods"));
                bean.setRemark(text(cursor, "remark"));
                bean.setRough(text(cursor, "rough"));
                bean.setTare(text(cursor, "tare"));
                bean.setWeight(text(cursor, "weight"));
                bean.setRoughTime(text(cursor, "rough_time"));
                bean.setTareTime(text(cursor, "tare_time"));
                bean.setDiscount(text(cursor, "discount"));
                bean.setDeduction(text(cursor, "deduction"));
                bean.setCost(text(cursor, "cost"));
                bean.setPrice(text(cursor, "price"));
                bean.setFiles(text(cursor, "files"));
                bean.setTime(text(cursor, "time"));
                list.add(bean);
            }
        } finally {
            // Closed in finally so a throwing column lookup still releases the cursor.
            cursor.close();
        }
        return list;
    }

    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * id is left out, so insert lets the database assign it and update never changes it. The bean
     * is changed too, so the caller sees the new time after either write.
     */
    private static ContentValues toValues(OrderBean bean) {
        bean.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        ContentValues values = new ContentValues();
        // The flag is stored as 1 or 0, which queryOrderList maps back with == 1.
        values.put("is_purchase", bean.isPurchase() ? 1 : 0);
        values.put("supplier_id", bean.getSupplierId());
        values.put("supplier_name", bean.getSupplierName());
        values.put("demand_id", bean.getDemandId());
        values.put("demand_name", bean.getDemandName());
        values.put("equipment", bean.getEquipment());
        values.put("goods", bean.getGoods());
        values.put("remark", bean.getRemark());
        values.put("rough", bean.getRough());
        values.put("tare", bean.getTare());
        values.put("weight", bean.getWeight());
        values.put("rough_time", bean.getRoughTime());
        values.put("tare_time", bean.getTareTime());
        values.put("discount", bean.getDiscount());
        values.put("deduction", bean.getDeduction());
        values.put("cost", bean.getCost());
        values.put("price", bean.getPrice());
        values.put("files", bean.getFiles());
        values.put("time", bean.getTime());
        return values;
    }
}
