package org.brivirel.shortcut;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The packages whose desktop shortcut requests are restricted. */
public class ShortcutChecker {
    private static final Set<String> RESTRICTED = new CopyOnWriteArraySet<>();

    public static boolean isRestricted(String pkg) {
        return pkg != null && RESTRICTED.contains(pkg);
    }
}
