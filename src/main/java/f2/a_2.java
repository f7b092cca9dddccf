package f2;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Names kotlin.text.Charsets: a is UTF_8. */
public final class a_2 {
    public static final Charset a = StandardCharsets.UTF_8;
}
