package f2;

import java.util.AbstractList;

/** Names MatchResult.groupValues: group i, or "" for a group that did not match. */
public final class c_2 extends AbstractList<String> {

    public final d_2 match;

    public c_2(d_2 match) {
        this.match = match;
    }

    @Override
    public int size() {
        return match.matcher.groupCount() + 1;
    }

    @Override
    public String get(int index) {
        String group = match.matcher.group(index);
        return group != null ? group : "";
    }
}
