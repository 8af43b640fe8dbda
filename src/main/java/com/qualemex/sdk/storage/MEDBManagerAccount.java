/*
 * Stores saved login accounts per product in an account table and picks the most recently updated
 * one. The constructor creates the table, and add keeps one row per product and user name. The
 * query methods all go through queryUserEntityList, which hands back a raw cursor that each caller
 * closes. The "last" lookups compare update_time as an integer parsed from its text column.
 */
package com.qualemex.sdk.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualemex.game.MEUser;

public class MEDBManagerAccount {
    public MEDBManagerAccount(MEDBHelper helper) {
        SQLiteDatabase db = helper.getDB();
        if (db != null) {
            db.execSQL("CREATE TABLE IF NOT EXISTS account(_id INTEGER PRIMARY KEY AUTOINCREMENT,product_id TEXT NOT NULL,user_name TEXT NOT NULL,user_pass TEXT NOT NULL,update_time TEXT NOT NULL,third_party INTEGER,is_trial  INTEGER)");
        }
    }

    /**
     * Replaces any existing rows for the same product and user name with one new row, inside a
     * transaction. If a step throws, endTransaction in the finally block rolls back because
     * setTransactionSuccessful was not reached. Users that are not valid are ignored.
     */
    public void add(MEDBHelper helper, String product_id, MEUser user) {
        SQLiteDatabase db = helper.getDB();
        if (db != null && user.isValid()) {
            db.beginTransaction();
            try {
                // Argument order must match the table's columns after _id, and booleans are stored
                // as 1 or 0.
                Object[] args = new Object[6];
                args[0] = product_id;
                args[1] = user.getName();
                args[2] = user.getPass();
                args[3] = user.getUpdateTime();
                args[4] = Integer.valueOf(user.isThirdParty() ? 1 : 0);
                args[5] = Integer.valueOf(user.getIsTrial() ? 1 : 0);
                db.delete("account", "product_id = ? AND user_name = ?", new String[]{product_id, user.getName()});
                // The null first value lets SQLite assign a new _id.
                db.execSQL("REPLACE INTO account VALUES(null, ?, ?, ?, ?, ?, ?)", args);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public void delete(MEDBHelper helper, int nId) {
        SQLiteDatabase db = helper.getDB();
        if (db != null) {
            db.delete("account", "_id = ?", new String[]{String.valueOf(nId)});
        }
    }

    /**
     * Returns an open cursor that the caller must close, or null when no database is available.
     * String.valueOf turns a null product_id into the text "null".
     */
    public Cursor queryUserEntityList(MEDBHelper helper, String product_id) {
        Cursor cursor = null;
        SQLiteDatabase db = helper.getDB();
        if (db != null) {
            cursor = db.rawQuery("SELECT * FROM account where product_id=?", new String[]{String.valueOf(product_id)});
        }
        return cursor;
    }

    public int queryUserEntityCount(MEDBHelper helper, String product_id) {
        Cursor cursor = queryUserEntityList(helper, product_id);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Picks the non-trial row with the greatest update_time, and strict comparison keeps the first
     * row on ties. For rows (a, 100), (b, 200, trial) and (c, 150), the result is c. The result's
     * update time stays at the Integer.MIN_VALUE text. With no non-trial rows, the name and pass
     * are never set. A non-numeric update_time makes parseInt throw.
     */
    public MEUser queryLastAccountUserEntity(MEDBHelper helper, String product_id) {
        Cursor cursor = queryUserEntityList(helper, product_id);
        cursor.moveToFirst();
        MEUser result = new MEUser();
        int maxTimeStamp = Integer.MIN_VALUE;
        result.setUpdateTime(String.valueOf(Integer.MIN_VALUE));
        while (!cursor.isAfterLast()) {
            String user_name = cursor.getString(cursor.getColumnIndex("user_name"));
            String user_pass = cursor.getString(cursor.getColumnIndex("user_pass"));
            int is_trial = cursor.getInt(cursor.getColumnIndex("is_trial"));
            int update_time = Integer.parseInt(cursor.getString(cursor.getColumnIndex("update_time")));
            // trial accounts are skipped
            if (is_trial == 1) {
                cursor.moveToNext();
            } else {
                if (maxTimeStamp < update_time) {
                    maxTimeStamp = update_time;
                    result.setName(user_name);
                    result.setPass(user_pass);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Runs the same scan as above, but trial rows count too, and the winner's is_trial flag is
     * copied into the result.
     */
    public MEUser queryLastAnyUserEntity(MEDBHelper helper, String product_id) {
        Cursor cursor = queryUserEntityList(helper, product_id);
        cursor.moveToFirst();
        MEUser result = new MEUser();
        int maxTimeStamp = Integer.MIN_VALUE;
        result.setUpdateTime(String.valueOf(Integer.MIN_VALUE));
        while (!cursor.isAfterLast()) {
            String user_name = cursor.getString(cursor.getColumnIndex("user_name"));
            String user_pass = cursor.getString(cursor.getColumnIndex("user_pass"));
            int update_time = Integer.parseInt(cursor.getString(cursor.getColumnIndex("update_time")));
            if (maxTimeStamp < update_time) {
                maxTimeStamp = update_time;
                result.setName(user_name);
                result.setPass(user_pass);
                result.setIsTrial(cursor.getInt(cursor.getColumnIndex("is_trial")));
            }
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }
}
