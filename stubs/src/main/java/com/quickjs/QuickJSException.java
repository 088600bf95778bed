// Stand-in for com.quickjs.QuickJSException of the QuickJS Android binding.
package com.quickjs;

public class QuickJSException extends RuntimeException {

    public QuickJSException(String message) {
        super(message);
    }
}
