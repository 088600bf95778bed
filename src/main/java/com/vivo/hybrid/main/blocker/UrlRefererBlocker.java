/*
 * Checks url launches against the validity flags of the HybridUrlData bundle in the launch extras.
 * A nonzero validity means a host or referer check failed; if UrlDispatchUtils reports that
 * referer checking takes effect, the details go into the launch's stat info and the launch is
 * blocked, otherwise they go into a separate BlockInfo that is reported while the launch resumes.
 */
package com.vivo.hybrid.main.blocker;

import android.net.Uri;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.DispatcherUtils;
import com.vivo.hybrid.main.dispatch.StartUpOptions;
import com.vivo.hybrid.main.dispatch.UrlDispatchUtils;

/**
 * Url Referer拦截
 */
public class UrlRefererBlocker extends BaseBlocker {

    @Override
    public boolean shouldIntercept(StartUpOptions options) {
        return "url".equals(options.getRequest().getType());
    }

    @Override
    public int doIntercept(LaunchChain chain, StartUpOptions options) {
        UrlDispatchUtils.HybridUrlData hybridUrlData = UrlDispatchUtils.HybridUrlData.fromBundle(
                options.getExtras().getBundle("hybridUrlData"));

        // A missing bundle or validity 0 resumes with nothing recorded.
        if (hybridUrlData != null && hybridUrlData.validity > 0) {
            Logger.warn("URLRefererBlocker", "Invalid url start-up");
            boolean isTakeEffect = UrlDispatchUtils.isUrlRefererTakeEffect(options.getContext());
            if (isTakeEffect) {
                fillRefererInfo(options, options.getStatInfo(), hybridUrlData, isTakeEffect);
                return chain.blockInCallback(options, "invalid_url_referer");
            } else {
                DispatcherUtils.BlockInfo blockInfo = new DispatcherUtils.BlockInfo();
                fillRefererInfo(options, blockInfo, hybridUrlData, isTakeEffect);
                DispatcherUtils.reportBlockInfo(blockInfo);
            }
        }
        return chain.resume(options);
    }

    private static void fillRefererInfo(StartUpOptions options,
                                        final DispatcherUtils.BlockInfo blockInfo,
                                        final UrlDispatchUtils.HybridUrlData hybridUrlData,
                                        boolean isTakeEffect) {
        // Both text fields start empty and each set bit appends its label and detail with no
        // separator. Example: validity 5 sets bits 4 and 1, so blockType becomes
        // url_host_check_failedurl_referer_check_failed and resultDesc the host then the referer,
        // followed by ,takeEffect:true.
        int validity = hybridUrlData.validity;
        blockInfo.blockType = "";
        blockInfo.resultDesc = "";
        // validity bits: 4 host check failed, 1 referer check failed, 2 referer missing
        if ((validity & 4) != 0) {
            blockInfo.blockType += "url_host_check_failed";
            blockInfo.resultDesc += hybridUrlData.host;
        }
        if ((validity & 1) != 0) {
            blockInfo.blockType += "url_referer_check_failed";
            blockInfo.resultDesc += hybridUrlData.referer;
        }
        if ((validity & 2) != 0) {
            blockInfo.blockType += "url_referer_is_null";
            blockInfo.resultDesc += "null_of_referer";
        }
        blockInfo.resultDesc += ",takeEffect:" + isTakeEffect;
        blockInfo.rpkPackage = hybridUrlData.quickAppId;
        blockInfo.sourcePkg = hybridUrlData.xRequestedWith;
        blockInfo.sourceChannel = "url";
        blockInfo.sourceType = "url";
        blockInfo.uri = "";
        // The uri stays empty when the launch intent carries no data.
        Uri uri = options.getLaunchIntent().getData();
        if (uri != null) {
            blockInfo.uri = uri.toString();
        }
    }
}
