package f2;

import java.util.regex.Matcher;

/** Names Kotlin's MatchResult over a Matcher; h caches its group values. */
public final class d_2 {

    public final Matcher matcher;
    public final CharSequence input;
    public c_2 h;

    public d_2(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }
}
