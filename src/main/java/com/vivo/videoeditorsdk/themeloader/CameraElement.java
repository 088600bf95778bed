/*
 * Builds a perspective camera from a theme element. Attributes fill the projection fields, and
 * each closed child layer is added to the camera. The collected projection is applied only at
 * endElement, and the camera is then passed to the parent builder.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render2.MaskLayer;
import com.vivo.videoeditorsdk.render2.PerspectiveCamera;

public class CameraElement extends ItemBuilder {
    String cameraType;
    float fov = 90f;
    /**
     * Close to 16/9. It is used when no aspect attribute is given.
     */
    float aspect = 1.777777f;
    float near = 0.01f;
    float far = 60000f;
    PerspectiveCamera camera;

    CameraElement() {
        camera = new PerspectiveCamera();
    }

    @Override
    protected void addChild(ItemBuilder childItem) {
        camera.add((MaskLayer)childItem.getValue());
    }

    @Override
    void setAttribute(String name, String value) {
        switch(name) {
            case "type":
                cameraType = value;
                break;
            case "fov":
                fov = parseFloat(value);
                break;
            case "aspect":
                aspect = parseFloat(value);
                break;
            case "near":
                near = parseFloat(value);
                break;
            case "far":
                far = parseFloat(value);
                break;
        }
    }

    @Override
    Object getValue() { return camera; }
    /**
     * The projection is applied here rather than per attribute, so fov, aspect, near and far may
     * arrive in any order and still take effect together.
     */
    @Override
    void endElement() { camera.setPerspective(fov, aspect, near, far); getParent().addChild(this);}
}
