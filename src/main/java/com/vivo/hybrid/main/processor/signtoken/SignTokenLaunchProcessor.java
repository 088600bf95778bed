/*
 * Hands a launch's sign token to VerifySignTokenService for checking and holds the launch chain
 * while that happens. process lets the chain go on at once in five cases: verification is switched
 * off in config, the token is missing, the token was already checked, there is no launch intent,
 * or there is no token JSON. Otherwise it packs the original intent, the source package and type,
 * the token JSON, the app id and the referrer into a service intent, starts the service and
 * interrupts the chain with a callback reason.
 */
package com.vivo.hybrid.main.processor.signtoken;

import android.content.Intent;

import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.StartUpOptions;
import com.vivo.hybrid.main.processor.LaunchProcessor;
import com.vivo.hybrid.log.Logger;
import com.vivo.vcodecommon.logcat.LogUtil;

import org.brivirel.e.LaunchSource;
import org.json.JSONObject;

/**
 * 将signToken交给VerifySignTokenService校验
 */
public class SignTokenLaunchProcessor implements LaunchProcessor {
    /**
     * Every step that cannot build the request resumes the chain rather than ending it, so a
     * launch is held back only once the service has been started.
     */
    @Override
    public int process(LaunchChain chain, StartUpOptions options) {
        if(!SignTokenSettingUtils.isSignTokenVerifyEnabled(options.getContext())){
            return chain.resume(options);
        }
        try{
            SignToken token = options.getSignToken();
            if (token == null) {
                Logger.b("SignTokenLaunchProcessor","signToken == null");
                return chain.resume(options);
            }
            if(token.isHasBeenChecked()){
                Logger.b("SignTokenLaunchProcessor","isHasBeenChecked == true");
                return chain.resume(options);
            }
            Intent originIntent = options.getLaunchIntent();
            if (originIntent == null) {
                Logger.b("SignTokenLaunchProcessor","originIntent == null");
                return chain.resume(options);
            }
            JSONObject tokenJson = token.toJson();
            if(tokenJson == null){
                Logger.b("SignTokenLaunchProcessor","tokenJson == null");
                return chain.resume(options);
            }
            LaunchSource source = options.getRequest();
            Intent intent = new Intent(options.getContext(),VerifySignTokenService.class);
            intent.putExtra("EXTRA_INTENT",originIntent);
            intent.putExtra("EXTRA_SOURCE_PKG",source.getPackageName());
            intent.putExtra("EXTRA_SOURCE_TYPE",source.getType());
            // The token JSON travels under the EXTRA_URL_SCHEME_PARAM key, not under a key named
            // for the token.
            intent.putExtra("EXTRA_URL_SCHEME_PARAM",tokenJson.toString());
            intent.putExtra("EXTRA_APP_ID",options.getAppId());
            intent.putExtra("EXTRA_CALLING_PKG",options.getReferrer());
            options.getContext().startService(intent);
            // Interrupting only after startService means that if startService throws, control
            // lands in the catch and the chain resumes instead of being left interrupted.
            return chain.interruptInCallback(options, "sign_token_processor_interrupt");
        }catch (Exception e){
            // Exceptions are only logged, and control falls through to the resume below.
            LogUtil.e("SignTokenLaunchProcessor",e.getMessage());
        }
        return chain.resume(options);
    }
}
