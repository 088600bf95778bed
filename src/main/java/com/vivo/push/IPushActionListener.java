package com.vivo.push;

/**
 * Result of a push switch call: state 0 is success, any other value is the error code.
 */
public interface IPushActionListener {
    void onStateChanged(int state);
}
