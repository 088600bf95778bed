package org.brivirel.bridge;

public interface ScreenModeProvider {
    String a(String pkg, String screenMode);
}
