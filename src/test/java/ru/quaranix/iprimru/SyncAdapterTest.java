/*
 * Runs SyncAdapter.onPerformSync against ContactsProviderStub, which is registered for the
 * contacts authority, and against the app's company database. setUp seeds two companies and three
 * numbers. addDeviceContact writes plain device contacts. appContacts turns each of the app's raw
 * contacts into one "name=... company=... phone=..." string, so a single list comparison checks
 * both the rows and their order.
 */
package ru.quaranix.iprimru;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registered before anything else, so every ContactsContract URI used by the adapter and
        // the helpers reaches the stub's in-memory tables.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        resolver = context.getContentResolver();
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        db.execSQL("INSERT INTO companies (id, name) VALUES (5, 'Bank'), (6, 'Port')");
        // Bank (5) has two numbers and Port (6) has one. All are 10 digits with no country prefix.
        db.execSQL("INSERT INTO phones (idcompany, phone) VALUES (5, '4231234567'), (5, '4232000000'), (6, '4233000000')");
    }

    private void addDeviceContact(String name, String number) {
        // Empty values give a raw contact with no account. The stub sets its contact_id to its own
        // _id.
        long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        for (String[] row : new String[][] {{StructuredName.CONTENT_ITEM_TYPE, name}, {Phone.CONTENT_ITEM_TYPE, number}}) {
            ContentValues values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, id);
            values.put(Data.MIMETYPE, row[0]);
            values.put(Data.DATA1, row[1]);
            resolver.insert(Data.CONTENT_URI, values);
        }
    }

    /** Each raw contact of the app's account, as its data rows: name, company, then phones. */
    private List<String> appContacts() {
        List<String> contacts = new ArrayList<>();
        // Filters on both account name and type. Sorting by _id lists contacts in the order they
        // were created.
        Cursor raw = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID},
                RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE + "=?",
                new String[] {Constants.ACCOUNT_NAME, Constants.ACCOUNT_TYPE}, RawContacts._ID);
        while (raw.moveToNext()) {
            // Sorting data rows by _id keeps insert order, which ContactsManager makes name,
            // company, then phones.
            Cursor data = resolver.query(Data.CONTENT_URI, new String[] {Data.MIMETYPE, Data.DATA1},
                    Data.RAW_CONTACT_ID + "=?", new String[] {raw.getString(0)}, Data._ID);
            StringBuilder contact = new StringBuilder();
            while (data.moveToNext()) {
                // Any mimetype other than name or organization is labelled phone.
                String kind = data.getString(0).equals(StructuredName.CONTENT_ITEM_TYPE) ? "name"
                        : data.getString(0).equals(Organization.CONTENT_ITEM_TYPE) ? "company" : "phone";
                contact.append(kind).append('=').append(data.getString(1)).append(' ');
            }
            data.close();
            contacts.add(contact.toString().trim());
        }
        raw.close();
        return contacts;
    }

    @Test
    public void syncLinksMatchedContactsToCompaniesOnce() {
        // "+7 (423) 123-45-67" must reduce to 4231234567, Bank's first number. Olga's 495 number
        // matches no company, so only Ivan becomes an app contact, with both of Bank's numbers
        // stored with +7 in front.
        addDeviceContact("Ivan", "+7 (423) 123-45-67");
        addDeviceContact("Olga", "+7 (495) 111-22-33");
        SyncAdapter adapter = new SyncAdapter(context, true);
        adapter.onPerformSync(null, null, ContactsContract.AUTHORITY, null, new SyncResult());
        assertEquals(List.of("name=Ivan company=Bank phone=+74231234567 phone=+74232000000"), appContacts());

        // "84233000000", with a leading 8, must also match Port's 4233000000. The second sync must
        // add Anna and leave Ivan as a single entry.
        addDeviceContact("Anna", "84233000000");
        adapter.onPerformSync(null, null, ContactsContract.AUTHORITY, null, new SyncResult());
        assertEquals(List.of("name=Ivan company=Bank phone=+74231234567 phone=+74232000000",
                "name=Anna company=Port phone=+74233000000"), appContacts());
    }
}
