/*
 * Creates the SyncAdapter once per process in a static field under a class lock, and gives its
 * binder to every bind. onCreate runs before onBind, so the field is set by then.
 */
package ru.quaranix.iprimru;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the one SyncAdapter for the system's contact sync.
 */
public class SyncService extends Service {
    private static SyncAdapter sSyncAdapter;

    @Override
    public void onCreate() {
        synchronized (SyncService.class) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
