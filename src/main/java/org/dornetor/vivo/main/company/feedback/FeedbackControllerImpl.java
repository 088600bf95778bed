/*
 * Relays between the form view and the feedback presenter: submit goes to the model and onResult
 * goes back to the view, each unchanged.
 */
package org.dornetor.vivo.main.company.feedback;

import com.vivo.hybrid.common.ui.Presenter;

/**
 * Controller for feedback
 */
public class FeedbackControllerImpl extends FeedbackContract.FeedbackController {

    @Override
    protected Presenter createModel() {
        // The base class's model is the presenter from createPresenter, which a subclass can
        // override to supply another.
        return createPresenter();
    }

    public FeedbackControllerImpl(FeedbackContract.FeedbackView view) {
        super(view);
    }

    @Override
    public void onResult(boolean success) {
        // view is the FeedbackView passed to the constructor.
        view.onResult(success);
    }

    @Override
    public void submit(String content, String contactInfo, String packageName, long rpkId, String rpkName, String pkgIconUrl) {
        model.submit(content, contactInfo, packageName, rpkId, rpkName, pkgIconUrl);
    }

    protected FeedbackContract.FeedbackPresenter createPresenter() {
        return new FeedbackPresenterImpl(this);
    }
}
