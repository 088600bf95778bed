// Stand-in for com.eclipsesource.v8.Releasable of J2V8: a handle that must be released.
package com.eclipsesource.v8;

public interface Releasable {
    void release();
}
