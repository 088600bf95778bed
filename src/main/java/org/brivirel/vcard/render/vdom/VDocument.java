package org.brivirel.vcard.render.vdom;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.vcard.render.VDomChangeAction;

/**
 * The document of a page: its root component's view comes into the card view when the page is
 * shown and goes when another page takes its place.
 */
public class VDocument {
    private final DocComponent component;
    private int appliedActions;
    /** The page's elements by ref: tag, attributes and styles as the changes left them. */
    private final Map<Integer, VDomChangeAction> elements = new ConcurrentHashMap<>();

    public VDocument(DocComponent component) {
        this.component = component;
    }

    public DocComponent getComponent() {
        return component;
    }

    /** The number of element changes the page has had. */
    public int getAppliedActions() {
        return appliedActions;
    }

    public void applyAction(VDomChangeAction action) {
        appliedActions++;
        VDomChangeAction element = elements.get(action.ref);
        if (element == null) {
            element = new VDomChangeAction();
            element.pageId = action.pageId;
            element.ref = action.ref;
            elements.put(action.ref, element);
        }
        if (action.tagName != null) {
            element.tagName = action.tagName;
        }
        element.attributes.putAll(action.attributes);
        element.styles.putAll(action.styles);
    }

    /** The element of the ref with what its changes left; null when none came for it. */
    public VDomChangeAction getElement(int ref) {
        return elements.get(ref);
    }

    /**
     * Puts the page's view into the card view.
     *
     * @param animate whether the view comes in with the animation given (0 none)
     */
    public void attachChildren(boolean animate, int animId, final DocComponent.EnterListener listener) {
        View hostView = component.getHostView();
        if (hostView.getParent() == null) {
            component.getRootView().addView(hostView);
        }
        if (listener != null) {
            listener.onStart();
        }
        if (animate && animId != 0) {
            Animation animation = AnimationUtils.loadAnimation(hostView.getContext(), animId);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (listener != null) {
                        listener.onEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            hostView.startAnimation(animation);
            return;
        }
        if (listener != null) {
            listener.onEnd();
        }
    }

    /** Takes the page's view out of the card view, after the animation given (0 none). */
    public void detachChildren(int animId, final DocComponent.ExitListener listener) {
        final View hostView = component.getHostView();
        if (listener != null) {
            listener.onStart();
        }
        if (animId == 0 || hostView.getParent() == null) {
            component.getRootView().removeView(hostView);
            if (listener != null) {
                listener.onEnd();
            }
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(hostView.getContext(), animId);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                component.getRootView().removeView(hostView);
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        hostView.startAnimation(animation);
    }

    public void destroy() {
        View hostView = component.getHostView();
        hostView.clearAnimation();
        component.getRootView().removeView(hostView);
    }
}
