package com.vivo.videoeditorsdk.render2;

import java.util.Stack;

/**
 * Clip paths of the nodes being drawn; a node enters its path before its children and exits after.
 */
public class PathClipping {
    static final Stack<PathClip> active = new Stack<>();

    public static PathClip current() {
        return active.isEmpty() ? null : active.peek();
    }

    public static class PathClip {
        String path;

        public PathClip(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public void enter() {
            active.push(this);
        }

        public void exit() {
            if (!active.isEmpty() && active.peek() == this) {
                active.pop();
            }
        }
    }
}
