/*
 * Registers the app's single sync account as soon as the add-account screen opens, with no user
 * input. It adds a fixed account without a password and stores a read-only auth token for it. It
 * then turns on automatic contacts sync, hands the account name, type and token back to the
 * caller, and finishes at once.
 */
package ru.quaranix.iprimru;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

public class AuthenticatorActivity extends AccountAuthenticatorActivity  {

    private AccountManager mAccountManager;

    /**
     * @see AccountAuthenticatorActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticator);

        final Intent res = new Intent();

        res.putExtra(AccountManager.KEY_ACCOUNT_NAME, Constants.ACCOUNT_NAME);
        res.putExtra(AccountManager.KEY_ACCOUNT_TYPE, Constants.ACCOUNT_TYPE);
        res.putExtra(AccountManager.KEY_AUTHTOKEN, Constants.ACCOUNT_TOKEN);

        final Account account = new Account(Constants.ACCOUNT_NAME, Constants.ACCOUNT_TYPE);
        mAccountManager = AccountManager.get(this);
        // If the account already exists, this call returns false; the result is not checked, so
        // the token and sync setting below are still applied.
        mAccountManager.addAccountExplicitly(account, null, null);
        mAccountManager.setAuthToken(account, Constants.AUTHTOKEN_TYPE_READ_ONLY, Constants.ACCOUNT_TOKEN);

        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);

        // The result bundle must be set before finish, which passes it back to the AccountManager
        // caller.
        setAccountAuthenticatorResult(res.getExtras());
        setResult(RESULT_OK, res);
        finish();
    }
}
