/*
 * Stores the logged-in person in a single-table SQLite database where every column is text and id
 * is the primary key. Inserts and full updates share one ContentValues builder. The getters and
 * updateSubInfo always target the row whose id is "1", so they see data only when the person was
 * stored under that id. A version change drops the table and recreates it empty.
 */
package com.tordaria.sahacrm.UtilHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBController extends SQLiteOpenHelper {
    private static final String DB_NAME = "sahacrm.db";
    private static final String TABLE = "personal";

    public DBController(Context context) {
        // The database file is created or opened only on the first getReadableDatabase or
        // getWritableDatabase call.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, username TEXT, cust_sl TEXT, name TEXT, "
                + "mob TEXT, addr TEXT, password TEXT, nmm TEXT, nmmob TEXT, userlevel TEXT, imei TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping instead of migrating discards any stored person when the version number rises.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Fills every column except id, so the same values serve the insert and the update keyed by
     * id.
     */
    private ContentValues personValues(String username, String cust_sl, String name, String mob, String addr,
                                       String password, String nmm, String nmmob, String userlevel, String imei) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("cust_sl", cust_sl);
        values.put("name", name);
        values.put("mob", mob);
        values.put("addr", addr);
        values.put("password", password);
        values.put("nmm", nmm);
        values.put("nmmob", nmmob);
        values.put("userlevel", userlevel);
        values.put("imei", imei);
        return values;
    }

    public void insertPersonal(String username, String cust_sl, String name, String mob, String addr, String password,
                               String nmm, String nmmob, String userlevel, String id, String imei) {
        ContentValues values = personValues(username, cust_sl, name, mob, addr, password, nmm, nmmob, userlevel, imei);
        values.put("id", id);
        // SQLiteDatabase.insert reports a primary-key conflict by returning -1 rather than
        // throwing, so inserting an id that already exists leaves that row unchanged;
        // isPersonExists and updatePersonal cover that case.
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void updatePersonal(String username, String cust_sl, String name, String mob, String addr, String password,
                               String nmm, String nmmob, String userlevel, String id, String imei) {
        // Matches by id; an id with no row updates nothing and adds nothing.
        getWritableDatabase().update(TABLE,
                personValues(username, cust_sl, name, mob, addr, password, nmm, nmmob, userlevel, imei),
                "id = ?", new String[]{id});
    }

    public void updateSubInfo(String nmm, String nmmob) {
        ContentValues values = new ContentValues();
        values.put("nmm", nmm);
        values.put("nmmob", nmmob);
        // Changes only the nmm and nmmob columns of the row with id "1".
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{"1"});
    }

    public boolean isPersonExists(String id) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id"}, "id = ?", new String[]{id},
                null, null, null);
        // id is the primary key, so the count is 0 or 1.
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    private String getPersonField(String column) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{column}, "id = ?", new String[]{"1"},
                null, null, null);
        // Returns "" when no row has id "1"; an existing row with a NULL in that column returns
        // null instead.
        String value = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return value;
    }

    public String getPersonLvl() {
        return getPersonField("userlevel");
    }

    public String getPersonUsername() {
        return getPersonField("username");
    }

    public String getPersonCustSl() {
        return getPersonField("cust_sl");
    }
}
