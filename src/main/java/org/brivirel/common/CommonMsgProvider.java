package org.brivirel.common;

public interface CommonMsgProvider {
    void handleMessage(String tag, Object... msg);
}
