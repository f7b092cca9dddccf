/*
 * Collects a notification's icon, flags, texts and content intent, then turns them into a platform
 * Notification through Notification.Builder, on a channel from API 26.
 */
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import app.network.AndroidUtils;

/**
 * Builds the service's notifications. Callers set the icon and flags on the base notification and
 * the texts and content intent on the fields before build().
 */
public final class NotificationBuilder {

    private static final int MAX_TEXT_LENGTH = 5 * 1024;

    private final Context context;
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;

    public NotificationBuilder(Context context) {
        this.context = context;
    }

    public static CharSequence limitText(CharSequence text) {
        // Cuts text longer than 5120 characters to its first 5120; null and shorter text pass
        // through unchanged.
        return text != null && text.length() > MAX_TEXT_LENGTH ? text.subSequence(0, MAX_TEXT_LENGTH) : text;
    }

    public Notification build() {
        // From API 26 every notification needs a channel; its id comes from
        // AndroidUtils.createChannel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, AndroidUtils.createChannel().getId())
                : new Notification.Builder(context);
        Notification built = builder.setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setSmallIcon(notification.icon)
                .build();
        // The builder is given no flags, so those set on the base notification are ORed into its
        // own, keeping any that the builder set.
        built.flags |= notification.flags;
        return built;
    }
}
