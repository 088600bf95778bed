/*
 * Declares the contract for a hosted game instance: its view, lifecycle forwarding, script
 * execution and a set of listener setters. For each kind of host interaction (user info,
 * permission dialogs, image choosing and preview, custom commands, subpackage loading), a Listener
 * is called with a matching Handle. Through that Handle the host reports success, failure,
 * cancellation or data. The shared constants are activity request codes, user-info key names and
 * gender values.
 */
package com.cocos.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public interface CocosGameHandle {

    /**
     * Four distinct request codes from 65501 to 65504; onActivityResult and
     * onRequestPermissionsResult receive a requestCode that can be compared with them.
     */
    int OPEN_SETTING_REQUEST_CODE = 65503;
    int OPEN_SETTING_SETTING_REQUEST_CODE = 65504;
    int QUERY_PERMISSION_REQUEST_CODE = 65501;
    int QUERY_PERMISSION_SETTING_REQUEST_CODE = 65502;

    /**
     * Used as the parameter type for permission handles and as the key type of the permissions map
     * passed to onSettingDialogOpen.
     */
    enum Permission {
        LOCATION, RECORD, USER_INFO, WRITE_PHOTOS_ALBUM, CAMERA
    }

    View getGameView();

    void setSkippedFrameWarningListener(SkippedFrameWarningListener listener);

    String getAppID();

    void setGameUserInfoListener(GameUserInfoListener listener);

    void setGameOpenSettingDialogListener(GameOpenSettingDialogListener listener);

    void setGameQueryPermissionDialogListener(GameQueryPermissionDialogListener listener);

    void setGameOpenSysPermTipDialogListener(GameOpenSysPermTipDialogListener listener);

    /**
     * 设置自定义命令监听器。
     *
     * @param listener listener
     */
    void setCustomCommandListener(GameCustomCommandListener listener);

    void runScript(String script, GameRunScriptListener listener);


    void setChooseImageListener(GameChooseImageListener listener);

    void setPreviewImageListener(GamePreviewImageListener listener);

    void onResume();

    void onPause();

    void onDestroy();

    void onStop();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * int resultCode[] is the C-style array declarator and is the same type as int[].
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int resultCode[]);

    /**
     * 设置加载分包功能监听器
     *
     * @param handler 加载分包监听器
     */
    void setGameLoadSubpackageListener(GameLoadSubpackageListener handler);

    /**
     * String constants sharing one prefix, one per user-info field; GameUserInfoHandle.setUserInfo
     * takes a Bundle.
     */
    String KEY_GAME_USERINFO_USER_ID = "rt_game_userinfo_user_id";
    String KEY_GAME_USERINFO_NICK_NAME = "rt_game_userinfo_nick_name";
    String KEY_GAME_USERINFO_AVATAR_URL = "rt_game_userinfo_avatar_url";
    String KEY_GAME_USERINFO_GENDER = "rt_game_userinfo_gender";
    String KEY_GAME_USERINFO_COUNTRY = "rt_game_userinfo_country";
    String KEY_GAME_USERINFO_PROVINCE = "rt_game_userinfo_province";
    String KEY_GAME_USERINFO_CITY = "rt_game_userinfo_city";

    /**
     * miniGame gender.unknown
     */
    int GAME_USERINFO_GENDER_UNKNOWN = 0;
    /**
     * miniGame gender.male
     */
    int GAME_USERINFO_GENDER_MALE = 1;
    /**
     * miniGame gender.female
     */
    int GAME_USERINFO_GENDER_FEMALE = 2;

    void onWindowFocusChanged(boolean hasFocus);

    String getVersionDesc();

    String getVersionInfo();

    interface SkippedFrameWarningListener {
        void onFramesSkipped(int framesSkipped);
    }

    /**
     * The implementation reports the outcome through the given handle's success, failure or
     * cancel, and supplies data through setUserInfo.
     */
    interface GameUserInfoListener {
        void queryUserInfo(GameUserInfoHandle handle);
    }

    /**
     * 加载分包的回调
     */
    interface GameLoadSubpackageHandle {
        /**
         * 加载分包失败回调
         *
         * @param message 失败错误信息
         */
        void failure(String message);

        /**
         * 加载分包资源进度回调
         *
         * @param progress      当前进度
         * @param totalProgress 总进度
         */
        void progress(long progress, long totalProgress);

        /**
         * 加载分包资源成功回调
         */
        void success();
    }

    /**
     * 加载分包监听器
     */
    interface GameLoadSubpackageListener {
        /**
         * 加载分包
         */
        void onLoadSubpackage();
    }

    /**
     * Passed to onSettingDialogOpen together with the current grant states, so the dialog can push
     * changes and then call finish.
     */
    interface GameAuthoritySettingHandle {
        /**
         * 修改权限
         *
         * @param type        权限
         * @param bool        用户授权结果
         */
        void changePermission(Permission type, boolean bool);

        void finish();
    }

    interface GameOpenSettingDialogListener {
        /**
         * 打开权限设置框
         *
         * @param handle         设置操作句柄
         * @param permissionsMap 各权限的当前授权状态
         */
        void onSettingDialogOpen(GameAuthoritySettingHandle handle, Map<Permission, Boolean> permissionsMap);

        /**
         * 权限改变
         *
         * @param permission 权限
         * @param bool       用户授权结果
         */
        void onPermissionChanged(Permission permission, boolean bool);
    }

    interface GameAuthDialogHandle {

        /**
         * 操作游戏权限
         *
         * @param permission 权限类型
         * @param bool       用户设置结果
         */
        void handleGamePermission(Permission permission, boolean bool);

        /**
         * 操作系统权限
         *
         * @param permission 权限类型
         * @param bool       用户配置结果
         */
        void handleSystemPermission(Permission permission, boolean bool);
    }

    /**
     * Has the same method signature as GameQueryPermissionDialogListener, so one class
     * implementing both uses a single onAuthDialogShow for both.
     */
    interface GameOpenSysPermTipDialogListener {
        void onAuthDialogShow(GameAuthDialogHandle handle, Permission permission);
    }

    interface GameQueryPermissionDialogListener {
        void onAuthDialogShow(GameAuthDialogHandle handle, Permission permission);
    }

    interface GameUserInfoHandle {
        void success();

        void failure();

        void cancel();

        void setUserInfo(Bundle data);
    }

    interface GameChooseImageListener {
        void onChooseImage(GameChooseImageHandle handleEx, int count);
    }

    /**
     * Implementers must provide both onChooseImage overloads, the count form and the Bundle form.
     */
    interface GameChooseImageListenerV2 extends GameChooseImageListener {
        void onChooseImage(GameChooseImageHandle handleEx, Bundle data);
    }

    interface GameChooseImageHandle {
        /**
         * Each chosen image is described by one map of string fields.
         */
        void success(ArrayList<HashMap<String, String>> pathList);

        void failure();

        void cancel();
    }

    interface GamePreviewImageListener {
        void onPreviewImage(GamePreviewImageHandle handle, int current, ArrayList<String> urls);
    }

    interface GamePreviewImageHandle {
        void success();

        void failure();

        void cancel();
    }

    /**
     * Results are pushed through type-specific overloads, and a separate pushResultNull exists
     * because a bare null argument would be ambiguous among the array and String overloads.
     */
    interface GameCustomCommandHandle {
        void success();

        void failure(String errMsg);

        void pushResult(boolean ret);
        /**
         * An int argument resolves to this long overload and a float argument to the double
         * overload, through widening.
         */
        void pushResult(long ret);
        void pushResult(double ret);
        void pushResult(String ret);
        void pushResult(boolean[] ret);
        void pushResult(int[] ret);
        void pushResult(short[] ret);
        void pushResult(byte[] ret);
        void pushResult(float[] ret);
        void pushResult(double[] ret);
        void pushResult(String[] ret);
        void pushResultNull();
    }

    interface GameCustomCommandListener {
        void onCallCustomCommand(GameCustomCommandHandle handler, Bundle data);
    }

    interface GameRunScriptListener {
        void onSuccess(String result, Bundle bundle);
        void onFailure(Throwable t);
    }

}
