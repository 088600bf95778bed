// Stand-in for vivo.app.themeicon.SystemColorListener of the vendor framework: told when the system
// colours change. No vendor theme service runs here, so it is never called.
package vivo.app.themeicon;

import android.os.RemoteException;

public interface SystemColorListener {
    void onSystemColorChanged(int mode, int primaryColor, int secondaryColor) throws RemoteException;
}
