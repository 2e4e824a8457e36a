/*
 * Opens and versions the local SQLite database through SQLiteOpenHelper, creating three tables on
 * first open and dropping and rebuilding them all when the version number rises. getInstance hands
 * out one shared helper tied to the current application object from EplusyunAppState. The
 * table-name constants are package-visible so other classes in this package, such as CarDbUtil,
 * query the same names.
 */
package com.prilaren.recycle.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilaren.recycle.EplusyunAppState;

/**
 * The app's one local database: car numbers used per supplier, orders saved offline as drafts,
 * and files downloaded to the device.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "recycle.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which here
     * deletes every stored row.
     */
    private static final int DB_VERSION = 1;

    static final String TABLE_CAR = "car_number";
    static final String TABLE_ORDER = "offline_order";
    static final String TABLE_DOWNLOAD = "download";

    private static DbHelper instance;
    /**
     * Remembers which Context built instance, so getInstance can tell when the application object
     * has changed.
     */
    private static Context instanceContext;

    /**
     * Helper bound to the running application; a new one is made when the application changes.
     */
    public static synchronized DbHelper getInstance() {
        Context context = EplusyunAppState.getInstance();
        // Compared by reference, so a different application object always gets a fresh helper for
        // the same database file.
        if (instance == null || instanceContext != context) {
            instance = new DbHelper(context);
            instanceContext = context;
        }
        return instance;
    }

    private DbHelper(Context context) {
        // A null cursor factory means default cursors; the database file is opened lazily, on the
        // first getReadableDatabase or getWritableDatabase call.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // car_number and supplier_id are NOT NULL but have no unique constraint, so one pair could
        // be inserted twice unless callers update before inserting, as CarDbUtil.saveOrUpdate
        // does; update_time holds the milliseconds it writes.
        db.execSQL("CREATE TABLE " + TABLE_CAR + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "car_number TEXT NOT NULL,"
                + "supplier_id TEXT NOT NULL,"
                + "update_time INTEGER)");
        // Every value column except is_purchase is TEXT and none is NOT NULL, so weights, prices
        // and times come back as strings and may be null.
        db.execSQL("CREATE TABLE " + TABLE_ORDER + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "is_purchase INTEGER,"
                + "supplier_id TEXT,"
                + "supplier_name TEXT,"
                + "demand_id TEXT,"
                + "demand_name TEXT,"
                + "equipment TEXT,"
                + "goods TEXT,"
                + "remark TEXT,"
                + "rough TEXT,"
                + "tare TEXT,"
                + "weight TEXT,"
                + "rough_time TEXT,"
                + "tare_time TEXT,"
                + "discount TEXT,"
                + "deduction TEXT,"
                + "cost TEXT,"
                + "price TEXT,"
                + "files TEXT,"
                + "time TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "file_name TEXT,"
                + "file_path TEXT,"
                + "create_date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all three tables, discarding every stored row, before onCreate rebuilds them
        // empty; oldVersion and newVersion are not consulted.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAR);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
        onCreate(db);
    }
}
