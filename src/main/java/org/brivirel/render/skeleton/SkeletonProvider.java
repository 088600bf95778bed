package org.brivirel.render.skeleton;

public interface SkeletonProvider {
    boolean a(String packageName);
}
