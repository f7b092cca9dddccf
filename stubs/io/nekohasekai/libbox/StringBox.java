package io.nekohasekai.libbox;

/** Stand-in for libbox's StringBox, a string handed back across the gomobile boundary. */
public final class StringBox {

    private final String value;

    public StringBox(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
