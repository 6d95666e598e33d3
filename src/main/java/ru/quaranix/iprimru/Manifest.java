/*
 * Holds the name of the app's cloud-to-device message permission as a constant.
 */
package ru.quaranix.iprimru;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "ru.quaranix.iprimru.permission.C2D_MESSAGE";
    }
}
