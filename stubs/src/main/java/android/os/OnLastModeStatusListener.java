// Stand-in for android.os.OnLastModeStatusListener of the vendor framework (the power manager's
// "last mode" listener). The stock PowerManager has no addLastModeStatusListener, so the caller's
// reflective lookup fails here and the listener is never called.
package android.os;

public interface OnLastModeStatusListener {
    void onLastModeStatusChanged(int newStatus, int keepState);
}
