package org.brivirel.cache;

public interface PackageCheckProvider {
    boolean a(String packageName, byte[] signature);

    boolean a(String packageName);
}
