package org.brivirel.bridge;

public interface InvokeControlProvider {
    boolean isBackgroundInvokeForbidden(String name, android.content.Context context);
}
