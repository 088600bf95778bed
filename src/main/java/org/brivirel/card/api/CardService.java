package org.brivirel.card.api;

import android.app.Activity;
import android.content.Context;

import org.brivirel.card.api.debug.CardDebugService;

/**
 * The card engine as a host sees it (CardServiceLoader loads it from the platform package):
 * set-up, binding of the script service, card creation, installs and the host's listeners.
 */
public interface CardService {
    void init(Context context, String platformPackage);

    void init(Context context, String platformPackage, boolean hostInstallRpk);

    void createCard(String uri, String params, String theme, VirtualCardListener listener);

    void install(String pkg, int versionCode, String uri, InstallListener listener);

    void uninstall(String pkg, String path);

    CardDebugService getCardDebugService();

    Object getCardDebugController();

    boolean bindService();

    boolean unbindService();

    boolean destroy();

    void destroyForUpdate();

    void setJsEnvMode(int mode);

    void useProxyV8(boolean useProxyV8);

    void setTheme(String theme);

    void setHostAppId(String hostAppId);

    void setHostVersion(int hostVersion);

    void setKeyguardListener(Object listener);

    void notifyKeyguardResult(int result);

    Inset createInset(Activity activity);

    Inset createInset(Activity activity, String pkg);

    void setStatisticsListener(StatisticsListener listener);
}
