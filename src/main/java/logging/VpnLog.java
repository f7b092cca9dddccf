/*
 * Sends error messages to the Android log under one fixed tag.
 */
package logging;

import android.util.Log;

public final class VpnLog {
    private static final String TAG = "TellaTixVpn";

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
