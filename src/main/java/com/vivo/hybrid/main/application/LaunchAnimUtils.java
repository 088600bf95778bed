/*
 * Builds the ActivityOptions bundle used to animate an app launch, chosen from the launch source's
 * channel, type and calling package plus the app id. A config switch picks between the scene-based
 * path in getAnimOptionsBySource and a smaller legacy mapping. A null result means no custom
 * animation. The scene-based bundle also carries a boolean marking a task animation, which
 * isTaskAnim later reads back from the same bundle.
 */
package com.vivo.hybrid.main.application;

import android.app.ActivityOptions;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.SpecificSceneManager;
import com.vivo.hybrid.log.Logger;

import org.brivirel.e.LaunchSource;

import java.lang.reflect.Field;

public class LaunchAnimUtils {
    public static Bundle getLaunchAnimOptions(Context context, String appId, LaunchSource source,
                                              Bundle optionExtras) {
        // A launch whose "appExtras" extra equals "from_update_dialog" gets no animation, whatever
        // the config says.
        if (optionExtras != null) {
            Object appExtras = optionExtras.get("appExtras");
            if ("from_update_dialog".equals(appExtras)) {
                Logger.info("LaunchAnimOptionUtils", "from update dialog , no anim");
                return null;
            }
        }
        // The switch defaults to true, so the legacy branch below runs only when the config sets
        // it false.
        if (ConfigManager2.getInstance(context).getBoolean("OS11AnimSwitch",true)) {
            return getAnimOptionsBySource(context,appId,source);
        } else {
            // Legacy mapping: the "sdk" channel and the listed caller package and pages get the
            // bundled bbk animations, any other deeplink gets the bundled activity_open pair, and
            // every other channel returns null.
            String channel = source.getParams().get("channel");
            if (TextUtils.isEmpty(channel)) {
                Logger.error("LaunchAnimOptionUtils", "channel is null.");
                return null;
            }
            final String page = source.getType();
            final String sourceFrom = source.getPackageName();
            Bundle bundle = null;
            if ("sdk".equals(channel)
                    || "com.vivo.hiboard".equals(sourceFrom)
                    || ("deeplink".equals(channel) && "hiboard_card".equals(page))
                    || ("deeplink".equals(channel) && "hiboard_myfastappcard_icon".equals(page))) {
                bundle = ActivityOptions.makeCustomAnimation(context,
                        R.anim.bbk_activity_open_enter, R.anim.bbk_activity_open_exit).toBundle();
            } else if ("deeplink".equals(channel)) {
                bundle = ActivityOptions.makeCustomAnimation(context, R.anim.activity_open_enter,
                        R.anim.activity_open_exit).toBundle();
            }
            return bundle;
        }
    }

    public static Bundle getAnimOptionsBySource(Context context,String appId,LaunchSource source){
        // Without a channel parameter no mode is chosen and null is returned.
        String channel = source.getParams().get("channel");
        if (TextUtils.isEmpty(channel)) {
            Logger.error("LaunchAnimOptionUtils", "channel is null.");
            return null;
        }
        ActivityOptions options = null;
        final String page = source.getType();
        final String sourceFrom = source.getPackageName();
        int  customAnimation = 0; //0:系统分场景动画，1：activity动画，2：任务切场景动画，3：自定义动画
        //需要特殊处理的场景
        if("com.vivo.globalsearch".equals(sourceFrom)){
            // The checks run in order and the first match wins, so the first caller package gets
            // mode 4 even if a later condition would also hold.
            customAnimation =4;
        }else if("com.vivo.hiboard".equals(sourceFrom)
                || ("deeplink".equals(channel) && "hiboard_card".equals(page))
                || ("deeplink".equals(channel) && "hiboard_myfastappcard_icon".equals(page))){
            customAnimation =3;
        }else if("unknown".equalsIgnoreCase(page)
                || "com.quickapp.center".equals(sourceFrom)
                || "com.evmerel.appstore".equals(sourceFrom)){
            customAnimation =2;
        }else if("deeplink".equalsIgnoreCase(page)
                && (TextUtils.equals(sourceFrom,"com.android.phone") || TextUtils.equals(appId,"com.vivo.5gmap"))){
            customAnimation = 1;
        }
        //优先使用场景适配动画
        if (customAnimation==0){
            // When no fixed case matched, the scene manager picks the mode from the same source
            // fields and app id; if it also returns 0, "url" or "iframe" pages get mode 2 and any
            // other page gets mode 1.
            customAnimation = SpecificSceneManager.getInstance(context).getTaskAnimMode(source.getParams().get("channel"),source.getType(),source.getPackageName(),appId);
            if (customAnimation==0){
                if ("url".equalsIgnoreCase(page) || "iframe".equals(page)){
                    customAnimation = 2;
                }else{
                    customAnimation = 1;
                }
            }
        }
        Logger.info("LaunchAnimOptionUtils",String.format("getAnimOptionsBySourceOs11  %s / %s / %s / %s,  customAnimation = %s",channel,page,sourceFrom,appId,customAnimation));
        // Read here but used only after a mode has produced options; it defaults to true.
        boolean supportCustomTransition=ConfigManager2.getInstance(context).getBoolean("customTaskAnimARD12",true);
        boolean isTaskAnim=false;
        switch (customAnimation){
            case 1:
                // getIdentifier returns 0 when the framework has no resource of that name, so a
                // missing enter or exit id falls back to the app's bundled pair.
                int openId = context.getResources().getIdentifier("activity_open_enter", "anim", "android");
                int exitId = context.getResources().getIdentifier("activity_open_exit", "anim", "android");
                if (openId > 0 && exitId > 0) {
                    options = ActivityOptions.makeCustomAnimation(context,openId, exitId);
                } else {
                    Logger.warn("LaunchAnimOptionUtils", "activity_open_enter_resId <= 0");
                    options = ActivityOptions.makeCustomAnimation(context,
                            R.anim.activity_open_enter, R.anim.activity_open_exit);
                }
                break;
            case 2:
                // Mode 2 has no fallback: a missing framework id leaves options null and the
                // method returns null. This is the only case that sets isTaskAnim.
                int task_open_enter_resId = context.getResources().getIdentifier("task_open_enter", "anim", "android");
                int task_open_exit_resId = context.getResources().getIdentifier("task_open_exit", "anim", "android");
                if(task_open_enter_resId > 0 && task_open_exit_resId > 0){
                    options = ActivityOptions.makeCustomAnimation(context,task_open_enter_resId,task_open_exit_resId);
                    isTaskAnim = true;
                }else{
                    Logger.warn("LaunchAnimOptionUtils", "task_open_enter_resId <= 0");
                }
                break;
            case 3:
                options = ActivityOptions.makeCustomAnimation(context,
                        R.anim.bbk_activity_open_enter, R.anim.bbk_activity_open_exit);
                break;
            case 4:
                // The enter id comes from the framework lookup without a check, while the exit
                // animation is always the bundled one.
                int globle_resId = context.getResources().getIdentifier("activity_open_enter", "anim", "android");
                options = ActivityOptions.makeCustomAnimation(context,
                        globle_resId, R.anim.hiboard_exit);
                break;
            // A scene-manager value outside 1 to 4 leaves options null, so null is returned.
            default:
                break;
        }


        Bundle returnBundle =null;
        if(options!=null){
            // From Android 12 (S), and while the config flag is on, the private field
            // mOverrideTaskTransition is set to true by reflection; if the lookup or write throws,
            // it is logged and the options are still converted unchanged.
            if (supportCustomTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    Field mOverrideTaskTransition =
                            options.getClass().getDeclaredField("mOverrideTaskTransition");
                    mOverrideTaskTransition.setAccessible(true);
                    mOverrideTaskTransition.set(options, true);
                } catch (Exception e) {
                    Logger.warn("LaunchAnimOptionUtils", "reflect fail", e);
                }
            }
            returnBundle = options.toBundle();
            // This key is what isTaskAnim reads; it is false for modes 1, 3 and 4.
            returnBundle.putBoolean("extra_is_task_anim",isTaskAnim);

        }

        return  returnBundle;

    }
    /**
     * Returns false for a null bundle or one without the marker key, such as a bundle from the
     * legacy path.
     */
    public static boolean isTaskAnim(Bundle options){
        if(options!=null){
            return   options.getBoolean("extra_is_task_anim",false);
        }
        return false;
    }
}
