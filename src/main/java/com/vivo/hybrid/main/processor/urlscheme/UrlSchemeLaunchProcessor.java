/*
 * Handles launches that come from a url scheme. Instead of continuing the launch chain, it sends
 * the request's url_scheme parameter to VerifyService for server checking and ends the chain, and
 * VerifyService continues the launch when the check passes. Requests that do not come from a url
 * scheme pass straight on. startFromUrlScheme is the separate step that opens the app: it
 * schedules an install, then either shows a loading screen or starts the app activity directly,
 * and reports the launch result.
 */
package com.vivo.hybrid.main.processor.urlscheme;

import android.content.Intent;
import android.text.TextUtils;

import com.facebook.vcard.stetho.common.LogUtil;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.application.RunningAppUtils;
import com.vivo.hybrid.main.dispatch.StartUpOptions;
import com.vivo.hybrid.main.processor.AppLaunchProcessor;
import com.vivo.hybrid.main.processor.LaunchProcessor;
import com.vivo.hybrid.main.processor.signtoken.SignToken;
import com.vivo.hybrid.log.Logger;

import org.brivirel.e.LaunchSource;
import org.json.JSONObject;

/**
 * url_scheme请求方回调校验处理。
 */
public class UrlSchemeLaunchProcessor implements LaunchProcessor {
    @Override
    public int process(LaunchChain chain, StartUpOptions options) {
        // For url-scheme requests every path, including errors, ends the chain. Only requests that
        // are not from a url scheme resume it.
        try {
            boolean fromUrlScheme = options.getRequest().isUrlScheme();
            if (!fromUrlScheme) {
                return chain.resume(options);
            }
            Intent originIntent = options.getLaunchIntent();
            Intent prepareIntent = options.getResultIntent();
            if (originIntent == null || prepareIntent == null) {
                return chain.endInCallback(options, "no_launch_intent");
            }
            LaunchSource source = options.getRequest();
            String urlSchemeParam = source.getExtras().get("url_scheme");
            //需要发送服务器校验数据
            if (!TextUtils.isEmpty(urlSchemeParam)) {
                Intent intent = new Intent(options.getContext(), VerifyService.class);
                intent.putExtra("EXTRA_INTENT", originIntent);
                intent.putExtra("EXTRA_PREPARE_INTENT", prepareIntent);
                // The source is flattened to its report JSON string here, and VerifyService
                // rebuilds it with LaunchSource.parseSource.
                intent.putExtra("EXTRA_SOURCE", source.toReportJson().toString());
                intent.putExtra("EXTRA_URL_SCHEME_PARAM", urlSchemeParam);
                intent.putExtra("EXTRA_APP_ID", options.getAppId());
                // The sign token is added only when it is present and converts to JSON, so
                // VerifyService may receive no EXTRA_SIGN_TOKEN_PARAM.
                SignToken signToken = options.getSignToken();
                if(signToken != null){
                    JSONObject signTokenJson = signToken.toJson();
                    if(signTokenJson != null){
                        intent.putExtra("EXTRA_SIGN_TOKEN_PARAM", signTokenJson.toString());
                    }
                }
                options.getContext().startService(intent);
                return chain.endInCallback(options, "url_scheme_processor_success");
            }
            // An empty or missing url_scheme value leaves nothing to verify, so the launch stops
            // with an error reason.
            return chain.endInCallback(options, "url_scheme_processor_err");
        } catch (Exception e) {
            LogUtil.e("LaunchChain_UrlScheme", e.getMessage());
        }
        return chain.endInCallback(options, "url_scheme_processor_err");
    }


    public static void startFromUrlScheme(Intent intent, StartUpOptions options) {
        Logger.b("LaunchChain_UrlScheme", "jump from url-scheme");

        AppLaunchProcessor.scheduleInstall(options);

        if (AppLaunchProcessor.shouldLaunchWithLoading(options)) {
            AppLaunchProcessor.startLoadingActivity(options, intent);
        } else {
            RunningAppUtils.notifyAppIdChange(intent, options.getAppId(), options.getContext(), 1);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            options.getContext().startActivity(intent, options.getLaunchBundle());
        }
        // The launch result is reported after either branch.
        AppLaunchProcessor.reportLaunchResult(options);
    }
}
