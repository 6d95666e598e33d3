/*
 * Runs the add-account flow end to end under Robolectric. It binds AuthenticatorService as
 * AccountManager would, calls addAccount over the binder, catches the reply in a response stub,
 * then runs the activity named by the returned intent. It checks the single account, its read-only
 * token, automatic contact sync, the activity result and the name and type sent back, then runs
 * the flow again.
 */
package ru.quaranix.iprimru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorTest {
    /**
     * A one-slot array lets the anonymous response stub store what it receives. The bundle from
     * addAccount lands here first. The later asserts expect the activity's reply, with the account
     * name and type, to have replaced it.
     */
    private final Bundle[] results = new Bundle[1];

    /** Adds the account as AccountManager does: through the bound authenticator, then its screen. */
    private Activity addAccount() throws Exception {
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.setupService(AuthenticatorService.class).onBind(
                        new Intent("android.accounts.AccountAuthenticator")));
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                results[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }, Constants.ACCOUNT_TYPE, null, null, new Bundle());
        // The bundle that Authenticator.addAccount returns reaches onResult during the binder
        // call, so results[0] is already set when this line runs.
        Intent intent = results[0].getParcelable(AccountManager.KEY_INTENT);
        return Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
    }

    @Test
    public void addingTheAccountCreatesItOnceWithTokenAndContactSync() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        Activity activity = addAccount();

        AccountManager accountManager = AccountManager.get(context);
        Account account = new Account(Constants.ACCOUNT_NAME, Constants.ACCOUNT_TYPE);
        assertEquals(1, accountManager.getAccountsByType(Constants.ACCOUNT_TYPE).length);
        assertEquals(Constants.ACCOUNT_TOKEN, accountManager.peekAuthToken(account, Constants.AUTHTOKEN_TYPE_READ_ONLY));
        assertTrue(ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Constants.ACCOUNT_NAME, results[0].getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(Constants.ACCOUNT_TYPE, results[0].getString(AccountManager.KEY_ACCOUNT_TYPE));

        // Repeats the whole flow. The count must stay at 1, so adding the account a second time
        // must not create a duplicate.
        addAccount();
        assertEquals(1, accountManager.getAccountsByType(Constants.ACCOUNT_TYPE).length);
    }
}
