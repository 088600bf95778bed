package org.brivirel.bridge;

public interface s {
    boolean a(String name, android.content.Context context);
}
