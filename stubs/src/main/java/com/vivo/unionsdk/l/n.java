// Stand-in for com.vivo.unionsdk.l.n of the vendor game account and payment SDK (obfuscated build), which no
// registry serves. The init configuration: a(String) process name, b(boolean), a(boolean) switches, a(d_2) init callback.
package com.vivo.unionsdk.l;

public class n {

    String processName;
    boolean switchB;
    boolean switchA;
    d_2 initCallback;

    public void a(String processName) {
        this.processName = processName;
    }

    public void b(boolean value) {
        switchB = value;
    }

    public void a(boolean value) {
        switchA = value;
    }

    public void a(d_2 callback) {
        initCallback = callback;
    }
}
