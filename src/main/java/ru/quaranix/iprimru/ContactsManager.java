/*
 * Adds one matched contact to the address book under the app's account. It first queries for a raw
 * contact of the account type whose SOURCE_ID equals the contact's id, and returns early if one is
 * found, which keeps repeated syncs from duplicating it. Otherwise it inserts the raw contact and
 * then writes data rows through addData, all keyed by the new raw contact id.
 */
package ru.quaranix.iprimru;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

/**
 * Writes a matched contact into the address book as a raw contact of the app's account, with the
 * device contact's name, the company's name and the company's numbers, once per device contact.
 */
public class ContactsManager {

    public static void addContact(Context context, MyContact contact) {
        ContentResolver resolver = context.getContentResolver();
        // The lookup filters only on account type and SOURCE_ID, not on account name.
        Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID},
                RawContacts.ACCOUNT_TYPE + "=? AND " + RawContacts.SOURCE_ID + "=?",
                new String[] {Constants.ACCOUNT_TYPE, contact.id}, null);
        // A null cursor counts as not found, so the insert goes ahead.
        if (cursor != null) {
            boolean exists = cursor.moveToFirst();
            cursor.close();
            if (exists) {
                return;
            }
        }

        ContentValues values = new ContentValues();
        values.put(RawContacts.ACCOUNT_NAME, Constants.ACCOUNT_NAME);
        values.put(RawContacts.ACCOUNT_TYPE, Constants.ACCOUNT_TYPE);
        values.put(RawContacts.SOURCE_ID, contact.id);
        // parseId reads the trailing id of the returned row uri, so .../raw_contacts/7 gives 7.
        // Every data row below points at that id.
        long rawContactId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));

        addData(resolver, rawContactId, StructuredName.CONTENT_ITEM_TYPE, contact.originname);
        addData(resolver, rawContactId, Organization.CONTENT_ITEM_TYPE, contact.name);
        // Numbers are written in list order after the name and company rows. SyncAdapterTest
        // relies on that order.
        for (String number : contact.mCompanyNumbersList) {
            addData(resolver, rawContactId, Phone.CONTENT_ITEM_TYPE, number);
        }
    }

    // DISPLAY_NAME, COMPANY and NUMBER are all the column data1.
    private static void addData(ContentResolver resolver, long rawContactId, String mimeType, String value) {
        // Writes one Data row per call. The mimetype alone decides whether data1 is read as a
        // name, a company or a number.
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, mimeType);
        values.put(Data.DATA1, value);
        resolver.insert(Data.CONTENT_URI, values);
    }
}
