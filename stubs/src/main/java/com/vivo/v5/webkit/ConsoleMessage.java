// Stand-in for com.vivo.v5.webkit.ConsoleMessage of the vendor V5 web view kernel (not present here):
// wraps the system android.webkit.ConsoleMessage.
package com.vivo.v5.webkit;

public class ConsoleMessage {

    private final android.webkit.ConsoleMessage mMessage;

    ConsoleMessage(android.webkit.ConsoleMessage message) {
        mMessage = message;
    }

    public String message() { return mMessage.message(); }
    public String sourceId() { return mMessage.sourceId(); }
    public int lineNumber() { return mMessage.lineNumber(); }
    public android.webkit.ConsoleMessage.MessageLevel messageLevel() { return mMessage.messageLevel(); }
}
