package org.brivirel.h;

import org.brivirel.e.LaunchSource;

/**
 * The launch source as LoadingActivity keeps it: the source type under its launch names
 * (parseSource(json) parsing one); an empty source when the launch gives none.
 */
public class LoadingLaunchSource extends LaunchSource {

    /** The source written in json, as a LoadingLaunchSource; null when json is empty or no JSON object. */
    public static LoadingLaunchSource parseSource(String json) {
        LaunchSource parsed = LaunchSource.parseSource(json);
        if (parsed == null) {
            return null;
        }
        LoadingLaunchSource source = new LoadingLaunchSource();
        source.packageName = parsed.getPackageName();
        source.type = parsed.getType();
        source.extras.putAll(parsed.getExtras());
        source.internals.putAll(parsed.getParams());
        return source;
    }
}
