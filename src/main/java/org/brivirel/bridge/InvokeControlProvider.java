package org.brivirel.bridge;

public interface InvokeControlProvider {
    boolean a(String name, android.content.Context context);
}
