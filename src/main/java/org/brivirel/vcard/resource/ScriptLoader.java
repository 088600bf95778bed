package org.brivirel.vcard.resource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.vcard.script.ScriptSource;

/**
 * Loads the card framework's scripts. They are the same for every runtime of the process, so each
 * is read once and kept; a script that can't be read loads as null and is read again next time.
 */
public class ScriptLoader {
    private static final ScriptLoader INSTANCE = new ScriptLoader();

    private final Map<String, String> scripts = new ConcurrentHashMap<>();

    public static ScriptLoader getInstance() {
        return INSTANCE;
    }

    public String load(CardResourceRequest request) {
        String script = scripts.get(request.getPath());
        if (script == null) {
            script = ResourceReaderManager.getInstance().readText(request);
            if (script != null) {
                scripts.put(request.getPath(), script);
            }
        }
        return script;
    }

    /**
     * A page script of a card package, read each time: an update of the package changes it.
     */
    public String load(ScriptSource source) {
        return ResourceReaderManager.getInstance().readText(source);
    }
}
