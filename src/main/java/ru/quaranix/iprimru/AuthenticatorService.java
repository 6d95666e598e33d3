package ru.quaranix.iprimru;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the app's Authenticator for the system's AccountManager.
 */
public class AuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new Authenticator(this).getIBinder();
    }
}
