/*
 * Callback receiving each new integer x, y position and a scene code.
 */
package com.vivo.springkit.animation.listener;

public interface UpdateListener {
    void onUpdate(int x, int y, int scene);
}
