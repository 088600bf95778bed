package org.brivirel.render.skeleton;

public interface SkeletonProvider {
    boolean isSkeletonEnabled(String packageName);
}
