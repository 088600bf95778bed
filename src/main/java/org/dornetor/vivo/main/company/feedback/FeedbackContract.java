/*
 * Defines the three-part feedback design: a form view bound to a controller, a presenter bound to
 * the same controller, and the controller between them. Submissions flow from view to controller
 * to presenter through FeedbackSubmitter, and results flow back from presenter to controller to
 * view through FeedbackResultCallback.
 */
package org.dornetor.vivo.main.company.feedback;

import com.vivo.hybrid.common.ui.BasePresenter;
import com.vivo.hybrid.common.ui.BindableBase;
import com.vivo.hybrid.common.ui.MvpPresenter;

/**
 * Contract of the feedback
 */
public interface FeedbackContract {

    interface FeedbackSubmitter {

        /**
         * The controller and the presenter share this argument list, so the controller can pass
         * the call straight through.
         */
        void submit(String content, String contactInfo, String packageName,
                    long rpkId, String rpkName , String pkgIconUrl);
    }

    interface FeedbackResultCallback {

        /**
         * Carries only success or failure, with no error detail.
         */
        void onResult(boolean success);
    }

    /**
     * Bound to a FeedbackController, which it calls to submit.
     */
    abstract class FeedbackView extends BindableBase<FeedbackController>
            implements FeedbackResultCallback {

    }

    abstract class FeedbackPresenter extends BasePresenter<FeedbackController>
            implements FeedbackSubmitter {

        public FeedbackPresenter(FeedbackController view) {
            super(view);
        }
    }

    /**
     * Built with the view; its model is the FeedbackPresenter.
     */
    abstract class FeedbackController
            extends MvpPresenter<FeedbackView, FeedbackPresenter>
            implements FeedbackSubmitter, FeedbackResultCallback {

        public FeedbackController(FeedbackView view) {
            super(view);
        }
    }
}
