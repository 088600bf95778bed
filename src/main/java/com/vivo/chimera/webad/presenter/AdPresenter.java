/*
 * Base for presenters that wrap one ad from the SDK. The constructor first calls bindEvent so the
 * subclass stores its listener. Only if both activity and builder are non-null does it store them
 * and call buildAdParams, then createAdInstance. Subclasses update state from SDK callbacks and
 * answer pending bridge calls through replySuccess and replyFailure.
 */
package com.vivo.chimera.webad.presenter;

import android.app.Activity;

import com.vivo.chimera.webad.request.BaseAdRequest;
import com.vivo.hybrid.log.Logger;

import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;

public abstract class AdPresenter<T extends BaseAdRequest> {

    protected BaseAdRequest.AdRequestBuilder adRequest;
    // 0 loading, 1 ready, 2 shown, 4 closed, 5 failed
    protected int state = 0;
    protected Activity activity;
    protected Object event;
    protected boolean destroyed = false;

    AdPresenter(Activity activity, BaseAdRequest.AdRequestBuilder builder, Object event) {
        // These overridable calls run inside the base constructor, before a subclass's own field
        // initializers, so subclass fields set here must not have initializers that would
        // overwrite them.
        bindEvent(event);
        initialize(activity, builder);
    }

    private void initialize(Activity activity, BaseAdRequest.AdRequestBuilder builder) {
        // With a null activity or builder nothing is stored and no ad is created, so activity and
        // adRequest stay null.
        if (activity == null) {
            Logger.log("BaseAdPresenter", "activity can not be null");
            return;
        }

        if (builder == null) {
            Logger.log("BaseAdPresenter", "adUnitId can not be null");
            return;
        }
        this.activity = activity;
        this.adRequest = builder;
        buildAdParams();
        createAdInstance();
    }

    protected void replySuccess(FeatureCallback pendingCallback) {
        if (pendingCallback != null) {
            pendingCallback.answer(ActionResponse.SUCCESS);
        }
    }

    protected void replyFailure(FeatureCallback pendingCallback) {
        if (pendingCallback != null) {
            pendingCallback.answer(ActionResponse.ERROR);
        }
    }

    protected abstract void buildAdParams();

    protected abstract void bindEvent(Object event);

    protected abstract void createAdInstance();

    /**
     * Only references are cleared; state and destroyed keep their values.
     */
    protected void release() {
        activity = null;
        adRequest = null;
        event = null;
    }
}
