package org.brivirel.webviewapp.component;

import android.content.Context;

import org.brivirel.webviewapp.app.QaWebView;
import org.brivirel.webviewapp.component.camera.CameraComponent;
import org.brivirel.webviewapp.component.input.Input;
import org.brivirel.webviewapp.component.map.Map;
import org.brivirel.webviewapp.component.textarea.TextArea;
import org.brivirel.webviewapp.component.video.VideoComponent;
import org.brivirel.webviewapp.component.web.WebComponent;

/** The native components a web app's page can place over its web view, by their tag names. */
public class ComponentRegistry {

    /** A new component of that name with that id, null for a name no component has. */
    public static NativeComponent create(QaWebView webView, Context context, String name, String componentId) {
        if (name == null) {
            return null;
        }
        switch (name) {
            case "web-view":
                return new WebComponent(webView, context, componentId);
            case "cover-image":
                return new CoverImageComponent(webView, context, componentId);
            case "textarea":
                return new TextArea(webView, context, componentId);
            case "input":
                return new Input(webView, context, componentId);
            case "map":
                return new Map(webView, context, componentId);
            case "video":
                return new VideoComponent(webView, context, componentId);
            case "camera":
                return new CameraComponent(webView, context, componentId);
            default:
                return null;
        }
    }

    /** Whether a component has that tag name. */
    public static boolean exists(String name) {
        return getComponentClass(name) != null;
    }

    /** The class of the component of that tag name, null for a name no component has. */
    public static Class getComponentClass(String name) {
        if (name == null) {
            return null;
        }
        switch (name) {
            case "web-view":
                return WebComponent.class;
            case "cover-image":
                return CoverImageComponent.class;
            case "textarea":
                return TextArea.class;
            case "input":
                return Input.class;
            case "map":
                return Map.class;
            case "video":
                return VideoComponent.class;
            case "camera":
                return CameraComponent.class;
            default:
                return null;
        }
    }
}
