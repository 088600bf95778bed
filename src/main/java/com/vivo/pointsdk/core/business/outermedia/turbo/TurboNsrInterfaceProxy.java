/*
 * Exposes a fixed set of JavaScript bridge calls to a web page and forwards each one, with its
 * JSON string unchanged, to an IJsInterface target set through bind. Until bind has been called,
 * or after it was given null, every call is dropped without logging. No method returns a value, so
 * any reply to the page must come from the target.
 */
package com.vivo.pointsdk.core.business.outermedia.turbo;

import android.webkit.JavascriptInterface;

import com.vivo.i.nsr.JsObjectBinder;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.core.business.common.IJsInterface;

/**
 * TurboNsr JsInterface Proxy
 */
public class TurboNsrInterfaceProxy implements JsObjectBinder<IJsInterface>, IJsInterface {
    /**
     * Replaced on every bind; the latest bound object receives all following calls.
     */
    private IJsInterface target;

    /**
     * Reached through JsObjectBinder; binding null turns the proxy back into a no-op.
     */
    @Override
    public void bind(IJsInterface obj) {
        target = obj;
    }

    @JavascriptInterface
    @Override
    public void doLogin(final String jsonStr) {
        if (target != null) {
            Logger.debug("TurboNsrInterfaceProxy", "InterfaceProxy doLogin");
            target.doLogin(jsonStr);
        }
    }

    @JavascriptInterface
    @Override
    public void downloadApp(final String jsonStr) {
        if (target != null) {
            Logger.debug("TurboNsrInterfaceProxy", "InterfaceProxy downloadApp");
            target.downloadApp(jsonStr);
        }
    }

    @JavascriptInterface
    @Override
    public void getAppUsage(final String jsonStr) {
        if (target != null) {
            Logger.debug("TurboNsrInterfaceProxy", "InterfaceProxy getAppUsage");
            target.getAppUsage(jsonStr);
        }
    }

    @JavascriptInterface
    @Override
    public void getAppVersion(final String jsonStr) {
        if (target != null) {
            Logger.debug("TurboNsrInterfaceProxy", "InterfaceProxy getAppVersion");
            target.getAppVersion(jsonStr);
        }
    }

    /**
     * Download and package status queries pass straight through; the proxy keeps no state of its
     * own about downloads or packages.
     */
    @JavascriptInterface
    @Override
    public void getDownloadStatus(String jsonStr) {
        if (target != null) {
            Logger.debug("TurboNsrInterfaceProxy", "InterfaceProxy getDownloadStatus");
            target.getDownloadStatus(jsonStr);
        }
    }

    @JavascriptInterface
    @Override
    public void getPackageStatus(String jsonStr) {
        if (target != null) {
            Logger.debug("TurboNsrInterfaceProxy", "InterfaceProxy getPackageStatus");
            target.getPackageStatus(jsonStr);
        }
    }


    /**
     * getRandomNum and getRandomNumV2 map to separate target methods; the proxy does not choose
     * between them.
     */
    @JavascriptInterface
    @Override
    public void getRandomNum(String jsonStr) {
        if (target != null) {
            Logger.debug("TurboNsrInterfaceProxy", "InterfaceProxy getRandomNum");
            target.getRandomNum(jsonStr);
        }
    }

    @JavascriptInterface
    @Override
    public void getRandomNumV2(String jsonStr) {
        if (target != null) {
            Logger.debug("TurboNsrInterfaceProxy", "InterfaceProxy getRandomNumV2");
            target.getRandomNumV2(jsonStr);
        }
    }

    @JavascriptInterface
    @Override
    public void getSecurityString(String jsonStr) {
        if (target != null) {
            Logger.debug("TurboNsrInterfaceProxy", "InterfaceProxy getSecurityString");
            target.getSecurityString(jsonStr);
        }
    }

    @JavascriptInterface
    @Override
    public void openApp(final String jsonStr) {
        if (target != null) {
            Logger.debug("TurboNsrInterfaceProxy", "InterfaceProxy openApp");
            target.openApp(jsonStr);
        }
    }

    /**
     * Monitor reports are forwarded without the proxy reading or checking the JSON.
     */
    @JavascriptInterface
    @Override
    public void reportClickMonitor(String jsonStr) {
        if (target != null) {
            Logger.debug("TurboNsrInterfaceProxy", "InterfaceProxy reportClickMonitor");
            target.reportClickMonitor(jsonStr);
        }
    }

    @JavascriptInterface
    @Override
    public void reportDspMonitor(String jsonStr) {
        if (target != null) {
            Logger.debug("TurboNsrInterfaceProxy", "InterfaceProxy reportDspMonitor");
            target.reportDspMonitor(jsonStr);
        }
    }

    @JavascriptInterface
    @Override
    public void sendEvent(final String jsonStr) {
        if (target != null) {
            Logger.debug("TurboNsrInterfaceProxy", "InterfaceProxy sendEvent");
            target.sendEvent(jsonStr);
        }
    }

    /**
     * startBridge is forwarded like every other call; the proxy imposes no order, so it reaches
     * the target whenever the page sends it.
     */
    @JavascriptInterface
    @Override
    public void startBridge(String jsonStr) {
        if (target != null) {
            Logger.debug("TurboNsrInterfaceProxy", "InterfaceProxy startBridge");
            target.startBridge(jsonStr);
        }
    }
}
