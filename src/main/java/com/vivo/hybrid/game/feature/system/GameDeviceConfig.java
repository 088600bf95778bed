/*
 * Holds device and screen facts as public mutable fields with no behavior of its own. Whatever
 * builds it fills the fields, and readers take them as set; any field left unset keeps Java's
 * zero, false or null.
 */
package com.vivo.hybrid.game.feature.system;

import org.json.JSONObject;

public class GameDeviceConfig {

    /**
     * 获取手机品牌
     */
    public String brand;
    /**
     * 获取设备制造商
     */
    public String manufacturer;
    /**
     * 获取设备型号
     */
    public String model;
    /**
     * 获取手机设置的语言信息
     */
    public String language;
    /**
     * 获取手机设置的地区信息
     */
    public String region;
    /**
     * 获取手机操作系统类型
     */
    public String osType;
    /**
     * 获取手机操作系统版本名称
     */
    public String osVersionName;
    /**
     * 获取手机操作系统版本号
     */
    public int osVersionCode;
    /**
     * 获取快应用平台版本号
     */
    public int platformVersionCode;
    /**
     * 获取快应用平台版本名称
     */
    public String platformVersionName;
    /**
     * 获取系统版本信息
     */
    public String system;
    /**
     * 获取当前设备的信号强度
     */
    public int wifiSignal;
    /**
     * 获取设备的总宽度，单位px
     */
    public int screenWidth;
    /**
     * 获取设备的总高度，单位px
     */
    public int screenHeight;
    /**
     * 获取app可使用窗口宽度，单位px
     */
    public int windowWidth;
    /**
     * 获取app可使用窗口高度，单位px
     */
    public int windowHeight;
    /**
     * 当前设备的产品名称
     */
    public String product;
    /**
     * 获取当前设备的电量
     */
    public float battery;
    public float pixelRatio;
    public int statusBarHeight;
    /**
     * safeArea and miniGameInfo stay raw JSONObject values, so their keys are fixed by whatever
     * fills them and are not checked here.
     */
    public JSONObject safeArea;
    public boolean isNotch;
    /**
     * 是否是打孔屏
     */
    public boolean isHole;
    public int hole_radius;
    public int hole_x;
    public int hole_y;
    public JSONObject miniGameInfo;
}
