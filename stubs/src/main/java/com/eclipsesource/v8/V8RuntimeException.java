// Stand-in for com.eclipsesource.v8.V8RuntimeException of J2V8.
package com.eclipsesource.v8;

public class V8RuntimeException extends RuntimeException {

    public V8RuntimeException() {
    }

    public V8RuntimeException(String message) {
        super(message);
    }
}
