/*
 * Picks the okhttp3 Dns for network requests: the system resolver normally, or an HttpDnsResolver
 * cached in a singleton while self-fix is active.
 */
package com.vivo.hybrid.game.feature.network.cpdns;

import com.vivo.httpdns.HttpDnsService;
import com.vivo.hybrid.common.data.HttpDnsResolver;
import com.vivo.hybrid.game.jsruntime.faq.FixStateRecorder;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;

import okhttp3.Dns;

public class // 使用 http dns
GameHttpDNSHelper {

    private static class Holder {
        private static GameHttpDNSHelper instance = new GameHttpDNSHelper();
    }

    private HttpDnsResolver mCustomDNS = null;

    private GameHttpDNSHelper() {

    }

    public static GameHttpDNSHelper getInstance() {
        return Holder.instance;
    }


    /**
     * @return 返回当前网络请求 使用的 dns
     */
    public Dns getDNS() {
        // Checked on every call, so once self-fix turns off Dns.SYSTEM is returned again, though
        // the cached resolver is kept.
        if (FixStateRecorder.getInstance().isSelfFixActive()) {
            return getCustomDNS();
        }
        return Dns.SYSTEM;
    }

    private Dns getCustomDNS() {
        // Built on first use; HttpDnsService is initialized before the resolver, and later calls
        // reuse it.
        if (mCustomDNS == null) {
            HttpDnsService.init(RuntimeApplicationDelegate.getInstance().getContext());
            mCustomDNS = new HttpDnsResolver(false);
            mCustomDNS.init(RuntimeApplicationDelegate.getInstance().getContext());
        }
        return mCustomDNS;
    }


}
