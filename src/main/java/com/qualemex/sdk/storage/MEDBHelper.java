/*
 * Owns one shared SQLite connection to atme_platform.db: the constructor opens it eagerly and
 * getDB hands it out. Schema work is left to callers, which is why onCreate and onUpgrade are
 * empty.
 */
package com.qualemex.sdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MEDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "atme_platform.db";
    private static final int DATABASE_VERSION = 1;
    public static MEDBHelper mInstance = null;
    static Context mContext = null;
    SQLiteDatabase mDataBase = null;

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public MEDBHelper(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        try {
            this.mDataBase = getWritableDatabase();
        } catch (Exception e) {
            // fall back to a read-only database if it cannot be opened for writing
            this.mDataBase = getReadableDatabase();
        }
        mContext = context.getApplicationContext();
    }

    /**
     * Lazily builds one helper. Because close clears mInstance, the next call after a close
     * constructs a fresh helper and reopens the database.
     */
    public static synchronized MEDBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MEDBHelper(context);
        }
        return mInstance;
    }

    public SQLiteDatabase getDB() {
        return this.mDataBase;
    }

    /**
     * Closes the cached database only if it is still open, so repeated closes are harmless. It
     * also drops the shared instance.
     */
    @Override
    public void close() {
        if (this.mDataBase != null && this.mDataBase.isOpen()) {
            this.mDataBase.close();
        }
        mInstance = null;
    }
}
