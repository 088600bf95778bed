/*
 * Declares the three roles of the feedback screen and the two calls between them. submit travels
 * from the form base through the view base to the presenter base, and onResult travels back the
 * same way.
 */
package com.vivo.hybrid.main.company.feedback;

import com.vivo.hybrid.common.ui.BasePresenter;
import com.vivo.hybrid.common.ui.BindableBase;
import com.vivo.hybrid.common.ui.MvpPresenter;

public interface FeedbackContract {
    interface FeedbackSubmitter {
        void submit(String content, String contact, String packageName,
                    long rpkId, String versionCode, String versionName);
    }

    interface FeedbackResultCallback {
        void onResult(boolean success);
    }

    /**
     * Implements both calls, because it sits in the middle and relays each one in one direction.
     */
    abstract class FeedbackViewBase extends MvpPresenter<FeedbackControllerBase, FeedbackPresenterBase>
        implements FeedbackSubmitter, FeedbackResultCallback {
        public FeedbackViewBase(FeedbackControllerBase base) {
            super(base);
        }
    }

    /**
     * Receives only results; it starts a submission by calling submit on its counterpart.
     */
    abstract class FeedbackControllerBase extends BindableBase<FeedbackViewBase>
        implements FeedbackResultCallback {
    }

    abstract class FeedbackPresenterBase extends BasePresenter<FeedbackViewBase>
        implements FeedbackSubmitter {
        public FeedbackPresenterBase(FeedbackViewBase base) {
            super(base);
        }
    }
}
