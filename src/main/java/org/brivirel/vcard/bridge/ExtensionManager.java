package org.brivirel.vcard.bridge;

import android.content.Context;
import android.util.Log;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.render.Page;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.RootView;
import org.brivirel.vcard.render.jsruntime.JsThread;
import org.brivirel.vcard.render.jsruntime.module.ModuleBridge;

/**
 * Dispatches a card's calls to its features, modules and extensions: looks the name up in
 * MetaDataSet, makes one instance of the class declared for it per runtime (modules through
 * ModuleBridge, which hands them the card's view, pages and manifest), and runs the call in the
 * mode declared for its action. Answers go back through a callback on the JS thread.
 */
public class ExtensionManager {
    private static final String TAG = "ExtensionManager";

    private final JsThread jsThread;
    private final Context context;
    private final Map<String, BridgeExtension> extensions = new ConcurrentHashMap<>();
    private RootView rootView;
    private PageManager pageManager;
    private AppInfoParser appInfo;
    private ModuleBridge moduleBridge;

    public ExtensionManager(JsThread jsThread, Context context) {
        this.jsThread = jsThread;
        this.context = context;
        this.moduleBridge = new ModuleBridge(context.getClassLoader());
    }

    /**
     * Called when the script runtime is (re)created: the instances made for the one before are
     * dropped.
     */
    public void init() {
        extensions.clear();
        moduleBridge = new ModuleBridge(context.getClassLoader());
        moduleBridge.setEnvironment(rootView, pageManager, appInfo);
    }

    public void attach(RootView rootView, PageManager pageManager, AppInfoParser appInfo) {
        this.rootView = rootView;
        this.pageManager = pageManager;
        this.appInfo = appInfo;
        moduleBridge.setEnvironment(rootView, pageManager, appInfo);
    }

    /**
     * The declaration of a feature, module or extension, looked up in that order.
     */
    static FeatureSpec findSpec(String name) {
        MetaDataSet metaDataSet = MetaDataSet.getInstance();
        FeatureSpec spec = metaDataSet.getFeature(name);
        if (spec == null) {
            spec = metaDataSet.getModules().get(name);
        }
        if (spec == null) {
            spec = metaDataSet.getExtension(name);
        }
        return spec;
    }

    public BridgeResponse invoke(String feature, String action, Object rawParams, String callback,
            int nativeRef) {
        FeatureSpec spec = findSpec(feature);
        if (spec == null || !spec.hasAction(action)) {
            return new BridgeResponse(BridgeResponse.CODE_NO_ACTION, String.format(Locale.ROOT,
                    "%s with action %s is not available", feature, action));
        }
        BridgeExtension extension = getExtension(spec);
        if (extension == null) {
            return new BridgeResponse(BridgeResponse.CODE_NO_ACTION, String.format(Locale.ROOT,
                    "%s is not supported", feature));
        }
        RequestContext request = new RequestContext();
        request.setAction(action);
        request.setRawParams(rawParams);
        request.setCallback(new BridgeCallback(jsThread, getCurrentPageId(), callback));
        request.setInstanceId(nativeRef);
        request.setCallbackId(callback);
        request.setAppInfo(appInfo);
        request.setContext(context);
        if (rootView != null && rootView.getHybridManager() != null) {
            request.setNativeInterface(new HostProxy(rootView.getHybridManager()));
        }
        if (rootView != null) {
            request.setHapEngine(rootView.getHapEngine());
        }
        return extension.execute(request);
    }

    private int getCurrentPageId() {
        Page page = pageManager == null ? null : pageManager.getCurrPage();
        return page == null ? -1 : page.pageId;
    }

    private BridgeExtension getExtension(FeatureSpec spec) {
        if (MetaDataSet.getInstance().getModules().containsKey(spec.getName())) {
            return moduleBridge.getExtension(spec.getName());
        }
        BridgeExtension extension = extensions.get(spec.getName());
        if (extension != null) {
            return extension;
        }
        try {
            Class<?> clazz = Class.forName(spec.getModule(), true, context.getClassLoader());
            extension = (BridgeExtension) clazz.newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException
                | ClassCastException e) {
            Log.e(TAG, "Fail to create extension " + spec.getName(), e);
            return null;
        }
        BridgeExtension existing = extensions.putIfAbsent(spec.getName(), extension);
        return existing != null ? existing : extension;
    }
}
