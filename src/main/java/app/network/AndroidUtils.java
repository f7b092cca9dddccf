/*
 * Thin static wrappers around Android framework calls for color space lookup, autofill hinting and
 * notification channel setup, each applying a fixed platform constant.
 */
package app.network;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.ColorSpace;
import android.view.View;

public abstract class AndroidUtils {
    public static ColorSpace srgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }
    public static void markImportantForAutofill(View view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }
    /**
     * Each call builds a new channel object; nothing here registers it with NotificationManager.
     */
    public static NotificationChannel createChannel() {
        return new NotificationChannel("tellatix",
                "Example Tunnel",
                NotificationManager.IMPORTANCE_LOW);
    }
}
