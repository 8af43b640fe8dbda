/*
 * Persists DCBean records in a dcbean SQLite table and reads them back in batches through an
 * MEDBHelper. Each public operation first makes sure the table exists. It then runs under a lock
 * on the MECore.instance() object, so the three operations never interleave. It closes the helper
 * before returning, including on failure. Single-bean add and delete wrap the bean in a
 * one-element array and share the batch path.
 */
package com.qualemex.sdk.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.qualemex.game.atme.MECore;
import com.qualemex.sdk.model.DCBean;

public class MEDBDataCenter {
    /**
     * The IF NOT EXISTS clause makes repeated calls harmless, so every operation below can call it
     * first. Nothing happens when the helper has no database.
     */
    public static void createTable(MEDBHelper helper) {
        SQLiteDatabase db = helper.getDB();
        if (db != null) {
            db.execSQL("CREATE TABLE IF NOT EXISTS dcbean(_id INTEGER PRIMARY KEY AUTOINCREMENT,timestamp LONG,info TEXT)");
        }
    }

    public static void add(MEDBHelper helper, DCBean bean) {
        add(helper, new DCBean[]{bean});
    }

    /**
     * Inserts all beans in one transaction so a batch commits together, and leaves _id out so
     * SQLite assigns it. Any Exception is swallowed after the helper is closed, so callers get no
     * signal that rows were not written; other Throwables are rethrown after closing.
     */
    public static void add(MEDBHelper helper, DCBean[] beans) {
        synchronized (MECore.instance()) {
            try {
                createTable(helper);
                SQLiteDatabase db = helper.getDB();
                if (db != null && beans != null) {
                    db.beginTransaction();
                    for (DCBean bean : beans) {
                        ContentValues values = new ContentValues();
                        values.put("timestamp", bean.getTimestamp());
                        values.put("info", bean.getInfo());
                        db.insert("dcbean", null, values);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.close();
                    helper.close();
                } else {
                    helper.close();
                }
            } catch (Exception e) {
                helper.close();
            } catch (Throwable th) {
                helper.close();
                throw th;
            }
        }
    }

    public static void delete(MEDBHelper helper, DCBean bean) {
        delete(helper, new DCBean[]{bean});
    }

    /**
     * Removes rows by the id each bean carries, all inside one transaction. An id with no matching
     * row deletes nothing.
     */
    public static void delete(MEDBHelper helper, DCBean[] beans) {
        synchronized (MECore.instance()) {
            try {
                createTable(helper);
                SQLiteDatabase db = helper.getDB();
                if (db != null && beans != null) {
                    db.beginTransaction();
                    for (DCBean bean : beans) {
                        // The logged number is the count of rows db.delete removed for this id,
                        // which is 0 when none matched.
                        Log.e("delete", "delete row id = " + db.delete("dcbean", "_id=?", new String[]{String.valueOf(bean.getId())}));
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.close();
                    helper.close();
                } else {
                    helper.close();
                }
            } catch (Exception e) {
                helper.close();
            } catch (Throwable th) {
                helper.close();
                throw th;
            }
        }
    }

    /**
     * Returns up to size rows in ascending _id order, which are the earliest-inserted rows,
     * because the limit "0,size" means offset 0. For example, size 20 yields at most the 20 lowest
     * ids. The result is null on any Exception or when the helper has no database, and an empty
     * array when the table is empty.
     */
    public static DCBean[] queryRecent(MEDBHelper helper, int size) {
        synchronized (MECore.instance()) {
            DCBean[] beans = null;
            Cursor cursor = null;
            try {
                createTable(helper);
                SQLiteDatabase db = helper.getDB();
                if (db == null) {
                    helper.close();
                } else {
                    cursor = db.query("dcbean", null, null, null, null, null, "_id asc", "0," + size);
                    if (cursor != null) {
                        // The array is sized from the cursor's row count and filled by cursor
                        // position, so slot i holds row i.
                        beans = new DCBean[cursor.getCount()];
                        if (cursor.getCount() >= 0) {
                            while (cursor.moveToNext()) {
                                DCBean bean = new DCBean();
                                bean.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                                // The timestamp column is read as a long and handed to the bean as
                                // its decimal string.
                                bean.setTimestamp(String.valueOf(cursor.getLong(cursor.getColumnIndex("timestamp"))));
                                bean.setInfo(cursor.getString(cursor.getColumnIndex("info")));
                                beans[cursor.getPosition()] = bean;
                            }
                        }
                    } else {
                        beans = null;
                    }
                    db.close();
                }
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                helper.close();
                return null;
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                helper.close();
                throw th;
            }
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
            return beans;
        }
    }
}
