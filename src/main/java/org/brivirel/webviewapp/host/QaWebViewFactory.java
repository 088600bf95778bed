package org.brivirel.webviewapp.host;

public interface QaWebViewFactory {
}
