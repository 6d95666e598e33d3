/*
 * Sync adapter that links device contacts to companies in the local database. Each sync walks
 * every contact, reads its phone numbers, and asks getCompanyByPhone for a company owning any of
 * them. When one is found, the contact's display name is kept in originname and the contact goes
 * to ContactsManager.addContact. getCompanyByPhone writes the company id, name and company numbers
 * into the MyContact it is given, so updateData uses them only after that call.
 */
package ru.quaranix.iprimru;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private DatabaseHelper myDB;
    private static final String[] PROJECTION = new String[] {};

    /**
     * The id of every contact visited is appended here, and the list is kept by the adapter
     * between calls.
     */
    private ArrayList<String> mIDs = new ArrayList<String>();

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);

        Log.v("SYNC","Sync Adapter created.");
    }

    @Override
    public void onPerformSync(Account account, Bundle extras,
                              String authority, ContentProviderClient provider,
                              SyncResult syncResult) {

        Log.v("SYNC", "Beginning synchronization.");

        updateData(syncResult);
    }

    public void updateData(SyncResult syncResult) {
        ContentResolver contentResolver = getContext().getContentResolver();



        int i = 0;
        Boolean isFinded = false;

        Cursor c1 = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        if (c1 != null && c1.moveToFirst() == true) {
            do {
                String idcontact = c1.getString(c1.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                mIDs.add(idcontact);

                String originname = c1.getString(c1.getColumnIndexOrThrow("display_name"));

                // Reads the phone numbers of the current contact only, selected by contact_id with
                // the id bound as an argument.
                Cursor c2 = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                        "contact_id=?",
                        new String[] {idcontact},
                        null
                );

                if (c2 != null && c2.moveToFirst() == true) {
                    // A contact with no phone rows is skipped, so from here getCompanyByPhone gets
                    // at least one number.
                    ArrayList<String> mNumbers = new ArrayList<>();
                    do {
                        String number = c2.getString(c2.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        mNumbers.add(number);
                    } while (c2.moveToNext());

                    // Creating the contact replaces the static number lists that getCompanyByPhone
                    // reads next.
                    MyContact currentContact = new MyContact(idcontact, mNumbers);

                    isFinded = getCompanyByPhone(getContext(), currentContact);

                    if (isFinded) {
                        currentContact.originname = originname;
                        ContactsManager.addContact(getContext(), currentContact);
                    }

                }
                if (c2 != null) {
                    c2.close();
                }

                i++;
            } while (c1.moveToNext() && i < c1.getCount());
        }
        if (c1 != null) {
            c1.close();
        }
    }

    /**
     * Returns true when any of the contact's numbers belongs to a company, and fills in its id,
     * name and the company's numbers. On any exception it logs and returns what was found until
     * then. The database helper is created on first use and kept for later calls.
     */
    public boolean getCompanyByPhone(Context context, MyContact contact) {
        Boolean isFinded = false;
        Cursor cursor;
        try {
            if (myDB == null) {
                myDB = new DatabaseHelper(context);
            }

            String whereNumbers = "";
            for (int i = 0; i < contact.mNumbersList.size(); i++) {
                if (i > 0) {
                    whereNumbers += " OR ";
                }
                // Numbers are cut down to digits, with dots also kept, then to their last ten
                // characters, so +7 (900) 123-45-67 becomes 9001234567. Each becomes one phone =
                // term, joined by OR.
                String processNumber = contact.mNumbersList.get(i).replaceAll("[^\\d.]", "");
                if (processNumber.length() > 10) {
                    processNumber = processNumber.substring(processNumber.length() - 10);
                }
                whereNumbers += "phone = \"" + processNumber + "\"";
            }

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("phones JOIN companies ON (idcompany = id)");
            queryBuilder.appendWhere(whereNumbers);

            // With the row limit of 1, only the first matching company is used when the numbers
            // belong to several.
            cursor = queryBuilder.query(myDB.getReadableDatabase(),
                new String[] {"id", "name"}, null, null, null, null, null, "1");


            if (cursor != null && cursor.moveToFirst()) {
                contact.idcompany = cursor.getInt(cursor.getColumnIndex("id"));
                contact.name = cursor.getString(cursor.getColumnIndex("name"));
                isFinded = true;
            }
            if (cursor != null) {
                cursor.close();
            }

            if (isFinded) {
                queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("phones JOIN companies ON (idcompany = id)");
                // The second query lists every phone of that company by its id.
                queryBuilder.appendWhere("id = " + contact.idcompany);

                cursor = queryBuilder.query(myDB.getReadableDatabase(),
                        new String[] {"phone"}, null, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String processNumber = cursor.getString(cursor.getColumnIndex("phone"));
                        // Ten-digit numbers get the +7 prefix, so 9001234567 is stored as
                        // +79001234567; numbers of other lengths are added unchanged.
                        if (processNumber.length() == 10) {
                            processNumber = "+7" + processNumber;
                        }
                        contact.mCompanyNumbersList.add(processNumber);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFinded;
    }

}
