// Stand-in for the Aliyun SLS log SDK's local database (not served by any registry): keeps the
// records handed to it in the SQLite file "sls_log.db", table logs(id, project, content, time).
package com.aliyun.sls.android.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SLSDatabaseManager {

    private static final String TAG = "SLSDatabaseManager";
    private static final SLSDatabaseManager INSTANCE = new SLSDatabaseManager();

    private Helper helper;

    private SLSDatabaseManager() {
    }

    public static SLSDatabaseManager getInstance() {
        return INSTANCE;
    }

    /** Opens (and creates when missing) the database file. */
    public synchronized void setupDB(Context context) {
        if (helper != null) {
            helper.close();
        }
        Context app = context.getApplicationContext();
        helper = new Helper(app != null ? app : context);
        helper.getWritableDatabase();
    }

    /** Inserts one record; time is the insert time in milliseconds. */
    public synchronized void insertRecord(String project, String content) {
        if (helper == null) {
            Log.w(TAG, "insertRecord before setupDB, record dropped");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("project", project);
        values.put("content", content);
        values.put("time", System.currentTimeMillis());
        helper.getWritableDatabase().insert("logs", null, values);
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "sls_log.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS logs ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, project TEXT, content TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
