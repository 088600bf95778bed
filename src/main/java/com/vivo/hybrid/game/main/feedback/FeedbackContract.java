/*
 * Declares three roles and two callbacks. A submit call goes from the form model through ViewBase
 * to PresenterBase. The boolean outcome comes back through ViewBase's ResultCallback to ModelBase.
 * ViewBase implements both callbacks because it relays in both directions.
 */
package com.vivo.hybrid.game.main.feedback;

import com.vivo.hybrid.common.ui.BasePresenter;
import com.vivo.hybrid.common.ui.BindableBase;
import com.vivo.hybrid.common.ui.MvpPresenter;

public interface FeedbackContract {

    abstract class ViewBase extends MvpPresenter<ModelBase, PresenterBase> implements SubmitCallback, ResultCallback {
        public ViewBase(ModelBase model) {
            super(model);
        }
    }

    abstract class ModelBase extends BindableBase<ViewBase> implements ResultCallback {

    }

    interface ResultCallback {
        /**
         * succ is true only when the request produced data; every failure arrives here as false.
         */
        void onResult(boolean succ);
    }

    abstract class PresenterBase extends BasePresenter<ViewBase> implements SubmitCallback {
        public PresenterBase(ViewBase view) {
            super(view);
        }
    }

    interface SubmitCallback {
        void submit(String content, String contact, String pn, long rpkId, String versionCode, String versionName);
    }
}
