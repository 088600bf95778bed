package org.brivirel.common.net;

/**
 * The tag a platform request carries: the app package it is made for, and the action that names
 * the request in the network monitor's records.
 */
public class q {
    private final String packageName;
    private String action;

    public q(String packageName) {
        this.packageName = packageName;
    }

    public void a(String action) {
        this.action = action;
    }

    public String b() {
        return packageName;
    }

    public String c() {
        return action;
    }
}
