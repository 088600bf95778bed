/*
 * Enumerates three image resize choices: AUTO, RESIZE and SCALE.
 */
package org.brivirel.widgets.view.image;

public enum ResizeMode {

    AUTO,

    RESIZE,

    SCALE
}
