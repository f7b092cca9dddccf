/*
 * Tests text for blankness; an empty string counts as blank because allMatch holds when there are
 * no characters.
 */
package text;

public final class StringUtils {
    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String text) {
        return text == null || text.chars().allMatch(Character::isWhitespace);
    }
}
