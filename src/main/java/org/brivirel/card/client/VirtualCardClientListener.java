/*
 * Forwards VirtualCardListener callbacks to an arbitrary target object by calling its methods of
 * the same name through reflection, so the target does not have to implement the interface.
 * onCreated first wraps the incoming card in a CardClientImpl, loaded through the target's own
 * class loader, and passes that wrapper on. The other callbacks pass their arguments through
 * unchanged. Every reflective failure is logged and swallowed. The reloadStarted flag keeps reload
 * start and end callbacks strictly alternating.
 */
package org.brivirel.card.client;

import java.lang.reflect.Constructor;

import org.brivirel.card.api.Card;
import org.brivirel.card.api.VirtualCardListener;
import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.card.sdk.utils.reflect.ReflectUtils;

public class VirtualCardClientListener implements VirtualCardListener {

    /**
     * Object whose onCreated, onUpdate, onFailed, onReloadStart and onReloadEnd are called
     * reflectively; when null, every callback does nothing and onUpdate returns false.
     */
    private Object target;

    /**
     * Pairs reload callbacks: a start is forwarded only while this is false and an end only while
     * it is true, so a second start before an end is dropped and logged.
     */
    private boolean reloadStarted;

    public VirtualCardClientListener(Object oTarget) {
        target = oTarget;
    }

    @Override
    public void onCreated(Card card) {
        if (target != null) {
            try {
                // Both classes are resolved through the target's loader, so the Card type used for
                // the method lookup and the wrapper's type match what the target sees, even if
                // that loader differs from this class's.
                ClassLoader classLoader = target.getClass().getClassLoader();
                Class cardClass = Class.forName("org.brivirel.card.api.Card", true, classLoader);
                Class cardClientCls =
                        Class.forName("org.brivirel.card.client.CardClientImpl", true, classLoader);
                Constructor cardClientConstrutor = cardClientCls.getConstructor(Object.class);
                // The card is wrapped by CardClientImpl's single-Object constructor and passed to
                // target.onCreated(Card); a missing class, constructor or method, or a throwing
                // constructor, ends up in the catch below.
                ReflectUtils.invoke(
                        target.getClass(),
                        target,
                        "onCreated",
                        new Class[]{cardClass},
                        cardClientConstrutor.newInstance(card));
            } catch (Exception e) {
                CardLogger.e(
                        VirtualCardClientListener.class.getSimpleName(), "onCreated.ex:", e);
            }
        }
    }

    @Override
    public boolean onUpdate() {
        if (target != null) {
            try {
                // The Object result is cast and unboxed; a null or non-Boolean return throws, is
                // caught, and the method falls through to return false.
                return (boolean) ReflectUtils.invoke(target.getClass(), target, "onUpdate");
            } catch (Exception e) {
                CardLogger.e(
                        VirtualCardClientListener.class.getSimpleName(), "onUpdate.ex:", e);
            }
        }
        return false;
    }

    @Override
    public void onFailed(int code) {
        if (target != null) {
            try {
                ReflectUtils.invoke(target.getClass(), target, "onFailed", new Class[]{int.class}, code);
            } catch (Exception e) {
                CardLogger.e(
                        VirtualCardClientListener.class.getSimpleName(), "onFailed.ex:", e);
            }
        }
    }

    @Override
    public void onReloadStart() {
        if (target != null && !reloadStarted) {
            try {
                // The flag is set before the call, so even if the target throws, the reload counts
                // as started and the next onReloadEnd is still forwarded.
                reloadStarted = true;
                ReflectUtils.invoke(target.getClass(), target, "onReloadStart");
            } catch (Exception e) {
                CardLogger.e(
                        VirtualCardClientListener.class.getSimpleName(), "onReloadStart.ex:", e);
            }
        } else {
            CardLogger.i(VirtualCardClientListener.class.getSimpleName(),
                    "onReloadStart skip mReloadStart:" + reloadStarted);
        }
    }

    @Override
    public void onReloadEnd() {
        if (target != null && reloadStarted) {
            try {
                // Cleared before the call for the same reason, so a throwing target does not block
                // the next onReloadStart.
                reloadStarted = false;
                ReflectUtils.invoke(target.getClass(), target, "onReloadEnd");
            } catch (Exception e) {
                CardLogger.e(
                        VirtualCardClientListener.class.getSimpleName(), "onReloadEnd.ex:", e);
            }
        } else {
            CardLogger.i(VirtualCardClientListener.class.getSimpleName(),
                    "onReloadEnd skip mReloadStart:" + reloadStarted);
        }
    }
}
