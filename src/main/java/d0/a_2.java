package d0;

/** Names Kotlin's error(message): throws IllegalStateException. */
public final class a_2 {
    public static void j(String message) {
        throw new IllegalStateException(message);
    }
}
