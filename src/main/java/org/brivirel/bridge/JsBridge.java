package org.brivirel.bridge;

/** An object a web view exposes to its page's script; release() cuts it from the runtime. */
public interface JsBridge {
    void release();
}
