/*
 * Gives a live list view of a Matcher's groups, reading the matcher on each call.
 */
package text;

import java.util.AbstractList;

/** MatchResult.groupValues: group i, or "" for a group that did not match. */
public final class GroupValues extends AbstractList<String> {

    public final MatcherMatchResult match;

    public GroupValues(MatcherMatchResult match) {
        this.match = match;
    }

    @Override
    public int size() {
        // Plus one for group 0, the whole match: "(a)(b)?" gives size 3.
        return match.matcher.groupCount() + 1;
    }

    @Override
    public String get(int index) {
        String group = match.matcher.group(index);
        return group != null ? group : "";
    }
}
