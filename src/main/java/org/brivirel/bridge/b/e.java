package org.brivirel.bridge.b;

/** The permission names of the bridge (e_2) under the name the settings screens use. */
public class e extends org.brivirel.bridge.c.e_2 {
    private static final e INSTANCE = new e();

    public static e a() {
        return INSTANCE;
    }
}
