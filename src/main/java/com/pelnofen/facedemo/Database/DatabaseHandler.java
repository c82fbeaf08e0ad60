/*
 * A SQLite helper that keeps two tables in the "Facial_log" database: a log table of timed in/out
 * entries with temperature, and a register table of enrolled employees keyed in practice by
 * EmployeeID. Each write method opens the writable database, fills ContentValues, runs one insert,
 * update or delete, and then closes the database. getAllData and getlogData instead return open
 * cursors, so the caller must close them. Both tables are created on first open and are dropped
 * and rebuilt on any version increase.
 */
package com.pelnofen.facedemo.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

public class DatabaseHandler extends SQLiteOpenHelper {
    public static final String TAG = "Database";

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    public static final String DATABASE_NAME = "Facial_log";

    // Table names
    public static final String TABLE_LOG = "Log_table";
    /**
     * Private, so the register table is reached only through this class's methods. TABLE_LOG is
     * public.
     */
    private static final String TABLE_REGISTER = "register_table";

    // Table column names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "EmployeeName";
    private static final String KEY_REGID = "EmployeeID";
    private static final String KEY_CARD = "card";
    private static final String KEY_FP = "finger";
    private static final String KEY_PIN = "PIN";
    private static final String KEY_PROFILE = "profilepic";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_TEMP = "temperature";
    private static final String KEY_TIME = "time";
    /**
     * Holds whatever string addUser receives as its data argument, and nothing here reads it back.
     */
    private static final String KEY_MERGE_STATUS = "mergedata";
    private static final String KEY_IN = "INOUT";
    /**
     * Differs from KEY_REGID only by case. SQLite treats column names case-insensitively, which is
     * why updateUser's "EmployeeID=?" clause resolves against this log column.
     */
    private static final String KEY_LOG_EMPID = "employeeid";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // "INTEGER PRIMARY KEY" makes id the rowid, so addUser, which never sets it, gets an
        // auto-assigned id. The VARCHAR columns have TEXT affinity, so a Float temperature such as
        // 36.5 is stored and read back as the text "36.5".
        String CREATE_LOG_TABLE = "CREATE TABLE " + TABLE_LOG + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " VARCHAR,"
                + KEY_IN + " VARCHAR," +
                KEY_TEMP + " VARCHAR," +
                KEY_TIME + " VARCHAR," +
                KEY_CARD + " VARCHAR," +
                KEY_MERGE_STATUS + " VARCHAR,"+
                KEY_LOG_EMPID + " VARCHAR"+
                ")";
        // Here id is a plain INTEGER with no key and no uniqueness, and EmployeeID is not unique
        // either. Repeated inserts for one employee therefore create duplicate rows, and rows
        // inserted without an id hold NULL.
        String CREATE_REGISTER_TABE = "CREATE TABLE " + TABLE_REGISTER + "("
                + KEY_ID + " INTEGER," + KEY_NAME + " VARCHAR,"
                + KEY_IMAGE + " VARCHAR," +
                KEY_REGID + " VARCHAR," +
                KEY_CARD + " VARCHAR," +
                KEY_PROFILE + " VARCHAR,"+
                KEY_PIN+ " VARCHAR,"+
                KEY_FP+ " VARCHAR"+
                ")";
        // Runs only when the database file is first created, so changing these statements without
        // raising DATABASE_VERSION has no effect on existing installs.
        db.execSQL(CREATE_LOG_TABLE);
        db.execSQL(CREATE_REGISTER_TABE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older tables if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG);
        // Every log entry and registration is discarded on upgrade before onCreate rebuilds empty
        // tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REGISTER);

        // Create tables again
        onCreate(db);
    }

    /**
     * Inserts a new row without looking for an existing EmployeeID, so calling it twice for one
     * employee leaves two rows.
     */
    public void registeruser(
                             int pid ,String username,String image, String regid,String cardnumber,
                             String profile, String pin, String fp) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_ID, pid);
        contentValues.put(KEY_NAME, username);
        contentValues.put(KEY_IMAGE, image);
        contentValues.put(KEY_REGID, regid);
        contentValues.put(KEY_CARD, cardnumber);
        contentValues.put(KEY_PROFILE, profile);
        contentValues.put(KEY_PIN, pin);
        contentValues.put(KEY_FP, fp);
        database.insert(TABLE_REGISTER, null, contentValues);
        Log.d("UserDataDB","" + contentValues);
        database.close();
    }

    /**
     * The cursor is returned open with its database, so the caller owns closing it. Columns come
     * back in table order: id, EmployeeName, image, EmployeeID, card, profilepic, PIN, finger.
     */
    public Cursor getAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select * from " + TABLE_REGISTER, null);
    }

    /**
     * Same ownership rule as getAllData, applied to the log table.
     */
    public Cursor getlogData() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select * from " + TABLE_LOG, null);
    }

    /**
     * Runs insert, not update, so each call adds a new register row. That row's id, PIN, finger
     * and profilepic stay NULL.
     */
    public void updateregister(String name, String image, String empid, String card) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_NAME, name);
        contentValues.put(KEY_IMAGE, image);
        contentValues.put(KEY_REGID, empid);
        contentValues.put(KEY_CARD, card);
        database.insert(TABLE_REGISTER, null, contentValues);
        database.close();
    }

    /**
     * Rewrites every register row whose EmployeeID equals empid, including its id. If none match,
     * nothing happens. A null empid becomes the string "null" through String.valueOf, so only rows
     * holding that literal text would match.
     */
    public void updateregister2(int pid,String name, String image, String empid, String card, String pin) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_ID, pid);
        contentValues.put(KEY_NAME, name);
        contentValues.put(KEY_IMAGE, image);
        contentValues.put(KEY_REGID, empid);
        contentValues.put(KEY_CARD, card);
        contentValues.put(KEY_PIN, pin);
        database.update(TABLE_REGISTER, contentValues, "EmployeeID = ?", new String[]{String.valueOf(empid)});
        database.close();
    }

    /**
     * Getting user data from database
     */
    public HashMap<String, String> getUserDetails() {
        // Reads only the first register row, by column index: 1 is EmployeeName, 2 is image and 3
        // is EmployeeID, following the CREATE order. An empty table returns an empty map.
        HashMap<String, String> user = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_REGISTER;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            user.put("EmployeeName", cursor.getString(1));
            user.put("image", cursor.getString(2));
            user.put("EmployeeID", cursor.getString(3));

        }
        Log.e("datadb", user.toString());
        cursor.close();
        db.close();
        // return user
        return user;
    }

    /**
     * Storing a log entry in database
     **/
    public void addUser(String name, String in_out, Float temperature, String time, String card, String data, String empid) {
        // A null temperature is stored as SQL NULL. The id is left to SQLite's rowid assignment.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_IN, in_out);
        values.put(KEY_TEMP, temperature);
        values.put(KEY_TIME, time);
        values.put(KEY_CARD, card);
        values.put(KEY_MERGE_STATUS, data);
        values.put(KEY_LOG_EMPID, empid);
        Log.e("TABLE_LOGIN", ""+values);
        // Inserting Row
        db.insert(TABLE_LOG, null, values);
        db.close(); // Closing database connection
    }

    /**
     * SQLite column names are case-insensitive. "EmployeeID=?" therefore matches log rows whose
     * employeeid column holds empid, and every such row is updated.
     */
    public void updateUser(String name, String in_out, Float temperature, String time, String empid) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_IN, in_out);
        values.put(KEY_TEMP, temperature);
        values.put(KEY_TIME, time);

        // Updating Row
        db.update(TABLE_LOG, values, "EmployeeID=?", new String[]{empid});

        db.close(); // Closing database connection
    }

    /**
     * Getting the number of rows in the log table
     */
    public int getRowCount() {
        // Counts by loading every log row into a cursor and reading its count.
        String countQuery = "SELECT * FROM " + TABLE_LOG;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();
        cursor.close();
        db.close();

        // return row count
        return rowCount;
    }

    /**
     * Delete a registered employee by employee ID
     */
    public void deleteid(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every register row with this EmployeeID, duplicates included. Log rows for that
        // employee stay.
        db.delete(TABLE_REGISTER, KEY_REGID + " = ?", new String[]{String.valueOf(id)});
        db.close();
    }
    /**
     * Clears only the register table, and log entries survive.
     */
    public void resetTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_REGISTER,null, null);
        db.close();
    }
    /**
     * Clears only the log table, and registrations survive.
     */
    public void resetLogTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_LOG,null, null);
        db.close();
    }
}
