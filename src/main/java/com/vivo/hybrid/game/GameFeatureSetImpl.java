/*
 * Builds a fixed lookup table once, mapping feature keys such as "game.media" to GameFeature
 * descriptors, and serves it through the two GameFeatureSet overrides. A static field initializer
 * calls initFeatureMetaData when the class is initialized. For each descriptor, that method passes
 * a key, a class-name string and either "GLOBAL" or "LOCAL". It then registers the descriptor's
 * methods, each with a call mode, a normalize setting and a permission-name array or null, and
 * stores the descriptor in a HashMap under the same key. The finished map is wrapped read-only, so
 * no entry can be added, removed or replaced afterwards. getFeature does one keyed lookup and
 * getFeatureMap returns the whole wrapped map, so every instance shares the same descriptors.
 */
package com.vivo.hybrid.game;

import com.vivo.hybrid.game.bridge.Extension;
import com.vivo.hybrid.game.feature.GameFeature;
import com.vivo.hybrid.game.feature.GameFeatureSet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Final subclass of GameFeatureSet whose only state is the static table below. It has no instance
 * fields, so any number of instances behave identically and add nothing beyond the object itself.
 * Adding a feature means adding a block to initFeatureMetaData; neither override needs to change.
 */
public final class GameFeatureSetImpl extends GameFeatureSet {

  /**
   * Initialized exactly once, when the JVM initializes this class, by running initFeatureMetaData.
   * The JVM serializes class initialization, so a thread that touches the class during that time
   * waits and then sees the finished map rather than a partly filled one. The field holds the
   * unmodifiable wrapper, not the HashMap, so put, remove or clear through it throw
   * UnsupportedOperationException.
   */
  private static final Map<String, GameFeature> FEATURE_META_DATA_MAP = initFeatureMetaData();

  /**
   * For each feature, creates the descriptor, registers its methods on it, then puts it in a local
   * HashMap under the string passed as the descriptor's first constructor argument. Within one
   * block, every addMethod call comes before that block's map.put, and the map is wrapped only at
   * the end. If two blocks used the same key, the later put would silently replace the earlier
   * descriptor, so a new key must not repeat an existing one. Keys are compared with
   * String.equals, so "game.nativeAdFactory" and "game.nativeadfactory" would be two separate
   * entries.
   */
  private static Map<String, GameFeature> initFeatureMetaData() {
    final Map<String, GameFeature> map = new HashMap<>();

    // First argument is the key that getFeature later matches, second a class name written in
    // dotted form, third either "GLOBAL" or "LOCAL". Every block in this method uses this same
    // three-argument constructor.
    GameFeature gameRecord = new GameFeature("game.record",
        "com.vivo.hybrid.game.feature.media.GameRecordFeature", "GLOBAL");
    // Arguments run: method name, Extension.Mode, Extension.Type, Extension.Access,
    // Extension.Normalize, an empty string, then a permission-name array or null. Every
    // registration in this method passes Type.FUNCTION, Access.NONE and the empty string, so Mode,
    // Normalize and the last array are the only values that differ between entries. Here
    // startRecord carries RECORD_AUDIO.
    gameRecord.addMethod("startRecord", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "",
        new String[]{"android.permission.RECORD_AUDIO"});
    // stopRecord passes null where startRecord passed an array, so only the start call of this
    // pair is linked to RECORD_AUDIO in this table.
    gameRecord.addMethod("stopRecord", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    // Key equals the constructor's first argument, as in every block; getFeature("game.record")
    // returns this same descriptor object on each call.
    map.put("game.record", gameRecord);

    GameFeature genius = new GameFeature("game.alliance.media",
        "com.vivo.hybrid.game.feature.media.alliance.GameAllianceMediaFeature", "GLOBAL");
    // chooseImage is the only method on this descriptor. Its permission array names two
    // permissions, CAMERA and READ_EXTERNAL_STORAGE, while every other non-null array in this
    // method names exactly one.
    genius.addMethod("chooseImage", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "",
        new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"});
    map.put("game.alliance.media", genius);

    // requestMicrophone carries RECORD_AUDIO, the same permission name as startRecord on
    // "game.record", while getMicrophone and stopMicrophone pass null; all three are ASYNC.
    GameFeature microphone = new GameFeature("game.microphone",
        "com.vivo.hybrid.game.feature.media.GameMicrophoneFeature", "GLOBAL");
    microphone.addMethod("requestMicrophone", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "",
        new String[]{"android.permission.RECORD_AUDIO"});
    microphone.addMethod("getMicrophone", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    microphone.addMethod("stopMicrophone", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.microphone", microphone);

    // The first five methods here each carry one permission name and are ASYNC. saveImageData, the
    // last one, is SYNC and passes null.
    GameFeature media = new GameFeature("game.media",
        "com.vivo.hybrid.game.feature.media.GameMediaFeature", "GLOBAL");
    // takePhoto lists CAMERA. Each array literal in this block is a new String[] instance, so no
    // two registrations share an array object even when the contents match.
    media.addMethod("takePhoto", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "",
        new String[]{"android.permission.CAMERA"});
    // pickImage and previewImage both list READ_EXTERNAL_STORAGE, the read-side permission, while
    // the two save-to-album methods below list the write-side one.
    media.addMethod("pickImage", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "",
        new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
    media.addMethod("previewImage", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "",
        new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
    // saveToPhotoAlbum and saveImageToPhotosAlbum are two separately named registrations with
    // identical mode and permission, so a lookup must use whichever exact name the caller sends.
    media.addMethod("saveToPhotoAlbum", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "",
        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    media.addMethod("saveImageToPhotosAlbum", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "",
        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    // The single SYNC registration in "game.media" and the only one of its six methods with a null
    // permission array.
    media.addMethod("saveImageData", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.media", media);

    // One ASYNC method, loadImage, with no permission array. A single-method feature still needs
    // its own descriptor and its own map key.
    GameFeature loadImage = new GameFeature("game.loadimage",
        "com.vivo.hybrid.game.feature.media.GameLoadImageFeature", "GLOBAL");
    loadImage.addMethod("loadImage", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.loadimage", loadImage);

    // Three ASYNC methods with null permission arrays. isStartupByPush is registered in the same
    // mode as the subscribe and unsubscribe pair.
    GameFeature push = new GameFeature("game.push",
        "com.vivo.hybrid.game.feature.push.GamePushFeature", "GLOBAL");
    push.addMethod("subscribePush", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    push.addMethod("unsubscribePush", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    push.addMethod("isStartupByPush", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.push", push);

    // "game.alliance.prompt" is a different key from "game.prompt" below. The two descriptors are
    // looked up independently, so a method added to one is not reachable through the other.
    GameFeature alert = new GameFeature("game.alliance.prompt",
        "com.vivo.hybrid.game.feature.ui.alliance.GameAlliancePromptFeature", "GLOBAL");
    alert.addMethod("showModal", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    alert.addMethod("showActionSheet", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.alliance.prompt", alert);

    // vibrateShort and vibrateLong are both ASYNC with null permission arrays.
    GameFeature vibrator = new GameFeature("game.vibrator",
        "com.vivo.hybrid.game.feature.ui.GameVibratorFeature", "GLOBAL");
    vibrator.addMethod("vibrateShort", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    vibrator.addMethod("vibrateLong", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.vibrator", vibrator);

    // Five ASYNC methods. Showing and hiding the loading indicator and the toast are separate
    // registrations, so each new show/hide pair takes two addMethod calls before the map.put.
    GameFeature prompt = new GameFeature("game.prompt",
        "com.vivo.hybrid.game.feature.ui.GamePromptFeature", "GLOBAL");
    prompt.addMethod("showToast", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    prompt.addMethod("showDialog", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    prompt.addMethod("showLoading", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    prompt.addMethod("hideLoading", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    prompt.addMethod("hideToast", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.prompt", prompt);

    // First "LOCAL" entry in the table. It mixes two ASYNC calls with three CALLBACK registrations
    // for input, confirm and complete, which shows that the mode is chosen per method rather than
    // per feature.
    GameFeature keyboard = new GameFeature("game.keyboard",
        "com.vivo.hybrid.game.feature.ui.keyboard.GameKeyboardFeature", "LOCAL");
    keyboard.addMethod("showKeyboard", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    keyboard.addMethod("hideKeyboard", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    // CALLBACK is the third Mode value used in this table besides SYNC and ASYNC. onKeyboardInput
    // and the two registrations after it use it.
    keyboard.addMethod("onKeyboardInput", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    keyboard.addMethod("onKeyboardConfirm", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    keyboard.addMethod("onKeyboardComplete", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.keyboard", keyboard);

    // A "LOCAL" descriptor whose single SYNC method createCustomizeLoading is registered under its
    // own key, separate from "game.customizeLoading", the four-method descriptor that follows.
    GameFeature customizeLoadingFactory = new GameFeature("game.customizeLoadingFactory",
        "com.vivo.hybrid.game.feature.ui.loading.GameCustomizeLoadingFactoryFeature", "LOCAL");
    customizeLoadingFactory.addMethod("createCustomizeLoading", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
            Extension.Normalize.JSON, "", null);
    map.put("game.customizeLoadingFactory", customizeLoadingFactory);

    // update, getProgress, remove and resetLoading are all ASYNC with null permission arrays.
    GameFeature customizeLoading = new GameFeature("game.customizeLoading",
        "com.vivo.hybrid.game.feature.ui.loading.GameCustomizeLoadingFeature", "LOCAL");
    customizeLoading.addMethod("update", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
            Extension.Normalize.JSON, "", null);
    customizeLoading.addMethod("getProgress", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
            Extension.Normalize.JSON, "", null);
    customizeLoading.addMethod("remove", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
            Extension.Normalize.JSON, "", null);
    customizeLoading.addMethod("resetLoading", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
            Extension.Normalize.JSON, "", null);
    map.put("game.customizeLoading", customizeLoading);

    // Mixes modes: reportLaunchGame and reportCreateRole are SYNC and the other four are ASYNC.
    // All six use JSON normalization and null permissions.
    GameFeature report = new GameFeature("game.report",
        "com.vivo.hybrid.game.feature.report.GameReportFeature", "GLOBAL");
    report.addMethod("reportLaunchGame", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    report.addMethod("reportCreateRole", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    report.addMethod("reportGameInfo", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    report.addMethod("reportReferError", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    // reportWASMBegin and reportWASMResult are two separate ASYNC registrations; the name must
    // match exactly, including its upper-case letters.
    report.addMethod("reportWASMBegin", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    report.addMethod("reportWASMResult", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.report", report);

    // requirePlugin is SYNC while preDownloadSubpackage is ASYNC, so one descriptor can hold
    // methods of both modes.
    GameFeature requirePlugin = new GameFeature("game.requirePlugin",
        "com.vivo.hybrid.game.feature.runtime.GameRequirePluginFeature", "GLOBAL");
    requirePlugin.addMethod("requirePlugin", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    requirePlugin.addMethod("preDownloadSubpackage", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.requirePlugin", requirePlugin);

    // login, getUserInfo and getAccountInfo are all ASYNC. The key is separate from "game.account"
    // near the end of this method, which registers authorize and getProfile on its own descriptor.
    GameFeature accountManager = new GameFeature("game.accountManager",
        "com.vivo.hybrid.game.feature.account.GameAccountFeature", "GLOBAL");
    accountManager.addMethod("login", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    accountManager.addMethod("getUserInfo", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    accountManager.addMethod("getAccountInfo", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.accountManager", accountManager);

    // Each sensor has one CALLBACK registration (onAccelerometerChange, onCompassChange) and an
    // ASYNC start and stop pair. "game.sensor" further down instead uses CALLBACK subscribe and
    // SYNC unsubscribe.
    GameFeature allianceSensor = new GameFeature("game.alliance.sensor",
        "com.vivo.hybrid.game.feature.system.alliance.GameAllianceSensorFeature", "GLOBAL");
    allianceSensor.addMethod("onAccelerometerChange", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    allianceSensor.addMethod("startAccelerometer", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    allianceSensor.addMethod("stopAccelerometer", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    allianceSensor.addMethod("onCompassChange", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    allianceSensor.addMethod("startCompass", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    allianceSensor.addMethod("stopCompass", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.alliance.sensor", allianceSensor);

    // exitApplication is ASYNC, and the two getters ending in Sync are registered SYNC, matching
    // their suffix.
    GameFeature allianceLifeCircle = new GameFeature("game.alliance.lifecircle",
        "com.vivo.hybrid.game.feature.system.alliance.GameAllianceLifeCircleFeature", "GLOBAL");
    allianceLifeCircle.addMethod("exitApplication", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    allianceLifeCircle.addMethod("getLaunchOptionsSync", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    allianceLifeCircle.addMethod("getEnterOptionsSync", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.alliance.lifecircle", allianceLifeCircle);

    GameFeature allianceNetwork = new GameFeature("game.alliance.network",
        "com.vivo.hybrid.game.feature.system.alliance.GameAllianceNetworkFeature", "GLOBAL");
    // onNetworkStatusChange is CALLBACK while offNetworkStatusChange is SYNC, so this on/off pair
    // uses two different modes.
    allianceNetwork.addMethod("onNetworkStatusChange", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    allianceNetwork.addMethod("offNetworkStatusChange", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.alliance.network", allianceNetwork);

    // Single ASYNC method getTextLineHeight with no permission array.
    GameFeature allianceText = new GameFeature("game.alliance.text",
        "com.vivo.hybrid.game.feature.system.alliance.GameAllianceTextFeature", "GLOBAL");
    allianceText.addMethod("getTextLineHeight", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.alliance.text", allianceText);

    // getWifiSignal is ASYNC and getWifiSignalSync is SYNC. subscribeNetworkStatus is CALLBACK and
    // unsubscribeNetworkStatus SYNC, the same subscribe/unsubscribe split used by "game.sensor"
    // and "game.geolocation" below.
    GameFeature network = new GameFeature("game.network",
        "com.vivo.hybrid.game.feature.system.GameNetworkFeature", "GLOBAL");
    network.addMethod("getNetworkType", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    network.addMethod("subscribeNetworkStatus", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    network.addMethod("unsubscribeNetworkStatus", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    network.addMethod("getWifiSignal", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    network.addMethod("getWifiSignalSync", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.network", network);

    // Five ASYNC getters and setters with null permission arrays, including setKeepScreenOn.
    GameFeature brightness = new GameFeature("game.brightness",
        "com.vivo.hybrid.game.feature.system.GameBrightnessFeature", "GLOBAL");
    brightness.addMethod("getScreenBrightness", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    brightness.addMethod("setScreenBrightness", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    brightness.addMethod("getScreenBrightnessMode", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    brightness.addMethod("setScreenBrightnessMode", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    brightness.addMethod("setKeepScreenOn", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.brightness", brightness);

    // setClipboardData and getClipboardData are both ASYNC with null permission arrays.
    GameFeature clipboard = new GameFeature("game.clipboard",
        "com.vivo.hybrid.game.feature.system.GameClipboardFeature", "GLOBAL");
    clipboard.addMethod("setClipboardData", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    clipboard.addMethod("getClipboardData", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.clipboard", clipboard);

    // Single SYNC method getSmoothStatus.
    GameFeature smooth = new GameFeature("game.smooth",
            "com.vivo.hybrid.game.feature.system.GameSmoothFeature", "GLOBAL");
    smooth.addMethod("getSmoothStatus", Extension.Mode.SYNC, Extension.Type.FUNCTION,
            Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.smooth", smooth);

    // getSystemInfo, getNotchHeight and getUserId each appear twice: once ASYNC, and once with a
    // Sync suffix as SYNC. The last three methods, getMenuButtonBoundingClientRect,
    // getDeviceMemory and getOAID, exist only as SYNC. That makes nine registrations.
    GameFeature device = new GameFeature("game.device",
        "com.vivo.hybrid.game.feature.system.GameDeviceFeature", "GLOBAL");
    device.addMethod("getSystemInfo", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    device.addMethod("getSystemInfoSync", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    device.addMethod("getNotchHeight", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    device.addMethod("getNotchHeightSync", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    device.addMethod("getUserId", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    device.addMethod("getUserIdSync", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    device.addMethod("getMenuButtonBoundingClientRect", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    device.addMethod("getDeviceMemory", Extension.Mode.SYNC, Extension.Type.FUNCTION,
            Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    device.addMethod("getOAID", Extension.Mode.SYNC, Extension.Type.FUNCTION,
            Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.device", device);

    // One SYNC method, setPreferredFramesPerSecond, with no permission array.
    GameFeature render = new GameFeature("game.render",
        "com.vivo.hybrid.game.feature.system.GameRenderFeature", "GLOBAL");
    render.addMethod("setPreferredFramesPerSecond", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.render", render);

    // "LOCAL" descriptor with one SYNC method, getDeviceRotation. Its key has no string relation
    // to "game.device", so each must be looked up by its own name.
    GameFeature local = new GameFeature("game.local",
        "com.vivo.hybrid.game.feature.system.GameLocalScopeFeature", "LOCAL");
    local.addMethod("getDeviceRotation", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.local", local);

    // Two pairs: subscribing is CALLBACK and unsubscribing is SYNC for both accelerometer and
    // compass. This is the same method layout "game.network" uses for its status subscription.
    GameFeature sensor = new GameFeature("game.sensor",
        "com.vivo.hybrid.game.feature.system.GameSensorFeature", "GLOBAL");
    sensor.addMethod("subscribeAccelerometer", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    sensor.addMethod("unsubscribeAccelerometer", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    sensor.addMethod("subscribeCompass", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    sensor.addMethod("unsubscribeCompass", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.sensor", sensor);

    // Three of the four methods carry ACCESS_FINE_LOCATION, including the CALLBACK
    // subscribeLocation, so a permission array can sit on a CALLBACK registration as well as on
    // ASYNC ones. unsubscribeLocation passes null.
    GameFeature geoLocation = new GameFeature("game.geolocation",
        "com.vivo.hybrid.game.feature.system.GameGeolocationFeature", "GLOBAL");
    geoLocation.addMethod("getLocation", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "",
        new String[]{"android.permission.ACCESS_FINE_LOCATION"});
    geoLocation.addMethod("subscribeLocation", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "",
        new String[]{"android.permission.ACCESS_FINE_LOCATION"});
    // Same one-name permission array as getLocation, written on one line. It is a fresh array
    // instance, not shared with the getLocation registration.
    geoLocation.addMethod("getLocationType", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", new String[]{"android.permission.ACCESS_FINE_LOCATION"});
    geoLocation.addMethod("unsubscribeLocation", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.geolocation", geoLocation);

    // getBatteryInfo is ASYNC and getBatteryInfoSync is SYNC, both with null permission arrays.
    GameFeature battery = new GameFeature("game.battery",
        "com.vivo.hybrid.game.feature.system.GameBatteryFeature", "GLOBAL");
    battery.addMethod("getBatteryInfo", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    battery.addMethod("getBatteryInfoSync", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.battery", battery);

    // Key "game.system.share" with one ASYNC method, systemShare. It is distinct from "game.share"
    // near the end, whose single method is named share.
    GameFeature systemShare = new GameFeature("game.system.share",
        "com.vivo.hybrid.game.feature.privately.share.GameShareFeature", "GLOBAL");
    systemShare.addMethod("systemShare", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.system.share", systemShare);

    // getDeviceId is the only method here and carries READ_PHONE_STATE, the single permission name
    // in this table outside media, recording and location.
    GameFeature devicePrivate = new GameFeature("game.device.private",
        "com.vivo.hybrid.game.feature.privately.GameDevicePrivateFeature", "GLOBAL");
    devicePrivate.addMethod("getDeviceId", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", new String[]{"android.permission.READ_PHONE_STATE"});
    map.put("game.device.private", devicePrivate);

    // One ASYNC method with no permission array.
    GameFeature vTouch = new GameFeature("game.vtouch",
        "com.vivo.hybrid.game.feature.privately.vtouch.GameVTouchFeature", "GLOBAL");
    vTouch.addMethod("openVTouch", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.vtouch", vTouch);

    // Three SYNC methods with null permission arrays. Lookups must pass the key exactly as written
    // here, since HashMap matches strings with equals.
    GameFeature extentionPrivate = new GameFeature("game.extention.private",
        "com.vivo.hybrid.game.feature.privately.extension.GamePrivateExtentionFeature", "GLOBAL");
    extentionPrivate.addMethod("getPackageVersion", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    extentionPrivate.addMethod("showRestartDialog", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    extentionPrivate.addMethod("isPlatformSignature", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.extention.private", extentionPrivate);

    // Five SYNC methods followed by one CALLBACK registration, all with null permission arrays.
    GameFeature joviPrivate = new GameFeature("game.jovi.private",
           "com.vivo.hybrid.game.feature.privately.jovi.GameJoviPrivateFeature", "GLOBAL");
    joviPrivate.addMethod("isJoviSupport", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
          Extension.Normalize.JSON, "", null);
    joviPrivate.addMethod("joviRelease", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
          Extension.Normalize.JSON, "", null);
    joviPrivate.addMethod("joviRequest", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
         Extension.Normalize.JSON, "", null);
    joviPrivate.addMethod("joviStartRecognize", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
         Extension.Normalize.JSON, "", null);
    joviPrivate.addMethod("joviStopRecognize", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
         Extension.Normalize.JSON, "", null);
    joviPrivate.addMethod("joviInit", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
         Extension.Normalize.JSON, "", null);
    map.put("game.jovi.private", joviPrivate);

    // reportUserScore, getUserRankInfo and getUserRankList are all ASYNC.
    GameFeature rank = new GameFeature("game.rank",
        "com.vivo.hybrid.game.feature.rank.GameRankFeature", "GLOBAL");
    rank.addMethod("reportUserScore", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    rank.addMethod("getUserRankInfo", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    rank.addMethod("getUserRankList", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.rank", rank);

    // Five operations are each registered twice: once as an ASYNC name and once as a SYNC name
    // ending in Sync. That gives ten addMethod calls on this descriptor.
    GameFeature storage = new GameFeature("game.storage",
        "com.vivo.hybrid.game.feature.storage.data.GameLocalStorageFeature", "GLOBAL");
    storage.addMethod("setStorage", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    storage.addMethod("setStorageSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    storage.addMethod("getStorage", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    storage.addMethod("getStorageSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    storage.addMethod("deleteStorage", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    storage.addMethod("deleteStorageSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    storage.addMethod("clearStorage", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    storage.addMethod("clearStorageSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    storage.addMethod("getStorageInfo", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    storage.addMethod("getStorageInfoSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.storage", storage);

    // "LOCAL" file descriptor. Most operations come as an ASYNC name plus a SYNC twin ending in
    // Sync, but getFileInfo, unzip, removeSavedFile and deleteFile are registered ASYNC only.
    // Every method here uses JSON normalization.
    GameFeature allianceFile = new GameFeature("game.alliance.file",
        "com.vivo.hybrid.game.feature.storage.file.alliance.GameAllianceFileStorageFeature", "LOCAL");
    allianceFile.addMethod("access", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("accessSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("appendFile", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("appendFileSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("copyFile", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("copyFileSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("getFileInfo", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("mkdir", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("mkdirSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("readFile", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("readFileSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("rename", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("renameSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("rmdir", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("rmdirSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("unlink", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("unlinkSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("unzip", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("writeFile", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("writeFileSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("readdir", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("readdirSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("saveFile", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("saveFileSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("removeSavedFile", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("stat", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("statSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("deleteFile", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("readCompressedFile", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceFile.addMethod("readCompressedFileSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.alliance.file", allianceFile);

    // Single SYNC method getFileSystemManager under its own "LOCAL" key, separate from
    // "game.alliance.file".
    GameFeature allianceFileFactory = new GameFeature("game.alliance.fileFactory",
        "com.vivo.hybrid.game.feature.storage.file.alliance.GameAllianceFileFactoryFeature", "LOCAL");
    allianceFileFactory.addMethod("getFileSystemManager", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.alliance.fileFactory", allianceFileFactory);

    // "GLOBAL" file descriptor. Several method names also appear on "game.alliance.file", for
    // example copyFile, readFile, writeFile, appendFile and mkdir. Each registration lives on its
    // own descriptor object, so the two sets do not collide and can differ in mode or
    // normalization.
    GameFeature file = new GameFeature("game.file",
        "com.vivo.hybrid.game.feature.storage.file.GameFileStorageFeature", "GLOBAL");
    file.addMethod("accessFile", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    file.addMethod("copyFile", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    file.addMethod("moveFile", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    file.addMethod("getFileInfo", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    file.addMethod("listDir", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    file.addMethod("deleteFile", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    // appendFile here uses Normalize.RAW. writeFile and writeFileSync below also use RAW, and
    // every other method on this descriptor uses JSON. "game.alliance.file" registers appendFile
    // and writeFile with JSON, so the same method name can carry different normalize values under
    // different keys.
    file.addMethod("appendFile", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.RAW, "", null);
    file.addMethod("readFile", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    file.addMethod("writeFile", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.RAW, "", null);
    file.addMethod("readFileSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    file.addMethod("writeFileSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.RAW, "", null);
    file.addMethod("mkdir", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    file.addMethod("rmdir", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    // isDirectory and isFile are SYNC, as is accessFile at the top of this block.
    file.addMethod("isDirectory", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    file.addMethod("isFile", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    file.addMethod("renameFile", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    file.addMethod("unzipFile", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    file.addMethod("readCompressedFile", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    file.addMethod("readCompressedFileSync", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.file", file);

    // Four ASYNC control methods plus four CALLBACK registrations. offTap and offError use the
    // same CALLBACK mode as onTap and onError.
    GameFeature shortcutButton = new GameFeature("game.shortcutButton",
        "com.vivo.hybrid.game.feature.shortcut.shortcutbutton.GameShortcutButtonFeature", "LOCAL");
    shortcutButton.addMethod("resize", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    shortcutButton.addMethod("show", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    shortcutButton.addMethod("hide", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    shortcutButton.addMethod("destroy", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    shortcutButton.addMethod("onTap", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    shortcutButton.addMethod("offTap", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    shortcutButton.addMethod("onError", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    shortcutButton.addMethod("offError", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.shortcutButton", shortcutButton);

    // Single SYNC method createShortcutButton. The resize, show, hide and destroy methods are
    // registered under "game.shortcutButton" above, not here.
    GameFeature shortcutButtonFactory = new GameFeature("game.shortcutButtonFactory",
        "com.vivo.hybrid.game.feature.shortcut.shortcutbutton.GameShortcutButtonFactoryFeature", "LOCAL");
    shortcutButtonFactory.addMethod("createShortcutButton", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.shortcutButtonFactory", shortcutButtonFactory);

    // installShortcut, hasShortcutInstalled and isStartupByShortcut are all ASYNC under "GLOBAL".
    GameFeature shortcut = new GameFeature("game.shortcut",
        "com.vivo.hybrid.game.feature.shortcut.GameShortcutFeature", "GLOBAL");
    shortcut.addMethod("installShortcut", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    shortcut.addMethod("hasShortcutInstalled", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    shortcut.addMethod("isStartupByShortcut", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.shortcut", shortcut);

    // One SYNC method, createNewNativeAd, under "LOCAL". The show/hide methods are registered
    // under a separate key, "game.newnativead", further down. Since lookup is by key, the order of
    // the two put calls does not matter.
    GameFeature newNativeAdFactory = new GameFeature("game.newnativeadfactory",
        "com.vivo.hybrid.game.feature.ad.GameNewNativeAdFactoryFeature", "LOCAL");
    newNativeAdFactory.addMethod("createNewNativeAd", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.newnativeadfactory", newNativeAdFactory);

    // show, hide and destroy are ASYNC. The six names starting with "on" are CALLBACK, including
    // onSize and onResize, which the interstitial and rewarded ad descriptors do not register.
    GameFeature bannerAd = new GameFeature("game.bannerad",
        "com.vivo.hybrid.game.feature.ad.GameBannerAdFeature", "LOCAL");
    bannerAd.addMethod("show", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    bannerAd.addMethod("hide", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    bannerAd.addMethod("destroy", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    bannerAd.addMethod("onLoad", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    bannerAd.addMethod("onClick", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    bannerAd.addMethod("onClose", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    bannerAd.addMethod("onError", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    bannerAd.addMethod("onSize", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    bannerAd.addMethod("onResize", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.bannerad", bannerAd);

    // Registers two SYNC methods, createNativeAd and isSupportNativeAd.
    // "game.browsernativeAdFactory" registers the same pair on its own descriptor.
    GameFeature nativeAdFactory = new GameFeature("game.nativeAdFactory",
        "com.vivo.hybrid.game.feature.ad.GameNativeAdFactoryFeature", "LOCAL");
    nativeAdFactory.addMethod("createNativeAd", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    nativeAdFactory.addMethod("isSupportNativeAd", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.nativeAdFactory", nativeAdFactory);

    // show and load are ASYNC and destroy is SYNC. Six CALLBACK names follow, with onStart and
    // onFinish in addition to onLoad, onClick, onClose and onError.
    GameFeature rewardedVideoAd = new GameFeature("game.rewardedVideoAd",
        "com.vivo.hybrid.game.feature.ad.GameRewardedAdFeature", "LOCAL");
    rewardedVideoAd.addMethod("show", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    rewardedVideoAd.addMethod("load", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    // destroy is SYNC here. The banner, custom, box banner, box portal, interstitial and new
    // native descriptors register destroy as ASYNC. "game.browserrewardedVideoAd" also uses SYNC.
    rewardedVideoAd.addMethod("destroy", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    rewardedVideoAd.addMethod("onLoad", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    rewardedVideoAd.addMethod("onClick", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    rewardedVideoAd.addMethod("onClose", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    rewardedVideoAd.addMethod("onError", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    rewardedVideoAd.addMethod("onStart", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    rewardedVideoAd.addMethod("onFinish", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.rewardedVideoAd", rewardedVideoAd);

    // show, hide and destroy are ASYNC and isShow is SYNC. Five CALLBACK names end with onHide.
    GameFeature customAd = new GameFeature("game.customad",
        "com.vivo.hybrid.game.feature.ad.GameCustomAdFeature", "LOCAL");
    customAd.addMethod("show", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    customAd.addMethod("hide", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    // isShow is the only SYNC method on this descriptor; "game.newnativead" registers the same
    // name with the same mode.
    customAd.addMethod("isShow", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    customAd.addMethod("destroy", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    customAd.addMethod("onLoad", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    customAd.addMethod("onClick", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    customAd.addMethod("onClose", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    customAd.addMethod("onError", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    customAd.addMethod("onHide", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.customad", customAd);

    // Single SYNC method createBannerAd. "game.browserbanneradfactory" registers a method of the
    // same name under a different key, so both entries exist side by side.
    GameFeature bannerAdFactory = new GameFeature("game.banneradfactory",
        "com.vivo.hybrid.game.feature.ad.GameBannerAdFactoryFeature", "LOCAL");
    bannerAdFactory.addMethod("createBannerAd", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.banneradfactory", bannerAdFactory);

    // Single SYNC method createBoxPortalAd. Its show/hide methods are on "game.boxportalad",
    // registered near the end of this method.
    GameFeature boxPortalAdFactory = new GameFeature("game.boxportaladfactory",
        "com.vivo.hybrid.game.feature.ad.GameBoxPortalAdFactoryFeature", "LOCAL");
    boxPortalAdFactory.addMethod("createBoxPortalAd", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.boxportaladfactory", boxPortalAdFactory);

    // Single SYNC method createInterstitialAd. The key is all lower case, so a lookup with any
    // other casing, such as "game.interstitialAdFactory", returns null.
    GameFeature interstitialAdFactory = new GameFeature("game.interstitialadfactory",
        "com.vivo.hybrid.game.feature.ad.GameInterstitialFactoryFeature", "LOCAL");
    interstitialAdFactory.addMethod("createInterstitialAd", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.interstitialadfactory", interstitialAdFactory);

    // Three ASYNC controls and four CALLBACK names: onLoad, onClick, onClose and onError. There is
    // no onSize or onResize here, unlike "game.bannerad".
    GameFeature boxBannerAd = new GameFeature("game.boxbannerad",
        "com.vivo.hybrid.game.feature.ad.GameBoxBannerAdFeature", "LOCAL");
    boxBannerAd.addMethod("show", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    boxBannerAd.addMethod("hide", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    boxBannerAd.addMethod("destroy", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    boxBannerAd.addMethod("onLoad", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    boxBannerAd.addMethod("onClick", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    boxBannerAd.addMethod("onClose", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    boxBannerAd.addMethod("onError", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.boxbannerad", boxBannerAd);

    // Single SYNC method createBoxBannerAd under "LOCAL".
    GameFeature boxBannerAdFactory = new GameFeature("game.boxbanneradfactory",
        "com.vivo.hybrid.game.feature.ad.GameBoxBannerAdFactoryFeature", "LOCAL");
    boxBannerAdFactory.addMethod("createBoxBannerAd", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.boxbanneradfactory", boxBannerAdFactory);

    // show, load and destroy are ASYNC, plus four CALLBACK names. load appears here but not on
    // "game.bannerad", which has no load method.
    GameFeature interstitialAd = new GameFeature("game.interstitialad",
        "com.vivo.hybrid.game.feature.ad.GameInterstitialAdFeature", "LOCAL");
    interstitialAd.addMethod("show", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    interstitialAd.addMethod("load", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    interstitialAd.addMethod("destroy", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    interstitialAd.addMethod("onLoad", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    interstitialAd.addMethod("onClick", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    interstitialAd.addMethod("onClose", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    interstitialAd.addMethod("onError", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.interstitialad", interstitialAd);

    // Same method names and modes as "game.customad": three ASYNC controls, a SYNC isShow and five
    // CALLBACK names ending with onHide.
    GameFeature newNativeAd = new GameFeature("game.newnativead",
        "com.vivo.hybrid.game.feature.ad.GameNewNativeAdFeature", "LOCAL");
    newNativeAd.addMethod("show", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    newNativeAd.addMethod("hide", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    newNativeAd.addMethod("isShow", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    newNativeAd.addMethod("destroy", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    newNativeAd.addMethod("onLoad", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    newNativeAd.addMethod("onClick", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    newNativeAd.addMethod("onClose", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    newNativeAd.addMethod("onError", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    newNativeAd.addMethod("onHide", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.newnativead", newNativeAd);

    // reportAdShow, reportAdClick and load are ASYNC; onLoad and onError are CALLBACK. This
    // descriptor has no show, hide or destroy method.
    GameFeature nativeAd = new GameFeature("game.nativead",
        "com.vivo.hybrid.game.feature.ad.GameNativeAdFeature", "LOCAL");
    nativeAd.addMethod("reportAdShow", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    nativeAd.addMethod("reportAdClick", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    nativeAd.addMethod("load", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    nativeAd.addMethod("onLoad", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    nativeAd.addMethod("onError", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.nativead", nativeAd);

    // First of the browser-prefixed entries. Each has its own key and class string and shares no
    // descriptor with the similarly named non-browser entry, so editing one leaves the other
    // unchanged.
    GameFeature browserBannerAdFactory = new GameFeature("game.browserbanneradfactory",
        "com.vivo.hybrid.game.feature.browserad.GameBannerAdFactoryFeature", "LOCAL");
    browserBannerAdFactory.addMethod("createBannerAd", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.browserbanneradfactory", browserBannerAdFactory);

    // Same method set as "game.bannerad" minus onClick: three ASYNC controls and five CALLBACK
    // names.
    GameFeature browserBannerAd = new GameFeature("game.browserbannerad",
        "com.vivo.hybrid.game.feature.browserad.GameBannerAdFeature", "LOCAL");
    browserBannerAd.addMethod("show", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserBannerAd.addMethod("hide", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserBannerAd.addMethod("destroy", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserBannerAd.addMethod("onLoad", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserBannerAd.addMethod("onClose", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserBannerAd.addMethod("onError", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserBannerAd.addMethod("onSize", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserBannerAd.addMethod("onResize", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.browserbannerad", browserBannerAd);

    // Single SYNC method createInterstitialAd, the same method name that
    // "game.interstitialadfactory" registers.
    GameFeature browserInterstitialAdFactory = new GameFeature("game.browserinterstitialadfactory",
        "com.vivo.hybrid.game.feature.browserad.GameInterstitialFactoryFeature", "LOCAL");
    browserInterstitialAdFactory.addMethod("createInterstitialAd", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.browserinterstitialadfactory", browserInterstitialAdFactory);

    // load, show and destroy are ASYNC, with three CALLBACK names and no onClick.
    GameFeature browserInterstitialAd = new GameFeature("game.browserinterstitialad",
        "com.vivo.hybrid.game.feature.browserad.GameInterstitialAdFeature", "LOCAL");
    browserInterstitialAd.addMethod("load", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserInterstitialAd.addMethod("show", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserInterstitialAd.addMethod("destroy", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserInterstitialAd.addMethod("onLoad", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserInterstitialAd.addMethod("onClose", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserInterstitialAd.addMethod("onError", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.browserinterstitialad", browserInterstitialAd);

    // Two SYNC methods, as on "game.nativeAdFactory". The key mixes upper and lower case
    // ("browsernativeAdFactory") and must be matched exactly.
    GameFeature browserNativeAdFactory = new GameFeature("game.browsernativeAdFactory",
        "com.vivo.hybrid.game.feature.browserad.GameNativeAdFactoryFeature", "LOCAL");
    browserNativeAdFactory.addMethod("createNativeAd", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserNativeAdFactory.addMethod("isSupportNativeAd", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.browsernativeAdFactory", browserNativeAdFactory);

    // Same method list and modes as "game.nativead": three ASYNC methods and two CALLBACK names.
    GameFeature browserNativeAd = new GameFeature("game.browsernativead",
        "com.vivo.hybrid.game.feature.browserad.GameNativeAdFeature", "LOCAL");
    browserNativeAd.addMethod("reportAdShow", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserNativeAd.addMethod("reportAdClick", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserNativeAd.addMethod("load", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserNativeAd.addMethod("onLoad", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserNativeAd.addMethod("onError", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.browsernativead", browserNativeAd);

    // Single SYNC method createRewardedVideoAd, the same name that "game.rewardedAdFactory"
    // registers a few entries later.
    GameFeature browserRewardedAdFactory = new GameFeature("game.browserrewardedAdFactory",
        "com.vivo.hybrid.game.feature.browserad.GameRewardedAdFactoryFeature", "LOCAL");
    browserRewardedAdFactory.addMethod("createRewardedVideoAd", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.browserrewardedAdFactory", browserRewardedAdFactory);

    // load and show are ASYNC and destroy is SYNC, followed by five CALLBACK names. It matches
    // "game.rewardedVideoAd" without onClick.
    GameFeature browserRewardedVideoAd = new GameFeature("game.browserrewardedVideoAd",
        "com.vivo.hybrid.game.feature.browserad.GameRewardedAdFeature", "LOCAL");
    browserRewardedVideoAd.addMethod("load", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserRewardedVideoAd.addMethod("show", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserRewardedVideoAd.addMethod("destroy", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserRewardedVideoAd.addMethod("onLoad", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserRewardedVideoAd.addMethod("onClose", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserRewardedVideoAd.addMethod("onError", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserRewardedVideoAd.addMethod("onStart", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    browserRewardedVideoAd.addMethod("onFinish", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.browserrewardedVideoAd", browserRewardedVideoAd);

    // The only entry with a class string in the ".feature.ad." group that is registered as
    // "GLOBAL". Its single method, collectFrequency, is ASYNC.
    GameFeature frequency = new GameFeature("game.frequency",
        "com.vivo.hybrid.game.feature.ad.GameFrequencyFeature", "GLOBAL");
    frequency.addMethod("collectFrequency", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
            Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.frequency", frequency);

    // Single SYNC method createRewardedVideoAd under "LOCAL".
    GameFeature rewardedAdFactory = new GameFeature("game.rewardedAdFactory",
            "com.vivo.hybrid.game.feature.ad.GameRewardedAdFactoryFeature", "LOCAL");
    rewardedAdFactory.addMethod("createRewardedVideoAd", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
            Extension.Normalize.JSON, "", null);
    map.put("game.rewardedAdFactory", rewardedAdFactory);

    // Three ASYNC controls and five CALLBACK names. onShow is the one CALLBACK name not present on
    // "game.boxbannerad".
    GameFeature boxPortalAd = new GameFeature("game.boxportalad",
            "com.vivo.hybrid.game.feature.ad.GameBoxPortalAdFeature", "LOCAL");
    boxPortalAd.addMethod("show", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
            Extension.Normalize.JSON, "", null);
    boxPortalAd.addMethod("hide", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
            Extension.Normalize.JSON, "", null);
    boxPortalAd.addMethod("destroy", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
            Extension.Normalize.JSON, "", null);
    boxPortalAd.addMethod("onLoad", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
            Extension.Normalize.JSON, "", null);
    boxPortalAd.addMethod("onClick", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
            Extension.Normalize.JSON, "", null);
    boxPortalAd.addMethod("onClose", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
            Extension.Normalize.JSON, "", null);
    boxPortalAd.addMethod("onError", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
            Extension.Normalize.JSON, "", null);
    boxPortalAd.addMethod("onShow", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
            Extension.Normalize.JSON, "", null);
    map.put("game.boxportalad", boxPortalAd);

    // Single SYNC method createCustomAd. The show/hide methods it is named for live on
    // "game.customad".
    GameFeature customAdFactory = new GameFeature("game.customAdFactory",
            "com.vivo.hybrid.game.feature.ad.GameCustomAdFactoryFeature", "LOCAL");
    customAdFactory.addMethod("createCustomAd", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
            Extension.Normalize.JSON, "", null);
    map.put("game.customAdFactory", customAdFactory);

    // Single ASYNC method loadUrl with no permission array.
    GameFeature deeplink = new GameFeature("game.deeplink",
        "com.vivo.hybrid.game.feature.deeplink.GameDeepLinkFeature", "GLOBAL");
    deeplink.addMethod("loadUrl", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.deeplink", deeplink);

    // Six ASYNC methods with null permission arrays. The name "getstate" is all lower case and is
    // matched exactly as written.
    GameFeature subscribe = new GameFeature("game.subscribe",
        "com.vivo.hybrid.game.feature.subscribe.GameSubscribeFeature", "GLOBAL");
    subscribe.addMethod("subscribe", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    subscribe.addMethod("unsubscribe", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    subscribe.addMethod("getstate", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    subscribe.addMethod("getSubscribeList", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    subscribe.addMethod("getTemplateSample", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    subscribe.addMethod("isRelationExist", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.subscribe", subscribe);

    // "LOCAL" descriptor with ASYNC applyUpdate and three CALLBACK names. The "GLOBAL"
    // "game.updateManager" below also registers applyUpdate, on a separate descriptor object.
    GameFeature allianceUpdateManager = new GameFeature("game.alliance.updatemanager",
        "com.vivo.hybrid.game.feature.manager.alliance.GameAllianceUpdateManagerFeature", "LOCAL");
    allianceUpdateManager.addMethod("applyUpdate", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceUpdateManager.addMethod("onCheckForUpdate", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceUpdateManager.addMethod("onUpdateReady", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    allianceUpdateManager.addMethod("onUpdateFailed", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.alliance.updatemanager", allianceUpdateManager);

    // Single SYNC method getUpdateManager under its own "LOCAL" key.
    GameFeature allianceUpdateFactory = new GameFeature("game.alliance.updateFactory",
        "com.vivo.hybrid.game.feature.manager.alliance.GameAllianceUpdateFactoryFeature", "LOCAL");
    allianceUpdateFactory.addMethod("getUpdateManager", Extension.Mode.SYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.alliance.updateFactory", allianceUpdateFactory);

    // Single ASYNC method applyUpdate under "GLOBAL".
    GameFeature updateManager = new GameFeature("game.updateManager",
        "com.vivo.hybrid.game.feature.manager.GameUpdateManagerFeature", "GLOBAL");
    updateManager.addMethod("applyUpdate", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.updateManager", updateManager);

    // Four CALLBACK names. The two off registrations use the same CALLBACK mode as the two on
    // registrations.
    GameFeature authDialog = new GameFeature("game.authDialog",
          "com.vivo.hybrid.game.feature.manager.GameOnAuthDialogFeature", "GLOBAL");
    authDialog.addMethod("onAuthDialogShow", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
          Extension.Normalize.JSON, "", null);
    authDialog.addMethod("onAuthDialogClose", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
          Extension.Normalize.JSON, "", null);
    authDialog.addMethod("offAuthDialogShow", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
          Extension.Normalize.JSON, "", null);
    authDialog.addMethod("offAuthDialogClose", Extension.Mode.CALLBACK, Extension.Type.FUNCTION, Extension.Access.NONE,
          Extension.Normalize.JSON, "", null);
    map.put("game.authDialog", authDialog);

    // Single ASYNC method clearData with no permission array.
    GameFeature clearData = new GameFeature("game.clearData",
        "com.vivo.hybrid.game.feature.manager.GameClearDataFeature", "GLOBAL");
    clearData.addMethod("clearData", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
        Extension.Normalize.JSON, "", null);
    map.put("game.clearData", clearData);

    // "LOCAL" descriptor with 30 methods: 21 SYNC accessors and actions, one ASYNC send, and 8
    // CALLBACK event names from onloadstart to ontimeout. The count grows by one with each
    // addMethod call before the map.put.
    GameFeature xmlhttprequest = new GameFeature("game.xmlhttprequest",
        "com.vivo.hybrid.game.feature.network.GameXMLHttpRequestFeature", "LOCAL");
    xmlhttprequest.addMethod("getReadyState", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("getResponseType", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("setResponseType", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("getResponse", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("getResponseText", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("getResponseData", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("getResponseURL", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("getResponseXML", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("getAllResponseHeaders", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("getResponseHeader", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("getStatus", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("getStatusText", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("getTimeout", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("setTimeout", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("getWithCredentials", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("setWithCredentials", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("open", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("overrideMimeType", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("__mimeType", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    // send is the only ASYNC registration among this descriptor's 30 methods; open, abort and
    // setRequestHeader around it are SYNC.
    xmlhttprequest.addMethod("send", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("abort", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("setRequestHeader", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    // The eight names from here to ontimeout are all CALLBACK, all lower case, and are matched
    // exactly as spelled.
    xmlhttprequest.addMethod("onloadstart", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("onload", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("onloadend", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("onreadystatechange", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("onabort", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("onerror", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("onprogress", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    xmlhttprequest.addMethod("ontimeout", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.xmlhttprequest", xmlhttprequest);

    // upload is SYNC; abort, onComplete and offProgressUpdate are ASYNC; onProgressUpdate is
    // CALLBACK. All have null permission arrays.
    GameFeature upload = new GameFeature("game.upload",
        "com.vivo.hybrid.game.feature.network.GameUploadFeature", "GLOBAL");
    upload.addMethod("upload", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    upload.addMethod("abort", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    upload.addMethod("onComplete", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    upload.addMethod("onProgressUpdate", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    upload.addMethod("offProgressUpdate", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.upload", upload);

    // uploadFile and abort are ASYNC, download is SYNC, onComplete and onProgressUpdate are
    // CALLBACK, and offProgressUpdate is ASYNC. "game.upload" registers some of the same names
    // with other modes (onComplete is ASYNC there), which works because each descriptor holds its
    // own method set.
    GameFeature request = new GameFeature("game.request",
        "com.vivo.hybrid.game.feature.network.GameRequestFeature", "GLOBAL");
    request.addMethod("uploadFile", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    request.addMethod("download", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    request.addMethod("abort", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    request.addMethod("onComplete", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    request.addMethod("onProgressUpdate", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    request.addMethod("offProgressUpdate", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.request", request);

    // Single SYNC method createXMLHttpRequest. The 30 methods it is named for are on
    // "game.xmlhttprequest".
    GameFeature xmlhttprequestfactory = new GameFeature("game.xmlhttprequestfactory",
        "com.vivo.hybrid.game.feature.network.GameXMLHttpRequestFactoryFeature", "LOCAL");
    xmlhttprequestfactory.addMethod("createXMLHttpRequest", Extension.Mode.SYNC, Extension.Type.FUNCTION,
        Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.xmlhttprequestfactory", xmlhttprequestfactory);

    // pay, queryMissOrder and reportOrderComplete are ASYNC, and onMissOrderEvent is CALLBACK.
    GameFeature pay = new GameFeature("game.pay",
            "com.vivo.hybrid.game.feature.service.pay.GamePay", "GLOBAL");
    pay.addMethod("pay", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
            Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    pay.addMethod("onMissOrderEvent", Extension.Mode.CALLBACK, Extension.Type.FUNCTION,
            Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    pay.addMethod("queryMissOrder", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
            Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    pay.addMethod("reportOrderComplete", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
            Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.pay", pay);

    // Single ASYNC method share under "GLOBAL".
    GameFeature share = new GameFeature("game.share",
        "com.vivo.hybrid.game.feature.service.share.GameShare", "GLOBAL");
    share.addMethod("share", Extension.Mode.ASYNC, Extension.Type.FUNCTION,
            Extension.Access.NONE, Extension.Normalize.JSON, "", null);
    map.put("game.share", share);

    // authorize and getProfile are ASYNC. This is the last block added before the map is wrapped.
    GameFeature account = new GameFeature("game.account",
            "com.vivo.hybrid.game.feature.service.account.GameAccount", "GLOBAL");
    account.addMethod("authorize", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
            Extension.Normalize.JSON, "", null);
    account.addMethod("getProfile", Extension.Mode.ASYNC, Extension.Type.FUNCTION, Extension.Access.NONE,
            Extension.Normalize.JSON, "", null);
    map.put("game.account", account);

    // Wraps the map without copying it. The returned view reads through to map, but map goes out
    // of scope here, so nothing else can change it. Mutating calls on the view throw
    // UnsupportedOperationException. Iteration order follows HashMap hashing, not the order of the
    // blocks above.
    return Collections.unmodifiableMap(map);
  }

  /**
   * One hash lookup into the static table. Returns null for an absent key, for a key that differs
   * only in case, and for a null argument. The descriptor returned is the shared instance from the
   * table, so any change made through it, such as another addMethod call, is seen by every later
   * lookup.
   */
  @Override
  public GameFeature getFeature(String feature) {
    return FEATURE_META_DATA_MAP.get(feature);
  }

  /**
   * Returns the same unmodifiable map object on every call, not a copy. Callers may iterate or
   * query it, but put, remove and clear throw UnsupportedOperationException. Its size and contents
   * are fixed once the class has been initialized.
   */
  @Override
  public Map<String, GameFeature> getFeatureMap() {
    return FEATURE_META_DATA_MAP;
  }
}
