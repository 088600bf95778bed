package org.brivirel.vcard.render.jsruntime.module;

import org.brivirel.vcard.bridge.BridgeExtension;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.RootView;

/**
 * A module: an extension that works on the card's own view, pages and package, handed to it
 * before it is called.
 */
public abstract class ModuleExtension extends BridgeExtension {

    public abstract void attach(RootView rootView, PageManager pageManager, AppInfoParser model);
}
