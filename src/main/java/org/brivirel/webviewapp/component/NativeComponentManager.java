/*
 * Carries out JSON commands from the page, chosen by "action" ("create", "update" or "delete"), on
 * native components kept in a map by id. Create builds the component through ComponentRegistry by
 * name. It then wires page, parent, container and bridge listener, binds styles and props, builds
 * and attaches the view, and registers it. Input and TextArea views get focus and a keyboard as
 * soon as they are created. Update and delete look the component up by id and ignore unknown ids.
 * destroy destroys every component and empties the map.
 */
package org.brivirel.webviewapp.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.brivirel.webviewapp.app.QaWebView;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.component.edit.WebEditText;
import org.brivirel.webviewapp.component.edit.customkeyboard.CustomKeyboardManager;
import org.brivirel.webviewapp.component.input.Input;
import org.brivirel.webviewapp.component.textarea.TextArea;
import org.json.JSONObject;

public class NativeComponentManager {
    private Context context;
    private QaWebView webView;
    private WebHybridManager hybridManager;
    /**
     * Maps the page-supplied "id" to its component; parents are looked up here when their children
     * are created.
     */
    private HashMap<String, NativeComponent> components = new HashMap<String, NativeComponent>();
    private AbsoluteLayout container;
    public NativeComponentManager(QaWebView webView, WebHybridManager hybridManager, ViewGroup container) {
        this.webView = webView;
        // The hybrid manager's activity serves as context for every component and for getting the
        // InputMethodManager.
        this.context = hybridManager.getActivity();
        this.hybridManager = hybridManager;
        // The container must be an AbsoluteLayout, or this cast throws.
        this.container = (AbsoluteLayout) container;
    }

    public void handleAction(JSONObject props) {
        // A missing action reads as "" and falls through to the log-only default.
        String action = props.optString("action");
        switch (action) {
            case "create":
                createComponent(props);
                break;
            case "update":
                updateComponent(props);
                break;
            case "delete":
                removeComponent(props);
                break;
            default:
                Log.e("NativeComponentManager", "unsupported action:" + action);
                break;
        }
    }

    private void createComponent(JSONObject props) {
        String componentId = props.optString("id");
        String pageId = props.optString("pageId");
        String parentId = props.optString("parentId");
        String componentName = props.optString("component");

        NativeComponent component = ComponentRegistry.create(webView, context, componentName, componentId);
        if (component == null) {
            Log.e("NativeComponentManager", "There was a problem creating the component: " + componentName);
            return;
        }
        component.setPageId(pageId);
        component.setParentId(parentId);
        component.setComponentName(componentName);
        component.setComponentContainer(container);

        if(!TextUtils.isEmpty(parentId)){
            // The parent must have been created earlier. If its id is unknown, get returns null
            // and the component is attached as top-level in the container.
            component.setParentComponent(components.get(parentId));
        }

        // Without a hybrid manager no bridge listener is set, so tryParseUri cannot fall back to
        // cache or resource URIs for this component.
        if(hybridManager != null){
            component.setComponentCallback(hybridManager.getBridgeListener());
            component.setHybridManager(hybridManager);
        }

        JSONObject styles = props.optJSONObject("styles");
        JSONObject attributes = props.optJSONObject("props");

        // Binding happens before createView, because createView applies only what is already
        // bound.
        if (styles != null) {
            component.bindStyles(styles);
        }
        if (attributes != null) {
            component.bindProps(attributes);
        }

        // The view is built, then attached, then registered. A component whose view ends up null
        // is still registered, but attachToParent skips it.
        component.createView();
        attachComponent(component);
        components.put(componentId, component);
    }

    private void attachComponent(NativeComponent component){
        component.attachToParent();

        View componentView = component.getHostView();
        // Focus handling applies only to WebEditText views, and only when the component is an
        // Input or a TextArea; each one first tells the page it was created.
        if (componentView instanceof WebEditText) {
            if (component instanceof Input) {
                component.sendEvent("created", "message", null);

                componentView.requestFocus();
                Input input = (Input) component;
                // Text types get the system soft keyboard, and only if the focus request
                // succeeded. Number, idcard and digit types are attached to CustomKeyboardManager
                // with a per-type code, and any other type gets no keyboard here.
                if (input.isTextType()) {
                    if (componentView.isFocused()) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(componentView, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                } else {
                    switch (input.getType()) {
                        case "number":
                            CustomKeyboardManager.getInstance().attachEditText((EditText) componentView, 0);
                            break;
                        case "idcard":
                            CustomKeyboardManager.getInstance().attachEditText((EditText) componentView, 2);
                            break;
                        case "digit":
                            CustomKeyboardManager.getInstance().attachEditText((EditText) componentView, 1);
                            break;
                    }
                }
            } else if(component instanceof TextArea){
                component.sendEvent("created", "message", null);
                componentView.requestFocus();
                if (componentView.isFocused()) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(componentView, InputMethodManager.SHOW_IMPLICIT);
                    }else{
                        Log.d("NativeComponentManager","get InputMethodManager is null.");
                    }
                }else {
                    Log.d("NativeComponentManager","view TextArea is not focused.");
                }
            }
        }

    }

    private void updateComponent(JSONObject props) {
        String componentId = props.optString("id");
        NativeComponent component = components.get(componentId);
        // Updates for unknown ids or for components without a view are dropped silently.
        if(component == null || component.getHostView() == null){
            return;
        }
        JSONObject styles = props.optJSONObject("styles");
        JSONObject attributes = props.optJSONObject("props");
        component.updateViewLayout(styles,attributes);
    }

    private void removeComponent(JSONObject props) {
        String componentId = props.optString("id");
        NativeComponent component = components.get(componentId);
        if(component == null){
            return;
        }
        // The view is detached first, then the component is forgotten.
        component.removeFromParent();
        components.remove(componentId);
    }

    public NativeComponent getComponent(String componentId) {
        return components.get(componentId);
    }

    /**
     * References are cleared, then every component is destroyed, which drops its own references,
     * and the map is emptied.
     */
    public void destroy(){
        context = null;
        webView = null;
        container = null;

        Iterator<Map.Entry<String, NativeComponent>> iterator = components.entrySet().iterator();
        while (iterator.hasNext()){
            NativeComponent component = iterator.next().getValue();
            component.destroy();
        }
        components.clear();
    }
}
