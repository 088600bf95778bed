/*
 * Receives the object passed to NsrSession.addJavascriptInterface under a preregistered name.
 */
package com.vivo.i.nsr;

public interface JsObjectBinder<T> {
    void bind(T t);
}
