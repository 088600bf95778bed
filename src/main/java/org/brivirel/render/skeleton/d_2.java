package org.brivirel.render.skeleton;

public interface d_2 {
    boolean a(String packageName);
}
