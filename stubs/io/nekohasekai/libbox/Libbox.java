package io.nekohasekai.libbox;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for libbox's entry points (the sing-box engine, a gomobile library served by no registry). */
public final class Libbox {

    public static SetupOptions options;
    public static boolean memoryLimit;

    public static void setup(SetupOptions setupOptions) {
        options = setupOptions;
    }

    /**
     * This only creates the file; libbox's redirectStderr also sends the process's standard error
     * into it.
     */
    public static void redirectStderr(String path) throws IOException {
        new File(path).createNewFile();
    }

    public static void setMemoryLimit(boolean enabled) {
        memoryLimit = enabled;
    }

    /** Reads the sing-box JSON config; a text that is not JSON is refused with the parser's message. */
    public static BoxService newService(String config, PlatformInterface platform) throws Exception {
        try {
            return new BoxService(new JSONObject(config), platform);
        } catch (JSONException e) {
            throw new Exception(e.getMessage());
        }
    }
}
