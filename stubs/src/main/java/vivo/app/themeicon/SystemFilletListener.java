// Stand-in for vivo.app.themeicon.SystemFilletListener of the vendor framework: told when the system
// corner (fillet) level changes. No vendor theme service runs here, so it is never called.
package vivo.app.themeicon;

import android.os.RemoteException;

public interface SystemFilletListener {
    void onSystemFilletChanged(int level, int fillet) throws RemoteException;
}
