/*
 * Sends a ringing phone-state broadcast and checks the toast the receiver shows. ring idles the
 * main looper after sending, so the receiver and its toast have run before the asserts.
 */
package ru.quaranix.iprimru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void ring(String number) {
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra("incoming_number", number));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ringingCallShowsCallersCompany() {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        db.execSQL("INSERT INTO companies (id, name) VALUES (5, 'Bank')");
        // Phones are stored as the last 10 digits, so the incoming "+74231234567" must be cut down
        // to "4231234567" to find company 5.
        db.execSQL("INSERT INTO phones (idcompany, phone) VALUES (5, '4231234567')");
        ring("+74231234567");
        TextView company = ShadowToast.getLatestToast().getView().findViewById(R.id.notify_company);
        assertEquals("Bank", company.getText().toString());
    }

    @Test
    public void unknownCallerShowsNothing() {
        // This test seeds no phones, so nothing matches and no toast may be shown.
        ring("+74239999999");
        assertNull(ShadowToast.getLatestToast());
    }
}
