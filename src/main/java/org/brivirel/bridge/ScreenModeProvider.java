package org.brivirel.bridge;

public interface ScreenModeProvider {
    String getScreenMode(String pkg, String screenMode);
}
