/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.vivo.mobilead.web;

public interface ActionCallback {

    void onAction();

}
