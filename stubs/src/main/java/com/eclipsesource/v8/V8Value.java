// Stand-in for com.eclipsesource.v8.V8Value of J2V8 (com.eclipsesource.j2v8:j2v8), whose native V8
// library cannot load on these machines. The engine does not run here: values are held on the
// Java side only, and no script runs (see V8).
package com.eclipsesource.v8;

public abstract class V8Value implements Releasable {

    protected V8 v8;
    private boolean released;

    V8Value(V8 v8) {
        this.v8 = v8;
        if (v8 != null) {
            v8.objectReferences++;
        }
    }

    public V8 getRuntime() {
        return v8;
    }

    public boolean isUndefined() {
        return false;
    }

    /** The handle may be collected once no script holds it; no script runs here, so it stays. */
    public V8Value setWeak() {
        return this;
    }

    @Override
    public void release() {
        if (!released) {
            released = true;
            if (v8 != null && v8 != this) {
                v8.objectReferences--;
            }
        }
    }

    public boolean isReleased() {
        return released;
    }
}
