/*
 * Stores a name given at construction and a SessionTarget that setHandle can replace later.
 */
package com.vivo.popcorn.export.session;

public class SessionHandle implements SessionTarget {
    private SessionTarget handle;
    private String name;

    public SessionHandle(String id) {
        this.name = id;
    }

    public void setHandle(SessionTarget sessionTarget) {
        this.handle = sessionTarget;
    }
}
