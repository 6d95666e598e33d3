/*
 * Shows the company name for an incoming call. On a phone state broadcast in the ringing state, it
 * takes the last ten characters of the caller's number. It looks that number up in the local
 * phones table joined to companies. For the first match it shows a long toast with the name near
 * the top of the screen. Any failure along the way is caught and only logged.
 */
package ru.quaranix.iprimru;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class PhoneStateReceiver extends BroadcastReceiver {
    private DatabaseHelper myDB;

    CustomDialog dialog;
    Context context;

    class CustomDialog extends Dialog implements View.OnClickListener {
        public CustomDialog(Context context) {
            super(context);
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialer_notify);
        }

        @Override
        public void onClick(View v) {
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // A missing extra, a null state or a number shorter than ten characters throws here or
            // just below, and the catch at the end ends the call quietly. For a number written as
            // +7 and ten digits, only the ten digits are kept.
            String incomingNumber = intent.getExtras().getString("incoming_number");
            incomingNumber = incomingNumber.substring(incomingNumber.length() - 10);

            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                // A helper is opened for each ringing broadcast and closed after the lookup.
                myDB = new DatabaseHelper(context);
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("phones JOIN companies ON (idcompany = id)");
                queryBuilder.appendWhere("phone = ");
                queryBuilder.appendWhereEscapeString(incomingNumber);

                // Only the name column of at most one matching row is read.
                Cursor cursor = queryBuilder.query(myDB.getReadableDatabase(),
                        new String[] {"name"}, null, null, null, null, null, "1");
                if (cursor != null && cursor.moveToFirst()) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (inflater != null) {
                        // The custom layout shows the company name. If inflating it gives no view,
                        // a plain text toast with the "QUARANIX: " prefix is shown instead.
                        View view = View.inflate(context, R.layout.dialer_notify, null);
                        if (view != null) {
                            TextView txt_company_name = view.findViewById(R.id.notify_company);
                            txt_company_name.setText(cursor.getString(cursor.getColumnIndex("name")));

                            Toast toast = new Toast(context.getApplicationContext());
                            if (toast != null) {
                                // Converts 60 density-independent pixels to pixels: on a screen
                                // with density 2.0 the toast sits 120 pixels below the top.
                                int px_to_top_offset = Math.round(60.0F * context.getResources().getDisplayMetrics().density);

                                toast.setGravity(Gravity.TOP, 0, px_to_top_offset);
                                toast.setDuration(Toast.LENGTH_LONG);
                                toast.setView(view);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(context, "QUARANIX: " + cursor.getString(cursor.getColumnIndex("name")), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP, 0, 0);
                            toast.show();
                        }
                    }
                }
                // The cursor is closed whether or not a name was shown.
                if (cursor != null) {
                    cursor.close();
                }
                myDB.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
