/*
 * Keeps package records, each an integer id plus JSON text, in one SQLite table managed through
 * SQLiteOpenHelper. addPackage first asks getJobCountFromDB whether the id is present and inserts
 * only when it is not, so each id is stored once. Reads rebuild DBPackagesModel objects from the
 * rows, and deletes remove one row or all of them. Several methods close the database when done,
 * and the next call reopens it through getWritableDatabase.
 */
package co.drameren.lifetimesms.DatabaseHandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import co.drameren.lifetimesms.Models.DBPackagesModel;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "LifetimeSMS";

    // Table Name
    private static final String TABLE_PACKAGES = "packages";

    // common column Name
    private static final String KEY_PACKAGE_ID = "package_id";
    private static final String KEY_PACKAGE_JSON = "package_json";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Column order here fixes the cursor indexes used by the readers: index 0 is the id, index 1
     * the JSON.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String PACKAGES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PACKAGES + "("
                + KEY_PACKAGE_ID + " INTEGER PRIMARY KEY," + KEY_PACKAGE_JSON + " TEXT"
                + ")";
        Log.e("Tag PackagesTable", PACKAGES_TABLE);
        // creating required tables
        db.execSQL(PACKAGES_TABLE);
    }

    /**
     * Any version change drops the table, so every stored package is lost, not migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PACKAGES);

        // Create tables again
        onCreate(db);
    }

    public void addPackage(DBPackagesModel packages) {

        // Because package_id is the primary key, the count is only ever 0 or 1; for example,
        // adding id 7 twice inserts on the first call and logs on the second.
        int pId = getJobCountFromDB(packages.getId() + "");
        if (pId == 0) {
            // getJobCountFromDB has already closed the database, so a fresh handle is opened here.
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_PACKAGE_ID, packages.getId()); // Package ID
            values.put(KEY_PACKAGE_JSON, packages.getJson()); // Package Json
            db.insert(TABLE_PACKAGES, null, values);
            db.close(); // Closing database connection
        } else {
            Log.e("Fav Existance","Already Exist");
        }
    }

    public ArrayList<DBPackagesModel> getAllPackages() {
        ArrayList<DBPackagesModel> callList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_PACKAGES;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // The do-while relies on moveToFirst having succeeded, so an empty table yields an
            // empty list rather than a row of nulls.
            do {
                DBPackagesModel call = new DBPackagesModel();
                call.setId(cursor.getInt(0));
                call.setJson(cursor.getString(1));
                callList.add(call);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return callList;
    }

    public DBPackagesModel getOnePackage(String call_id) {
        // Select the package with the given id
        String selectQuery = "SELECT  * FROM " + TABLE_PACKAGES + " WHERE " + KEY_PACKAGE_ID + " = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(call_id)});
        // When no row matches, the caller gets this model with its fields unset instead of null.
        DBPackagesModel call = new DBPackagesModel();
        if (cursor.moveToFirst()) {
            // At most one row can match the primary key; if more did, the last one would win.
            do {
                call.setId(cursor.getInt(0));
                call.setJson(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return call;
    }

    public void deleteOnPackage(String call_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "
                + TABLE_PACKAGES + " WHERE "
                + KEY_PACKAGE_ID + "=?", new Object[]{String.valueOf(call_id)});
        db.close(); // Closing database connection
    }

    /**
     * Returns how many rows hold the given id, read from the single count column; the finally
     * block closes both cursor and database on every path, including the early return.
     */
    public int getJobCountFromDB(String id) {
        Cursor cur = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String str = "select count(*) from " + TABLE_PACKAGES + " WHERE "
                    + KEY_PACKAGE_ID + "=?";
            Log.e("streakCount", "running");
            cur = db.rawQuery(str, new String[]{String.valueOf(id)});
            if (cur.moveToFirst()) {
                int temp = cur.getInt(0);
                return temp;
            }
            return 0;
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Empties the table but keeps its schema, unlike onUpgrade.
     */
    public void deleteAllPackages() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_PACKAGES);
        db.close(); // Closing database connection
    }
}
