package org.brivirel.cache;

public interface PackageCheckProvider {
    boolean verify(String packageName, byte[] signature);

    boolean isValidPackage(String packageName);
}
