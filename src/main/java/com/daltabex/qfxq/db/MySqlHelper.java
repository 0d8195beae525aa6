/*
 * Wraps a SQLite database holding two tables, plan_alarm and friends, whose column names come from
 * Constants arrays and are all VARCHAR. The constructor opens the writable database and runs
 * onCreate itself, so both tables exist even in a database file that was created earlier. Each
 * write or query method gets the database, does its work and then calls close() on the helper. The
 * query methods return cursors placed on the last row. In plan_alarm, column 0 is matched as the
 * item id and column 1 as the plan id.
 */
package com.daltabex.qfxq.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltabex.qfxq.util.Constants;

import java.util.Hashtable;
import java.util.Iterator;

public class MySqlHelper extends SQLiteOpenHelper {
    public MySqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        SQLiteDatabase db = getWritableDatabase();
        // SQLiteOpenHelper calls onCreate only when the database file is first made; calling it
        // here again is harmless because every statement uses CREATE TABLE IF NOT EXISTS.
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS plan_alarm (" + Constants.XIAOQIANG_COLUMN[0] + " VARCHAR,";
        for (int i = 1; i < Constants.XIAOQIANG_COLUMN.length; i++) {
            sql = sql + Constants.XIAOQIANG_COLUMN[i] + " VARCHAR,";
        }
        // Drops the trailing comma: for columns a and b the text "(a VARCHAR,b VARCHAR," becomes
        // "(a VARCHAR,b VARCHAR)".
        String planAlarmSql = sql.substring(0, sql.length() - 1) + ")";
        db.execSQL(planAlarmSql);
        String sqlFriends = "CREATE TABLE IF NOT EXISTS friends (" + Constants.XIAOQIANG_FRIENDS_COLUMN[0] + " VARCHAR,";
        for (int j = 1; j < Constants.XIAOQIANG_FRIENDS_COLUMN.length; j++) {
            sqlFriends = sqlFriends + Constants.XIAOQIANG_FRIENDS_COLUMN[j] + " VARCHAR,";
        }
        db.execSQL(sqlFriends.substring(0, sqlFriends.length() - 1) + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS plan_alarm");
        db.execSQL("DROP TABLE IF EXISTS friends");
        onCreate(db);
    }

    /**
     * Every value is stored as its string form. A Hashtable cannot hold null values, so toString
     * is never called on null. Returns the row id from SQLiteDatabase.insert, which is -1 when the
     * insert fails.
     */
    public long insert(Hashtable<String, String> ht, String table) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        Iterator<String> it = ht.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Object value = ht.get(key);
            values.put(key, value.toString());
        }
        long ret = db.insert(table, null, values);
        close();
        return ret;
    }

    public void delete(String plan_item__id) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every plan_alarm row whose item-id column equals the argument; deleteByPlanId
        // does the same on the plan-id column.
        db.delete("plan_alarm", Constants.XIAOQIANG_COLUMN[0] + "=?", new String[]{plan_item__id});
        close();
    }

    public void deleteFriends(String type) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("friends", Constants.XIAOQIANG_FRIENDS_COLUMN[0] + "=?", new String[]{type});
        close();
    }

    public void deleteByPlanId(String plan_id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("plan_alarm", Constants.XIAOQIANG_COLUMN[1] + "=?", new String[]{plan_id});
        close();
    }

    /**
     * Empties the named table but keeps its schema.
     */
    public void deleteTable(String table) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM " + table);
        close();
    }

    /**
     * Updates every plan_alarm row whose item-id column matches _id; updateByPlanId below matches
     * on column 1 instead.
     */
    public void update(String _id, Hashtable<String, String> ht) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        Iterator<String> it = ht.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Object value = ht.get(key);
            values.put(key, value.toString());
        }
        db.update("plan_alarm", values, Constants.XIAOQIANG_COLUMN[0] + "=?", new String[]{_id});
        close();
    }

    public void updateByPlanId(String _id, Hashtable<String, String> ht) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        Iterator<String> it = ht.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Object value = ht.get(key);
            values.put(key, value.toString());
        }
        db.update("plan_alarm", values, Constants.XIAOQIANG_COLUMN[1] + "=?", new String[]{_id});
        close();
    }

    public Cursor select() {
        SQLiteDatabase db = getReadableDatabase();
        // Returns all rows in no guaranteed order. The cursor starts on the last row, so callers
        // that iterate must call moveToFirst.
        Cursor cursor = db.query("plan_alarm", Constants.XIAOQIANG_COLUMN, null, null, null, null, null);
        cursor.moveToLast();
        close();
        return cursor;
    }

    /**
     * Returns null rather than an empty cursor when no row matches, so callers must check for
     * null.
     */
    public Cursor selectFromPlanItemId(String item_id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor queryCursor = db.query("plan_alarm", Constants.XIAOQIANG_COLUMN, Constants.XIAOQIANG_COLUMN[0] + "=?", new String[]{String.valueOf(item_id)}, null, null, null);
        int count = queryCursor.getCount();
        if (count == 0) {
            close();
            return null;
        }
        queryCursor.moveToLast();
        close();
        return queryCursor;
    }

    public Cursor selectFromPlanId(String planId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor queryCursor = db.query("plan_alarm", Constants.XIAOQIANG_COLUMN, Constants.XIAOQIANG_COLUMN[1] + "=?", new String[]{String.valueOf(planId)}, null, null, null);
        int count = queryCursor.getCount();
        if (count == 0) {
            close();
            return null;
        }
        queryCursor.moveToLast();
        close();
        return queryCursor;
    }

    public Cursor selectFromFriends(String type, String key) {
        SQLiteDatabase db = getReadableDatabase();
        // Matches rows whose column 0 equals type and whose column 1 contains key anywhere: key
        // "an" becomes the pattern "%an%". Unlike the plan queries, an empty cursor is returned
        // rather than null.
        Cursor cursor = db.query("friends", Constants.XIAOQIANG_FRIENDS_COLUMN, Constants.XIAOQIANG_FRIENDS_COLUMN[0] + "=? and " + Constants.XIAOQIANG_FRIENDS_COLUMN[1] + " like ?", new String[]{String.valueOf(type), "%" + key + "%"}, null, null, null);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToLast();
        }
        close();
        return cursor;
    }
}
