package org.brivirel.common.utils;

public interface g {
    boolean a();

    boolean a(String pkgName, String mimeType);
}
