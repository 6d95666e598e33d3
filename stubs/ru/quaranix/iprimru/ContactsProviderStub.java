/*
 * Keeps raw_contacts and data in an in-memory SQLite database and reads them back through the
 * contacts and phones views.
 */
package ru.quaranix.iprimru;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

/**
 * Stand-in for the Android contacts provider (ContactsContract.AUTHORITY), which Robolectric
 * lacks: raw contacts and their data rows in an in-memory SQLite database, read back as contacts
 * (display_name) and phones (contact_id, number). Like the address book, it joins a raw contact
 * to the contact of an earlier raw contact with the same display name.
 */
public class ContactsProviderStub extends ContentProvider {
    private static final String[] TABLES = {"contacts", "phones", "raw_contacts", "data"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", 0);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", 1);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", 2);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", 3);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
                + " account_name TEXT, account_type TEXT, sourceid TEXT, display_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT)");
        db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name FROM raw_contacts GROUP BY contact_id");
        db.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, contact_id, data1 FROM data"
                + " JOIN raw_contacts ON raw_contact_id = raw_contacts._id WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(TABLES[MATCHER.match(uri)], projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(TABLES[MATCHER.match(uri)], "_id", values);
        if (MATCHER.match(uri) == 2) {
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] {id});
        } else if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) {
            String name = values.getAsString(Data.DATA1);
            db.execSQL("UPDATE raw_contacts SET display_name = ?, contact_id = IFNULL((SELECT MIN(contact_id)"
                    + " FROM raw_contacts WHERE display_name = ?), contact_id) WHERE _id = ?",
                    new Object[] {name, name, values.getAsLong(Data.RAW_CONTACT_ID)});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports 0 rows, unlike the Android contacts provider, which updates
        // matching rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports 0, unlike the Android contacts provider.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
