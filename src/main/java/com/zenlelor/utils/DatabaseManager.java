/*
 * Keeps string values under string keys in a two-column SQLite table, opened in writable mode and
 * set up once by the constructor. If opening or table creation throws, the error is only printed
 * and mDb may stay null; each public method except close then does nothing, returns 0 or returns
 * null. Writes delete any rows for the key before inserting, so reads see one row per key.
 */
package com.zenlelor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseManager {
    private final static String TAG = "DatabaseManager";

    private static final int DATABASE_VERSION = 1;
    private static final String tableName = "DBManagerTable";
    private static final String KEY_COLUMN = "key";
    private static final String VALUE_COLUMN = "value";

    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mDb;

    /**
     * onCreate and onUpgrade are empty because the table is made by createTableIfNotExists on each
     * construction, so raising the version changes no schema.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String databaseName) {
            super(context, databaseName, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public DatabaseManager(Context context, String databaseName) {
        mDatabaseHelper = new DatabaseHelper(context, databaseName);
        try {
            mDb = mDatabaseHelper.getWritableDatabase();
            createTableIfNotExists();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void close() {
        mDatabaseHelper.close();
    }

    public void insertOrReplace(String name, String value) {
        if (mDb != null) {
            ContentValues values = new ContentValues();
            values.put(KEY_COLUMN, name);
            values.put(VALUE_COLUMN, value);

            // The key column has no unique constraint, so drop older rows for this key first
            mDb.delete(tableName, KEY_COLUMN + "=?", new String[]{name});
            // With no unique constraint on the table, replace only inserts here; the delete above
            // is what removes the old value.
            mDb.replace(tableName, null, values);
        } else
            Log.w(TAG, "mDb is null");
    }

    /**
     * Returns the number of rows removed, or 0 when the key is absent or mDb is null.
     */
    public int delete(String name) {
        int delete_result = 0;

        if (mDb != null) {
            String whereClause = KEY_COLUMN + "=?";

            delete_result = mDb.delete(tableName, whereClause, new String[]{name});
        }
        return delete_result;
    }

    /**
     * Returns null when mDb is null, when the query throws, or when no row matches:
     * moveToPosition(0) then fails and getString throws, which the outer catch turns into null
     * after the cursor is closed.
     */
    public String getValueForKey(String name) {
        if (mDb != null) {
            try {
                Cursor cursor = mDb.query(tableName, new String[]{KEY_COLUMN, VALUE_COLUMN}, KEY_COLUMN + "=?",
                        new String[]{name}, null, null, null);
                if (cursor != null) {
                    try {
                        cursor.moveToPosition(0);
                        // Index 1 is VALUE_COLUMN in the projection above.
                        return cursor.getString(1);
                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private void createTableIfNotExists() {
        if (mDb != null) {
            String query = "CREATE TABLE IF NOT EXISTS'" + tableName + "'" + "(" + KEY_COLUMN + " TEXT, " + VALUE_COLUMN + " TEXT" + ") ";
            mDb.execSQL(query);
        }
    }
}
