/*
 * Stores the on/off switches of the title bar settings menu in MMKV and maps switch keys to title
 * and hint string resources. Each shouldShow or init method checks whether its feature is
 * available now. If it is not, the method deletes the switch key; if it is, the method writes a
 * default only when the key is absent, so a value the user stored earlier is kept. getSwitchStates
 * lists only keys that are present, so those methods must run first for a switch to appear. The
 * personalised-ad switch lives in a per-package platform store; all other switches use the default
 * MMKV, and setSwitchValue writes to the matching store.
 */
package com.vivo.hybrid.game.main.titlebar.menusetting;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.activities.pendant.PendantManager;
import com.vivo.hybrid.game.activities.redpacket.RedPacketManager;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.image.ImageScaleOpt;
import com.vivo.hybrid.game.runtime.fastchange.GameFastChangeMenuManager;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.MMKVUtils;

import java.util.HashMap;

public class TitlebarSettingHelper {

    /**
     * With a red packet active, the switch defaults to true. With none active, the key is removed,
     * so getSwitchStates leaves the red packet switch out.
     */
    public static boolean shouldShowRedPacketSwitch() {
        boolean isHasRedPacket = RedPacketManager.getInstance().isActive();
        if(!isHasRedPacket){
            MMKVUtils.getDefaultMMKV().remove(SWITCH_RED_PACKET_RITEM_VISIBLE_KEY);
        }else if(!MMKVUtils.getDefaultMMKV().contains(SWITCH_RED_PACKET_RITEM_VISIBLE_KEY)){
            MMKVUtils.getDefaultMMKV().encode(SWITCH_RED_PACKET_RITEM_VISIBLE_KEY, true);
        }
        return isHasRedPacket;
    }

    /**
     * Unlike the other switches, the pendant switch defaults to false the first time a pendant
     * activity exists.
     */
    public static boolean shouldShowPendantSwitch() {
        boolean isHasPendant = PendantManager.getInstance().hasPendantActivity();
        if(!isHasPendant){
            MMKVUtils.getDefaultMMKV().remove(SWITCH_PENDANT_RITEM_VISIBLE_KEY);
        }else if(!MMKVUtils.getDefaultMMKV().contains(SWITCH_PENDANT_RITEM_VISIBLE_KEY)){
            MMKVUtils.getDefaultMMKV().encode(SWITCH_PENDANT_RITEM_VISIBLE_KEY, false);
        }
        return isHasPendant;
    }

    public static boolean shouldShowNetMonitorSwitch() {
        // Any non-zero networkAbnormal config value turns network monitoring on. A missing value
        // counts as 0, so monitoring is off and its key is removed.
        boolean isNetMonitorEnabled = (GameConfig.getInstance().getInt("networkAbnormal", 0) != 0);
        if(!isNetMonitorEnabled){
            MMKVUtils.getDefaultMMKV().remove(SWITCH_NET_MONITOR_RITEM_ENABLE_KEY);
        }else if(!MMKVUtils.getDefaultMMKV().contains(SWITCH_NET_MONITOR_RITEM_ENABLE_KEY)){
            MMKVUtils.getDefaultMMKV().encode(SWITCH_NET_MONITOR_RITEM_ENABLE_KEY, true);
        }
        return isNetMonitorEnabled;
    }

    /**
     * Availability depends on whether the fast-change menu can be shown for this activity. The
     * default stored when it first becomes available is true.
     */
    public static boolean shouldShowFastSwitch(Activity activity) {
        boolean canOpenWithCurPackageName = GameFastChangeMenuManager.getInstance().canShowMenu(activity);
        if(!canOpenWithCurPackageName){
            MMKVUtils.getDefaultMMKV().remove(SWITCH_FAST_RITEM_VISIBLE_KEY);
        }else if(!MMKVUtils.getDefaultMMKV().contains(SWITCH_FAST_RITEM_VISIBLE_KEY)){
            MMKVUtils.getDefaultMMKV().encode(SWITCH_FAST_RITEM_VISIBLE_KEY, true);
        }
        return canOpenWithCurPackageName;
    }

    /**
     * Availability comes only from ImageScaleOpt; a newly available switch defaults to true.
     */
    public static boolean shouldShowImageScaleSwitch(Activity activity) {
        boolean canOpenImageScale = ImageScaleOpt.getInstance().canScaleImage();
        if(!canOpenImageScale){
            MMKVUtils.getDefaultMMKV().remove(SWITCH_IMAGE_SCALE_RITEM_ENABLE_KEY);
        }else if(!MMKVUtils.getDefaultMMKV().contains(SWITCH_IMAGE_SCALE_RITEM_ENABLE_KEY)){
            MMKVUtils.getDefaultMMKV().encode(SWITCH_IMAGE_SCALE_RITEM_ENABLE_KEY, true);
        }
        return canOpenImageScale;
    }

    /**
     * The result comes from the notificationEnable config value, and is false when that value is
     * missing.
     */
    public static boolean isNotificationEnabled() {
        return GameConfig.getInstance().getBoolean(CONFIG_NOTIFICATION_ENABLE, false);
    }

    /**
     * Always returns true. The default true is written only if the key is absent, so a stored
     * false is not overwritten.
     */
    public static boolean initPersonaliseSwitch(Activity activity) {
        if (!MMKVUtils.getDefaultMMKV().contains(SWITCH_PERSONALISE_RITEM_ENABLE_KEY)) {
            MMKVUtils.getDefaultMMKV().encode(SWITCH_PERSONALISE_RITEM_ENABLE_KEY, true);
        }
        return true;
    }

    /**
     * Returns false for a null context, an empty package name, or when the personaliseAdEnable
     * config is false; a missing config value counts as true. Otherwise the method seeds true in
     * that package's platform store, if the key is absent, and returns true.
     */
    public static boolean initPersonaliseAdSwitch(Context context,String pkg){
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        boolean canInit = GameConfig.getInstance().getBoolean(CPS_SETTING_ENABLE, true);
        if (!canInit) {
            return false;
        }
        if (!GameMMKVStore.getPlatformMMKVByContext(context, pkg).contains(SWITCH_PERSONALISE_AD_RITEM_ENABLE_KEY)) {
            GameMMKVStore.getPlatformMMKVByContext(context, pkg).encode(SWITCH_PERSONALISE_AD_RITEM_ENABLE_KEY, true);
        }
        return true;
    }

    /**
     * Builds a map from switch key to stored value, including only the switches whose key
     * currently exists. Example: if shouldShowPendantSwitch removed GAME_PENDANT_SET_VISIBLE, the
     * map has no pendant entry. This call also writes the personalised-ad default through
     * initPersonaliseAdSwitch.
     */
    public static HashMap<String, Boolean> getSwitchStates(Context context,String pkg) {
        HashMap<String, Boolean> states = new HashMap<>();
        //网络监测NetMonitor开关
        boolean isNetMonitorReady = MMKVUtils.getDefaultMMKV().contains(SWITCH_NET_MONITOR_RITEM_ENABLE_KEY);
        // Reading the value is guarded by contains, so a switch that was never seeded is left out
        // rather than reported as false.
        if(isNetMonitorReady){
            states.put(SWITCH_NET_MONITOR_RITEM_ENABLE_KEY,MMKVUtils.getDefaultMMKV().decodeBool(SWITCH_NET_MONITOR_RITEM_ENABLE_KEY));
        }
        //红包开关
        boolean isRedPacketReady = MMKVUtils.getDefaultMMKV().contains(SWITCH_RED_PACKET_RITEM_VISIBLE_KEY);
        if(isRedPacketReady){
            states.put(SWITCH_RED_PACKET_RITEM_VISIBLE_KEY,MMKVUtils.getDefaultMMKV().decodeBool(SWITCH_RED_PACKET_RITEM_VISIBLE_KEY));
        }
        //挂件开关
        boolean isPendantReady = MMKVUtils.getDefaultMMKV().contains(SWITCH_PENDANT_RITEM_VISIBLE_KEY);
        if(isPendantReady){
            states.put(SWITCH_PENDANT_RITEM_VISIBLE_KEY,MMKVUtils.getDefaultMMKV().decodeBool(SWITCH_PENDANT_RITEM_VISIBLE_KEY));
        }
        //辅助放大开关
        boolean isImageScaleReady = MMKVUtils.getDefaultMMKV().contains(SWITCH_IMAGE_SCALE_RITEM_ENABLE_KEY);
        if(isImageScaleReady){
            states.put(SWITCH_IMAGE_SCALE_RITEM_ENABLE_KEY,MMKVUtils.getDefaultMMKV().decodeBool(SWITCH_IMAGE_SCALE_RITEM_ENABLE_KEY));
        }
        //个性化内容
        boolean isPersonaliseReady = MMKVUtils.getDefaultMMKV().contains(SWITCH_PERSONALISE_RITEM_ENABLE_KEY);
        if(isPersonaliseReady){
            states.put(SWITCH_PERSONALISE_RITEM_ENABLE_KEY,MMKVUtils.getDefaultMMKV().decodeBool(SWITCH_PERSONALISE_RITEM_ENABLE_KEY));
        }
        //个性化广告
        boolean isPersonaliseAdReady = initPersonaliseAdSwitch(context, pkg);
        // The personalised-ad value is read from the per-package platform store rather than the
        // default MMKV.
        if (isPersonaliseAdReady) {
            states.put(SWITCH_PERSONALISE_AD_RITEM_ENABLE_KEY, GameMMKVStore.getPlatformMMKVByContext(context, pkg).decodeBool(SWITCH_PERSONALISE_AD_RITEM_ENABLE_KEY));
        }
        //快捷切换按钮显示开关
        boolean isFastReady = MMKVUtils.getDefaultMMKV().contains(SWITCH_FAST_RITEM_VISIBLE_KEY);
        // Builds the app info lookup from context and pkg, so a null context or package may fail
        // here.
        AppInfo appInfo = CacheStorage.getInstance(context).getCache(pkg).getAppInfo();
        // The fast switch is left out unless app info is known and its orientation is not
        // "landscape". A stored value alone is not enough.
        if(isFastReady && appInfo!=null && ! "landscape".equals(appInfo.getDeviceOrientation())){
            states.put(SWITCH_FAST_RITEM_VISIBLE_KEY,MMKVUtils.getDefaultMMKV().decodeBool(SWITCH_FAST_RITEM_VISIBLE_KEY));
        }
        return states;
    }


    /**
     * Does nothing when the key, the context or the package is empty, even for switches kept in
     * the default store.
     */
    public static void setSwitchValue(Context context,String pkg,String key, boolean enable) {
        if (TextUtils.isEmpty(key) || context == null || TextUtils.isEmpty(pkg)) {
            return;
        }
        if (SWITCH_PERSONALISE_AD_RITEM_ENABLE_KEY.equals(key)) {
            GameMMKVStore.getPlatformMMKVByContext(context,pkg).encode(SWITCH_PERSONALISE_AD_RITEM_ENABLE_KEY, enable);
        } else {
            // Every key other than the personalised-ad key goes to the default MMKV, including the
            // titlebar, volume and vibrate keys.
            MMKVUtils.getDefaultMMKV().encode(key, enable);
        }
    }

    /**
     * Returns 0 for an empty or unknown key, and callers should treat 0 as no title.
     */
    public static int getSwitchTitleRes(String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        switch (key) {
            case SWITCH_NET_MONITOR_RITEM_ENABLE_KEY:
                return R.string.game_setting_net_monitor_switch;
            case SWITCH_RED_PACKET_RITEM_VISIBLE_KEY:
                return R.string.game_setting_red_switch;
            case SWITCH_PENDANT_RITEM_VISIBLE_KEY:
                return R.string.game_setting_pendant_switch;
            case SWITCH_PERSONALISE_RITEM_ENABLE_KEY:
                return R.string.game_setting_personalise_switch;
            case SWITCH_FAST_RITEM_VISIBLE_KEY:
                return R.string.game_setting_fast_switch;
            case SWITCH_IMAGE_SCALE_RITEM_ENABLE_KEY:
                return R.string.game_setting_image_scale_switch;
            case SWITCH_MENUITEM_VOLUME_SET_VISIBLE_KEY:
                return R.string.game_volume_setting;
            case SWITCH_MENUITEM_VIBRATE_SET_VISIBLE_KEY:
                return R.string.game_vibrate_setting;
            case SWITCH_MENUITEM_TITLEBAR_SET_VISIBLE_KEY:
                return R.string.game_titlebar_setting;
            case SWITCH_PERSONALISE_AD_RITEM_ENABLE_KEY:
                return R.string.game_setting_personalise_ad_switch;
            default:
                return 0;
        }
    }

    /**
     * Selects the hint for the switch's current state. Example: the red packet key with enabled
     * true returns game_setting_red_switch_hint_opened, and with false returns
     * game_setting_red_switch_hint. Empty or unknown keys return 0.
     */
    public static int getSwitchHintRes(String key, boolean enabled) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        switch (key) {
            case SWITCH_NET_MONITOR_RITEM_ENABLE_KEY:
                return (enabled ? R.string.game_setting_net_monitor_switch_hint : R.string.game_setting_net_monitor_switch_hint_close);
            case SWITCH_RED_PACKET_RITEM_VISIBLE_KEY:
                return (enabled ? R.string.game_setting_red_switch_hint_opened : R.string.game_setting_red_switch_hint);
            case SWITCH_PENDANT_RITEM_VISIBLE_KEY:
                return (enabled ? R.string.game_setting_pendant_switch_hint_opened : R.string.game_setting_pendant_switch_hint);
            case SWITCH_PERSONALISE_RITEM_ENABLE_KEY:
                return (enabled ? R.string.game_setting_personalise_switch_hint : R.string.game_setting_personalise_switch_hint_close);
            case SWITCH_FAST_RITEM_VISIBLE_KEY:
                return (enabled ? R.string.game_setting_fast_switch_hint : R.string.game_setting_fast_switch_hint_closed);
            case SWITCH_IMAGE_SCALE_RITEM_ENABLE_KEY:
                return (enabled ? R.string.game_setting_image_scale_switch_hint : R.string.game_setting_image_scale_switch_hint_close);
            case SWITCH_MENUITEM_VOLUME_SET_VISIBLE_KEY:
                return (enabled ? R.string.game_volume_setting_hint : R.string.game_volume_setting_hint_closed);
            case SWITCH_MENUITEM_VIBRATE_SET_VISIBLE_KEY:
                return (enabled ? R.string.game_vibrate_setting_hint : R.string.game_vibrate_setting_hint_closed);
            case SWITCH_MENUITEM_TITLEBAR_SET_VISIBLE_KEY:
                return (enabled ? R.string.game_titlebar_setting_hint : R.string.game_titlebar_setting_hint_closed);
            case SWITCH_PERSONALISE_AD_RITEM_ENABLE_KEY:
                return (enabled ? R.string.game_setting_personalise_ad_switch_hint : R.string.game_setting_personalise_ad_switch_hint_close);
            default:
                return 0;
        }
    }

    /**
     * Config key read by isNotificationEnabled.
     */
    private static final String CONFIG_NOTIFICATION_ENABLE = "notificationEnable";
    /**
     * Config key that gates initPersonaliseAdSwitch.
     */
    private static final String CPS_SETTING_ENABLE = "personaliseAdEnable";

    /**
     * Prefix joined to the three public menu-item keys, so the titlebar key is "key_titlebar_set".
     * No method in this class seeds these keys; they are written only through setSwitchValue.
     */
    private static final String SWITCH_TITLEBAR_KEY_PREFIX = "key_";
    public static final String SWITCH_MENUITEM_TITLEBAR_SET_VISIBLE_KEY = SWITCH_TITLEBAR_KEY_PREFIX+"titlebar_set";
    public static final String SWITCH_MENUITEM_VOLUME_SET_VISIBLE_KEY = SWITCH_TITLEBAR_KEY_PREFIX+"volume_set";
    public static final String SWITCH_MENUITEM_VIBRATE_SET_VISIBLE_KEY = SWITCH_TITLEBAR_KEY_PREFIX+"vibrate_set";

    /**
     * The remaining keys stay private to this class. Callers receive them through getSwitchStates
     * and pass them back to setSwitchValue and the resource lookups.
     */
    private static final String SWITCH_NET_MONITOR_RITEM_ENABLE_KEY = "NET_MONITOR_SET_ENABLE";
    private static final String SWITCH_RED_PACKET_RITEM_VISIBLE_KEY = "RED_PACKET_SET_VISIBLE";
    private static final String SWITCH_PENDANT_RITEM_VISIBLE_KEY = "GAME_PENDANT_SET_VISIBLE";
    private static final String SWITCH_PERSONALISE_RITEM_ENABLE_KEY = "KEY_PERSONALISE_SET_ENABLE";
    /**
     * Stored per package in the platform store, not in the default MMKV.
     */
    private static final String SWITCH_PERSONALISE_AD_RITEM_ENABLE_KEY = "key_personalise_ad_set_enable";
    private static final String SWITCH_FAST_RITEM_VISIBLE_KEY = "FAST_SWITCH_GAME_SET_VISIBLE";
    private static final String SWITCH_IMAGE_SCALE_RITEM_ENABLE_KEY = "IMAGE_SCALE_OPT_SET_ENABLE";
}
