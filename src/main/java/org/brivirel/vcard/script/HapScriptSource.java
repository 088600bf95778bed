package org.brivirel.vcard.script;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.brivirel.vcard.cache.CacheManager2;
import org.brivirel.vcard.cache.CardCache;
import org.brivirel.vcard.runtime.HapEngine;

/**
 * A page script of the card an engine runs: a file under the card's installed resources.
 */
public class HapScriptSource extends ScriptSource {
    private final HapEngine engine;
    private final String path;

    public HapScriptSource(HapEngine engine, String path) {
        this.engine = engine;
        this.path = path;
    }

    @Override
    public InputStream open() throws IOException {
        CardCache cache = (CardCache) CacheManager2.getInstance(engine.getContext())
                .getCache(engine.getHapEngineKey());
        return new FileInputStream(new File(cache.getPackageDir(), path));
    }

    @Override
    public String toString() {
        return "HapScriptSource(" + engine.getHapEngineKey() + ", " + path + ")";
    }
}
