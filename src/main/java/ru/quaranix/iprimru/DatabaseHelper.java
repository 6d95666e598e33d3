package ru.quaranix.iprimru;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local company directory: companies by their site id, and their phones as the last 10 digits.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "companies.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE companies (_id INTEGER PRIMARY KEY, id INTEGER, name TEXT)");
        db.execSQL("CREATE TABLE phones (idcompany INTEGER, phone TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
