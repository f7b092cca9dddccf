package app.network;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.ColorSpace;

public abstract class AndroidUtils {
    public static ColorSpace srgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }
    public static void doNothing() { }
    public static void markImportantForAutofill(y0.o_2 view) {
        // 1 is View.IMPORTANT_FOR_AUTOFILL_YES.
        view.setImportantForAutofill(1);
    }
    public static NotificationChannel createChannel() {
        // IMPORTANCE_LOW shows without sound; notifications must post with this same channel id.
        return new NotificationChannel("tellatix",
                "Example Tunnel",
                NotificationManager.IMPORTANCE_LOW);
    }
}
