/*
 * Pairs a Matcher with its input; GroupValues reads the matcher live, so values follow the
 * matcher's latest match.
 */
package text;

import java.util.regex.Matcher;

/** Kotlin's MatchResult over a Matcher; groupValues is filled on first use. */
public final class MatcherMatchResult {

    public final Matcher matcher;
    public final CharSequence input;
    public GroupValues groupValues;

    public MatcherMatchResult(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }
}
