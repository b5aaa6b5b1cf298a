/*
 * Creates and maintains the SQLite database holding table_frequency, where each row stores a
 * channel id, a placement id, month, day and hour, and a timestamp column. Any version change, up
 * or down, drops the table and recreates it empty, so stored rows never survive a schema version
 * change.
 */
package com.renberix.sdk.bidding;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FrequencySqlHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "wm_frequency.db";
    /**
     * Raising this value triggers onUpgrade, which erases every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    public FrequencySqlHelper(Context context) {
        //CursorFactory对象设置为null，表示使用默认值
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        final String  SQL_TABLE_MESSAGE_CONFIG
                = "create table table_frequency ("
                + "_id integer primary key autoincrement,"
                + "channelId integer,"
                + "placementId text,"
                + "month integer,"
                + "day integer,"
                + "hour integer,"
                + "tameStamp integer"
                + ")";
        db.execSQL(SQL_TABLE_MESSAGE_CONFIG);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(FrequencySqlHelper.class.getName(), "onDowngrade database from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");
        recreateTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(FrequencySqlHelper.class.getName(), "onUpgrade database from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");
        recreateTable(db);
    }

    /**
     * IF EXISTS lets recreation succeed even when the table is missing, and onCreate is reused so
     * the schema is defined in one place.
     */
    private void recreateTable(SQLiteDatabase db) {
        String drop = "DROP TABLE IF EXISTS table_frequency";
        db.execSQL(drop);
        onCreate(db);
    }
}
