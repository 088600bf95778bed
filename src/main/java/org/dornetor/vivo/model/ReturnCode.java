/*
 * Holds an int code that is set once by its constructor.
 */
package org.dornetor.vivo.model;

public class ReturnCode {
    private int code;

    public ReturnCode(int code) {
        this.code = code;
    }
}
