package org.brivirel.vcard.bridge;

import org.brivirel.vcard.j.a.a.PackageUtils2;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.runtime.HapEngine;

/**
 * The application context of one card engine: its manifest and signature come from the engine's
 * resources.
 */
public class BridgeContext extends HapApplicationContext {
    private final HapEngine engine;
    private AppInfoParser appInfo;
    private String signature;

    public BridgeContext(HapEngine engine) {
        super(engine.getContext(), engine.getPackage());
        this.engine = engine;
    }

    /**
     * Parsed once from the card's manifest; null while the card is not installed.
     */
    public synchronized AppInfoParser getAppInfo() {
        if (appInfo == null) {
            appInfo = PackageUtils2.parseAppInfo(engine.getResourceManager().getManifest());
        }
        return appInfo;
    }

    @Override
    public synchronized AppInfoParser getAppInfo(boolean useCache) {
        if (!useCache) {
            appInfo = null;
        }
        return getAppInfo();
    }

    /**
     * @param useCache false to read the signature again rather than take the one read before
     */
    public synchronized String getSignature(boolean useCache) {
        if (!useCache || signature == null) {
            signature = engine.getResourceManager().getSignature();
        }
        return signature;
    }

    /**
     * After the platform is upgraded the card's files may have changed: read them again.
     */
    public synchronized void onPlatformUpgrade() {
        appInfo = null;
        signature = null;
    }
}
