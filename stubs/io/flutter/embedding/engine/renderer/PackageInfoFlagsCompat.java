package io.flutter.embedding.engine.renderer;

import android.content.pm.PackageManager;

/** Stand-in for Flutter's PackageInfoFlagsCompat: the flags uidByPackageName passes from API 33. */
public final class PackageInfoFlagsCompat {
    public static PackageManager.PackageInfoFlags defaultFlags() {
        return PackageManager.PackageInfoFlags.of(0);
    }
}
