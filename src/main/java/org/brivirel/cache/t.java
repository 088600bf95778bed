package org.brivirel.cache;

public interface t {
    boolean a(String packageName, byte[] signature);

    boolean a(String packageName);
}
