/*
 * Supplies the app id, app key, package name, token and device id as strings on demand.
 */
package com.vivo.pointsdk.listener;

public interface InfoProvider {

    public String getAppId();

    public String getAppKey();

    public String getPackageName();

    public String getToken();

    public String getDeviceId();

}
