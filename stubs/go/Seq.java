package go;

/** Stand-in for gomobile's runtime go.Seq: it keeps the Android context that Go code reaches. */
public final class Seq {

    public static Object context;

    /**
     * This only stores the context; gomobile's Seq.setContext hands it to the Go runtime through a
     * native call.
     */
    public static void setContext(Object androidContext) {
        context = androidContext;
    }
}
