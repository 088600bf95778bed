// Stand-in for com.vivo.unionsdkold.d.d_2 of the vendor game account and payment SDK (obfuscated build), which no
// registry serves. The legacy init configuration.
package com.vivo.unionsdkold.d;

public class d_2 {

    int mode;
    String processName;
    boolean switchB;
    boolean switchA;

    public void a(int mode) { this.mode = mode; }
    public void a(String processName) { this.processName = processName; }
    public void b(boolean value) { switchB = value; }
    public void a(boolean value) { switchA = value; }
}
