package io.nekohasekai.libbox;

/** Stand-in for libbox's SetupOptions: the paths and switches Libbox.setup takes. */
public final class SetupOptions {

    public String basePath;
    public String workingPath;
    public String tempPath;
    public boolean fixAndroidStack;

    public void setBasePath(String path) {
        basePath = path;
    }

    public void setWorkingPath(String path) {
        workingPath = path;
    }

    public void setTempPath(String path) {
        tempPath = path;
    }

    public void setFixAndroidStack(boolean fix) {
        fixAndroidStack = fix;
    }
}
