package org.brivirel.bridge;

public interface y {
    String a(String pkg, String screenMode);
}
