/*
 * SQLiteOpenHelper for notifications.db at schema version 1. It holds one table of auto-numbered
 * rows with message and date stored as text; addNotification inserts one row.
 */
package com.pelbenor.vts.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelbenor.vts.pojo.PushNotificationDB;

/**
 * The push messages received on this phone, kept in a local database.
 */
public class NotificationDataSource extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "notifications.db";
    private static final String TABLE_NAME = "notifications";

    public NotificationDataSource(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising the version drops the table and rebuilds it, so every stored notification is
        // lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public long addNotification(PushNotificationDB notification) {
        ContentValues values = new ContentValues();
        values.put("message", notification.getMessage());
        values.put("date", notification.getDate());
        // The database is opened and closed for each insert.
        SQLiteDatabase db = getWritableDatabase();
        long id = db.insert(TABLE_NAME, null, values);
        db.close();
        // The new row id, or -1 if the insert failed.
        return id;
    }
}
