/*
 * Opens the SQLite database that stores analytics events and creates one table, tb_event, with an
 * autoincrement id, a uuid and a text content column the first time it opens.
 */
package app.event;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AnalyticsDbHelper extends SQLiteOpenHelper {
    /**
     * 数据库名称
     */
    private static final String DATABASE_NAME = "AnalyzeEvent.db";

    // 数据库版本号
    private static final int DATABASE_VERSION = 1;

    AnalyticsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" keeps this statement harmless if the table is already there.
        db.execSQL("create table if not exists tb_event"
                + "(_id integer primary key autoincrement,"
                + "uuid text,"
                + "content text)");
    }

    /**
     * Because upgrades do nothing, raising DATABASE_VERSION alone would not change the table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // nothing to do.
    }
}
