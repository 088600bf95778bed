/*
 * Holds one preloaded web view with its template URL, key, originating link, last activation URL
 * and data, and a state of INIT, PREPARE, READY, ACTIVE or DROP. NsrManager drives the state
 * changes. Times taken on PREPARE and READY back the 5 s reload rule and the 24 h expiry. JS
 * binders come from the configured cache map provider, or an empty map when it throws or returns
 * null.
 */
package com.vivo.i.nsr;

import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.vivo.turbo.util.NsrLog;
import com.vivo.ic.multiwebview.CommonWebView;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 一个NS会话
 */
public class NsrSession<T extends CommonWebView> {

    /**
     * AtomicReference makes each state write visible to other threads reading it.
     */
    private final AtomicReference<NsrState> state = new AtomicReference<>(NsrState.INIT);

    protected final T view;

    /**
     * 0 means not computed yet; see hashCode.
     */
    private int cachedHash = 0;

    private String nsrUrl = "";
    private String nsrKey = "";
    private String openUrl = "";
    private String activeUrl = "";
    private String activeData = "";

    private long prepareTime = 0;
    private long readyTime = 0;

    private HashMap<String, JsObjectBinder> jsInterfaces;

    protected NsrSession(T view, String nsrUrl, String nsrKey, String openUrl) {
        this.view = view;

        try {
            jsInterfaces = NsrConfiguration.getInstance().cacheMapProvider.getCacheMap();
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }

        if(jsInterfaces == null){
            jsInterfaces = new HashMap<>();
        }

        this.nsrUrl = nsrUrl;
        this.nsrKey = nsrKey;
        this.openUrl = openUrl;

        state.set(NsrState.INIT);
        NsrLog.log("TurboNsrData", "nsr " + hashCode() + " status [INIT]");
    }

    /**
     * 加载nsrUrl加载模板
     */
    protected void loadNsrUrl() {
        if (TextUtils.isEmpty(nsrUrl)) return;
        view.loadUrl(nsrUrl);
    }

    /**
     * 是否需要重新下载模板
     */
    protected boolean needsReload() {
        if (isPreparing()) {
            // PREPARE counts as stale after more than 5 s. Example: 6000 ms since markPreparing
            // gives true, 4000 ms gives false. abs treats a clock that moved backwards the same
            // way.
            return !(Math.abs(System.currentTimeMillis() - prepareTime) <= 5000L);
        } else if (!isReady()) {
            // INIT, ACTIVE and DROP always count as needing a reload.
            return true;
        }
        return false;
    }

    protected boolean isExpired() {
        if (isReady()) {
            // 86400000 ms is 24 h; sessions that are not READY never expire.
            return Math.abs(System.currentTimeMillis() - readyTime) > 86400000L;
        } else {
            return false;
        }
    }

    public final T getView() {
        return view;
    }

    public String getNsrUrl() {
        return nsrUrl;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public String getActiveUrl() {
        return activeUrl;
    }

    public String getActiveData() {
        return activeData;
    }

    protected void setActive(String activeUrl, String activeData) {
        this.activeUrl = activeUrl;
        this.activeData = activeData;
    }

    protected NsrState getState() {
        return state.get();
    }

    protected boolean isPreparing() {
        return state.get().equals(NsrState.PREPARE);
    }

    protected boolean isReady() {
        return state.get().equals(NsrState.READY);
    }

    protected void markPreparing() {
        prepareTime = System.currentTimeMillis();
        state.set(NsrState.PREPARE);
        NsrLog.log("TurboNsrData", "nsr " + hashCode() + " status [PREPARE]");
    }

    protected void markReady() {
        readyTime = System.currentTimeMillis();
        state.set(NsrState.READY);
        NsrLog.log("TurboNsrData", "nsr " + hashCode() + " status [READY]");
    }

    protected void hide() {
        if (view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    protected void show() {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the activation data so it is not replayed, and destroys the view before setting DROP.
     */
    protected void drop() {
        activeUrl = "";
        activeData = "";
        destroy();
        state.set(NsrState.DROP);
        NsrLog.log("TurboNsrData", "nsr " + hashCode() + " status [DROP] " + nsrUrl);
    }


    protected void destroy() {
        // Detaching goes through the shared manager, so it works whichever NsrManager created the
        // session.
        NsrManager.getInstance().detach("destoryView", this);
        view.destroy();
    }

    /**
     * When READY, the data is injected into the loaded template; otherwise the page URL is loaded
     * directly. Either way the state ends as ACTIVE, so acquire no longer returns it.
     */
    public void activate(String url, String data, String timestampt) {
        NsrLog.log("TurboNsrData", "nsr " + hashCode() + " status [ACTIVE] ");
        if (isReady()) {
            NsrManager.getInstance().activateTemplate(this, url, data, timestampt);
        } else {
            NsrLog.log("TurboNsrData", "nsr " + hashCode() + " loadurl");
            view.loadUrl(url);
        }
        state.set(NsrState.ACTIVE);
    }

    @JavascriptInterface
    public final void addJavascriptInterface(Object object, String name) {
        // The object goes to the binder preregistered under name; an unknown name throws
        // IllegalArgumentException instead of being added.
        JsObjectBinder binder = jsInterfaces.get(name);
        if(binder == null){
            throw new IllegalArgumentException("错误，没有提前注册代理JavascriptInterface");
        }
        binder.bind(object);
    }

    public final HashMap<String, JsObjectBinder> getJsInterfaces() {
        return jsInterfaces;
    }

    @Override
    public final int hashCode() {
        // 首次调用时缓存hashCode
        if (cachedHash == 0) {
            // Caches the identity hash that log lines use to trace one session. If the identity
            // hash is 0, it is recomputed on each call, giving the same value.
            cachedHash = super.hashCode();
        }
        return cachedHash;
    }

    enum NsrState {
        INIT, PREPARE, READY, ACTIVE, DROP
    }
}
