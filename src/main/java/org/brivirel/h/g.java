package org.brivirel.h;

import org.brivirel.e.e_2;

/**
 * The launch source as LoadingActivity keeps it: the source type under its launch names (c()
 * package, f() type, j() JSON), d(json) parsing one; an empty source when the launch gives none.
 */
public class g extends e_2 {

    /** The source written in json, as a g; null when json is empty or no JSON object. */
    public static g d(String json) {
        e_2 parsed = e_2.d(json);
        if (parsed == null) {
            return null;
        }
        g source = new g();
        source.packageName = parsed.getPackageName();
        source.type = parsed.getType();
        source.extras.putAll(parsed.getExtras());
        source.internals.putAll(parsed.getParams());
        return source;
    }
}
