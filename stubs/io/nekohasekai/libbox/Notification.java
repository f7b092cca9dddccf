package io.nekohasekai.libbox;

/** Stand-in for libbox's Notification, the type sendNotification takes. */
public final class Notification {
}
