// Stand-in for vivo.app.themeicon.SystemColorWheelListener of the vendor framework: told when the
// system colour wheel changes. No vendor theme service runs here, so it is never called.
package vivo.app.themeicon;

import android.os.RemoteException;

public interface SystemColorWheelListener {
    void onSystemColorWheelChanged(int mode, int[] colorList) throws RemoteException;
}
