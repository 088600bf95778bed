package org.brivirel.card.support;

import org.brivirel.card.api.InstallListener;
import org.brivirel.vcard.runtime.HapEngine;

/**
 * The card service's installer. A host that installs rpks itself (HapEngine.sHostInstallRpk)
 * installs through its own install handler (CardInstaller); any other host asks the platform's
 * install service (CardHybridInstaller).
 */
public class CardInstallerProxy {

    /**
     * An installer of cards. Results come back through notifyInstallResult.
     */
    public interface InstallerCallback {
        void install(String pkg, int versionCode, int hostVersion, String uri, InstallListener listener);

        void notifyInstallResult(InstallItem item, int resultCode);

        default void onAttach() {
        }

        default void onDetach() {
        }

        default void clearCard(String packageName) {
        }

        default void bindRemoteService() {
        }

        default void scheduleUnbind() {
        }

        default void uninstallCard(String pkg) {
        }
    }

    private static volatile CardInstallerProxy instance;

    private final InstallerCallback installer;

    private CardInstallerProxy(InstallerCallback installer) {
        this.installer = installer;
        installer.onAttach();
    }

    public static CardInstallerProxy getInstance() {
        if (instance == null) {
            synchronized (CardInstallerProxy.class) {
                if (instance == null) {
                    instance = new CardInstallerProxy(HapEngine.sHostInstallRpk
                            ? new CardInstaller() : CardHybridInstaller.getInstance());
                }
            }
        }
        return instance;
    }

    public void install(String pkg, int versionCode, int hostVersion, String uri, InstallListener listener) {
        installer.install(pkg, versionCode, hostVersion, uri, listener);
    }

    /** Binds the install service ahead of the first install. */
    public void preBind() {
        installer.bindRemoteService();
    }

    /** Lets the install service go once no install is pending. */
    public void unbind() {
        installer.scheduleUnbind();
    }

    /** The result of an install the host's install handler made. */
    public void notifyInstallResult(InstallItem item, int resultCode) {
        installer.notifyInstallResult(item, resultCode);
    }

    public void uninstall(String pkg) {
        installer.uninstallCard(pkg);
    }
}
